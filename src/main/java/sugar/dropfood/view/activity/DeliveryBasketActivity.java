/*
 * Runs the delivery checkout screen: it shows the basket chosen for one machine, lets the user
 * edit quantities, pick a payment method and apply or remove a coupon, then creates the order and
 * hands off to a payment gateway. Basket, machine and address arrive as intent extras or from
 * saved state, and prices are recomputed from them after every change. The first booking response
 * sets mOrderData, which switches the submit button from creating an order to paying for it and
 * locks editing. Later results (status checks, payment requests, socket pushes and the scheme link
 * back from the gateway) all arrive through event-bus subscribers and lead to the result screen.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.DeliveryOrderEvent;
import sugar.dropfood.controller.event.ResultEvent;
import sugar.dropfood.controller.event.SocketMessage;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.network.NetworkRequestParams;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.FilterData;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.PaymentMethod;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.component.BookingAddressView;
import sugar.dropfood.view.component.BookingNoteView;
import sugar.dropfood.view.component.BookingPaymentView;
import sugar.dropfood.view.component.BookingSummaryView;
import sugar.dropfood.view.component.ToolbarView;
import sugar.dropfood.view.dialog.DeliveryAddProductDialog;
import sugar.dropfood.view.dialog.FilterListDialog;
import sugar.dropfood.view.dialog.ServiceResultDialog;

/**
 * Acts as the summary view's item listener and as the ripple listener for the payment view's
 * method and promotion actions.
 */
