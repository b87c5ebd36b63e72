/*
 * Screen for sending credit to another user, requesting credit from one, or approving an existing
 * transfer identified by a transaction id. The launch intent's action picks the mode.
 * "OPEN_CREDIT_APPROVE_TRANSFER_ACTIVITY" preloads the contact, amount and transaction id and
 * locks the receiver. Any other launch reads a ServiceType from the extras and lets the user pick
 * a receiver through the contact search screen. nextAction validates the input and leads through
 * confirmation and passcode dialogs to doCreditService. Results arrive as event bus events while
 * the screen is registered between onResume and onStop.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.CheckPhoneEvent;
import sugar.dropfood.controller.event.TransferCreditEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.ContactData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.activity.ServiceResultActivity.ServiceType;
import sugar.dropfood.view.component.ChooseReceiverView;
import sugar.dropfood.view.component.EnterAmountView;
import sugar.dropfood.view.component.EnterMessageView;
import sugar.dropfood.view.component.ToolbarView;
import sugar.dropfood.view.dialog.EnterPasscodeDialog;
import sugar.dropfood.view.dialog.ServiceConfirmationDialog;
import sugar.dropfood.view.dialog.ServiceResultDialog;

public class ServiceCreditActivity extends BaseActivity {
    private static final String TAG = ServiceMobileActivity.class.getSimpleName();
    private ChooseReceiverView mReceiverView;
    private ContactData mContactData;
    private EnterAmountView mAmountView;
    private EnterMessageView mMessageView;
    private Button btnNext;
    private ServiceType mServiceType;
    /**
     * Non-empty only in approval mode. Every later branch that differs between approving and
     * creating a transfer tests this field rather than the intent action.
     */
    private String mTransId;
    /**
     * Enforced both by the amount view and again in nextAction, in the same units that getAmount
     * returns.
     */
    private static final int MIN_MONEY = 5000;


    public ServiceCreditActivity() {
        mActivityType = ActivityType.ServiceCreditActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addBackButtonEvent();

        Intent intent = getIntent();
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        LogUtils.i(TAG, "action: " + action);

        if ("OPEN_CREDIT_APPROVE_TRANSFER_ACTIVITY".equals(action)) {
            mServiceType = ServiceType.SEND_CREDIT;
            mTransId = bundle.getString("SERVICE_TRANS_ID", "");
            mContactData = bundle.getParcelable("SERVICE_CONTACT");
            // Without a contact, the transaction id is cleared. The screen then behaves like a
            // plain send: the receiver can be chosen and doCreditService makes a new transfer.
            if (mContactData == null) {
                mTransId = "";
            }
        } else {
            // SEND_CREDIT is passed as the fallback type for launches whose extras do not specify
            // one.
            mServiceType = ServiceType.getServiceType(bundle, ServiceType.SEND_CREDIT);
            mTransId = "";
            mContactData = null;
        }

        ToolbarView mToolbar = findViewById(R.id.toolbar);
        if (!TextUtils.isEmpty(mTransId)) {
            mToolbar.setTitle(R.string.service_credit_transfer_title);
            trackViewName("credit_approve");
        } else {
            if (mServiceType == ServiceType.REQUEST_CREDIT) {
                mToolbar.setTitle(R.string.service_credit_request_title);
                trackViewName("credit_request");
                trackEventOpen("requestcredit");
            } else {
                mToolbar.setTitle(R.string.service_credit_transfer_title);
                trackViewName("credit_send");
                trackEventOpen("sendcredit");
            }
        }

        mReceiverView = findViewById(R.id.choose_receiver);
        if (!TextUtils.isEmpty(mTransId)) {
            // A null action keeps the preloaded receiver fixed while approving.
            mReceiverView.setAction(null);
        } else {
            // The picked contact comes back through onActivityResult with result code 163.
            mReceiverView.setAction(view -> AppRoute.openSearchContactActivity(ServiceCreditActivity.this, true));
        }

        mAmountView = findViewById(R.id.enter_amount);
        mAmountView.setMinAmount(MIN_MONEY);
        mAmountView.setEnterListener(null);
        // The amount is taken from extras only in approval mode. Zero or a missing value leaves
        // the view's own initial amount.
        int amount = 0;
        if ("OPEN_CREDIT_APPROVE_TRANSFER_ACTIVITY".equals(action)){
            amount = bundle.getInt("SERVICE_AMOUNT",0);
        }
        if (amount > 0){
            mAmountView.setInitialAmount(amount);
        }

        mMessageView = findViewById(R.id.enter_message);
        btnNext = findViewById(R.id.btnNext);

        btnNext.setOnClickListener(view -> nextAction());

    }

    // ----------------------------------------------------------------------------------
    // ------------------------------- HANDLE DATA ------------------------------
    // ----------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // CheckPhoneEvent and TransferCreditEvent are only delivered while registered, that is
        // between this call and onStop.
        AppBus.register(this);
        // Shows the preloaded approval contact, or re-shows a contact picked earlier.
        if (mContactData != null) {
            mReceiverView.displayContact(mContactData);
        }
    }

    @Override
    protected void onStop(){
        AppBus.unregister(this);
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Remove focus EditText when click out
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // When a touch ends outside the focused text field, the keyboard is hidden. The event
            // is still passed on unchanged.
            View v = getCurrentFocus();
            if (v != null && (v instanceof EditText)) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideKeyboard();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 163 is the result code SearchContactActivity sets when a contact is chosen.
        if (resultCode == 163 && data != null) {
            Bundle extras = data.getExtras();
            ContactData contactData = extras.getParcelable("SERVICE_CONTACT");
            if (contactData != null) {
                mContactData = contactData;
                mReceiverView.displayContact(mContactData);
                // A contact not yet checked triggers a server lookup, whose answer arrives as
                // CheckPhoneEvent.
                if (!mContactData.getUpdated()) {
                    NetworkRequest.startCheckServicePhone(this, mContactData.getPhoneNumber());
                }
            }
        }
    }

    @Subscribe
    public void onReceiveCheckPhone(CheckPhoneEvent event) {
        if (event.isSuccess()) {
            // update state of contact
            if (mContactData != null && mContactData.isSamePhone(event.getNumber())) {
                mContactData.setHasAccount(event.isHasAccount());
                mContactData.setChangedPassword(event.isChangedPass());
                mContactData.updateNameIfNeeds(event.getName());
                mContactData.setUpdated(true);
            }
        }
    }

    @Subscribe
    public void onReceiveCreditTransfer(TransferCreditEvent event) {
        // Closes the progress dialog opened by doCreditService, whatever the outcome.
        dismissProgressDialog();
        if (event.isSuccess()) {
            // The flag stays true for approvals and sends, and becomes false only for a new credit
            // request.
            boolean isCompletedRequest = true;
            if (!TextUtils.isEmpty(mTransId)) {
                isCompletedRequest = true;
                AppPref.setNeedsReloadNotificationList(true);
            } else if (mServiceType == ServiceType.REQUEST_CREDIT) {
                isCompletedRequest = false;
                trackEvent("complete_success", "requestcredit");
                trackEventOpen("requestcredit_success");
            }else {
                trackEvent("complete_success", "sendcredit");
                trackEventOpen("sendcredit_success");
            }
            // The amount is read from the view when the result arrives, not stored when the
            // request was sent.
            int amount = mAmountView.getAmount();
            AppRoute.openCreditMakeTransferResult(this, mContactData, isCompletedRequest, String.valueOf(amount));
        } else {
           if (mServiceType == ServiceType.REQUEST_CREDIT) {
                trackEvent("complete_fail", "requestcredit");
                trackEventOpen("requestcredit_fail");
            }else {
                trackEvent("complete_fail", "sendcredit");
                trackEventOpen("sendcredit_fail");
            }
            String message = event.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.dialog_default_error_message);
            }
            // Closing the failure dialog finishes the activity, so the user starts again from the
            // previous screen.
            ServiceResultDialog.showFail(ServiceCreditActivity.this, message, () -> finish());
        }
    }

    // ----------------------------------------------------------------------------------
    // ------------------------------- HANDLE ACTION ------------------------------
    // ----------------------------------------------------------------------------------
    private void nextAction() {
        // Checks run in order: amount, then receiver, then the receiver's account. For example,
        // 4000 is below 5000, so only the minimum-amount toast appears.
        int amount = mAmountView.getAmount();
        if (amount < MIN_MONEY) {
            String message = getString(R.string.service_min_amount_message, CurrencyUtils.formatMoneyWithCurrency(String.valueOf(MIN_MONEY)));
            ViewUtils.toast(ServiceCreditActivity.this, message, ViewUtils.ToastType.NORMAL);
            return;
        }
        String message;
        if (mContactData == null) {
            ViewUtils.toast(ServiceCreditActivity.this, R.string.service_warning_require_contact, ViewUtils.ToastType.NORMAL);
            return;
        } else if (!mContactData.hasAccount()) {
            if (mServiceType == ServiceType.REQUEST_CREDIT) {
                message = getString(R.string.service_warning_request_unregistered, "" + mContactData.getPhoneNumber());
                trackEventOpen("requestcredit_check");
            } else {
                message = getString(R.string.service_warning_send_unregistered, "" + mContactData.getPhoneNumber());
                trackEventOpen("sendcredit_check");
            }
            ServiceResultDialog.showWarning(ServiceCreditActivity.this, message, null);
            return;
        }
        // show dialog confirmation
        ServiceConfirmationDialog dialog = new ServiceConfirmationDialog(ServiceCreditActivity.this, (confirm) -> {
           confirm.dismiss();
           EnterPasscodeDialog.show(ServiceCreditActivity.this, () -> doCreditService());
        });
        // The message variable is reused here for the user's note shown in the confirmation
        // dialog.
        message = mMessageView.getMessage();
        if (mServiceType == ServiceType.REQUEST_CREDIT){
            trackEventOpen("requestcredit_confirm");
            dialog.showForRequestCredit(mContactData, amount, message);
        } else {
            trackEventOpen("sendcredit_confirm");
            dialog.showForSendCredit(mContactData, amount, message);
        }
    }

    private void doCreditService() {
        displayProgressDialog();
        int amount = mAmountView.getAmount();
        String message = mMessageView.getMessage();
        boolean isSend = true;
        if (mServiceType == ServiceType.REQUEST_CREDIT){
            isSend = false;
        }

        // Approval updates the existing transaction, passing true plus the amount and note.
        // Otherwise a new transfer is created, where isSend distinguishes sending from requesting.
        if (!TextUtils.isEmpty(mTransId)) {
            NetworkRequest.startCreditUpdateTransferService(ServiceCreditActivity.this, mTransId, true, String.valueOf(amount), message);
        } else {
            NetworkRequest.startCreditMakeTransferService(ServiceCreditActivity.this, isSend, String.valueOf(amount), mContactData.getPhoneNumber(), message);
        }
    }



}
