/*
 * Shows who a credit transfer went to or came from, their phone number, the amount and an optional
 * message, as one block of a transaction detail screen. Every constructor inflates the layout
 * through init and seeds placeholder text. A caller then passes a whole transaction to
 * displayValues, or passes the transfer record straight to displayCreditTransfer. displayValues
 * hides the view for anything other than the two credit types. The transfer's two direction flags
 * pick both the label and whether the sender's or the receiver's details are shown.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.StringUtils;

public class TransactionDetailCreditTransferView extends LinearLayout {
	/**
	 * Kept so displayCreditTransfer can look up the label strings.
	 */
	private Context mContext;
	
	private TextView mTextViewNameLabel;
	private TextView mTextViewNameValue;
	private TextView mTextViewPhone;
	private TextView mTextViewAmount;
	private TextView mTextViewMessage;
	private View mMessageContainer;
	
	public TransactionDetailCreditTransferView(Context context) {
		super(context);
		init(context);
	}
	
	public TransactionDetailCreditTransferView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TransactionDetailCreditTransferView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Placeholders are "-" for phone and amount and empty text for name and message. They stay on
	 * screen when the matching transfer value turns out to be empty.
	 */
	private void init(Context context) {
		mContext = context;
		View view = inflate(context, R.layout.view_transaction_detail_credit_transfer, this);
		mTextViewNameLabel = view.findViewById(R.id.view_transaction_detail_name_label);
		mTextViewNameValue = view.findViewById(R.id.view_transaction_detail_name_value);
		mTextViewNameValue.setText("");
		
		mTextViewPhone = view.findViewById(R.id.view_transaction_detail_phone_value);
		mTextViewPhone.setText("-");
		
		mTextViewAmount = view.findViewById(R.id.view_transaction_detail_amount_value);
		mTextViewAmount.setText("-");
		
		mMessageContainer = view.findViewById(R.id.view_transaction_detail_message_container);
		mTextViewMessage = view.findViewById(R.id.view_transaction_detail_message_value);
		mTextViewMessage.setText("");
	}
	
	public void displayValues(TransactionData transaction) {
		String type = transaction.getType();
		// getType must not return null. The comparison is exact and case-sensitive.
		if(!type.equals("send_credits") && !type.equals("request_credits")) {
			// Visibility is only ever set to GONE in this class, so neither path here makes the
			// view visible again.
			setVisibility(GONE);
		} else {
			CreditTransferData transfer = transaction.getCreditTransferData();
			displayCreditTransfer(transfer);
		}
	}
	
	public void displayCreditTransfer(CreditTransferData transfer) {
		// Refund transfers get no counterpart block at all; the header view shows them instead.
		if(transfer == null || transfer.isRefund()) {
			setVisibility(GONE);
			return ;
		}
		
		// The prefix is empty because the label, not a sign, gives the direction.
		String money = CurrencyUtils.formatMoneyForDisplay(transfer.getAmount(),"", "\u0111");
		mTextViewAmount.setText(money);
		String nameLabel;
		String nameValue;
		String phoneValue;
		
		// isSend plus isSentRequest shows "send to" with the receiver. isSend alone shows "receive
		// from" with the sender. isSentRequest alone shows "receive from" with the receiver.
		// Neither flag shows "send to" with the sender.
		if(transfer.isSend()) {
			if(transfer.isSentRequest()) {
				nameLabel = mContext.getString(R.string.transaction_detail_send_to);
				nameValue = transfer.getReceiverName();
				phoneValue = transfer.getReceiverNumber();
			} else {
				nameLabel = mContext.getString(R.string.transaction_detail_receive_from);
				nameValue = transfer.getSenderName();
				phoneValue = transfer.getSenderNumber();
			}
		} else {
			if(transfer.isSentRequest()) {
				nameLabel = mContext.getString(R.string.transaction_detail_receive_from);
				nameValue = transfer.getReceiverName();
				phoneValue = transfer.getReceiverNumber();
			} else {
				nameLabel = mContext.getString(R.string.transaction_detail_send_to);
				nameValue = transfer.getSenderName();
				phoneValue = transfer.getSenderNumber();
			}
		}
		
		mTextViewNameLabel.setText(nameLabel);
		// An empty name or phone leaves the field's current text, which starts as empty for the
		// name and "-" for the phone.
		if(!TextUtils.isEmpty(nameValue)) {
			mTextViewNameValue.setText(nameValue);
		}
		
		if(!TextUtils.isEmpty(phoneValue)) {
			mTextViewPhone.setText(StringUtils.formatPhone(phoneValue));
		}
		
		// Trimming makes a whitespace-only message count as empty, so its container is hidden.
		String memo = transfer.getMessage();
		if(memo != null) {
			memo = memo.trim();
		}
		
		if(!TextUtils.isEmpty(memo)) {
			mMessageContainer.setVisibility(VISIBLE);
			mTextViewMessage.setText(memo);
		} else {
			mMessageContainer.setVisibility(GONE);
		}
	}
}
