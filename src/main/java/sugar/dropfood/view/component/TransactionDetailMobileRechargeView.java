/*
 * Shows the details of a mobile top-up transaction: the recipient's phone, the recipient's name,
 * the carrier and the amount. The view inflates its layout and fills each field with a
 * placeholder, and displayValues then overwrites the fields it has data for. The recipient name
 * comes from the app preferences when the number is the user's own. Otherwise a Tasker task scans
 * the device contacts, and the task's finisher writes the match into the name field.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveno.tasker.DefaultTask;
import com.torveno.tasker.Tasker;

import sugar.dropfood.R;
import sugar.dropfood.data.DenominationNetworkData;
import sugar.dropfood.data.MobileRechargeData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.DenominationUtil;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.pref.AppPref;

public class TransactionDetailMobileRechargeView extends LinearLayout {

    /*
     * Init control
     */
    private ImageView   mImageViewCarrier;
    private TextView    mTextViewName;
    private TextView    mTextViewPhone;
    private TextView    mTextViewCarrier;
    private TextView    mTextViewAmount;
    
    /*
     * Data
     */
    private Context     mContext;
    /**
     * Holds the contact name between the two steps of the lookup, because the Tasker task finds it
     * and the finisher displays it.
     */
    private String      mRecipientName;
    
    
    /*
     * Constructor
     */
    public TransactionDetailMobileRechargeView(Context context) {
        super(context);
        init(context);
    }
    
    public TransactionDetailMobileRechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public TransactionDetailMobileRechargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    
    /*
     * Init
     */
    private void init(Context context) {
        mContext = context;
        
        // The placeholders stay on screen for any field that displayValues does not fill: with an
        // empty mobile number, the phone stays "-" and the name stays blank.
        View view = inflate(context, R.layout.view_transaction_detail_mobile_recharge, this);
        
        mImageViewCarrier = view.findViewById(R.id.view_transaction_detail_carrier_image);
        mImageViewCarrier.setVisibility(View.GONE);
        
        mTextViewName = view.findViewById(R.id.view_transaction_detail_receiver_value);
        mTextViewName.setText("");
        
        mTextViewPhone = view.findViewById(R.id.view_transaction_detail_phone_value);
        mTextViewPhone.setText("-");
        
        mTextViewCarrier = view.findViewById(R.id.view_transaction_detail_carrier_value);
        mTextViewCarrier.setText("-");
        
        mTextViewAmount = view.findViewById(R.id.view_transaction_detail_amount_value);
        mTextViewAmount.setText("-");
    }
    
    
    /*
     * Public
     */
    public void displayValues(TransactionData data) {
        // Only "topup_mobile" transactions are rendered here; for any other type the whole view is
        // hidden and no field is touched.
        String type = data.getType();
        
        if(type.equals("topup_mobile")) {
            /*
             * Handle mobile number
             */
            MobileRechargeData mobileRechargeData = data.getMobileRechargeData();
            // Both the phone text and the name lookup need recharge data with a non-empty number,
            // so the number is formatted for display but matched raw.
            if(mobileRechargeData != null && !TextUtils.isEmpty(mobileRechargeData.getMobileNumber())) {
                mTextViewPhone.setText(StringUtils.formatPhone(mobileRechargeData.getMobileNumber()));
                displayContactName(mobileRechargeData.getMobileNumber());
            }
    
            /*
             * Handle carrier
             */
            String carrierName = data.getName();
            if(!TextUtils.isEmpty(carrierName)) {
                // The carrier name is resolved to a known network; a network that is found shows
                // only its icon, otherwise only the raw name shows.
                DenominationNetworkData network = DenominationUtil.getNetworkByName(carrierName);
        
                if(network != null) {
                    mImageViewCarrier.setVisibility(View.VISIBLE);
                    mImageViewCarrier.setImageResource(network.getNetworkIcon());
                    mTextViewCarrier.setText("");
                } else {
                    mTextViewCarrier.setText(carrierName);
                    mImageViewCarrier.setVisibility(View.GONE);
                }
            } else {
                // With no carrier name, the "-" placeholder is restored and the icon is hidden,
                // whatever an earlier call showed.
                mTextViewCarrier.setText("-");
                mImageViewCarrier.setVisibility(View.GONE);
            }
    
            /*
             * Handle amount
             */
            String priceString = CurrencyUtils.formatMoneyForDisplay(data.getTotalPrice(), "", "\u0111");
            // The total price is formatted with an empty prefix and the given symbol as suffix
            // before display.
            mTextViewAmount.setText(priceString);
        } else {
            setVisibility(View.GONE);
        }
    }
    
    private void displayContactName(String phoneNumber) {
        // When the number matches the logged-in user's phone, the stored display name is used and
        // the contacts are not scanned.
        if(StringUtils.isSamePhone(AppPref.getUserPhone(), phoneNumber)) {
            mTextViewName.setText(AppPref.getUserDisplayName());
        } else {
            Tasker.create().addUITask(new DefaultTask() {
                @Override
                public Object run() {
                    // With no selection, every phone row is read in display-name order and the
                    // loop stops at the first matching number, so when two contacts share a number
                    // the alphabetically first wins.
                    Cursor phones = mContext.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            null,
                            null,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                    
                    while (phones.moveToNext()) {
                        String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneNumberInDevice = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
    
                        if(StringUtils.isSamePhone(phoneNumber, phoneNumberInDevice)) {
                            mRecipientName = name;
                            break;
                        }
                    }
                    // The cursor is closed after the loop, whether it ended on a match through
                    // break or ran out of rows.
                    phones.close();
                    return null;
                }
            }).addFinisher(list -> {
                // The finisher ignores its argument and writes only a non-empty result, so with no
                // match the name field keeps its blank placeholder.
                if(!TextUtils.isEmpty(mRecipientName)) {
                    mTextViewName.setText(mRecipientName);
                }
            }).run();
        }
    }
}
