/*
 * Renders an order summary made of a list of product rows plus subtotal, shipping, discount and
 * total labels, all inflated from one layout in init. Callers fill it either from a selection map
 * (displayProducts) or from a placed order (displayOrderData). Both rebuild the product rows and
 * record the item count and products price, which displayPrices then reuses to compute the final
 * total. The total is kept both as formatted text and as an integer tag on the total label, and
 * getTotalPrice reads that tag back. XML attributes can hide the subtitle and the total block when
 * the view is inflated.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import sugar.dropfood.R;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.ProductData;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.data.ProductOrderData;
import sugar.dropfood.util.CurrencyUtils;

public class BookingSummaryView extends LinearLayout {
    private LinearLayout mProductListView;
    private TextView mSubtitleView;
    private TextView mSubtotalPriceView;
    private TextView mTotalPriceView;
    private TextView mShipFeeView;
    private TextView mDiscountView;
    private View mTotalContainerView;

    /**
     * Sum of quantities over the rows last shown; reset to 0 when the data source is null.
     */
    private int mItemCount = 0;
    /**
     * Subtotal that displayPrices adds shipping to and subtracts discount from, so displayProducts
     * or displayOrderData should run before displayPrices.
     */
    private float mProductsPrice = 0;

    public BookingSummaryView(Context context) {
        super(context);
        init(context, null);
    }

    public BookingSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BookingSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_booking_summary, this);
        mProductListView = findViewById(R.id.view_summary_product_list);
        mSubtitleView = view.findViewById(R.id.view_subtitle);
        mDiscountView = view.findViewById(R.id.view_summary_discount);
        // Price labels start as a dash placeholder until data is shown.
        mDiscountView.setText("-");
        mShipFeeView = view.findViewById(R.id.view_summary_ship);
        mShipFeeView.setText("-");
        mSubtotalPriceView = view.findViewById(R.id.view_summary_subtotal);
        mSubtotalPriceView.setText("-");
        mTotalPriceView = view.findViewById(R.id.view_summary_total);
        mTotalPriceView.setText("-");
        // Seeds the tag with 0 so getTotalPrice has an Integer to cast before any price has been
        // displayed.
        mTotalPriceView.setTag(0);
        mTotalContainerView = view.findViewById(R.id.view_summary_total_container);

        boolean hideSubtitle = false;
        boolean hideTotalAmount = false;
        if (attrs != null) {
            // Each attribute is read in its own try block, so a failure on one leaves that flag at
            // false without affecting the other.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BookingSummaryView);
            try {
                hideSubtitle = ta.getBoolean(R.styleable.BookingSummaryView_bsv_hideSubtitle, false);
            } catch (Exception e) {

            }
            try {
                hideTotalAmount = ta.getBoolean(R.styleable.BookingSummaryView_bsv_hideTotalAmount, false);
            } catch (Exception e) {

            }
            if (ta != null) {
                ta.recycle();
            }
        }
        // Applied only after all views have been looked up, because both helpers touch views found
        // above.
        hideTotalPrice(hideTotalAmount);
        hideSubtitle(hideSubtitle);
    }

    /**
     * The tag stores the total truncated to an int, e.g. 12345.6 is tagged 12345, while the label
     * shows the formatted float.
     */
    private void displayTotalPrice(float price) {
        String priceString = CurrencyUtils.formatMoneyWithCurrency(price);
        mTotalPriceView.setTag((int) price);
        mTotalPriceView.setText(priceString);
    }

    /**
     * Each entry's line total is unit price times quantity, e.g. price 25000 with quantity 2 gives
     * 50000 and adds 2 to the count. Rows follow HashMap iteration order. A null map resets the
     * count and price to 0 and the total to 0 but leaves the subtotal label as it was. The
     * listener is passed to every row to drive its edit button.
     */
    public void displayProducts(HashMap<ProductDeliveryData, Integer> mProductSelectedList, OnSummaryListener editProductListener) {
        // Clearing first keeps repeated calls from appending duplicate rows.
        mProductListView.removeAllViews();
        int count = 0;
        float productsPrice = 0;
        if (mProductSelectedList == null) {
            mItemCount = count;
            mProductsPrice = productsPrice;
            displayTotalPrice(0f);
            return;
        }
        for (Map.Entry<ProductDeliveryData, Integer> mEntry : mProductSelectedList.entrySet()) {
            ProductDeliveryData product = mEntry.getKey();
            int quantity = mEntry.getValue();
            float itemPrice = product.getPrice();
            float totalPrice = itemPrice * quantity;
            count += quantity;
            productsPrice += totalPrice;
            addProductView(product, quantity, totalPrice, editProductListener);
        }
        mItemCount = count;
        mProductsPrice = productsPrice;
        mSubtotalPriceView.setText(CurrencyUtils.formatMoneyWithCurrency(productsPrice));
        displayTotalPrice(productsPrice);
    }

    /**
     * Rows built here never get an edit button, because no listener is passed. A null order or
     * item list blanks the labels with a single space and resets the tag to 0, but leaves the
     * subtotal label unchanged. Otherwise the subtotal comes from the order and displayPrices
     * applies its discount and ship fee.
     */
    public void displayOrderData(DeliveryOrderData data) {
        // Forces the total block visible even if the XML attribute hid it.
        hideTotalPrice(false);
        int count = 0;
        float productsPrice = 0;
        mProductListView.removeAllViews();
        if (data == null || data.line_items == null) {
            mItemCount = count;
            mProductsPrice = productsPrice;
            mShipFeeView.setText(" ");
            mDiscountView.setText(" ");
            mDiscountView.setText(" ");
            mTotalPriceView.setTag(0);
            mTotalPriceView.setText(" ");
            return;
        }
        for (ProductOrderData item : data.line_items) {
            ProductDeliveryData product = item.getProduct();
            int quantity = item.getQuantity();
            float totalPrice = item.getPrice() * quantity;
            count += quantity;
            addProductView(product, quantity, totalPrice, null);
        }
        mItemCount = count;
        // Takes the order's own item_total instead of summing line prices, so the subtotal matches
        // what the order reports.
        mProductsPrice = data.item_total;
        mSubtotalPriceView.setText(CurrencyUtils.formatMoneyWithCurrency(mProductsPrice));
        // Shows the subtotal as the total first; displayPrices on the next line replaces it with
        // the final amount.
        displayTotalPrice(mProductsPrice);
        displayPrices(data.getDiscount(), data.getFinalShipFee());
    }

    /**
     * The price argument is the line total, not the unit price; zero or below is shown as the FREE
     * label.
     */
    private void addProductView(ProductDeliveryData product, int quantity, float price, OnSummaryListener summaryListener) {
        View view = inflate(getContext(), R.layout.view_product_order_item, null);
        ImageView imageView = view.findViewById(R.id.view_product_image);
        TextView tv_order_quantity = view.findViewById(R.id.view_product_quantity);
        TextView tv_product_name = view.findViewById(R.id.view_product_name);
        TextView tv_product_price = view.findViewById(R.id.view_product_final_price);
        View btnEdit = view.findViewById(R.id.view_product_btn_edit);
        // The edit button is shown only when a listener is given. A tap reports the product and
        // the quantity captured when the row was built.
        if (summaryListener != null) {
            btnEdit.setVisibility(VISIBLE);
            btnEdit.setOnClickListener(v -> {
                if (summaryListener != null) {
                    summaryListener.onItemSelected(product, quantity);
                }
            });
        } else {
            btnEdit.setVisibility(GONE);
        }
        tv_order_quantity.setText("x" + quantity);

        tv_product_name.setText(product.getName());
        if (price > 0) {
            tv_product_price.setText(CurrencyUtils.formatMoneyWithCurrency(price));
        } else {
            tv_product_price.setText(ProductData.FREE);
        }
        // Picasso loads the product image asynchronously into the row's ImageView.
        Picasso.get()
                .load(product.getImage())
                .into(imageView);

        mProductListView.addView(view);
    }

    /**
     * Affects only rows that already exist; rows added later set their own button visibility from
     * their listener. A failure on one row is logged and the loop continues.
     */
    public void hideEditProductButton(boolean hide) {
        int visibility = View.VISIBLE;
        if (hide) {
            visibility = View.GONE;
        }
        for (int i = 0; i < mProductListView.getChildCount(); i++) {
            try {
                mProductListView.getChildAt(i)
                        .findViewById(R.id.view_product_btn_edit).setVisibility(visibility);
            } catch (Exception e) {
                Log.e("SummaryView", "Edit button cause exception...\n" + e.toString());
            }
        }
    }

    /**
     * Total is products price plus ship fee minus discount, clamped at zero. For example 100000 +
     * 15000 - 20000 = 95000, while a 130000 discount gives -15000, which becomes 0. A ship fee of
     * zero or less shows the free-ship string, and a discount of zero or less shows a dash.
     */
    public void displayPrices(float discount, float shipFee) {
        // ship
        if (shipFee > 0) {
            mShipFeeView.setText(CurrencyUtils.formatMoneyWithCurrency(shipFee));
        } else {
            mShipFeeView.setText(R.string.order_free_ship);
        }
        // discount
        String discountText = "-";
        if (discount > 0) {
            // The discount is formatted with a "-" prefix and the đ currency suffix.
            discountText = CurrencyUtils.formatMoneyForDisplay(discount, "-", "đ");
        }
        mDiscountView.setText(discountText);
        // total
        float totalPrice = mProductsPrice + shipFee - discount;
        if (totalPrice < 0) {
            totalPrice = 0f;
        }

        displayTotalPrice(totalPrice);
    }

    public void hideTotalPrice(boolean hide) {
        if (hide) {
            mTotalContainerView.setVisibility(GONE);
        } else {
            mTotalContainerView.setVisibility(VISIBLE);
        }
    }

    public void hideSubtitle(boolean hide) {
        if (hide) {
            mSubtitleView.setVisibility(GONE);
        } else {
            mSubtitleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the int tag set by displayTotalPrice or by a reset, i.e. the integer part of the
     * last displayed total.
     */
    public int getTotalPrice() {
        return (int) mTotalPriceView.getTag();
    }

    public float getProductsPrice() {
        return mProductsPrice;
    }

    public int getItemCount() {
        return mItemCount;
    }

    /**
     * Receives the product and quantity of the row whose edit button was tapped.
     */
    public interface OnSummaryListener {
        void onItemSelected(ProductDeliveryData product, int quantity);
    }
}
