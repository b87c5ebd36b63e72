/*
 * Shows who a top-up goes to: a label, the formatted phone number and an optional carrier suffix,
 * plus a ripple button for picking a contact. displayContact chooses the label and then clears the
 * carrier text, so displayCarrierName must be called after it to show a carrier. setAction wires
 * the button and sets its colour by whether a listener is present.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import sugar.dropfood.R;
import sugar.dropfood.data.ContactData;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.ViewUtils;

public class ChooseReceiverView extends LinearLayout {
    private TextView mPhoneNumberLabel;
    private TextView mPhoneNumber;
    private TextView mCarrierName;
    private RippleView mActionButton;

    public ChooseReceiverView(Context context) {
        super(context);
        init(context);
    }

    public ChooseReceiverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseReceiverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.view_choose_receiver, this);
        mPhoneNumber = view.findViewById(R.id.tv_phone_number);
        mPhoneNumber.setText("");
        mPhoneNumberLabel = view.findViewById(R.id.tv_phone_number_label);
        mCarrierName = view.findViewById(R.id.tv_phone_carrier_name);
        mCarrierName.setText("");

        mActionButton = view.findViewById(R.id.choose_contact_action);
    }

    /**
     * A non-empty name is shown with a separator prefix, e.g. "ABC" becomes " - ABC"; null or
     * empty clears the text.
     */
    public void displayCarrierName(String carrierName) {
        if (!TextUtils.isEmpty(carrierName)) {
            mCarrierName.setText(" - " + carrierName);
        } else {
            mCarrierName.setText("");
        }
    }

    /**
     * The contact must be non-null. Owners get the own-number label; others get their name, or the
     * generic phone-number label when the name is empty.
     */
    public void displayContact(ContactData contact) {
        if (contact.isOwner()) {
            mPhoneNumberLabel.setText(R.string.service_mobile_label_yours_number);
        } else {
            if (!TextUtils.isEmpty(contact.getName())) {
                mPhoneNumberLabel.setText(contact.getName());
            } else {
                mPhoneNumberLabel.setText(R.string.service_mobile_label_phone_number);
            }
        }
        mPhoneNumber.setText(StringUtils.formatPhone(contact.getPhoneNumber()));
        // Clears any carrier left from the previous contact.
        displayCarrierName(null);
    }

    /**
     * A null listener marks the button inactive through its ripple colour and removes the click
     * action.
     */
    public void setAction(RippleView.OnRippleCompleteListener listener) {
        boolean isActive = (listener != null);
        ViewUtils.setRippleColor(mActionButton, isActive);
        mActionButton.setOnRippleCompleteListener(listener);
    }
}
