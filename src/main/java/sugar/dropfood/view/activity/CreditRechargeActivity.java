/*
 * Lets the user top up credit by typing or picking an amount of at least MIN_MONEY, creates a
 * recharge on the server, opens the VNPay gateway, then follows the payment until it ends and
 * shows the result in the same activity. Three fields carry the state: mRechargeData is the
 * current transaction, isPaying marks that the gateway was opened, and isResultView picks the
 * result layout over the form. A final state can arrive by socket message, by a status request
 * made on resume or on return to the VNPay view, or by a relaunch through the recharge scheme,
 * which reads a result cached in AppPref. setupView redraws whichever layout the state selects,
 * and onSaveInstanceState keeps the transaction and mode across recreation.
 */
package sugar.dropfood.view.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.CreditRechargeEvent;
import sugar.dropfood.controller.event.SocketMessage;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.CreditRechargeData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.component.EnterAmountView;
import sugar.dropfood.view.component.ResultHeaderView;
import sugar.dropfood.view.component.ResultRechargeMoreInfoView;
import sugar.dropfood.view.component.SuggestedAmountView;
import sugar.dropfood.view.component.TransactionDetailInfoView;

public class CreditRechargeActivity extends BaseActivity {

    private static final String TAG = CreditRechargeActivity.class.getSimpleName();
    private static final String RECHARGE_DATA_SAVE_KEY = "RECHARGE_DATA_SAVE_KEY";
    private static final String IS_RESULT_SAVE_KEY = "IS_RESULT_SAVE_KEY";
    /**
     * Minimum amount; it is used by the amount view, by submit enablement for suggestions, and as
     * the floor in findStartAmount.
     */
    private static final int MIN_MONEY = 50000;

    private EnterAmountView mAmountView;
    private SuggestedAmountView mSuggestedView;
    private Button btnSubmit;
    private Button btnResult1, btnResult2;
    private RelativeLayout mProgressBar;
    private CreditRechargeData mRechargeData;
    private boolean isResultView = false;
    /**
     * True from opening the gateway until the next foreground status check or result view; while
     * true, a socket completion closes the gateway activity started with request code 170.
     */
    private boolean isPaying = false;
    /**
     * Payment message shown on a failed result; when empty the default error string is used.
     */
    private String error_message;
    // result view
    private ResultHeaderView headerView;
    private TransactionDetailInfoView infoView;
    private ResultRechargeMoreInfoView rechargeInfoView;