public class DeliveryBasketActivity extends BaseActivity implements BookingSummaryView.OnSummaryListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = DeliveryBasketActivity.class.getSimpleName();

    /**
     * Bundle keys used by onSaveInstanceState and read back in loadExtrasData; each pair must stay
     * in sync.
     */
    private static final String ANALYTICS_STEP_SAVE_KEY = "ANALYTICS_STEP_SAVE_KEY";
    private static final String ORDER_RESULT_SAVE_KEY = "ORDER_RESULT_SAVE_KEY";
    private static final String ORDER_MESSAGE_SAVE_KEY = "ORDER_MESSAGE_SAVE_KEY";

    private static final String ORDER_ITEMS_SAVE_KEY = "ORDER_ITEMS_SAVE_KEY";
    private static final String ORDER_MACHINE_SAVE_KEY = "ORDER_MACHINE_SAVE_KEY";
    private static final String ORDER_ADDRESS_SAVE_KEY = "ORDER_ADDRESS_SAVE_KEY";
    private static final String ORDER_PAYMENT_SAVE_KEY = "ORDER_PAYMENT_SAVE_KEY";
    private static final String ORDER_COUPON_SAVE_KEY = "ORDER_COUPON_SAVE_KEY";
    private static final String ORDER_SHIPPING_SAVE_KEY = "ORDER_SHIPPING_SAVE_KEY";

    /**
     * Checkout step counter sent with each payment-method analytics event; trackingPaymentMethod
     * increments it, so a first begin_checkout sends step 1 and a later method change sends step
     * 2. It is saved so recreation does not restart the count.
     */
    private int analytics_step = 0;
    /**
     * Product to quantity; didAddToCard removes a product when its quantity reaches zero, so
     * stored quantities are positive.
     */
    private HashMap<ProductDeliveryData, Integer> mHashMapDelivery;
    private MachineDeliveryData mMachine;
    private Address mReceiverAddress;

    private PaymentMethod mPaymentMethod;
    private CouponData mCoupon;
    /**
     * Base shipping fee before any coupon discount; calculateFinalShipmentFee derives the
     * displayed fee from it.
     */
    private int mShippingFee = 0;
    /**
     * Null until a booking succeeds; once set, the screen is in pay-for-order mode (submit pays,
     * back goes to main, method and promo taps are disabled).
     */
    private DeliveryOrderData mOrderData;
    /**
     * Keeps the order-created toast to a single showing, including across recreation since it is
     * saved in the bundle.
     */
    private boolean mDidShowMessage = false;

    private BookingAddressView mAddressView;
    private BookingSummaryView mSummaryView;
    private BookingNoteView mNoteView;
    private BookingPaymentView mPaymentView;
    private View mProgressBar;
    private Button mSubmitButton;

    public DeliveryBasketActivity() {
        super();
        // Tells BaseActivity which screen this is.
        mActivityType = BaseActivity.ActivityType.DeliveryBasketActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();

        // check for open from scheme
        if (this.checkForOpenFromThirdParty()) {
            // Clears the stored result info after checkForOpenFromThirdParty has already read it,
            // so a later launch does not reuse it.
            AppPref.saveDeliveryResultInfo(null, null);
            return;
        }

        this.loadExtrasData(savedInstanceState);
        this.setupViews();
        this.displayInfoAtFirst();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppBus.register(this);
        // Clears any stored result info, then re-queries the order status if an order exists, so
        // returning from the gateway refreshes the screen.
        AppPref.saveDeliveryResultInfo(null, null);
        checkPaymentStatus();
    }

    @Override
    protected void onDestroy() {
        AppBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After an order exists the basket can no longer be returned to the caller, so the user
        // goes to the main screen instead.
        if (mOrderData != null) {
            AppRoute.backToMain(this);
        } else {
            LogUtils.d(TAG, "onBackPressed hashMapDelivery : " + mHashMapDelivery.size());
            Intent intent = new Intent();
            // Returns the possibly edited basket to the caller under the same key the caller
            // passed it in with.
            intent.putExtra("BOOKING_PRODUCTS", mHashMapDelivery);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(ANALYTICS_STEP_SAVE_KEY, analytics_step);
        outState.putParcelable(ORDER_RESULT_SAVE_KEY, mOrderData);
        outState.putBoolean(ORDER_MESSAGE_SAVE_KEY, mDidShowMessage);

        outState.putSerializable(ORDER_ITEMS_SAVE_KEY, mHashMapDelivery);
        outState.putParcelable(ORDER_MACHINE_SAVE_KEY, mMachine);
        outState.putParcelable(ORDER_ADDRESS_SAVE_KEY, mReceiverAddress);
        // The payment method is stored as its string value and rebuilt with PaymentMethod.parse;
        // loadExtrasData guarantees it is never null by this point.
        outState.putString(ORDER_PAYMENT_SAVE_KEY, mPaymentMethod.getValue());
        outState.putParcelable(ORDER_COUPON_SAVE_KEY, mCoupon);
        outState.putInt(ORDER_SHIPPING_SAVE_KEY, mShippingFee);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // coupon list
        if (requestCode == 166) {
            // A coupon picked from the list is applied with validity toasts enabled
            // (refreshSummary(true)), so a coupon that does not apply shows the matching failure
            // message.
            if (resultCode == RESULT_OK && data != null) {
                CouponData coupon = data.getParcelableExtra("p_promotion");
                if (coupon != null) {
                    LogUtils.d(TAG, "cart:coupon[selected:" + coupon.getTitle() + "]");
                    mCoupon = coupon;
                    refreshSummary(true);

                    Bundle eventData = new Bundle();
                    eventData.putParcelableArray("item_list", getTrackingItems());
                    eventData.putString("coupon", coupon.getId());
                    trackEvent("checkout_progress", eventData);
                }
            }
        // promotion detail
        } else if (requestCode == 167) {
            LogUtils.d(TAG, "cart:coupon[detail:" + resultCode + "]");
            // RESULT_OK from the detail screen removes the current coupon; refreshSummary(false)
            // skips validity toasts because no coupon remains.
            if (resultCode == RESULT_OK) {
                mCoupon = null;
                refreshSummary(false);
                Bundle eventData = new Bundle();
                eventData.putParcelableArray("item_list", getTrackingItems());
                eventData.putString("coupon", "");
                trackEvent("checkout_progress", eventData);
            }

        // payment gateway
        } else if (requestCode == 170) {
            LogUtils.i(TAG, "cart:payment[result:" + resultCode + "] " + data);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Promotion tap: with a coupon already set it opens that coupon's detail, whose OK result
        // clears it; otherwise it opens the coupon list, filtered by parameters built from basket,
        // machine, method and base fee.
        if (mPaymentView.isPromoAction(rippleView)) {
            LogUtils.d(TAG, "cart:tapped[promotion]");
            if (mCoupon != null) {
                AppRoute.openPromotionDetailActivity(this, mCoupon, true);
            } else {
                String params = NetworkRequestParams.createParamsForDeliveryCoupons(mHashMapDelivery, mMachine, mPaymentMethod, mShippingFee);
                AppRoute.openDeliveryCouponsActivity(this, params);
            }

        } else if (mPaymentView.isMethodAction(rippleView)) {
            LogUtils.d(TAG, "cart:tapped[method]");
            new FilterListDialog.Builder(this)
                    .setTitle(R.string.dialog_payment_method_title)
                    .setSingleChoice(true)
                    .setHideAllButtons(true)
                    .setData(FilterData.createMethodFilters(this, mPaymentMethod))
                    .setSingleChoice(true)
                    .setListener((dialog, data) -> {
                        if (data != null) {
                            didSelectedPaymentMethod(data);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onItemSelected(ProductDeliveryData product, int defaultQuantity) {
        LogUtils.d(TAG, "cart:selected[product:" + product.getCode() + "] " + product.getName());
        new DeliveryAddProductDialog.Builder(this)
                .setData(product, defaultQuantity)
                .setListener((dialog, newQuantity) -> {
                    LogUtils.d(TAG, "delivery:add[product:" + product.getCode() + "] " + defaultQuantity + " >>> " + newQuantity);
                    // The old and new quantities are both passed on so didAddToCard can tell
                    // additions from removals.
                    didAddToCard(product, defaultQuantity, newQuantity);
                })
                .show();
    }

    /////////////
    // E V E N T
    /////////////

    @Subscribe
    public void onReceiveShipmentFree(ResultEvent event) {
        // Only the shipment-fee result is handled here; other ResultEvents are ignored.
        if (!event.isRequestShipmentFees()) {
            return;
        }

        // The fetched fee is read back from preferences for this machine rather than from the
        // event.
        mShippingFee = (int) AppPref.getDeliveryShipmentFee(mMachine);
        refreshPriceViews();
    }

    @Subscribe
    public void onReceiveOrderEvent(DeliveryOrderEvent event) {
        boolean success = event.isSuccess();
        DeliveryOrderData orderData = event.getData();
        String message = event.getMessage();

        // Routes each order response by the request that produced it; events matching none of the
        // three are ignored.
        if (event.isRequestBooking()) {
            responseRequestBooking(success, orderData, message);
        } else if (event.isGetStatus()) {
            responsePaymentStatus(success, orderData, message);
        } else if (event.isRequestPayment()) {
            responseRequestPayment(success, orderData, message);
        }
    }

    @Subscribe
    public void onReceiveSocket(SocketMessage message) {
        if (message == null || !message.isPaymentCompleted()) {
            return;
        }

        DeliveryOrderData orderData = message.getOrderShortInfo();
        // Ignores completions for any order other than the one this screen created.
        if (mOrderData == null || !mOrderData.isSame(orderData)) {
            return;
        }

        mOrderData.updateState(orderData);
        // Persists the result so that if the gateway later reopens this screen through the scheme
        // link, checkForOpenFromThirdParty can show the same result.
        AppPref.saveDeliveryResultInfo(mOrderData, message.getPaymentMessage());
        AppRoute.openDeliveryResultActivity(this, mOrderData, message.getPaymentMessage());
        finish();
    }

    @Override
    public void appBecomeInVNPayView() {
        super.appBecomeInVNPayView();
        if (mOrderData == null) {
            return;
        }

        LogUtils.i(TAG, "App become in VNPay view");
        // Returning from the payment view: a paid order goes straight to the result screen;
        // otherwise the status is re-queried, but only while a network connection is available.
        if (mOrderData.isPayed()) {
            AppRoute.openDeliveryResultActivity(this, mOrderData, null);
            finish();
        } else if (DApplication.isNetworkConnected()) {
            checkPaymentStatus();
        }
    }

    /////////////
    // L O A D
    /////////////

    private boolean checkForOpenFromThirdParty() {
        String data = getIntent().getDataString();
        // Only data strings containing the order-create scheme count; a normal launch has no data
        // string and returns false.
        if (TextUtils.isEmpty(data) || !data.contains(getString(R.string.scheme_order_create))) {
            return false;
        }

        DeliveryOrderData orderData = AppPref.getDeliveryResultData();
        String paymentMessage = AppPref.getDeliveryResultMessage();

        // Uses the result saved by onReceiveSocket; with nothing saved there is no result to show,
        // so the user is sent to the main screen.
        if (orderData != null) {
            AppRoute.openDeliveryResultActivity(this, orderData, paymentMessage);
            finish();
        } else {
            AppRoute.backToMain(this);
        }

        return true;
    }

    private void loadExtrasData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            analytics_step = savedInstanceState.getInt(ANALYTICS_STEP_SAVE_KEY);
            mOrderData = savedInstanceState.getParcelable(ORDER_RESULT_SAVE_KEY);
            mDidShowMessage = savedInstanceState.getBoolean(ORDER_MESSAGE_SAVE_KEY);

            // Restored state takes priority over intent extras so edits made before recreation are
            // kept.
            mHashMapDelivery = (HashMap) savedInstanceState.getSerializable(ORDER_ITEMS_SAVE_KEY);
            mMachine = savedInstanceState.getParcelable(ORDER_MACHINE_SAVE_KEY);
            mReceiverAddress = savedInstanceState.getParcelable(ORDER_ADDRESS_SAVE_KEY);
            mPaymentMethod = PaymentMethod.parse(savedInstanceState.getString(ORDER_PAYMENT_SAVE_KEY));
            mCoupon = savedInstanceState.getParcelable(ORDER_COUPON_SAVE_KEY);
            mShippingFee = savedInstanceState.getInt(ORDER_SHIPPING_SAVE_KEY);

        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The basket is read as a serializable extra, matching the HashMap that
                // onBackPressed returns.
                mHashMapDelivery = (HashMap) getIntent().getSerializableExtra("BOOKING_PRODUCTS");
                mMachine = extras.getParcelable("BOOKING_MACHINE");
                mReceiverAddress = extras.getParcelable("BOOKING_ADDRESS");
                LogUtils.i(TAG, "open:basket[machine:" + mMachine.getMachineCode() + "]");
            }
        }

        if (mPaymentMethod == null) {
            mPaymentMethod = PaymentMethod.getDefault();
        }

        // load shipment free
        if (mShippingFee != 0 || !AppPref.isNeedLoadShipmentFees()) {
            mShippingFee = (int) AppPref.getDeliveryShipmentFee(mMachine);

        } else {
            NetworkRequest.startGetDeliveryShipmentFeeService(this);

        }
    }

    private void didAddToCard(ProductDeliveryData product, int oldQuantity, int newQuantity) {
        // An unchanged quantity does nothing, so no cache write or analytics event happens.
        if (newQuantity == oldQuantity) {
            return;
        }

        if (newQuantity > 0) {
            mHashMapDelivery.put(product, newQuantity);

        } else {
            mHashMapDelivery.remove(product);
        }

        // Refreshes views before caching so the display matches the basket; an emptied basket
        // leads refreshSummary into onBackPressed.
        refreshSummary(false);

        AppPref.saveBasketCache(mMachine, mHashMapDelivery);
        Bundle eventData = new Bundle();
        // Tracks only the difference; for example going from 3 to 1 tracks remove_from_cart with
        // quantity 2.
        eventData.putParcelableArray("item_list", new Bundle[]{getTrackingItem(product, Math.abs(newQuantity - oldQuantity))});
        if (newQuantity > oldQuantity) {
            trackEvent("add_to_cart", eventData);
        } else {
            trackEvent("remove_from_cart", eventData);
        }
    }

    private void didSelectedPaymentMethod(ArrayList<FilterData> data) {
        // Only the first selected filter is considered; the loop breaks after it whether or not
        // the method changed.
        for (FilterData filter : data) {
            if (!filter.isSelected()) {
                continue;
            }

            if (!filter.isSame(mPaymentMethod)) {
                mPaymentMethod = filter.toPaymentMethod();
                LogUtils.d(TAG, "cart:selected[method] " + mPaymentMethod.getValue());
                mPaymentView.displayPaymentMethod(mPaymentMethod);
                // Coupon validity depends on the payment method, so an applied coupon is rechecked
                // with toasts enabled.
                if (mCoupon != null) {
                    refreshSummary(true);
                }

                trackEvent("set_checkout_option", mPaymentMethod.getValue());
                trackingPaymentMethod();
            }

            break;
        }
    }

    // +-------------+
    // | V I E W     |
    // +-------------+

    private void setupViews() {
        mAddressView = findViewById(R.id.booking_address);
        // The address is display-only on this screen.
        mAddressView.setListener(null);
        mSummaryView = findViewById(R.id.booking_summary);
        mPaymentView = findViewById(R.id.booking_payment);
        mNoteView = findViewById(R.id.booking_note);

        // status
        mProgressBar = findViewById(R.id.booking_progress);

        // button
        mSubmitButton = findViewById(R.id.booking_btn_submit);
        mSubmitButton.setOnClickListener(view -> {
            // With an existing order that still needs payment, submit pays for that order number;
            // in any other case it creates a new booking.
            if (mOrderData != null && mOrderData.isRequiredPayment()) {
                callRequestPayment(mOrderData.number);

            } else {
                callRequestBooking();
            }
        });
    }

    private void displayInfoAtFirst() {

        // header
        ToolbarView toolbarView = findViewById(R.id.toolbar);
        if (mMachine != null) {
            toolbarView.setSubtitle(mMachine.getSubtitleString());
        } else {
            toolbarView.setSubtitle("-");
        }

        // address
        if (mReceiverAddress != null) {
            mAddressView.setAddress(mReceiverAddress.getAddressLine(0));
        } else {
            mAddressView.setAddress("");
        }

        // summary
        if (mOrderData != null) {
            mSummaryView.displayOrderData(mOrderData);
        } else {
            mSummaryView.displayProducts(mHashMapDelivery, this);
        }

        // payment
        float productsPrice = calculateProductsPrice();
        mPaymentView.displayPaymentMethod(mPaymentMethod);
        mPaymentView.displayPromotion(mCoupon, mMachine, productsPrice, mPaymentMethod);
        // With an order in place, method and promotion can no longer be changed, so their tap
        // listeners are removed.
        if (mOrderData != null) {
            mPaymentView.setOnMethodAction(null);
            mPaymentView.setOnPromoAction(null);
        } else {
            mPaymentView.setOnMethodAction(this);
            mPaymentView.setOnPromoAction(this);
        }

        // price
        refreshPriceViews();

        // begin_checkout is sent only for a fresh checkout, not when the screen is recreated
        // around an existing order.
        if (mOrderData == null) {
            Bundle eventData = new Bundle();
            eventData.putParcelableArray("item_list", getTrackingItems());
            eventData.putString("coupon", "");
            trackEvent("begin_checkout", eventData);
            trackingPaymentMethod();
        }
    }

    private void refreshSummary(boolean isFromLoadCoupon) {
        mSummaryView.displayProducts(mHashMapDelivery, this);
        // An empty summary means every product was removed, so the screen closes through
        // onBackPressed.
        if (mSummaryView.getItemCount() == 0) {
            onBackPressed();
        }

        // price
        refreshPriceViews();

        // promo
        refreshPromoButton(isFromLoadCoupon);
    }

    private void refreshPromoButton(boolean isFromLoadCoupon) {
        float productsPrice = calculateProductsPrice();

        mPaymentView.displayPaymentMethod(mPaymentMethod);
        mPaymentView.displayPromotion(mCoupon, mMachine, productsPrice, mPaymentMethod);

        // Validity toasts appear only when the caller asks for them and a coupon exists; codes
        // outside 1 to 5 show no toast.
        if (isFromLoadCoupon && mCoupon != null) {
            String machineID = mMachine != null ? mMachine.getMachineCode() : "";
            // 0 means the coupon applies; other codes name the reason it does not
            int result = mCoupon.checkApply(machineID, productsPrice, mPaymentMethod);
            if (result == 1) {
                ViewUtils.toast(this, R.string.coupon_invalid_for_machine, ViewUtils.ToastType.FAILURE);

            } else if (result == 2) {
                ViewUtils.toast(this, R.string.coupon_invalid_min_price, ViewUtils.ToastType.FAILURE);

            } else if (result == 3) {
                ViewUtils.toast(this, R.string.coupon_invalid_for_cash, ViewUtils.ToastType.FAILURE);

            } else if (result == 4) {
                ViewUtils.toast(this, R.string.coupon_invalid_for_credit, ViewUtils.ToastType.FAILURE);

            } else if (result == 5) {
                ViewUtils.toast(this, R.string.coupon_invalid_for_payment_gateway, ViewUtils.ToastType.FAILURE);
            }
        }
    }

    private void refreshPriceViews() {
        // Takes the product total from the summary view, which was just filled from the basket.
        float productsPrice = mSummaryView.getProductsPrice();

        // Both the fee and the discount apply only while the coupon passes checkApply, so an
        // invalid coupon stays selected but changes no price.
        float shipmentFee = calculateFinalShipmentFee(productsPrice);
        float discount = calculateDiscount(productsPrice);

        mSummaryView.displayPrices(discount, shipmentFee);
        refreshOrderButton();
    }

    private void refreshOrderButton() {
        float totalPrice = mSummaryView.getTotalPrice();
        String totalString = CurrencyUtils.formatMoneyWithCurrency(totalPrice);

        // Stores the truncated total on the button; for example 40500.7 is kept as 40500.
        mSubmitButton.setTag((int) totalPrice);
        if (mOrderData == null) {
            // The button text shows the action for the current mode followed by the formatted
            // total.
            mSubmitButton.setText(getString(R.string.booking_btn_create_order) + " - " + totalString);
        } else {
            mSubmitButton.setText(getString(R.string.service_result_btn_payment) + " - " + totalString);
        }
    }

    /////////////
    // P R O G R E S S
    /////////////

    private void showProgress(boolean hasBackgroundColor) {
        // A white background hides the content during status checks (showProgress(true)); booking
        // and payment calls use a transparent overlay instead.
        if (hasBackgroundColor) {
            mProgressBar.setBackgroundResource(R.color.text_white);
        } else {
            mProgressBar.setBackgroundResource(R.color.transparent);
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /////////////
    // P R I C E
    /////////////

    private float calculateProductsPrice() {
        // Sums price times quantity; for example 15000 x 2 plus 10000 x 1 gives 40000. A null
        // basket gives 0.
        float productsPrice = 0;

        if (mHashMapDelivery != null) {
            for (Map.Entry<ProductDeliveryData, Integer> entry : mHashMapDelivery.entrySet()) {
                ProductDeliveryData product = entry.getKey();
                int quantity = entry.getValue();
                productsPrice += product.getPrice() * quantity;
            }
        }

        return productsPrice;
    }

    private float calculateFinalShipmentFee(float productsPrice) {
        String machineID = mMachine.getMachineCode();

        // Starts from the base fee; for example a base fee of 20000 with a coupon ship discount of
        // 5000 gives 15000.
        float shipmentFee = mShippingFee;
        if (mCoupon != null && mCoupon.checkApply(machineID, productsPrice, mPaymentMethod) == 0) {
            // The coupon computes its shipping discount from both the base fee and the product
            // total.
            float discount = mCoupon.getShipFeeDiscount(mShippingFee, productsPrice);
            shipmentFee = mShippingFee - discount;
        }

        return shipmentFee;
    }

    private float calculateDiscount(float productsPrice) {
        String machineID = mMachine.getMachineCode();

        float discount = 0;
        // No coupon, or one that fails checkApply, yields a zero price discount.
        if (mCoupon != null && mCoupon.checkApply(machineID, productsPrice, mPaymentMethod) == 0) {
            discount = mCoupon.getPriceDiscount(productsPrice);
        }

        return discount;
    }

    /////////////
    // B O O K I N G
    /////////////

    private void callRequestBooking() {
        showProgress(false);
        // Sends the base fee rather than the discounted one, along with the coupon and the note
        // text.
        NetworkRequest.startRequestDeliveryBookingService(this, mHashMapDelivery, mMachine.getMachineCode(), mReceiverAddress, mPaymentMethod, mCoupon, mShippingFee, mNoteView.getNote());
    }

    private void responseRequestBooking(boolean success, DeliveryOrderData orderData, String message) {
        if (!success) {
            // error
            hideProgress();
            // A failed booking closes this screen once the dialog is dismissed, falling back to a
            // default message when the server sends none.
            ServiceResultDialog.showFail(this, TextUtils.isEmpty(message) ? getString(R.string.dialog_default_error_message) : message, () -> finish());

        } else {
            // create order success
            if (orderData != null) {
                mOrderData = orderData;

                // order id
                String orderID = orderData.number;
                // Stores the new order number so that a later payment response can check whether
                // the stored ID still belongs to this order.
                AppPref.saveDeliveryOrderID(orderData.number);
                trackEvent("ecommerce_purchase", orderID);

                // clear up basket
                AppPref.clearBasketCacheForMachine(mMachine);

                // An order that needs no payment goes to the result screen directly; this screen
                // is not finished here.
                if (!orderData.isRequiredPayment()) {
                    hideProgress();
                    AppRoute.openDeliveryResultActivity(this, orderData, null);

                } else {
                    // Editing is locked before leaving for the gateway so the basket cannot change
                    // for a created order; openPaymentGateway hides the progress.
                    mSummaryView.hideEditProductButton(true);
                    mPaymentView.setOnMethodAction(null);
                    mPaymentView.setOnPromoAction(null);

                    openPaymentGateway(orderData.getPayUrl());
                }

            } else {
                hideProgress();
            }
        }
    }

    /////////////
    // S T A T U S
    /////////////

    private void checkPaymentStatus() {
        // Nothing to check before an order exists.
        if (mOrderData == null) {
            return;
        }

        showProgress(true);
        NetworkRequest.startGetDeliveryOrderStatusService(this, mOrderData.number);
    }

    private void responsePaymentStatus(boolean success, DeliveryOrderData orderData, String message) {
        hideProgress();

        if (orderData != null) {
            AppPref.updateDeliveryOrder(orderData);
            // A paid order ends the checkout; an unpaid one keeps the screen in pay mode and
            // refreshes the button label.
            if (orderData.isPayed()) {
                AppRoute.openDeliveryResultActivity(this, orderData, null);
                finish();

            } else {
                refreshOrderButton();
                // The toast shows only once, and only while the screen is in the foreground.
                if (!mDidShowMessage && isForeground) {
                    mDidShowMessage = true;
                    ViewUtils.toast(this, R.string.order_created_order_message, ViewUtils.ToastType.SUCCESS);
                }
            }
        }
    }

    /////////////
    // P A Y M E N T
    /////////////

    private void callRequestPayment(String orderNumber) {
        Log.i(TAG, "cart:request[payment]");
        showProgress(false);
        NetworkRequest.startRequestDeliveryPaymentService(this, orderNumber);
    }

    private void responseRequestPayment(boolean success, DeliveryOrderData orderData, String message) {
        hideProgress();

        if (!success) {
            ViewUtils.toast(this, message, ViewUtils.ToastType.FAILURE);

        } else {
            if (orderData != null) {
                String currentID = AppPref.getDeliveryOrderID();
                // If the stored order ID still points at the current order, it is replaced with
                // the number in the response so later lookups follow it.
                if (mOrderData != null && mOrderData.isSame(currentID)) {
                    AppPref.saveDeliveryOrderID(orderData.number);
                }

                mOrderData = orderData;
                AppPref.updateDeliveryOrder(orderData);

                // The response can mark the order paid, send the user back to the gateway, or
                // neither, in which case the screen stays as it is.
                if (orderData.isPayed()) {
                    AppRoute.openDeliveryResultActivity(this, orderData, null);
                    finish();

                } else if (orderData.isRequiredPayment()) {
                    openPaymentGateway(orderData.getPayUrl());
                }
            }
        }
    }

    // +-----------------+
    // | G A T E W A Y   |
    // +-----------------+

    private void openPaymentGateway(String gatewayUrl) {
        // The gateway is opened with the order-create scheme, which is the link
        // checkForOpenFromThirdParty recognises when the user comes back.
        AppRoute.openVNPayGatewayActivity(this, gatewayUrl, R.string.scheme_order_create);
        hideProgress();
    }


    /////////////
    // A N A L Y T I C S
    /////////////
    
    private void trackingPaymentMethod() {
        // Increments before sending, so the first event reports step 1.
        analytics_step++;
        
        Bundle eventData = new Bundle();
        eventData.putString("checkout_option", "payment_method");
        eventData.putString("value", mPaymentMethod.getValue());
        eventData.putDouble("checkout_step", analytics_step);
        trackEvent("set_checkout_option", eventData);
    }

    private Bundle[] getTrackingItems() {
        ArrayList<Bundle> list = new ArrayList<>();

        if (mHashMapDelivery != null) {
            for (Map.Entry<ProductDeliveryData, Integer> entry : mHashMapDelivery.entrySet()) {
                ProductDeliveryData product = entry.getKey();
                int quantity = entry.getValue();
                Bundle item = getTrackingItem(product, quantity);
                list.add(item);
            }
        }

        // A null basket yields an empty array rather than null.
        Bundle[] items = new Bundle[list.size()];
        return list.toArray(items);
    }

    /**
     * Builds one analytics item; callers pass either the full quantity or, from didAddToCard, only
     * the change.
     */
    private Bundle getTrackingItem(ProductDeliveryData product, int quantity) {
        Bundle item = new Bundle();
        item.putString("item_id", product.getCode());
        item.putString("item_name", product.getName());
        item.putDouble("price", product.getPrice());
        item.putString("currency", "VND");
        item.putDouble("quantity", quantity);
        return item;
    }
}
