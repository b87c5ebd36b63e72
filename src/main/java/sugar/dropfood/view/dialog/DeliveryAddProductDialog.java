/*
 * Shows a bottom sheet for choosing how many units of one delivery product to put in the cart,
 * optionally above the machine it comes from. The Builder takes the product, the quantity already
 * chosen and an optional machine. create() fills the views, seeds the counter and wires the minus,
 * plus, close and confirm buttons. The quantity lives only as text in the quantity view:
 * getCurrentQuantity() parses it back, and updateButtonStates() turns it into a button title and a
 * total price after every change. Confirming dismisses the sheet and passes the final quantity to
 * the listener in place of a button index.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import sugar.dropfood.R;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.ProductData;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.view.component.DeliveryMachineAddressView;

public class DeliveryAddProductDialog extends Dialog implements DialogInterface {
    public static class Builder {
        private Context mContext;
        private DeliveryAddProductDialog dialog;
        private OnClickListener mListener;
        private ProductDeliveryData mProductData;
        private MachineDeliveryData mMachine;

        private TextView mQuantityView;
        private TextView mActionTitleView;
        private TextView mFinalPriceView;

        /**
         * Quantity the product already had before the sheet opened; 0 means it is being added
         * fresh, which changes both the seeded count and the button title.
         */
        private int mOldQuantity = 0;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Must be called before show(), because create() and updateButtonStates() read the product
         * without a null check.
         */
        public Builder setData(ProductDeliveryData data, int quantity) {
            mProductData = data;
            mOldQuantity = quantity;
            return this;
        }

        public Builder setMachine(final MachineDeliveryData machineData) {
            mMachine = machineData;
            return this;
        }

        public Builder setListener(final OnClickListener l) {
            mListener = l;
            return this;
        }

        public DeliveryAddProductDialog create() {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_to_cart, null);
            dialog = new DeliveryAddProductDialog(mContext);
            dialog.setContentView(layout);

            // With a machine, its address and distance are shown and the spacer is hidden; without
            // one, the spacer takes the machine view's place.
            View spaceView = layout.findViewById(R.id.dialog_product_top_space);
            DeliveryMachineAddressView mMachineView = layout.findViewById(R.id.dialog_product_machine);
            if (mMachine != null) {
                mMachineView.setTitle(mMachine.getMachineAddress());
                mMachineView.setSubtitle(mMachine.getDistanceString());
                mMachineView.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.GONE);
            } else {
                mMachineView.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
            }

            ImageView imageView = layout.findViewById(R.id.dialog_product_image);
            TextView nameView = layout.findViewById(R.id.dialog_product_name);
            TextView productPriceText = layout.findViewById(R.id.dialog_product_original_price);
            TextView productStockText = layout.findViewById(R.id.dialog_product_stock);

            Picasso.get().load(mProductData.getImage()).into(imageView);

            nameView.setText(mProductData.getName());
            nameView.setText(mProductData.getName());

            // Price
            float price = mProductData.getPrice();
            // A price of zero or less shows the free label instead of a formatted amount.
            if (price > 0) {
                productPriceText.setText(CurrencyUtils.formatMoneyWithCurrency(price));
            } else {
                productPriceText.setText(ProductData.FREE);
            }

            // Quantity
            final int stock = mProductData.getQuantity();
            // Stock picks the label: more than one uses the plural string with the count, exactly
            // one uses the singular string, and zero or less shows sold out.
            if (stock > 1) {
                productStockText.setText(mContext.getString(R.string.dialog_product_count_many, stock));
            } else if (stock == 1) {
                productStockText.setText(R.string.dialog_product_count_one);
            } else {
                productStockText.setText(R.string.product_simple_sold_out);
            }

            mQuantityView = layout.findViewById(R.id.dialog_product_quantity);
            mActionTitleView = layout.findViewById(R.id.dialog_product_action_title);
            mFinalPriceView = layout.findViewById(R.id.dialog_product_final_price);

            // An existing quantity is kept as is; a new item starts at 1 when in stock, else at 0.
            // For example, old 0 with stock 5 gives 1, and old 0 with stock 0 gives 0.
            if (mOldQuantity > 0) {
                mQuantityView.setText(Integer.toString(mOldQuantity));
            } else {
                if (stock > 0) {
                    mQuantityView.setText(Integer.toString(1));
                } else {
                    mQuantityView.setText(Integer.toString(mOldQuantity));
                }
            }
            updateButtonStates();

            // listener
            layout.findViewById(R.id.dialog_product_remove).setOnClickListener(v -> {
                int current = getCurrentQuantity();
                // Decrement stops at 0, so the count never goes negative; from 0 it stays 0.
                int quantity = (current > 0) ? (current - 1) : current;
                mQuantityView.setText(Integer.toString(quantity));
                updateButtonStates();
            });

            layout.findViewById(R.id.dialog_product_add).setOnClickListener(v -> {
                int current = getCurrentQuantity();
                // Increment is capped at the product's stock, so at 3 with stock 3 the count stays
                // 3.
                int quantity = (current < mProductData.getQuantity()) ? (current + 1) : current;
                mQuantityView.setText(Integer.toString(quantity));
                updateButtonStates();
            });

            // Close cancels instead of confirming, so the listener is not called.
            layout.findViewById(R.id.btnClose).setOnClickListener(view -> {
                dialog.cancel();
            });
            layout.findViewById(R.id.dialog_product_action).setOnClickListener(v -> {
                dialog.dismiss();
                if (mListener != null) {
                    // The quantity travels in the listener's second argument. It can be 0, for
                    // example when an existing item was decremented to nothing.
                    mListener.onClick(dialog, getCurrentQuantity());
                }
            });

            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.ios_sheet_anim);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = metrics.widthPixels; // for FullScreen
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = 0;
            window.setAttributes(layoutParams);
            layout.setMinimumWidth(metrics.widthPixels);
            return dialog;
        }

        /**
         * Recomputes the action title and total from the current count. A fresh item at 0 gets the
         * back title, a fresh item above 0 gets the add title, and any item with an earlier
         * quantity gets the update title whatever the count. The total is unit price times
         * quantity, so 2.5 × 3 = 7.5. When the total is 0, the title is centred and the price text
         * is cleared.
         */
        private void updateButtonStates() {
            final int quantity = getCurrentQuantity();
            final float price = mProductData.getPrice() * quantity;

            if (mOldQuantity == 0) {
                if (quantity == 0) {
                    mActionTitleView.setText(mContext.getString(R.string.btn_back_product));
                } else {
                    mActionTitleView.setText(mContext.getString(R.string.btn_add_product));
                }
            } else {
                mActionTitleView.setText(mContext.getString(R.string.btn_update_product));
            }

            if (price > 0) {
                mActionTitleView.setGravity(Gravity.START);
                mFinalPriceView.setText(CurrencyUtils.formatMoneyWithCurrency(price));
            } else {
                mActionTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                mFinalPriceView.setText("");
            }
        }

        /**
         * Reads the count back from the view's text; text that fails to parse yields 0.
         */
        private int getCurrentQuantity() {
            int quantity = 0;
            try {
                quantity = Integer.parseInt(mQuantityView.getText().toString());
            } catch (Exception e) {
            }
            return quantity;
        }

        public DeliveryAddProductDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }
    }
    public DeliveryAddProductDialog(Context context) {
        super(context, R.style.ios_sheet_style);
    }
}
