/*
 * Shows one delivery order in one of three layouts (live status, transaction detail or payment
 * result) and lets the user pay for or cancel it. onCreate resolves the order id, the cached order
 * data and the layout from saved state or the launching intent, then binds the views with every
 * section hidden. onResume draws the cached data and starts a status request through
 * NetworkRequest. Answers arrive on AppBus as DeliveryOrderEvent or SocketMessage; the handlers
 * update mOrderData and AppPref and redraw through displayValues. The isPaying flag is set when
 * the payment gateway opens, and a socket completion message while it is set switches the screen
 * to RESULT.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.DeliveryOrderEvent;
import sugar.dropfood.controller.event.SocketMessage;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.component.BookingDeliveryInfoView;
import sugar.dropfood.view.component.BookingSummaryView;
import sugar.dropfood.view.component.DeliveryStatusView;
import sugar.dropfood.view.component.ResultHeaderView;
import sugar.dropfood.view.component.ToolbarView;
import sugar.dropfood.view.component.TransactionDetailHeaderView;
import sugar.dropfood.view.component.TransactionDetailInfoView;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

public class DeliveryDetailActivity extends BaseActivity {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG           = "OrderStatusActivity";
    /**
     * Bundle keys written in onSaveInstanceState and read back in loadExtrasData;
     * IS_PLAYING_SAVE_KEY holds isPaying.
     */
    private static final String ORDER_DATA_SAVE_KEY = "ORDER_DATA_SAVE_KEY";
    private static final String MESSAGE_SAVE_KEY = "MESSAGE_SAVE_KEY";
    private static final String IS_PLAYING_SAVE_KEY = "IS_PLAYING_SAVE_KEY";
    private static final String VIEW_TYPE_SAVE_KEY = "VIEW_TYPE_SAVE_KEY";

    private ToolbarView mToolBar;
    private ResultHeaderView mResultHeaderView;
    private TransactionDetailHeaderView mDetailHeader;
    private DeliveryStatusView mStatusView;
    private TransactionDetailInfoView mTransInfo;
    private BookingDeliveryInfoView mDeliveryInfo;
    private BookingSummaryView mSummaryView;
    private ScrollView mScrollView;
    private Button mButton1;
    private Button mButton2;
    private View mProgressBar;

    /**
     * Order number used for every network request; it is reassigned from mOrderData.number
     * whenever the order data is replaced, and if it is empty after loadExtrasData the activity
     * finishes.
     */
    private String mOrderId;
    /**
     * Last known order, or null until it comes from the intent, saved state or the first status
     * response; each display method hides its buttons and returns early while it is null.
     */
    private DeliveryOrderData mOrderData;

    /**
     * Text shown in the RESULT layout when payment is still required; it comes from the
     * SERVICE_MESSAGE extra, saved state or a socket payment message.
     */
    private String error_message;
    /**
     * Selects the layout, the tracked view name and the button actions; RESULT also makes
     * loadOrderDetail return without a request.
     */
    private ViewType mViewType = ViewType.STATUS;
    /**
     * True from the opening of the payment gateway until loadOrderDetail clears it, a non-RESULT
     * refresh excepted, or until a socket completion message consumes it.
     */
    private boolean isPaying = false;

    public DeliveryDetailActivity() {
        // Stores the type in the field inherited from BaseActivity.
        mActivityType = ActivityType.DeliveryDetailActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();

        // Must run before view setup, which branches on mViewType; when it calls finish() the
        // method still returns and setup still runs.
        loadExtrasData(savedInstanceState);
        setupViewsOnCreateBeforeLoading();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the order, message, flag and layout lets a recreated activity skip intent
        // parsing; the layout is stored as its enum ordinal.
        outState.putParcelable(ORDER_DATA_SAVE_KEY, mOrderData);
        outState.putString(MESSAGE_SAVE_KEY, error_message);
        outState.putBoolean(IS_PLAYING_SAVE_KEY, isPaying);
        mViewType.putViewTypeTo(outState, VIEW_TYPE_SAVE_KEY);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription is removed in onDestroy.
        AppBus.register(this);
        if (mViewType == ViewType.DETAIL) {
            trackViewName("delivery_details");
        } else if (mViewType == ViewType.RESULT) {
            trackViewName("delivery_completion");
        } else {
            trackViewName("delivery_process_info");
            trackEvent("delivery_view_order_process", mOrderId);
        }

        // Draws the cached data first, then asks for fresh status; with isRefresh false a progress
        // overlay appears when there is no data yet or a payment was in progress.
        displayValues();
        loadOrderDetail(mOrderId, false);
    }

    @Override
    public void onDestroy() {
        AppBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 170 is the same request code this activity passes to finishActivity to close the payment
        // screen; the result is only logged.
        if (requestCode == 170) {
            LogUtils.i(TAG, "Result from Payment [" + resultCode + "]: " + data);
        }
    }

    @Override
    public void onBackPressed() {
        // From the result layout, back routes to the main screen through AppRoute instead of
        // returning to the previous activity.
        if (mViewType == ViewType.RESULT) {
            AppRoute.backToMain(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void appBecomeInVNPayView() {
        super.appBecomeInVNPayView();
        if(mOrderData != null) {
            LogUtils.i(TAG, "App become in VNPay view");
            // An order that is already paid closes the activity started with request code 170;
            // otherwise status is polled in refresh mode, which shows no overlay and keeps
            // isPaying.
            if (mOrderData.isPayed()) {
                finishActivity(170);
            } else {
                if (DApplication.isNetworkConnected()) {
                    loadOrderDetail(mOrderId, true);
                }
            }
        }
    }

    @Subscribe
    public void onReceiveOrderEvent(DeliveryOrderEvent event) {
        // Each of the three event kinds first removes the progress overlay shown by the request
        // that produced it.
        if (event.isGetStatus()) {
            hideProgress();
            DeliveryOrderData orderData = event.getData();
            if (orderData != null) {
                // The order is written to AppPref before it is cached; a status event with no data
                // still redraws from the old data.
                AppPref.updateDeliveryOrder(orderData);
                mOrderData = orderData;
            }
            displayValues();
        } else if (event.isRequestPayment()) {
            hideProgress();
            DeliveryOrderData orderData = event.getData();
            if (orderData != null) {
                // If the order on screen is the one whose id AppPref holds, the stored id is moved
                // to the number in the response, so later launches without an extra still open
                // this order.
                String _saveOrderId = AppPref.getDeliveryOrderID();
                if (mOrderData != null && mOrderData.isSame(_saveOrderId)) {
                    AppPref.saveDeliveryOrderID(orderData.number);
                }
                AppPref.updateDeliveryOrder(orderData);
                mOrderData = orderData;
                mOrderId = orderData.number;
                // A paid order only loses both buttons and an order that needs payment opens the
                // gateway; this branch does not call displayValues.
                if (orderData.isPayed()) {
                    mButton1.setVisibility(View.GONE);
                    mButton2.setVisibility(View.GONE);
                } else if (orderData.isRequiredPayment()) {
                    openPaymentGateway(orderData.getPayUrl());
                }
            } else {
                ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
            }
        } else if (event.isRequestCancel()) {
            hideProgress();
            DeliveryOrderData orderData = event.getData();
            if (orderData != null) {
                AppPref.updateDeliveryOrder(orderData);
                mOrderData = orderData;
                mOrderId = orderData.number;

                // A successful cancel redraws with the returned state and scrolls to the top so
                // the new status is visible.
                displayValues();
                mScrollView.smoothScrollTo(0, 0);
            } else {
                ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
            }
        }
    }

    @Subscribe
    public void onReceivedSocket(SocketMessage socketMessage){
        // Socket messages are applied only when they refer to the order on screen, matched by
        // isSame on its number.
        if(socketMessage != null && mOrderData != null){
            DeliveryOrderData orderData = socketMessage.getOrderShortInfo();
            if(orderData != null && mOrderData.isSame(orderData.number)){
                AppPref.setNeedsReloadNotificationList(true);
                // updateState merges the short state into the existing object rather than
                // replacing it, so the fields drawn from mOrderData stay in place.
                mOrderData.updateState(orderData);
                mOrderId = mOrderData.number;
                // Overwritten on every matching message, even when the message carries no payment
                // text.
                error_message = socketMessage.getPaymentMessage();
                boolean isCompleted = socketMessage.isPaymentCompleted();
                // Completion only counts while a payment is in progress; the screen scrolls to the
                // top unless it is already a RESULT for an order that still needs payment.
                if (isCompleted && isPaying) {
                    isPaying = false;
                    if (mViewType != ViewType.RESULT || !mOrderData.isRequiredPayment()) {
                        mScrollView.smoothScrollTo(0, 0);
                    }
                    mViewType = ViewType.RESULT;
                    // Closes the activity started with request code 170 before the result layout
                    // is drawn.
                    finishActivity(170);
                    displayValues();
                } else {
                    displayValues();
                }
                // After a switch to RESULT this call sends nothing and only clears isPaying; in
                // the other layouts it re-polls without an overlay.
                loadOrderDetail(mOrderId, true);
            }
        }
    }

    //==============================================================================================
    // Method
    //==============================================================================================

    private void loadExtrasData(Bundle savedInstanceState) {
        // Resolves the id, data and layout in order of priority: saved state first, then intent
        // extras, then the order id stored in AppPref.
        Intent intent = getIntent();

        if(savedInstanceState != null) {
            mOrderData = savedInstanceState.getParcelable(ORDER_DATA_SAVE_KEY);
            // A bundle without the layout key restores as RESULT, because that default is passed
            // to getViewType.
            mViewType = ViewType.getViewType(savedInstanceState, VIEW_TYPE_SAVE_KEY, ViewType.RESULT);
            error_message = savedInstanceState.getString(MESSAGE_SAVE_KEY);
            isPaying = savedInstanceState .getBoolean(IS_PLAYING_SAVE_KEY, false);

            if (mOrderData != null) {
                mOrderId = mOrderData.number;
            } else {
                // Without saved order data the id falls back to the p_delivery_number extra, then
                // to the id stored in AppPref.
                if (intent.hasExtra("p_delivery_number")) {
                    mOrderId = intent.getStringExtra("p_delivery_number");
                }

                if (TextUtils.isEmpty(mOrderId)) {
                    mOrderId = AppPref.getDeliveryOrderID();
                }
            }
        } else {
            if (intent.hasExtra("SERVICE_DATA")) {
                mOrderData = intent.getParcelableExtra("SERVICE_DATA");
            }

            if (intent.hasExtra("SERVICE_MESSAGE")) {
                error_message = intent.getStringExtra("SERVICE_MESSAGE");
            }

            if (mOrderData != null) {
                // With order data from the intent, SERVICE_RESULT alone picks RESULT (true) or
                // STATUS (false or absent).
                boolean result = intent.getBooleanExtra("SERVICE_RESULT", false);
                if (result) {
                    LogUtils.d(TAG, "delivery:view[result]");
                    mViewType = ViewType.RESULT;
                } else {
                    LogUtils.d(TAG, "delivery:view[status]");
                    mViewType = ViewType.STATUS;
                }

                mOrderId = mOrderData.number;
            } else {
                if (intent.hasExtra("p_delivery_number")) {
                    mOrderId = intent.getStringExtra("p_delivery_number");
                }

                String _savedOrderId = AppPref.getDeliveryOrderID();
                // Example: extra "A1" with stored "A1" gives STATUS; no extra with stored "A1"
                // gives STATUS for A1; extra "B2" with stored "A1" gives DETAIL for B2. A null
                // stored id makes any non-empty extra DETAIL.
                if (TextUtils.isEmpty(mOrderId) || mOrderId.equals(_savedOrderId)) {
                    LogUtils.d(TAG, "delivery:view[status]");
                    mOrderId = _savedOrderId;
                    mViewType = ViewType.STATUS;
                } else {
                    LogUtils.d(TAG, "delivery:view[detail]");
                    mViewType = ViewType.DETAIL;
                }
            }
        }

        // With no id there is nothing to request, so the activity closes; the caller still runs
        // view setup afterwards.
        if (TextUtils.isEmpty(mOrderId)) {
            LogUtils.e(TAG, "delivery:error[id:empty]");
            finish();
        }
    }

    private void setupViewsOnCreateBeforeLoading() {
        mScrollView = findViewById(R.id.scrollView);
        mProgressBar = findViewById(R.id.progressBarContainer);

        mToolBar = findViewById(R.id.toolbar);
        mStatusView = findViewById(R.id.orderStatus);
        mResultHeaderView = findViewById(R.id.orderSuccessHeader);
        mDetailHeader = findViewById(R.id.orderDetailHeader);
        mTransInfo = findViewById(R.id.orderTransInfo);
        mDeliveryInfo = findViewById(R.id.orderDeliveryInfo);
        mSummaryView = findViewById(R.id.orderSummary);
        mButton1 = findViewById(R.id.btnBack);
        mButton2 = findViewById(R.id.btnCancel);

        // Presets the toolbar and summary subtitle for the chosen layout; the sections below stay
        // hidden until displayValues runs in onResume.
        if (mViewType == ViewType.DETAIL) {
            mToolBar.setVisibility(View.VISIBLE);
            mToolBar.setTitle(R.string.transaction_detail_title);
            mToolBar.setTwoLines(false);
            mSummaryView.hideSubtitle(false);
        } else if (mViewType == ViewType.RESULT) {
            mToolBar.setVisibility(View.GONE);
            mSummaryView.hideSubtitle(false);
        } else {
            mToolBar.setVisibility(View.VISIBLE);
            mToolBar.setTitle(R.string.delivery_order_status_title);
            mToolBar.setTwoLines(true);
            mStatusView.resetState();
            mSummaryView.hideSubtitle(true);
        }

        mStatusView.setVisibility(View.GONE);
        mResultHeaderView.setVisibility(View.GONE);
        mDetailHeader.setVisibility(View.GONE);
        mTransInfo.setVisibility(View.GONE);
        mDeliveryInfo.setVisibility(View.GONE);
        mSummaryView.setVisibility(View.GONE);
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);

        // In STATUS this button always asks to pay, and requestPayment hides both buttons if no
        // payment is due. Elsewhere it pays again when payment is required and otherwise goes
        // home.
        mButton1.setOnClickListener(v -> {
            if (mViewType == ViewType.STATUS) {
                requestPayment();
            } else if (mOrderData != null && mOrderData.isRequiredPayment()) {
                requestPayment();
            } else {
                AppRoute.backToMain(DeliveryDetailActivity.this);
            }
        });

        // Only the STATUS layout uses this button for cancellation, behind a confirmation dialog
        // that calls requestCancel; in the other layouts it goes home.
        mButton2.setOnClickListener(v -> {
            if (mViewType == ViewType.STATUS) {
                SimpleConfirmationDialog.show(this, R.string.transaction_detail_type_delivery,
                        R.string.order_confirm_cancel_message, this::requestCancel);
            } else {
                AppRoute.backToMain(DeliveryDetailActivity.this);
            }
        });
    }

    /**
     * Called after every data change; the layout can change at run time, for example STATUS to
     * RESULT from a socket message, so each branch hides the sections it does not use.
     */
    private void displayValues() {
        if (mViewType == ViewType.RESULT) {
            displayForResult();
        } else if (mViewType == ViewType.STATUS) {
            displayForStatus();
        } else {
            displayForDetail();
        }
    }

    private void displayForStatus() {
        mToolBar.setVisibility(View.VISIBLE);
        mToolBar.setTitle(R.string.delivery_order_status_title);
        mToolBar.setTwoLines(true);
        mResultHeaderView.setVisibility(View.GONE);
        mDetailHeader.setVisibility(View.GONE);
        mTransInfo.setVisibility(View.GONE);
        // Reset before each redraw so displayOrderStep starts from a clean state.
        mStatusView.resetState();
        mSummaryView.hideSubtitle(true);
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);

        // Without data only the toolbar title stays, and the subtitle keeps any earlier value.
        if (mOrderData == null) {
            return;
        }
        mToolBar.setSubtitle(mOrderData.machine.getName());
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.displayOrderStep(mOrderData);
        // An unpaid order can show both buttons at once: pay when payment is required and cancel
        // while it is pending.
        if (mOrderData.isPayed()) {
            mButton1.setVisibility(View.GONE);
            mButton2.setVisibility(View.GONE);
        } else {
            if (mOrderData.isRequiredPayment()) {
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.service_result_btn_payment);
            }
            if (mOrderData.isPending()) {
                // The cancel button is restyled on each draw because the RESULT layout gives the
                // same button a dark style.
                mButton2.setTextColor(getResources().getColorStateList(R.color.btn_text_color_medium_selector));
                mButton2.setBackgroundResource(R.drawable.drawable_bg_btn_grey_fill);
                mButton2.setVisibility(View.VISIBLE);
                mButton2.setText(R.string.service_result_btn_cancel_order);
            }
        }

        mSummaryView.setVisibility(View.VISIBLE);
        mSummaryView.displayOrderData(mOrderData);
    }

    private void displayForDetail() {
        mToolBar.setVisibility(View.VISIBLE);
        mToolBar.setTitle(R.string.transaction_detail_title);
        mToolBar.setTwoLines(false);
        mStatusView.setVisibility(View.GONE);
        mResultHeaderView.setVisibility(View.GONE);
        mSummaryView.hideSubtitle(false);
        mSummaryView.hideTotalPrice(true);
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);

        if (mOrderData == null) {
            return;
        }
        mDetailHeader.setVisibility(View.VISIBLE);
        // The header is built from orderState alone; the other sections take the whole order.
        mDetailHeader.displayOrderDetail(mOrderData.orderState);

        mTransInfo.setVisibility(View.VISIBLE);
        mTransInfo.displayValues(mOrderData);

        mDeliveryInfo.setVisibility(View.VISIBLE);
        mDeliveryInfo.displayMachine(mOrderData.machine.getName(), mOrderData.machine.address);
        mDeliveryInfo.displayReceiver(mOrderData.ship_address);

        mSummaryView.setVisibility(View.VISIBLE);
        mSummaryView.displayOrderData(mOrderData);
    }

    private void displayForResult() {
        String header;
        String message;

        mToolBar.setVisibility(View.GONE);
        mStatusView.setVisibility(View.GONE);
        mSummaryView.hideSubtitle(false);
        mSummaryView.hideTotalPrice(true);
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);

        if (mOrderData == null) {
            return;
        }
        // An order that still needs payment in the result layout means the payment failed; the
        // message is error_message or a default text, and the buttons offer pay again and back
        // home.
        if (mOrderData.isRequiredPayment()) {
            header = getString(R.string.services_payment_failed);
            if (!TextUtils.isEmpty(error_message)) {
                message = error_message;
            } else {
                message = getString(R.string.dialog_default_error_message);
            }
            mResultHeaderView.displaySuccess(false);
            mButton1.setVisibility(View.VISIBLE);
            mButton1.setText(R.string.services_payment_again);
            mButton2.setTextColor(getResources().getColorStateList(R.color.btn_text_color_white_selector));
            mButton2.setBackgroundResource(R.drawable.drawable_bg_btn_dark_selector);
            mButton2.setVisibility(View.VISIBLE);
            mButton2.setText(R.string.service_result_btn_back_home);
        } else {
            header = getString(R.string.service_result_success_title);
            // Example: 3 items at machine code "ab12" format the success text with 3 and "AB12";
            // an empty code uses the default success message instead.
            int total = mOrderData.getItemCount();
            String machineCode = mOrderData.machine.code;
            if(!TextUtils.isEmpty(machineCode)) {
                message = getString(R.string.service_order_success_message, total, machineCode.toUpperCase());
            } else {
                message = getResources().getString(R.string.service_result_default_success_message);
            }

            mResultHeaderView.displaySuccess(true);
            mButton1.setVisibility(View.VISIBLE);
            mButton1.setText(R.string.service_result_btn_back_home);
        }

        mResultHeaderView.displayValues(header, message);
        mResultHeaderView.setVisibility(View.VISIBLE);

        mTransInfo.setVisibility(View.VISIBLE);
        mTransInfo.displayValues(mOrderData);

        mDeliveryInfo.setVisibility(View.VISIBLE);
        mDeliveryInfo.displayMachine(mOrderData.machine.getName(), mOrderData.machine.address);
        mDeliveryInfo.displayReceiver(mOrderData.ship_address);

        mSummaryView.setVisibility(View.VISIBLE);
        mSummaryView.displayOrderData(mOrderData);
    }

    private void showProgress(boolean isLight) {
        // true gives the overlay a white background, false a transparent one over the visible
        // content.
        if (isLight) {
            mProgressBar.setBackgroundResource(R.color.text_white);
        } else {
            mProgressBar.setBackgroundResource(R.color.transparent);
        }

        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    //==============================================================================================
    // API
    //==============================================================================================

    private void openPaymentGateway(String url) {
        // Set before launching so a later socket completion message moves the screen to RESULT;
        // hiding the progress removes the overlay requestPayment showed.
        isPaying = true;
        AppRoute.openVNPayGatewayActivity(this, url, R.string.scheme_order_status);
        hideProgress();
    }

    private void loadOrderDetail(String orderId, boolean isRefresh) {
        // An empty id or the RESULT layout sends no request and clears isPaying, so a finished
        // result is never polled again.
        if (TextUtils.isEmpty(orderId) || mViewType == ViewType.RESULT) {
            isPaying = false;
            return;
        }

        // A non-refresh load (from onResume) shows the white overlay after a payment attempt or
        // when nothing is cached, and always clears isPaying; refresh loads keep it.
        if (!isRefresh) {
            if (isPaying || mOrderData == null) {
                showProgress(true);
            }
            isPaying = false;
        }

        LogUtils.d(TAG, "order:load[status]");
        NetworkRequest.startGetDeliveryOrderStatusService(this, orderId);
    }

    private void requestPayment() {
        // Only an order that needs payment is sent to the payment service, whose answer arrives as
        // a request-payment DeliveryOrderEvent; otherwise both buttons are hidden as stale.
        if(mOrderData != null && mOrderData.isRequiredPayment()) {
            showProgress(false);
            LogUtils.d(TAG, "order:request[payment]");
            NetworkRequest.startRequestDeliveryPaymentService(this, mOrderData.number);
            AppPref.setNeedsReloadNotificationList(true);
        } else {
            mButton1.setVisibility(View.GONE);
            mButton2.setVisibility(View.GONE);
        }
    }

    private void requestCancel() {
        // Cancellation is sent only for a pending, unpaid order; in every other case the stale
        // cancel button is just hidden.
        if (mOrderData == null || mOrderData.isPayed() || !mOrderData.isPending()) {
            mButton2.setVisibility(View.GONE);
            return;
        }

        showProgress(false);
        LogUtils.d(TAG, "order:request[cancel]");
        NetworkRequest.startRequestDeliveryCancelService(this, mOrderData.number);
        AppPref.setNeedsReloadNotificationList(true);
    }

    //==============================================================================================
    // Inner Class
    //==============================================================================================

    private enum ViewType {
        /**
         * Constants are saved by ordinal, so reordering them changes how existing saved state is
         * read back.
         */
        RESULT, STATUS, DETAIL;

        /**
         * Default key used by the overloads that take no key.
         */
        private static final String name = ViewType.class.getName();
        public void putViewTypeTo(Bundle outState) {
            putViewTypeTo(outState, name);
        }
        public void putViewTypeTo(Bundle outState, String key) {
            outState.putInt(key, ordinal());
        }
        public static ViewType getViewType(Bundle data) {
            return getViewType(data, name, null);
        }
        public static ViewType getViewType(Bundle data, String key) {
            return getViewType(data, key, null);
        }
        public static ViewType getViewType(Bundle data, ViewType type) {
            return getViewType(data, name, type);
        }
        /**
         * Given a default, a missing key returns that default through its ordinal; with a null
         * default a missing key returns null. An ordinal outside 0 to 2 makes values()[index]
         * throw ArrayIndexOutOfBoundsException.
         */
        public static ViewType getViewType(Bundle data, String key, ViewType type) {
            if (data != null) {
                // -121 marks a missing entry when no default type is given
                int viewTypeIndex = data.getInt(key, type != null ? type.ordinal() : -121);
                if (viewTypeIndex != -121) {
                    return ViewType.values()[viewTypeIndex];
                }
            }
            return type;
        }
    }
}
