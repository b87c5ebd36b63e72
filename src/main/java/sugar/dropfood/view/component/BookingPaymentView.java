/*
 * Shows the promotion row and the payment-method row of a booking, each with a tappable ripple.
 * displayPromotion styles the promo row from the coupon's checkApply result and returns that
 * result to the caller. displayPaymentMethod shows the method's icon and title, adding the saved
 * credit balance for Credit. The setOn...Action methods enable or fade each row, and isPromoAction
 * and isMethodAction let one listener tell which row was tapped.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import sugar.dropfood.R;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.PaymentMethod;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.pref.AppPref;

public class BookingPaymentView extends LinearLayout {
    private RippleView mPromoAction;
    private ImageView mPromoStateView;
    private TextView mPromoTitleView;
    private RippleView mMethodAction;
    private ImageView mMethodIconView;
    private TextView mMethodTitleView;

    public BookingPaymentView(Context context) {
        super(context);
        init(context, null);
    }

    public BookingPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BookingPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BookingPaymentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_booking_payment, this);
        mPromoAction = view.findViewById(R.id.view_promo_rv_action);
        mPromoStateView = view.findViewById(R.id.view_promo_iv_state);
        mPromoTitleView = view.findViewById(R.id.view_promo_tv_title);

        mMethodAction = view.findViewById(R.id.view_payment_rv_action);
        mMethodIconView = view.findViewById(R.id.view_payment_iv_icon);
        mMethodTitleView = view.findViewById(R.id.view_payment_tv_title);
    }

    /**
     * Returns 0 when there is no coupon; otherwise it returns checkApply's value, where a positive
     * value is drawn as invalid and 0 or below as valid. A null payment method falls back to the
     * default one.
     */
    public int displayPromotion(CouponData coupon, MachineDeliveryData machineDeliveryData, float amount, PaymentMethod paymentMethod) {
        if (paymentMethod == null) paymentMethod = PaymentMethod.getDefault();

        int result = 0;
        if (coupon != null) { // Existed available coupon
            mPromoTitleView.setText(coupon.getTitle());
            // Without machine data, the coupon is checked against an empty machine code.
            String machineCode = machineDeliveryData != null ? machineDeliveryData.getMachineCode() : "";

            result = coupon.checkApply(machineCode, amount, paymentMethod);
            if (result > 0) { // invalid
                mPromoStateView.setImageResource(R.drawable.ic_promo_state_invalid);
                mPromoTitleView.setTextColor(getResources().getColor(R.color.text_promo_invalid));
            } else { // valid
                mPromoStateView.setImageResource(R.drawable.ic_promo_state_valid);
                mPromoTitleView.setTextColor(getResources().getColor(R.color.text_promo_valid));
            }

        } else { // No coupon
            mPromoStateView.setImageResource(R.drawable.ic_promo_state_none);
            mPromoTitleView.setText(R.string.booking_promotion_none);
            mPromoTitleView.setTextColor(getResources().getColor(R.color.text_promo_none));
        }
        return result;
    }

    public void displayPaymentMethod(PaymentMethod method) {
        if (method == null) method = PaymentMethod.getDefault();
        mMethodIconView.setImageResource(method.getIcon());

        // Credit is matched with ==, and only that method adds the balance: the credit title, then
        // " - ", then the balance formatted with its currency.
        if (method == PaymentMethod.Credit) {
            String currentCredit = CurrencyUtils.formatMoneyWithCurrency(AppPref.getCredits());
            String methodTitle = getResources().getString(method.getTitle());
            mMethodTitleView.setText(methodTitle + " - " + currentCredit);
        } else {
            // Other methods pass the title resource id straight to the TextView.
            mMethodTitleView.setText(method.getTitle());
        }
    }

    /**
     * A null listener fades the row to 20% opacity and disables it, while a non-null one restores
     * full opacity. The listener is set either way, so null also removes an earlier one.
     */
    public void setOnPromoAction(RippleView.OnRippleCompleteListener listener) {
        if (listener != null) {
            mPromoAction.setAlpha(1f);
        } else {
            mPromoAction.setAlpha(0.2f);
        }
        mPromoAction.setEnabled(listener != null);
        mPromoAction.setOnRippleCompleteListener(listener);
    }

    /**
     * Same enabling and fading rule as the promo row, applied to the payment-method row.
     */
    public void setOnMethodAction(RippleView.OnRippleCompleteListener listener) {
        if (listener != null) {
            mMethodAction.setAlpha(1f);
        } else {
            mMethodAction.setAlpha(0.2f);
        }
        mMethodAction.setEnabled(listener != null);
        mMethodAction.setOnRippleCompleteListener(listener);
    }

    /**
     * Returns false for null; any other view is compared with equals against the promo row.
     */
    public boolean isPromoAction(RippleView rippleView) {
        return rippleView != null && rippleView.equals(mPromoAction);
    }

    public boolean isMethodAction(RippleView rippleView) {
        return rippleView != null && rippleView.equals(mMethodAction);
    }
}
