/*
 * Shows a price, coupon and final amount breakdown for a transaction, and hides itself when there
 * is neither cashback nor discount. The texts start as placeholders and displayValues fills them
 * in.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.CurrencyUtils;

public class TransactionDetailCouponView extends LinearLayout {

    private TextView mTextViewPrice;
    private TextView mTextViewCoupon;
    private TextView mTextViewFinal;

    public TransactionDetailCouponView(Context context) {
        super(context);
        init(context);
    }

    public TransactionDetailCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TransactionDetailCouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.view_transaction_detail_coupon, this);

        mTextViewPrice = view.findViewById(R.id.view_transaction_detail_price_value);
        mTextViewPrice.setText("");
        mTextViewCoupon = view.findViewById(R.id.view_transaction_detail_coupon_value);
        mTextViewCoupon.setText("-");
        mTextViewFinal = view.findViewById(R.id.view_transaction_detail_final_value);
        mTextViewFinal.setText("-");
    }

    public void displayValues(TransactionData data) {
        // The original price is always written, even when the view ends up hidden.
        String textPrice = CurrencyUtils.formatMoneyForDisplay(data.getTotalPrice(), "", "đ");
        mTextViewPrice.setText(textPrice);

        // Cashback is checked first, so a transaction with both cashback and discount shows only
        // the cashback. Example: a price of 50000 with cashback of 5000 formats 5000 with a "+"
        // prefix and a final amount of 55000.
        if (data.getTotalCashBack() > 0) {
            String textCoupon = CurrencyUtils.formatMoneyForDisplay(data.getTotalCashBack(), "+", "đ");
            String textFinal = CurrencyUtils.formatMoneyForDisplay(
                    data.getTotalPrice() + data.getTotalCashBack(), "", "đ");
            mTextViewCoupon.setText(textCoupon);
            mTextViewFinal.setText(textFinal);
            setVisibility(View.VISIBLE);
        } else if (data.getTotalDiscount() > 0) {
            // The discount path takes the final amount from getFinalPrice instead of computing it
            // here.
            String textCoupon = CurrencyUtils.formatMoneyForDisplay(data.getTotalDiscount(), "-", "đ");
            String textFinal = CurrencyUtils.formatMoneyForDisplay(data.getFinalPrice(), "", "đ");
            mTextViewCoupon.setText(textCoupon);
            mTextViewFinal.setText(textFinal);
            setVisibility(View.VISIBLE);
        } else {
            // Zero or negative cashback and discount hide the whole view.
            setVisibility(View.GONE);
        }
    }
}