    public CreditRechargeActivity() {
        mActivityType = ActivityType.CreditRechargeActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();
        // A restored instance keeps its saved transaction and mode; a fresh launch through the
        // recharge scheme loads the cached result and opens straight into the result view.
        if (savedInstanceState != null) {
            mRechargeData = savedInstanceState.getParcelable(RECHARGE_DATA_SAVE_KEY);
            isResultView = savedInstanceState.getBoolean(IS_RESULT_SAVE_KEY, false);
        }
        else {
            CreditRechargeData data = getResultDataCache();
            if (data != null) {
                mRechargeData = data;
                error_message = AppPref.getRechargeResultMessage();
                isPaying = false;
                isResultView = true;
            }
        }
        // Runs on every create, so a cached result is shown at most once and a later plain launch
        // starts on the form.
        AppPref.saveRechargeResultInfo(null, null);
        mProgressBar = findViewById(R.id.booking_progress);
        mAmountView = findViewById(R.id.enter_amount);
        mAmountView.setMinAmount(MIN_MONEY);
        // Submit follows the amount view's own validity; suggestions are rebuilt only when
        // fromUser is true, so changes not flagged as user input leave them as they are.
        mAmountView.setEnterListener((value, enable, fromUser) -> {
            btnSubmit.setEnabled(enable);
            if (fromUser) {
                refreshAmountButtons(value);
            }
        });
        mSuggestedView = findViewById(R.id.suggestion_amount);
        // Tapping a suggestion enables submit when it reaches MIN_MONEY and writes it into the
        // amount field.
        mSuggestedView.setSelectedListener(value -> {
            btnSubmit.setEnabled(value >= MIN_MONEY);
            mAmountView.setInitialAmount(value);
        });
        btnSubmit = findViewById(R.id.btnNext);
        // Starts disabled until the amount listeners report a valid amount.
        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(v -> rechargeCredit());
        // result view
        headerView = findViewById(R.id.service_result_header);
        infoView = findViewById(R.id.service_result_trans_info);
        rechargeInfoView = findViewById(R.id.service_result_method_info);
        btnResult1 = findViewById(R.id.btnGotoMain);
        btnResult2 = findViewById(R.id.btnDark);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(RECHARGE_DATA_SAVE_KEY, mRechargeData);
        outState.putBoolean(IS_RESULT_SAVE_KEY, isResultView);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppBus.register(this);
        // Redrawn on every resume so the layout matches the current mode after returning from the
        // gateway.
        setupView();
        // A transaction that is neither successful nor failed is still pending, so its status is
        // requested when online; otherwise nothing is outstanding and isPaying is cleared.
        if (mRechargeData != null && !mRechargeData.isSuccess() && !mRechargeData.isFailed() &&
                DApplication.isNetworkConnected()) {
            checkRechargeStatus();
        }
        else {
            isPaying = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leaves for the main screen rather than returning to whatever opened this
        // one.
        AppRoute.backToMain(this);
    }

    @Override
    public void onDestroy() {
        // Registration lasts until onDestroy, so socket and network events still arrive while the
        // gateway activity covers this one.
        AppBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On finger lift outside the focused EditText the keyboard is hidden; raw coordinates and
        // the global visible rect are both screen-based, so they compare directly. The touch is
        // still dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null && (v instanceof EditText)) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    hideKeyboard();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /*
     * VNPay Callback
     */
    @Override
    public void appBecomeInVNPayView() {
        super.appBecomeInVNPayView();
        if (mRechargeData != null) {
            LogUtils.i(TAG, "App become in VNPay view");
            // A transaction already in a final state closes the activity started with request code
            // 170 and shows the result; a pending one is queried when online.
            if (mRechargeData.isSuccess() || mRechargeData.isFailed()) {
                finishActivity(170);
                openResultView();
            }
            else {
                if (DApplication.isNetworkConnected()) {
                    checkRechargeStatus();
                }
            }
        }
    }

    /*
     * Socket Callback
     */
    @Subscribe
    public void onReceiveSocket(SocketMessage event) {
        // Ignores anything other than a payment completion, and completions that arrive with no
        // data or with no transaction in progress.
        if (event == null || !event.isPaymentCompleted()) {
            return;
        }
        CreditRechargeData data = event.getCreditRecharge();
        if (data == null || mRechargeData == null) {
            return;
        }
        // Merges the socket's data into the current transaction so the result view shows the final
        // state.
        mRechargeData.update(data);
        if (isPaying) {
            finishActivity(170);
        }

        // The white-background progress covers the screen while the result is built;
        // openResultView hides it.
        showProgress(true);
        error_message = event.getPaymentMessage();
        // Cached with its message so a relaunch through the recharge scheme can show this result
        // via getResultDataCache.
        AppPref.saveRechargeResultInfo(mRechargeData, error_message);
        openResultView();
    }

    /*
     * Network Callback
     */
    @Subscribe
    public void onReceiveRecharge(CreditRechargeEvent event) {
        // One event type serves two requests: creating a recharge and querying its status.
        if (event.isMakeRecharge()) {
            if (event.isSuccess()) {
                LogUtils.d(TAG, "recharge:make[success]");
                CreditRechargeData data = event.getData();
                // Assigned even when null; a null transaction means no gateway is opened and the
                // form stays.
                mRechargeData = data;
                if (data != null) {
                    openPaymentGateway(mRechargeData.getPaymentUrl());
                }
                else {
                    hideProgress();
                }
            }
            else {
                LogUtils.d(TAG, "recharge:make[failure]");
                hideProgress();
                // Redraws the form after a failed creation.
                setupView();
            }
        }
        else {
            // check payment status
            if (event.isSuccess()) {
                LogUtils.d(TAG, "recharge:status[success]");
                // A new amount submitted from the form has dropped the transaction this reply is for.
                if (mRechargeData == null) {
                    return;
                }
                mRechargeData.update(event.getData());
                // Only a final state opens the result; when the activity is not in the foreground
                // the gateway activity is also closed.
                if (mRechargeData.isSuccess() || mRechargeData.isFailed()) {
                    openResultView();
                    if (!isForeground) {
                        finishActivity(170);
                    }
                }
                else {
                    // Still pending: the progress is hidden and the next socket message or status
                    // check decides.
                    hideProgress();
                }
            }
            else {
                LogUtils.d(TAG, "recharge:status[failure]");
                ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
                hideProgress();
            }
        }
    }

    private void openResultView() {
        // Clearing isPaying here keeps later resumes and socket messages from treating the gateway
        // as still open.
        isResultView = true;
        isPaying = false;
        setupView();
        hideProgress();
    }

    private void openPaymentGateway(String url) {
        // Set before launching so checkRechargeStatus and the socket handler know the gateway was
        // opened.
        isPaying = true;
        AppRoute.openVNPayGatewayActivity(this, url, R.string.scheme_credit_recharge);
        hideProgress();
    }

    private boolean isResult() {
        // Needs both a transaction and result mode; result mode alone shows the form.
        return mRechargeData != null && isResultView;
    }

    private void setupView() {
        if (!isResult()) {
            // form view
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.rlBottomButtons).setVisibility(View.VISIBLE);
            mAmountView.setVisibility(View.VISIBLE);
            mSuggestedView.setVisibility(View.VISIBLE);
            findViewById(R.id.recharge_result).setVisibility(View.GONE);
        }
        else {
            // result view
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.rlBottomButtons).setVisibility(View.GONE);
            mAmountView.setVisibility(View.GONE);
            mSuggestedView.setVisibility(View.GONE);
            findViewById(R.id.recharge_result).setVisibility(View.VISIBLE);
            String title;
            // Success offers one button back home. Any other state gets a retry, which reuses the
            // previous amount through rechargeCredit, plus a home button.
            if (mRechargeData.isSuccess()) {
                btnResult1.setVisibility(View.VISIBLE);
                btnResult1.setText(R.string.service_result_btn_back_home);
                btnResult1.setOnClickListener(v -> AppRoute.backToMain(this));
                btnResult2.setVisibility(View.GONE);
                title = getString(R.string.service_credit_recharge_success_title);
                String message = getString(R.string.service_result_credit_recharge_success_message);
                headerView.displayValues(title, message);
                headerView.displaySuccess(true);
            }
            else {
                btnResult1.setVisibility(View.VISIBLE);
                btnResult1.setText(R.string.services_payment_again);
                btnResult1.setOnClickListener(v -> rechargeCredit());
                btnResult2.setVisibility(View.VISIBLE);
                btnResult2.setText(R.string.service_result_btn_back_home);
                btnResult2.setOnClickListener(v -> AppRoute.backToMain(this));
                title = getString(R.string.service_credit_recharge_failed_title);
                String message = !TextUtils.isEmpty(error_message) ?
                        error_message : getString(R.string.dialog_default_error_message);
                headerView.displayValues(title, message);
                headerView.displaySuccess(false);
            }
            // Transaction Detail
            infoView.displayValues(mRechargeData);
            infoView.hidePayment(true);
            rechargeInfoView.displayValues(mRechargeData);
        }
    }

