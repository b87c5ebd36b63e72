/*
 * Shows a purchased mobile card: the carrier as an icon or name, the face amount, the code and
 * serial, and share and dial buttons. init inflates the layout, sets placeholders and hides the
 * icon. It then uses the ca_showCarrier attribute to show or hide the carrier group. displayValues
 * acts only on "buycard_mobile" transactions and hides the view for any other type. It fills the
 * carrier and amount, then hands the pin string to displayPinCode, which splits it into code and
 * serial and sets the two button listeners. The buttons get no listeners until displayPinCode
 * receives a non-empty pin.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.DenominationNetworkData;
import sugar.dropfood.data.MobileBuyCardData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.DenominationUtil;
import sugar.dropfood.util.IntentUtil;
import sugar.dropfood.util.StringUtils;

public class TransactionDetailMobileCardView extends LinearLayout {
	private Context mContext;
	
	private ImageView mImageViewCarrier;
	private TextView mTextViewCarrier;
	private TextView mTextViewAmount;
	private TextView mTextViewCode;
	private TextView mTextViewSerial;
	private Button mBtnShare;
	private Button mBtnTopupNow;
	
	public TransactionDetailMobileCardView(Context context) {
		super(context);
		init(context, null);
	}
	
	public TransactionDetailMobileCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public TransactionDetailMobileCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		View view = inflate(context, R.layout.view_transaction_detail_mobile_card, this);
		
		mImageViewCarrier = view.findViewById(R.id.view_transaction_detail_carrier_image);
		// The icon stays hidden until displayValues finds a known network for the carrier.
		mImageViewCarrier.setVisibility(View.GONE);
		mTextViewCarrier = view.findViewById(R.id.view_transaction_detail_carrier_value);
		mTextViewCarrier.setText("-");
		mTextViewAmount = view.findViewById(R.id.view_transaction_detail_amount_value);
		mTextViewAmount.setText("-");
		mTextViewCode = view.findViewById(R.id.view_transaction_detail_code_value);
		mTextViewCode.setText("");
		mTextViewSerial = view.findViewById(R.id.view_transaction_detail_serial_value);
		mTextViewSerial.setText("-");
		mBtnShare = view.findViewById(R.id.btnDetailShare);
		mBtnTopupNow = view.findViewById(R.id.btnDetailTopupNow);
		
		// Defaults to showing the carrier, including for views created in code with no attributes.
		boolean showCarrier = true;
		if(attrs != null) {
			// Reads from the shared CustomAttrs styleable rather than one named after this view.
			TypedArray ta = context.obtainStyledAttributes(attrs, sugar.dropfood.R.styleable.CustomAttrs);
			try {
				showCarrier = ta.getBoolean(R.styleable.CustomAttrs_ca_showCarrier, true);
			} catch (Exception e) {
			}
			
			if(ta != null) {
				ta.recycle();
			}
		}
		
		// The title and the group are toggled together so a hidden carrier leaves no orphan
		// heading.
		View carrierContainer = view.findViewById(R.id.view_transaction_detail_carrier_group);
		TextView txtTitle = view.findViewById(R.id.view_transaction_detail_carrier_title);
		if(showCarrier) {
			txtTitle.setVisibility(VISIBLE);
			carrierContainer.setVisibility(VISIBLE);
		} else {
			txtTitle.setVisibility(GONE);
			carrierContainer.setVisibility(GONE);
		}
	}
	
	public void displayPinCode(String pinCode) {
		if(!TextUtils.isEmpty(pinCode)) {
			// Both parts come from the one pin string. They are final so the click lambdas below
			// can capture them.
			final String code = StringUtils.getCode(pinCode);
			final String serial = StringUtils.getSerial(pinCode);
			// An empty part keeps its placeholder on screen, "" for the code and "-" for the
			// serial, but the share text below still uses the empty value.
			if(!TextUtils.isEmpty(code)) {
				mTextViewCode.setText(code);
			}
			if(!TextUtils.isEmpty(serial)) {
				mTextViewSerial.setText(serial);
			}
			// Shares plain text of the form "Code: X" and then "Serial: Y" on a new line.
			mBtnShare.setOnClickListener((v) ->
					IntentUtil.createSharingIntent(mContext,
							"Dropfoods code purchase code",
							"Code: " + code + "\nSerial: " + serial));
			// Opens the dialer with the code wrapped in a fixed prefix and a trailing "#",
			// pre-filled for the user to place the call.
			mBtnTopupNow.setOnClickListener((v) ->
					IntentUtil.openDialer(mContext, "*100*" + code + "#"));
		}
	}
	
	public void displayValues(TransactionData transaction) {
		String type = transaction.getType();
		
		if (type.equals("buycard_mobile")) {
			MobileBuyCardData data = transaction.getMobileBuyCardData();
			
			String carrier;
			// Same fallback as the header title: the card's carrier first, then the transaction
			// name.
			if(data != null && !TextUtils.isEmpty(data.getCarrier())) {
				carrier = data.getCarrier();
			} else {
				carrier = transaction.getName();
			}
			
			if(!TextUtils.isEmpty(carrier)) {
				// A known network shows its icon and blanks the text. An unknown name shows as
				// text with the icon hidden. An empty carrier shows "-".
				DenominationNetworkData network = DenominationUtil.getNetworkByName(carrier);
				if(network != null) {
					mImageViewCarrier.setVisibility(VISIBLE);
					mImageViewCarrier.setImageResource(network.getNetworkIcon());
					mTextViewCarrier.setText("");
				} else {
					mTextViewCarrier.setText(carrier);
					mImageViewCarrier.setVisibility(View.GONE);
				}
			} else {
				mTextViewCarrier.setText("-");
				mImageViewCarrier.setVisibility(View.GONE);
			}
			
			// With no card data the amount, code and serial keep their placeholders and the
			// buttons get no listeners.
			if(data != null) {
				String amount = CurrencyUtils.formatMoneyForDisplay(data.getCardAmount(),
																			"", "\u0111");
				mTextViewAmount.setText(amount);
				
				displayPinCode(data.getPinCode());
			}
		} else {
			// Any other type hides the view. Nothing in this class sets it back to VISIBLE.
			setVisibility(GONE);
		}
	}
	
}
