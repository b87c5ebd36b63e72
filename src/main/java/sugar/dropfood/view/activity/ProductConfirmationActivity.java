/*
 * Shows the order being bought (product image, name, original price, coupon discount and final
 * price), lets the user switch coupons, and on confirm sends the QR code and chosen coupon to the
 * server. onCreate reads the order and QR code from the intent extras, preselects the order's
 * first coupon, binds the views and renders them. Picking a coupon in the dialog replaces
 * mSelectedCoupon and renders again. The server reply arrives as a QRCodeEvent on the app bus,
 * which this screen listens to only between onResume and onStop. Success opens the result screen
 * with the discounted price; failure shows a dialog that closes this screen.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.QRCodeEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.SimpleOrderData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.ProductCouponView;
import sugar.dropfood.view.dialog.ProductCouponsDialog;
import sugar.dropfood.view.dialog.ServiceResultDialog;

public class ProductConfirmationActivity extends BaseActivity {
    /**
     * Order from the "p_order" extra. getData and every render read it without a null check.
     */
    private SimpleOrderData mOrderData;
    /**
     * QR code from the "p_qrcode" extra, passed unchanged to the confirm request.
     */
    private String mQRCode;
    /**
     * Coupon currently applied; null means no discount. It starts as the order's first coupon and
     * changes only through the coupons dialog.
     */
    private CouponData mSelectedCoupon;

    public ImageView imgProduct;
    public TextView tvPName;
    public TextView tvPOriginalPrice;
    public TextView tvPDiscount;
    public TextView tvPFinalPrice;
    public TextView tvConfirmSubtitle;

    private ProductCouponView selectedCouponView;

    public ProductConfirmationActivity(){
        mActivityType = ActivityType.ProductConfirmationActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();
        trackViewName("product_confirm");
        trackEventOpen("buy_iteminfo");
        // getData must run before trackSelectedCoupon and pushDataToUI, because both read the
        // fields it sets. getUIFromXML must run before pushDataToUI, because it assigns the view
        // fields that pushDataToUI writes to.
        getData();
        trackSelectedCoupon(mSelectedCoupon);
        getUIFromXML();
        pushDataToUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onStop, so replies are handled only while this screen is
        // registered.
        AppBus.register(this);
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onReceiveSubmitQRCode(QRCodeEvent event) {
        // QRCodeEvents that are not confirmations are ignored, so only the buy reply closes the
        // progress dialog.
        if(event.isConfirmation()) {
            dismissProgressDialog();
            if (event.isSuccess()) {
                // Same calculation as pushDataToUI. For example, 20000 with a 5000 coupon discount
                // gives 15000, and the result screen receives the string "15000.0".
                float originalPrice = mOrderData.getOriginalPrice();
                float discountAmount = mSelectedCoupon != null ? mSelectedCoupon.getPriceDiscount(originalPrice) : 0f;
                float finalPrice = originalPrice - discountAmount;

                Bundle bundle = new Bundle();
                bundle.putString("label", "buy_item");
                // The tracked value is the original price, not the discounted one.
                bundle.putString("value", originalPrice + "");
                trackEvent("complete_success", bundle);

                trackEventOpen("buy_completed");
                AppRoute.openBuyProductResult(this, mOrderData.getProductName(), finalPrice + "");
            } else {
                trackEvent("complete_fail", "buy_item");

                String message = event.getMessage();
                // A null or empty server message falls back to the default text, and closing the
                // dialog finishes this activity.
                ServiceResultDialog.showFail(this, TextUtils.isEmpty(message) ? getString(R.string.dialog_default_error_message) : message, this::finish);
            }
        }
    }

    private void getUIFromXML(){
        imgProduct = findViewById(R.id.pImage);

        tvPName = findViewById(R.id.pName);
        // The text fields start blank and stay blank until pushDataToUI fills them.
        tvPName.setText("");

        tvPOriginalPrice = findViewById(R.id.pOriginalPrice);
        tvPOriginalPrice.setText("");

        tvPDiscount = findViewById(R.id.pDiscount);
        tvPDiscount.setText("");

        tvPFinalPrice = findViewById(R.id.pSum);
        tvPFinalPrice.setText("");

        tvConfirmSubtitle = findViewById(R.id.pBestCoupon);

        selectedCouponView = findViewById(R.id.pSelectedCoupon);

        findViewById(R.id.p_cancel).setOnClickListener(view -> finish());
        findViewById(R.id.p_confirm).setOnClickListener(view -> createOrder());
    }

    private void pushDataToUI(){
        float originalPrice = mOrderData.getOriginalPrice();
        float discountAmount = mSelectedCoupon != null ? mSelectedCoupon.getPriceDiscount(originalPrice) : 0f;
        float finalPrice = originalPrice - discountAmount;

        if(mOrderData.getProductImage()!= null){
            Picasso.get().load(mOrderData.getProductImage()).into(imgProduct);
        }

        tvPName.setText(mOrderData.getProductName());
        tvPOriginalPrice.setText(CurrencyUtils.formatMoneyForDisplay(originalPrice, null, "đ"));

        // With no coupon, or a coupon whose discount is 0, the discount line shows a lone "-".
        if(discountAmount > 0){
            tvPDiscount.setText(CurrencyUtils.formatMoneyForDisplay(discountAmount, "-", "đ"));
        }else{
            tvPDiscount.setText("-");
        }

        tvPFinalPrice.setText(CurrencyUtils.formatMoneyForDisplay(finalPrice, null, "đ"));

        if(mSelectedCoupon != null){
            tvConfirmSubtitle.setVisibility(View.VISIBLE);
            selectedCouponView.setVisibility(View.VISIBLE);
            // Tapping the coupon opens the picker only when the order has more than one coupon.
            // With a single coupon the view gets no click action.
            if(mOrderData.getCoupons() != null && mOrderData.getCoupons().size() > 1){
                selectedCouponView.displayForActionView(mSelectedCoupon,
                        view -> showCoupons(mOrderData.getCoupons()));
            }else{
                selectedCouponView.displayForActionView(mSelectedCoupon, null);
            }
        }else{
            tvConfirmSubtitle.setVisibility(View.GONE);
            selectedCouponView.setVisibility(View.GONE);
        }
    }

    private void showCoupons(ArrayList<CouponData> data){
        new ProductCouponsDialog.Builder(this)
                .setData(data, mSelectedCoupon, (dialog, index) -> {
                    // The index is resolved against mOrderData.getCoupons(), the same list
                    // pushDataToUI passes in as data.
                    mSelectedCoupon = mOrderData.getCoupons().get(index);
                    trackSelectedCoupon(mSelectedCoupon);
                    // Rendering again recalculates the discount and final price for the newly
                    // chosen coupon.
                    pushDataToUI();
                    dialog.cancel();
                }).show();
        trackEventOpen("buy_usecoupon");
    }

    /**
     * Sends a "redeem" analytics event with the coupon's id, value and type, and does nothing for
     * null. It runs once at startup and again on each pick in the dialog.
     */
    private void trackSelectedCoupon(CouponData couponData) {
        if(couponData != null) {
            Bundle bundle = new Bundle();
            bundle.putString("label", "coupon_name");
            bundle.putString("coupon_id", couponData.getId());
            bundle.putString("value", String.valueOf(couponData.getValue()));
            bundle.putString("coupon_type", couponData.getCouponType());
            trackEvent("redeem", bundle);
        }
    }

    private void getData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mOrderData = bundle.getParcelable("p_order");
            mQRCode = bundle.getString("p_qrcode");
        }
        // Runs even when there are no extras, so the first coupon always comes from mOrderData.
        mSelectedCoupon = mOrderData.getFirstCoupon();
    }

    private void createOrder(){
        // The progress dialog stays up until onReceiveSubmitQRCode dismisses it when the
        // confirmation event arrives.
        displayProgressDialog();
        NetworkRequest.startConfirmBuyProductService(this, mQRCode, mSelectedCoupon);
    }
}
