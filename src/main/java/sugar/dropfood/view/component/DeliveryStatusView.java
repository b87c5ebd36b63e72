/*
 * A three-step order progress display in which each step's icon and label are dimmed to half alpha
 * or lit at full alpha according to a DeliveryOrderData, with an optional result message below.
 * resetState dims every step and hides the message; displayOrderStep picks a cancelled, completed
 * or in-progress layout. The in-progress branch only lights steps and never dims them, so when the
 * same view shows a new order, resetState should run first.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.data.DeliveryOrderData;
import sugar.dropfood.util.ViewUtils;

public class DeliveryStatusView extends LinearLayout {

    /**
     * Kept so displayOrderStep can resolve message colours through ViewUtils.
     */
    private Context mContext;
    private View ivStep1, ivStep2, ivStep3;
    private TextView tvStep1, tvStep2, tvStep3;
    private TextView tvResultMessage;

    public DeliveryStatusView(Context context) {
        super(context);
        init(context, null);
    }

    public DeliveryStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DeliveryStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        View view = inflate(context, R.layout.view_delivery_status, this);
        ivStep1 = view.findViewById(R.id.ivStep1);
        tvStep1 = view.findViewById(R.id.tvStep1);
        ivStep2 = view.findViewById(R.id.ivStep2);
        tvStep2 = view.findViewById(R.id.tvStep2);
        ivStep3 = view.findViewById(R.id.ivStep3);
        tvStep3 = view.findViewById(R.id.tvStep3);

        tvResultMessage = view.findViewById(R.id.orderResultMessage);
        tvResultMessage.setVisibility(GONE);
    }

    /**
     * Alpha 0.5 is the dimmed look used throughout; 1.0 means the step is reached.
     */
    public void resetState() {
        ivStep1.setAlpha(0.5f);
        tvStep1.setAlpha(0.5f);
        ivStep2.setAlpha(0.5f);
        tvStep2.setAlpha(0.5f);
        ivStep3.setAlpha(0.5f);
        tvStep3.setAlpha(0.5f);
        tvResultMessage.setVisibility(GONE);
    }

    /**
     * Cancelled is checked before completed, so an order that reports both shows the cancelled
     * message with every step dimmed.
     */
    public void displayOrderStep(DeliveryOrderData orderData) {
        if (orderData.isCancelled()) {
            tvResultMessage.setVisibility(VISIBLE);
            tvResultMessage.setText(R.string.order_state_cancelled_message);
            ViewUtils.setTextColorFor(tvResultMessage, mContext, R.color.text_failed);
            ivStep1.setAlpha(0.5f);
            tvStep1.setAlpha(0.5f);
            ivStep2.setAlpha(0.5f);
            tvStep2.setAlpha(0.5f);
            ivStep3.setAlpha(0.5f);
            tvStep3.setAlpha(0.5f);
        } else if (orderData.isCompleted()) {
            tvResultMessage.setVisibility(VISIBLE);
            tvResultMessage.setText(R.string.order_state_completed_message);
            ViewUtils.setTextColorFor(tvResultMessage, mContext, R.color.text_success);
            ivStep1.setAlpha(1.0f);
            tvStep1.setAlpha(1.0f);
            ivStep2.setAlpha(1.0f);
            tvStep2.setAlpha(1.0f);
            ivStep3.setAlpha(1.0f);
            tvStep3.setAlpha(1.0f);
        } else {
            // A payment-required order shows its message in the main text colour but still lights
            // steps by confirmation state below.
            if (orderData.isRequiredPayment()) {
                tvResultMessage.setVisibility(VISIBLE);
                tvResultMessage.setText(R.string.order_state_payment_message);
                ViewUtils.setTextColorFor(tvResultMessage, mContext, R.color.text_main);
            } else {
                tvResultMessage.setVisibility(GONE);
            }
            // Step 1 is lit for every order that is neither cancelled nor completed; confirmed
            // then lights step 2, and delivering lights steps 2 and 3.
            ivStep1.setAlpha(1.0f);
            tvStep1.setAlpha(1.0f);
            if (orderData.isConfirmed()) {
                ivStep2.setAlpha(1.0f);
                tvStep2.setAlpha(1.0f);
            } else if (orderData.isDelivering()) {
                ivStep2.setAlpha(1.0f);
                tvStep2.setAlpha(1.0f);
                ivStep3.setAlpha(1.0f);
                tvStep3.setAlpha(1.0f);
            }
        }
    }

}
