/*
 * Runs one screen for two flows, picked by the launching intent's action: recharging a phone
 * number, or buying a card. Listeners on the receiver, carrier and amount views write each choice
 * into fields. Submit checks those fields, then shows a confirmation dialog, then a passcode
 * dialog, and only then starts the network request under a progress dialog. The outcome comes back
 * as a MobileServiceEvent on the app bus, which is listened to from onResume to onStop. A success
 * opens the matching result screen; a failure shows a dialog that closes this activity.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.MobileServiceEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.ContactData;
import sugar.dropfood.data.DenominationNetworkData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.DenominationUtil;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.ChooseDenominationView;
import sugar.dropfood.view.component.ChooseNetworkCarrierView;
import sugar.dropfood.view.component.ChooseReceiverView;
import sugar.dropfood.view.component.ToolbarView;
import sugar.dropfood.view.dialog.EnterPasscodeDialog;
import sugar.dropfood.view.dialog.ServiceConfirmationDialog;
import sugar.dropfood.view.dialog.ServiceResultDialog;

/**
 * Displays Mobile Recharge and Mobile Buy Card.
 */
public class ServiceMobileActivity extends BaseActivity {
    private static final String TAG = ServiceMobileActivity.class.getSimpleName();

    protected List<DenominationNetworkData> mDenominationNetworkDataList;
    /**
     * Amount used in the request and on the result screen. It starts at 100000 until the amount
     * view reports a choice. In buy-card mode it is divided by 1000 to build the card code.
     */
    private int mDenominationValue = 100000;
    /**
     * Carrier display name. In recharge mode it stays null until the user picks one, and
     * validation rejects it while empty.
     */
    private String mCarrierNetwork;
    /**
     * Receiver. It starts as the saved user contact and is replaced only by a non-null contact
     * returned from the contact search.
     */
    private ContactData mContactData;

    private ChooseReceiverView mReceiverView;
    private ChooseNetworkCarrierView mCarrierView;
    private ChooseDenominationView mAmountView;
    private Button mSubmitButton;

    public ServiceMobileActivity() {
        mActivityType = ActivityType.ServiceMobileActivity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String action = intent.getAction();
        LogUtils.i(TAG, "action: " + action);

        addBackButtonEvent();

        mContactData = AppPref.getUserContact();

        mReceiverView = findViewById(R.id.top_up_receiver);
        mReceiverView.displayContact(mContactData);
        // The chosen contact comes back through onActivityResult, not through this listener.
        mReceiverView.setAction(v -> AppRoute.openSearchContactActivity(ServiceMobileActivity.this, false));

        mCarrierView = findViewById(R.id.top_up_carrier);
        // The selection listeners only store values; nothing is checked until submit.
        mCarrierView.setSelectedListener(selected -> mCarrierNetwork = selected);

        mAmountView = findViewById(R.id.top_up_denomination_list);
        mAmountView.setSelectedListener(selected -> mDenominationValue = selected);

        mSubmitButton = findViewById(R.id.top_up_next);
        // Clearing the transformation method shows the label exactly as written in resources,
        // without the button's default text transformation.
        mSubmitButton.setTransformationMethod(null);
        mSubmitButton.setOnClickListener(v -> validateInputData());
        mDenominationNetworkDataList = DenominationUtil.getDenominationNetworkList();

        ToolbarView toolbarView = findViewById(R.id.toolbar);
        if (isRecharge()) {
            trackViewName("mobile_recharge");
            trackEventOpen("topup_mobile");
            toolbarView.setTitle(R.string.service_mobile_top_up_title);
            mReceiverView.setVisibility(View.VISIBLE);

        }
        else {
            trackViewName("mobile_card");
            trackEventOpen("buycard");
            toolbarView.setTitle(R.string.service_mobile_buy_card_title);
            mReceiverView.setVisibility(View.GONE);
            // Buy-card mode presets the view's default network into the field, so the carrier
            // check can pass without a tap.
            mCarrierNetwork = mCarrierView.selectDefaultNetwork();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity receives bus events from resume until stop, so a result that arrives while
        // a dialog covers the screen is still handled.
        AppBus.register(this);
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code returned by the contact search screen
        if (resultCode != 163) return;

        // A missing intent, missing extras or a null contact leaves the current receiver
        // unchanged.
        if (data == null) return;

        final Bundle bundle = data.getExtras();
        if (bundle == null) return;

        final ContactData contactData = bundle.getParcelable("SERVICE_CONTACT");
        if (contactData != null) {
            mContactData = contactData;
            mReceiverView.displayContact(mContactData);
        }
    }

    @Subscribe
    public void onReceiveMobileService(final MobileServiceEvent event) {
        // The progress dialog opened in doMobileRecharge is closed for both outcomes before
        // anything else runs.
        dismissProgressDialog();
        if (event.isSuccess()) {
            // The event itself says which flow it belongs to; the intent action is not checked
            // here.
            if (event.isRecharge()) {
                this.trackEvent("complete_success", "topup_mobile");
                this.trackEventOpen("topup_success");
                // The result screen gets the field values as they are when the event arrives.
                AppRoute.openMobileRechargeResult(ServiceMobileActivity.this, mContactData, String.valueOf(mDenominationValue));
            }
            else {
                this.trackEvent("complete_success", "buycard");
                this.trackEventOpen("buycard_success");
                // The PIN code carried by the event is passed on for the result screen to display.
                AppRoute.openMobileBuyCardResult(ServiceMobileActivity.this, mCarrierNetwork, String.valueOf(mDenominationValue), event.getPinCode());
            }
        }
        else {
            if (event.isRecharge()) {
                this.trackEvent("complete_fail", "topup_mobile");
                this.trackEventOpen("topup_fail");
            }
            else {
                this.trackEvent("complete_fail", "buycard");
                this.trackEventOpen("buycard_fail");
            }

            final String message = event.getMessage();
            // A null or empty server message falls back to the generic error string. Closing the
            // dialog finishes this activity.
            ServiceResultDialog.showFail(this, TextUtils.isEmpty(message) ? this.getString(R.string.dialog_default_error_message) : message, () -> finish());
        }
    }

    /**
     * The mode is read from the intent on every call. Any action other than this exact string,
     * including null, means buy-card.
     */
    private boolean isRecharge() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        return "OPEN_MOBILE_RECHARGE_ACTIVITY".equals(action);
    }