    /**
     * Builds three suggestions: start, start times scale, and start times scale squared, with
     * scale 10 normally and 2 when the amount is at most zero or exactly MIN_MONEY. For example 60
     * gives 60000, 600000 and 6000000, while 50000 gives 50000, 100000 and 200000. If a product
     * comes out at or below zero, or equal to Integer.MAX_VALUE, start falls back to the previous
     * value and the remaining entries repeat it.
     */
    private void refreshAmountButtons(float amount) {
        int scale = 10;
        if (amount <= 0 || amount == MIN_MONEY) {
            scale = 2;
        }
        int start = findStartAmount(amount);
        int[] values = new int[3];
        for (int i = 0; i < values.length; i++) {
            values[i] = start;
            start *= scale;
            if (start <= 0 || start >= Integer.MAX_VALUE) {
                start = values[i];
            }
        }
        if (mSuggestedView != null) {
            mSuggestedView.setData(values);
        }
    }

    private CreditRechargeData getResultDataCache() {
        // Only a launch whose data string contains the recharge scheme reads the cached result;
        // any other launch returns null.
        String scheme = getIntent().getDataString();
        if (!TextUtils.isEmpty(scheme) &&
                scheme.contains(getString(R.string.scheme_credit_recharge))) {
            return AppPref.getRechargeResultData();
        }
        return null;
    }

    private void showProgress(boolean hasBackgroundColor) {
        // A white background hides the screen beneath; a transparent one leaves the form visible.
        if (hasBackgroundColor) {
            mProgressBar.setBackgroundResource(R.color.text_white);
        }
        else {
            mProgressBar.setBackgroundResource(R.color.transparent);
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void checkRechargeStatus() {
        // In the foreground a covering progress is shown if the gateway was open and no result is
        // up yet, and isPaying is cleared; a background check keeps isPaying. Callers must ensure
        // mRechargeData is non-null, since its id is sent and the reply arrives in
        // onReceiveRecharge.
        if (isForeground) {
            if (isPaying && !isResultView) {
                showProgress(true);
            }
            isPaying = false;
        }
        LogUtils.d(TAG, "Check recharge status for: " + mRechargeData.toString());
        NetworkRequest.startGetCreditRechargeStatusService(this, mRechargeData.getTransId());
    }

    private void rechargeCredit() {
        int value;
        // A retry from the result view reuses the earlier amount, truncated to int. The form path
        // reads the field, returns silently below MIN_MONEY, and discards the previous transaction
        // before creating a new one.
        if (isResult()) {
            value = (int) mRechargeData.getAmount();
        }
        else {
            if (mAmountView == null) {
                return;
            }
            value = mAmountView.getAmount();
            if (value < MIN_MONEY) {
                return;
            }
            mRechargeData = null;
        }

        // Transparent so the form stays visible while the recharge is created.
        showProgress(false);
        NetworkRequest.startMakeCreditRechargeService(this, value);
    }

    /**
     * Fractions are truncated, and a value that truncates to zero returns MIN_MONEY. For example,
     * 123 becomes 123000, the first power-of-ten multiple not below 50000.
     */
    private int findStartAmount(float value) {
        int defValue = MIN_MONEY;
        // scale the amount up by powers of ten until it reaches the minimum
        int result = (int) value;
        // Zero is excluded because multiplying it by ten never reaches the minimum, so the loop
        // would not end.
        if (result != 0) {
            while (result < defValue) {
                result *= 10;
            }
            defValue = result;
        }
        return defValue;
    }

}
