package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.CreditRechargeData;
import sugar.dropfood.util.CurrencyUtils;

public class ResultRechargeMoreInfoView extends LinearLayout {

    private TextView mTextViewAmount, mTextViewPayment, mTextViewPromo;

    private Context mContext;

    public ResultRechargeMoreInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public ResultRechargeMoreInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ResultRechargeMoreInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs){
        mContext = context;
        final View mainView = inflate(context, R.layout.view_result_recharge_more_info, this);
        mTextViewAmount = mainView.findViewById(R.id.view_result_topup_amount_value);
        // A dash is the placeholder for a value that is not yet known, and the same marker is used
        // later for no cash-back.
        mTextViewAmount.setText("-");
        mTextViewPayment = mainView.findViewById(R.id.view_result_topup_payment_value);
        mTextViewPayment.setText("-");
        mTextViewPromo = mainView.findViewById(R.id.view_result_topup_promo_value);
        mTextViewPromo.setText("-");
    }

    public void displayValues(CreditRechargeData rechargeData){
        // Null data leaves all three fields as they were, which means the placeholders if nothing
        // was shown before.
        if(rechargeData != null){
            final String amount = CurrencyUtils
                    .formatMoneyForDisplay(rechargeData.getAmount(), "+", "\u0111");
            mTextViewAmount.setText(amount);

            mTextViewPayment.setText(rechargeData.getDetailMethod(mContext));

            // Only a positive cash-back is shown as an amount, while zero or a negative value
            // shows "-".
            if(rechargeData.getCashBack() > 0){
                final String cashback = CurrencyUtils
                        .formatMoneyForDisplay(rechargeData.getCashBack(), "+", "\u0111");
                mTextViewPromo.setText(cashback);
            }else{
                mTextViewPromo.setText("-");
            }
        }
    }
}
