/*
 * Confirmation popup for four phone services: mobile recharge, mobile card, sending credit and
 * requesting credit. The constructor inflates one layout and builds a centered, full-width Dialog
 * once. Each showFor method then fills the shared views, hides the rows its case does not use and
 * shows the dialog. Confirm passes the dialog to the listener without dismissing it, so closing
 * after confirm is left to the listener or close(). No method here makes a hidden row visible
 * again, so a reused instance keeps the rows that earlier calls hid.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.ContactData;
import sugar.dropfood.data.DenominationNetworkData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.DenominationUtil;
import sugar.dropfood.util.StringUtils;

public class ServiceConfirmationDialog {

    public interface ServiceConfirmationDialogListener {
        /**
         * Receives the dialog while it is still open.
         */
        void onConfirm(Dialog dialog);
    }

    /**
     * Called on confirm without a null check, so the constructor needs a non-null listener.
     */
    private ServiceConfirmationDialogListener mConfirmationDialogListener;

    private Dialog dialog;

    private View mReceiverContainer;
    private TextView tvReceiver;
    private View mPhoneContainer;
    private TextView tvPhone;
    private View mCarrierContainer;
    private ImageView imgCarrier;
    private TextView tvDenomination;
    private TextView tvPaymentMethod;
    private View mMessageContainer;
    private TextView tvMessage;

    public ServiceConfirmationDialog(Context context, ServiceConfirmationDialogListener confirmationDialogListener) {
        this.mConfirmationDialogListener = confirmationDialogListener;
        initUI(context);
    }

    /**
     * Runs once, from the constructor; it binds every view field and builds the dialog that the
     * showFor methods and close() use.
     */
    void initUI(Context context) {
        View view = View.inflate(context, R.layout.dialog_service_confirmation, null);

        // The close icon and the cancel button both dismiss through close().
        view.findViewById(R.id.btnClose).setOnClickListener(v -> close());

        Button cancel = view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(v -> close());

        Button apply = view.findViewById(R.id.btnNext);
        // Only notifies the listener; the dialog stays on screen.
        apply.setOnClickListener(v -> {
            mConfirmationDialogListener.onConfirm(dialog);
        });

        //receiver
        mReceiverContainer = view.findViewById(R.id.rlReceiverContainer);
        tvReceiver = view.findViewById(R.id.tvReceiver);

        //phone
        mPhoneContainer = view.findViewById(R.id.rlPhoneContainer);
        tvPhone = view.findViewById(R.id.tvPhone);

        //carrier
        mCarrierContainer = view.findViewById(R.id.rlNetworkContainer);
        imgCarrier = view.findViewById(R.id.imgCarrier);
        tvDenomination = view.findViewById(R.id.tvDenomination);

        //payment method
        tvPaymentMethod = view.findViewById(R.id.tvPaymentMethod);

        //message
        mMessageContainer = view.findViewById(R.id.rlMessageContainer);
        tvMessage = view.findViewById(R.id.tvMessage);

        dialog = new Dialog(context);
        // The title feature must be requested before setContentView(), because Android rejects
        // window features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        Window window = dialog.getWindow();
        // Full width with wrapped height, centered, with a transparent background so only the
        // layout's own drawing shows.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams wlmp = window.getAttributes();
        wlmp.width = displaymetrics.widthPixels;
        wlmp.gravity = Gravity.CENTER;
        wlmp.y = 0;

        window.setAttributes(wlmp);
    }

    /**
     * Shows receiver, formatted phone, carrier icon and amount, and hides only the message row. A
     * null or empty contact name shows the contact_no_name string instead. The icon comes from the
     * network that DenominationUtil finds for carrierName, and an amount such as 50000 becomes
     * "50000" before currency formatting.
     */
    public void showForMobileRecharge(ContactData contactData, String carrierName, int denomination) {
        DenominationNetworkData network = DenominationUtil.getNetworkByName(carrierName);

        if (!TextUtils.isEmpty(contactData.getName())) {
            tvReceiver.setText(contactData.getName());
        } else {
            tvReceiver.setText(R.string.contact_no_name);
        }
        tvPhone.setText(StringUtils.formatPhone(contactData.getPhoneNumber()));

        imgCarrier.setImageResource(network.getNetworkIcon());
        tvDenomination.setText(CurrencyUtils.formatMoneyWithCurrency(String.valueOf(denomination)));

        tvPaymentMethod.setText(R.string.service_confirmation_type_mobile_recharge);

        mMessageContainer.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * A card purchase has no recipient, so only the carrier icon, amount and payment type are
     * shown; receiver, phone and message rows are hidden.
     */
    public void showForMobileCard(String carrierName, int denomination) {
        DenominationNetworkData network = DenominationUtil.getNetworkByName(carrierName);

        imgCarrier.setImageResource(network.getNetworkIcon());
        tvDenomination.setText(CurrencyUtils.formatMoneyWithCurrency(String.valueOf(denomination)));

        tvPaymentMethod.setText(R.string.service_confirmation_type_mobile_card);

        mReceiverContainer.setVisibility(View.GONE);
        mPhoneContainer.setVisibility(View.GONE);
        mMessageContainer.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Shows receiver, phone, amount and the message; the carrier row is hidden because no carrier
     * is passed in.
     */
    public void showForSendCredit(ContactData contactData, int denomination, String message) {
        if (!TextUtils.isEmpty(contactData.getName())) {
            tvReceiver.setText(contactData.getName());
        } else {
            tvReceiver.setText(R.string.contact_no_name);
        }
        tvPhone.setText(StringUtils.formatPhone(contactData.getPhoneNumber()));

        tvDenomination.setText(CurrencyUtils.formatMoneyWithCurrency(String.valueOf(denomination)));

        tvPaymentMethod.setText(R.string.service_confirmation_type_send_credit);

        tvMessage.setText(message);

        mCarrierContainer.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Fills the same rows as showForSendCredit and differs only in the payment-type label.
     */
    public void showForRequestCredit(ContactData contactData, int denomination, String message) {
        if (!TextUtils.isEmpty(contactData.getName())) {
            tvReceiver.setText(contactData.getName());
        } else {
            tvReceiver.setText(R.string.contact_no_name);
        }
        tvPhone.setText(StringUtils.formatPhone(contactData.getPhoneNumber()));

        tvDenomination.setText(CurrencyUtils.formatMoneyWithCurrency(String.valueOf(denomination)));

        tvPaymentMethod.setText(R.string.service_confirmation_type_request_credit);

        tvMessage.setText(message);

        mCarrierContainer.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Dismisses the one dialog this instance holds; a later showFor call can show it again.
     */
    public void close() {
        dialog.dismiss();
    }

}
