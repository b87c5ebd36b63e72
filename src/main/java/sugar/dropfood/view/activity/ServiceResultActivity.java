/*
 * Shows the success screen after a completed service. A ServiceType stored in the intent extras
 * picks which message builder to run. Each builder reads the amount and a contact, network or
 * product name from the extras, and formats them into a string resource. Any empty part makes it
 * fall back to the default success message. Only the buy-card type shows the PIN-code view, and
 * both the main button and Back return to the main screen.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import sugar.dropfood.R;
import sugar.dropfood.data.ContactData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.ResultHeaderView;
import sugar.dropfood.view.component.TransactionDetailInfoView;
import sugar.dropfood.view.component.TransactionDetailMobileCardView;

public class ServiceResultActivity extends BaseActivity {
    /**
     * This stays NONE when the intent has no extras.
     */
    private ServiceType mType;

    public ServiceResultActivity() {
        mActivityType = ActivityType.ServiceResultActivity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.trackViewName("transaction_result");

        mType = ServiceType.NONE;
        // The title is always the success title; this screen has no failure wording.
        String resultTitle = getString(R.string.service_result_success_title);
        String resultMessage = getResources().getString(R.string.service_result_default_success_message);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The type is stored as an ordinal, so the sender must have used putServiceTypeTo.
            mType = ServiceType.getServiceType(bundle);

            // NONE, or no extras at all, matches none of these branches and keeps the default
            // message.
            if (mType == ServiceType.MOBILE_BUY_CARD) {
                resultMessage = getMobileBuyCardMessage(bundle);
            }
            else if (mType == ServiceType.MOBILE_RECHARGE) {
                resultMessage = getMobileRechargeMessage(bundle);
            }
            else if (mType == ServiceType.SEND_CREDIT) {
                resultMessage = getSendCreditMessage(bundle);
            }
            else if (mType == ServiceType.REQUEST_CREDIT) {
                resultMessage = getRequestCreditMessage(bundle);
            }
            else if (mType == ServiceType.BUY_PRODUCT) {
                resultMessage = getBuyProductMessage(bundle);
            }
        }

        ResultHeaderView headerView = findViewById(R.id.service_result_header);
        headerView.displayValues(resultTitle, resultMessage);

        TransactionDetailInfoView infoView = findViewById(R.id.service_result_trans_info);
        final TransactionDetailMobileCardView mobileCardView = findViewById(R.id.service_result_mobile_card);
        // The transaction info view is hidden in both branches; only the PIN card view can appear.
        if (mType == ServiceType.MOBILE_BUY_CARD) {
            mobileCardView.displayPinCode(bundle.getString("SERVICE_PIN_CODE"));
            mobileCardView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
        }
        else {
            mobileCardView.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }

        Button btnGotoMain = findViewById(R.id.btnGotoMain);
        btnGotoMain.setOnClickListener(v -> AppRoute.backToMain(ServiceResultActivity.this));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main screen instead of returning to the service form.
        AppRoute.backToMain(ServiceResultActivity.this);
    }

    /**
     * The receiver is written as the phone number with the name in parentheses, for example P and
     * N give "P (N)". If only one of them is present, that one is used alone.
     */
    private String getMobileRechargeMessage(final Bundle bundle) {
        final String amount = CurrencyUtils.formatMoneyWithCurrency(bundle.getString("SERVICE_AMOUNT"));
        final ContactData contactData = bundle.getParcelable("SERVICE_CONTACT");

        String number = "";
        if (!TextUtils.isEmpty(contactData.getPhoneNumber())) {
            if (!TextUtils.isEmpty(contactData.getName())) {
                number = contactData.getPhoneNumber() + " (" + contactData.getName() + ")";
            }
            else {
                number = contactData.getPhoneNumber();
            }
        }
        else if (!TextUtils.isEmpty(contactData.getName())) {
            number = contactData.getName();
        }

        // An empty receiver or an empty formatted amount gives the default success message.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(amount)) {
            return getResources().getString(R.string.service_result_default_success_message);
        }
        return getString(R.string.service_result_mobile_recharge_success_message, amount, number);
    }

    private String getMobileBuyCardMessage(final Bundle bundle) {
        final String amount = CurrencyUtils.formatMoneyWithCurrency(bundle.getString("SERVICE_AMOUNT"));
        final String carrierNetwork = bundle.getString("SERVICE_NETWORK");

        if (TextUtils.isEmpty(carrierNetwork) || TextUtils.isEmpty(amount)) {
            return getResources().getString(R.string.service_result_default_success_message);
        }
        return getString(R.string.service_result_mobile_buy_card_success_message, carrierNetwork, amount);
    }

    /**
     * The order is the reverse of recharge: the name comes first, with the phone in parentheses,
     * for example N and P give "N (P)".
     */
    private String getSendCreditMessage(final Bundle bundle) {
        final String amount = CurrencyUtils.formatMoneyWithCurrency(bundle.getString("SERVICE_AMOUNT"));
        final ContactData contactData = bundle.getParcelable("SERVICE_CONTACT");

        String number = "";
        String name = contactData.getName();
        String phone = contactData.getPhoneNumber();
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(phone)) {
                number = name + " (" + phone + ")";
            }
            else {
                number = name;
            }
        }
        else if (!TextUtils.isEmpty(phone)) {
            number = phone;
        }

        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(amount)) {
            return getResources().getString(R.string.service_result_default_success_message);
        }
        // The format arguments are the amount, then the receiver.
        return getString(R.string.service_result_send_credit_success_message, amount, number);
    }

    private String getRequestCreditMessage(final Bundle bundle) {
        final String amount = CurrencyUtils.formatMoneyWithCurrency(bundle.getString("SERVICE_AMOUNT"));
        final ContactData contactData = bundle.getParcelable("SERVICE_CONTACT");

        String number = "";
        String name = contactData.getName();
        String phone = contactData.getPhoneNumber();
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(phone)) {
                number = name + " (" + phone + ")";
            }
            else {
                number = name;
            }
        }
        else if (!TextUtils.isEmpty(phone)) {
            number = phone;
        }

        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(amount)) {
            return getResources().getString(R.string.service_result_default_success_message);
        }
        // The format arguments are the receiver, then the amount, which is the reverse of the
        // send-credit message.
        return getString(R.string.service_result_request_credit_success_message, number, amount);
    }

    private String getBuyProductMessage(final Bundle bundle) {
        final String amount = CurrencyUtils.formatMoneyWithCurrency(bundle.getString("SERVICE_AMOUNT"));
        final String product = bundle.getString("SERVICE_PRODUCT_NAME");

        if (TextUtils.isEmpty(product) || TextUtils.isEmpty(amount)) {
            return getResources().getString(R.string.service_result_default_success_message);
        }
        return getString(R.string.service_result_buy_product_success_message, product, amount);
    }

    /**
     * Each service type is written to a Bundle as its ordinal and read back by index into
     * values(). The constant order therefore decides how a stored int is read back, and an int
     * outside the range makes values() indexing throw.
     */
    public enum ServiceType {
        NONE,
        BUY_PRODUCT,
        MOBILE_RECHARGE,
        MOBILE_BUY_CARD,
        SEND_CREDIT,
        REQUEST_CREDIT;

        /**
         * The key is the enum's fully qualified class name, which keeps it apart from the
         * "SERVICE_" extras keys.
         */
        private static final String name = ServiceType.class.getName();

        public void putServiceTypeTo(final Bundle bundle) {
            bundle.putInt(name, ordinal());
        }

        public static ServiceType getServiceType(final Bundle bundle) {
            if (bundle == null) return NONE;
            return values()[bundle.getInt(name, NONE.ordinal())];
        }

        /**
         * This does the same as the one-argument form, but the caller chooses the value returned
         * for a null bundle or a missing key.
         */
        public static ServiceType getServiceType(final Bundle bundle, final ServiceType defaultValue) {
            if (bundle == null) return defaultValue;
            return values()[bundle.getInt(name, defaultValue.ordinal())];
        }
    }
}
