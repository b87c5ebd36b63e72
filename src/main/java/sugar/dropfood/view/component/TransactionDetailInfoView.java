/*
 * Shows a transaction's id and formatted time, plus an optional payment-method row and an optional
 * reward-points row. init fills placeholders and reads two XML attributes that decide whether each
 * row starts visible. Each displayValues overload fills id and time from its own record type and
 * decides whether the payment row shows. Only the attribute or an explicit hideRewardPoints call
 * controls the points row. The record-based overloads ignore a null argument, leaving earlier text
 * in place.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.CreditRechargeData;
import sugar.dropfood.data.CreditTransferData;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.TimeUtils;

public class TransactionDetailInfoView extends LinearLayout {
	private Context mContext;
	private TextView mTextViewTransID;
	private TextView mTextViewTime;
	private View mContainerPayment;
	private TextView mTextViewPayment;
	private View mContainerPoint;
	private TextView mTextViewPoint;
	
	public TransactionDetailInfoView(Context context) {
		super(context);
		init(context, null);
	}
	
	public TransactionDetailInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public TransactionDetailInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		View view = inflate(context, R.layout.view_transaction_detail_info, this);
		mTextViewTransID = view.findViewById(R.id.view_transaction_detail_transId_value);
		mTextViewTransID.setText("");
		mTextViewTime = view.findViewById(R.id.view_transaction_detail_time_value);
		mTextViewTime.setText("-");
		
		mContainerPayment = view.findViewById(R.id.view_transaction_detail_payment_container);
		mTextViewPayment = view.findViewById(R.id.view_transaction_detail_payment_value);
		mTextViewPayment.setText("-");
		
		mContainerPoint = view.findViewById(R.id.view_transaction_detail_point_container);
		mTextViewPoint = view.findViewById(R.id.view_transaction_detail_point_value);
		mTextViewPoint.setText("-");
		
		// Both rows start hidden. They appear only when the layout sets tdi_hidePayment or
		// tdi_hidePoint to false.
		boolean hidePayment = true;
		boolean hidePoint = true;
		
		if(attrs != null) {
			// Each getBoolean runs in its own try block, so a failed read keeps the row hidden
			// while the other attribute is still read.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TransactionDetailInfoView);
			try {
				hidePayment = ta.getBoolean(R.styleable.TransactionDetailInfoView_tdi_hidePayment, true);
			} catch (Exception e) {
			}
			
			try {
				hidePoint = ta.getBoolean(R.styleable.TransactionDetailInfoView_tdi_hidePoint, true);
			} catch (Exception e) {
			}
			
			// Recycled once both reads are done; the array must not be used afterwards.
			if(ta != null) {
				ta.recycle();
			}
		}
		
		hidePayment(hidePayment);
		hideRewardPoints(hidePoint);
	}
	
	/**
	 * Credit-service transactions hide the payment row and all others show it, overriding the
	 * starting state set from the attribute.
	 */
	public void displayValues(TransactionData transaction) {
		if(transaction != null) {
			mTextViewTransID.setText(transaction.getTransId());
			mTextViewTime.setText(TimeUtils.formatTimeToDisplay(transaction.getTime()));
			mTextViewPayment.setText(transaction.getDetailMethod(mContext));
			hidePayment(transaction.isCreditService());
		}
	}
	
	/**
	 * Transfers never show a payment method. The payment text is not updated, only hidden.
	 */
	public void displayValues(CreditTransferData transfer) {
		if(transfer != null) {
			mTextViewTransID.setText(transfer.getTransId());
			mTextViewTime.setText(TimeUtils.formatTimeToDisplay(transfer.getCreatedAt()));
			hidePayment(true);
		}
	}
	
	/**
	 * Recharges and delivery orders always show the payment row with their own method text.
	 */
	public void displayValues(CreditRechargeData recharge) {
		if(recharge != null) {
			mTextViewTransID.setText(recharge.getTransId());
			mTextViewTime.setText(TimeUtils.formatTimeToDisplay(recharge.getCreatedAt()));
			mTextViewPayment.setText(recharge.getDetailMethod(mContext));
			hidePayment(false);
		}
	}
	
	public void displayValues(DeliveryOrderData order) {
		if(order != null) {
			// The order exposes its number and creation time as public fields instead of getters.
			mTextViewTransID.setText(order.number);
			mTextViewTime.setText(TimeUtils.formatTimeToDisplay(order.createdAt));
			mTextViewPayment.setText(order.getDetailMethod(mContext));
			hidePayment(false);
		}
	}
	
	/**
	 * Has no null check and leaves both optional rows as they are.
	 */
	public void displayValues(String transId, String time) {
		mTextViewTransID.setText(transId);
		mTextViewTime.setText(TimeUtils.formatTimeToDisplay(time));
	}
	
	
	/**
	 * GONE removes the row from the layout, so it leaves no empty gap.
	 */
	public void hidePayment(boolean hide) {
		if(hide) {
			mContainerPayment.setVisibility(GONE);
		} else {
			mContainerPayment.setVisibility(VISIBLE);
		}
	}
	
	public void hideRewardPoints(boolean hide) {
		if(hide) {
			mContainerPoint.setVisibility(GONE);
		} else {
			mContainerPoint.setVisibility(VISIBLE);
		}
	}
	
}
