/*
 * Shows the machine an order comes from and the person receiving it. The two display methods can
 * be called in either order after inflation. The receiver line reads the user's name and phone
 * from AppPref at call time rather than taking them as arguments.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.util.pref.AppPref;

public class BookingDeliveryInfoView extends LinearLayout {
    private TextView mMachineName;
    private TextView mMachineAddress;
    private TextView mUserName;
    private TextView mUserAddress;

    public BookingDeliveryInfoView(Context context) {
        super(context);
        init(context);
    }

    public BookingDeliveryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookingDeliveryInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.view_booking_delivery_info, this);
        mMachineName = view.findViewById(R.id.machineNameOrder);
        // A single space is the placeholder for any missing value, here and in both display
        // methods.
        mMachineName.setText(" ");
        mMachineAddress = view.findViewById(R.id.machineAddressOrder);
        mMachineAddress.setText(" ");
        mUserName = view.findViewById(R.id.receiverName);
        mUserName.setText(" ");
        mUserAddress = view.findViewById(R.id.receiverAddress);
        mUserAddress.setText(" ");
    }

    public void displayMachine(String machineName, String machineAddress) {
        // Each field is filled on its own, so a missing name still shows the address.
        if (!TextUtils.isEmpty(machineName)) {
            mMachineName.setText(machineName);
        } else {
            mMachineName.setText(" ");
        }

        if (!TextUtils.isEmpty(machineAddress)) {
            mMachineAddress.setText(machineAddress);
        } else {
            mMachineAddress.setText(" ");
        }
    }

    /**
     * Example: the saved name "ab" and phone "123" give "ab - 123"; with no saved name only the
     * phone is shown. An empty address shows the placeholder space.
     */
    public void displayReceiver(String address) {
        String userNameAndPhone = "";
        String userName = AppPref.getUserDisplayName();
        if (!TextUtils.isEmpty(userName)) {
            userNameAndPhone = userName + " - " + AppPref.getUserPhone();
        } else {
            userNameAndPhone = AppPref.getUserPhone();
        }

        mUserName.setText(userNameAndPhone);
        if (!TextUtils.isEmpty(address)) {
            mUserAddress.setText(address);
        } else {
            mUserAddress.setText(" ");
        }
    }
}
