/*
 * Draws the top of a transaction detail screen: a title, a signed amount and a coloured status
 * badge. During inflation init reads the optional XML attributes tdh_status, tdh_label and
 * tdh_hideAmount to set a starting state. Callers then push data through the displayValues
 * overloads or displayOrderDetail, and each of them rewrites the same three text views. The
 * TransactionData overload hands the two credit types to the CreditTransferData overload and works
 * out title and sign from the type string for everything else. Each status style sets the text
 * colour, background drawable and text together, so the badge parts always match.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.MobileBuyCardData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.ViewUtils;

public class TransactionDetailHeaderView extends LinearLayout {
	/**
	 * Cached for string, colour and drawable lookups in the display methods.
	 */
	private Context mContext;
	private TextView mTextViewTitle;
	private TextView mTextViewAmount;
	private TextView mTextViewStatus;
	
	/**
	 * Selects the badge style in displayStatus. NONE makes the badge invisible.
	 */
	public enum State {
		NONE,
		SUCCESS,
		FAILED,
		WAITING
	}
	
	public TransactionDetailHeaderView(Context context) {
		super(context);
		init(context, null);
	}
	
	public TransactionDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public TransactionDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		
		View view = inflate(context, R.layout.view_transaction_detail_header, this);
		mTextViewTitle = view.findViewById(R.id.view_transaction_detail_type);
		mTextViewTitle.setText(" ");
		mTextViewAmount = view.findViewById(R.id.view_transaction_detail_money);
		mTextViewAmount.setText(" ");
		mTextViewStatus = view.findViewById(R.id.view_transaction_detail_status);
		mTextViewStatus.setText(" ");
		
		// Defaults used when there are no attributes or an attribute read fails: no badge, amount
		// shown.
		State state = State.NONE;
		boolean hideAmount = false;
		
		if(attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TransactionDetailHeaderView);
			// Each attribute is read in its own try block, so an exception on one keeps that
			// default and the rest are still read.
			try {
				// Mapping: 0 is SUCCESS, 1 is WAITING, 2 is FAILED. The missing-value default -1
				// and any other number leave NONE. This order is not the enum's declaration order.
				int style = ta.getInteger(R.styleable.TransactionDetailHeaderView_tdh_status, -1);
				if(style == 0) {
					state = State.SUCCESS;
				} else if(style == 1) {
					state = State.WAITING;
				} else if(style == 2) {
					state = State.FAILED;
				}
			} catch (Exception e) {
			}
			
			try {
				String title = ta.getString(R.styleable.TransactionDetailHeaderView_tdh_label);
				if(!TextUtils.isEmpty(title)) {
					mTextViewTitle.setText(title);
				}
			} catch (Exception e) {
			}
			
			try {
				hideAmount = ta.getBoolean(R.styleable.TransactionDetailHeaderView_tdh_hideAmount, false);
			} catch (Exception e) {
			}
			
			// Recycling hands the TypedArray back to the framework, so it must not be read after
			// this.
			if(ta != null) {
				ta.recycle();
			}
		}
		
		// Runs even with no attributes, so a code-created header starts with an invisible badge.
		displayStatus(state);
		if(hideAmount) {
			mTextViewAmount.setVisibility(GONE);
		} else {
			mTextViewAmount.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Each known state sets colour, background and text and then makes the badge VISIBLE. NONE
	 * uses INVISIBLE rather than GONE, so the badge keeps its space in the layout.
	 */
	public void displayStatus(State state) {
		if(state == State.SUCCESS) {
			ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_success);
			mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_success);
			mTextViewStatus.setText(mContext.getString(R.string.transaction_status_success));
			mTextViewStatus.setVisibility(View.VISIBLE);
		} else if(state == State.WAITING) {
			ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_waiting);
			mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_waiting);
			mTextViewStatus.setText(mContext.getString(R.string.transaction_status_waiting));
			mTextViewStatus.setVisibility(View.VISIBLE);
		} else if(state == State.FAILED){
			ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_failed);
			mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_failed);
			mTextViewStatus.setText(mContext.getString(R.string.transaction_status_failed));
			mTextViewStatus.setVisibility(View.VISIBLE);
		} else {
			mTextViewStatus.setVisibility(INVISIBLE);
		}
	}
	
	public void displayValues(TransactionData transaction) {
		String title = "";
		String money = "";
		// Every branch below sets negative explicitly; negative picks "-" or "+" as the amount
		// prefix.
		boolean negative = true;
		
		String type = transaction.getType();
		
		// Credit types return early, so the status and amount logic below never runs for them.
		// getCreditTransferData must not be null here because the other overload dereferences it
		// without a check.
		if(type.equals("send_credits") || type.equals("request_credits")) {
			displayValues(transaction.getCreditTransferData());
			return ;
		}
		
		if(type.equals("delivery::deliveryorder")) {
			title = mContext.getString(R.string.transaction_detail_type_delivery);
			negative = true;
		} else if(type.equals("topup")){
			title = mContext.getString(R.string.transaction_detail_type_topup);
			negative =  false;
		} else if(type.equals("topup_mobile")) {
			title = mContext.getString(R.string.transaction_detail_type_mobile_recharge);
			negative = true;
		} else if(type.equals("buycard_mobile")) {
			MobileBuyCardData buyCardData = transaction.getMobileBuyCardData();
			String name;
			if(buyCardData != null && !TextUtils.isEmpty(buyCardData.getCarrier())) {
				name = buyCardData.getCarrier();
			} else {
				name = transaction.getName();
			}
			title = mContext.getString(R.string.transaction_detail_type_mobile_buy_card, name);
			negative = true;
		} else if(type.equals("refund") || type.equals("refundcredit")) {
			title = mContext.getString(R.string.transaction_detail_type_refund);
			negative = false;
		} else {
			title = mContext.getString(R.string.transaction_item_buy_item, transaction.getName());
			negative = true;
		}
		
		State state;
		// isSuccess is checked before isPending; a transaction that is neither is shown as FAILED.
		if(transaction.isSuccess()) {
			state = State.SUCCESS;
		} else if(transaction.isPending()) {
			state = State.WAITING;
		} else {
			state = State.FAILED;
		}
		displayStatus(state);
		
		// A free transaction shows the literal "FREE" whatever its type. Otherwise a topup priced
		// 50000 gets the "+" prefix and a delivery order at the same price gets "-".
		if(transaction.isFree()) {
			money = "FREE";
		} else if(negative) {
			money = CurrencyUtils.formatMoneyForDisplay(transaction.getFinalPrice(), "-", "\u0111");
		} else {
			money = CurrencyUtils.formatMoneyForDisplay(transaction.getFinalPrice(), "+", "\u0111");
		}
		
		mTextViewAmount.setText(money);
		mTextViewTitle.setText(title);
	}
	
	/**
	 * Sets the badge parts directly instead of calling displayStatus, because transfers use the
	 * "approved" and "cancelled" wording. A refund is always shown as success with a "+" amount,
	 * whatever its own status.
	 */
	public void displayValues(CreditTransferData transfer) {
		if(transfer.isRefund()) {
			String money = CurrencyUtils.formatMoneyForDisplay(transfer.getAmount(), "+", "\u0111");
			mTextViewAmount.setText(money);
			mTextViewTitle.setText(mContext.getString(R.string.transaction_detail_type_refund));
			ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_success);
			mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_success);
			mTextViewStatus.setText(mContext.getString(R.string.transaction_status_success));
		} else {
			String typeDisplay;
			boolean negative;
			// The amount is negative exactly when isSend and isSentRequest are equal. Both true or
			// both false shows "send money"; a mixed pair shows "receive money".
			if(transfer.isSend()) {
				if(transfer.isSentRequest()) {
					typeDisplay = mContext.getString(R.string.transaction_detail_type_send_money);
					negative = true;
				} else {
					typeDisplay = mContext.getString(R.string.transaction_detail_type_receive_money);
					negative = false;
				}
			} else {
				if(transfer.isSentRequest()) {
					typeDisplay = mContext.getString(R.string.transaction_detail_type_receive_money);
					negative = false;
				} else {
					typeDisplay = mContext.getString(R.string.transaction_detail_type_send_money);
					negative = true;
				}
			}
			
			if(transfer.isSuccess()) {
				ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_success);
				mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_success);
				mTextViewStatus.setText(mContext.getString(R.string.transaction_status_approved));
			} else if(transfer.isPending()){
				ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_waiting);
				mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_waiting);
				mTextViewStatus.setText(mContext.getString(R.string.transaction_status_waiting));
			} else {
				ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_failed);
				mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_failed);
				mTextViewStatus.setText(mContext.getString(R.string.transaction_status_cancelled));
			}
			
			String money;
			if(negative) {
				money = CurrencyUtils.formatMoneyForDisplay(transfer.getAmount(), "-", "\u0111");
			} else {
				money = CurrencyUtils.formatMoneyForDisplay(transfer.getAmount(), "+", "\u0111");
			}
			mTextViewAmount.setText(money);
			mTextViewTitle.setText(typeDisplay);
		}
		// Forced visible because a NONE state from init or displayStatus may have left the badge
		// invisible.
		mTextViewStatus.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Compares against each ORDER_STATUS constant's name field. Completed uses the success style
	 * and cancelled the failed style. Pending, confirmed and any unknown status use the waiting
	 * style, and an unknown status reads as delivering. A null or empty status leaves the badge
	 * untouched. Visibility is never changed here, so a badge still in NONE stays invisible.
	 */
	public void displayOrderDetail(String status) {
		if(!TextUtils.isEmpty(status)) {
			if(status.equals(DeliveryOrderData.ORDER_STATUS.COMPLETED.name)) {
				mTextViewStatus.setText(mContext.getString(R.string.order_state_completed));
				ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_success);
				mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_success);
			} else if(status.equals(DeliveryOrderData.ORDER_STATUS.CANCELLED.name)) {
				mTextViewStatus.setText(mContext.getString(R.string.order_state_cancelled));
				ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_failed);
				mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_failed);
			} else {
				if(status.equals(DeliveryOrderData.ORDER_STATUS.PENDING.name)) {
					mTextViewStatus.setText(mContext.getString(R.string.order_state_pending));
				} else if(status.equals(DeliveryOrderData.ORDER_STATUS.CONFIRMED.name)) {
					mTextViewStatus.setText(mContext.getString(R.string.order_state_confirmed));
				} else {
					mTextViewStatus.setText(mContext.getString(R.string.order_state_delivering));
				}
				ViewUtils.setTextColorFor(mTextViewStatus, mContext, R.color.text_waiting);
				mTextViewStatus.setBackgroundResource(R.drawable.drawable_bg_status_waiting);
			}
		}
	}
	
}