    /**
     * The contact check runs in both modes and comes before the carrier check, so only the first
     * missing input is reported.
     */
    private void validateInputData() {
        if (mContactData == null) {
            ViewUtils.toast(this, R.string.service_warning_require_contact, ViewUtils.ToastType.NORMAL);
            return;
        }

        if (TextUtils.isEmpty(mCarrierNetwork)) {
            ViewUtils.toast(this, R.string.service_warning_require_carrier, ViewUtils.ToastType.NORMAL);
            return;
        }

        // The phone number is passed in both modes; doMobileRecharge uses it only for recharge.
        ServiceConfirmationDialog confirmDialog = new ServiceConfirmationDialog(this, dialog -> {
            dialog.dismiss();
            displayEnterPasscodeDialog(mContactData.getPhoneNumber(), mCarrierNetwork, mDenominationValue);
        });

        if (isRecharge()) {
            confirmDialog.showForMobileRecharge(mContactData, mCarrierNetwork, mDenominationValue);
            this.trackEventOpen("topup_check");
        }
        else {
            confirmDialog.showForMobileCard(mCarrierNetwork, mDenominationValue);
            this.trackEventOpen("buycard_confirm");
        }
    }

    private void displayEnterPasscodeDialog(final String phoneNumber, final String carrierNetwork, final int denominationValue) {
        // The request is sent only from the passcode dialog's callback.
        EnterPasscodeDialog.show(this, () ->
                doMobileRecharge(phoneNumber, carrierNetwork, denominationValue)
        );
    }

    private void doMobileRecharge(final String phoneNumber, final String carrierNetwork, final int denominationValue) {
        displayProgressDialog();

        // The display name is mapped to the network's short name, which is what the request
        // carries.
        DenominationNetworkData data = DenominationUtil.getNetworkByName(carrierNetwork);
        if (isRecharge()) {
            NetworkRequest.startMobileRechargeService(ServiceMobileActivity.this, phoneNumber, data.getShortName(), denominationValue);
        }
        else {
            // The card code is the short name followed by the amount divided by 1000. For example,
            // short name S and 100000 give 100000 / 1000 = 100, so the code is "S100". Integer
            // division drops any remainder, so 150500 also gives 150.
            NetworkRequest.startMobileBuyCardService(ServiceMobileActivity.this, data.getShortName() + (denominationValue / 1000));
        }
    }
}
