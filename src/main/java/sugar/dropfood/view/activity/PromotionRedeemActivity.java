/*
 * Screen for typing a promo code and submitting it, either as a general promo code or as a claim
 * against the coupon passed in "p_promotion". Submitting shows a progress dialog. The reply
 * arrives as a SubmitCodeEvent on the bus, which is listened to between onResume and onStop. On
 * success the screen either shows a toast and closes, or shows a one-button dialog that closes it
 * on OK. On failure it shows a toast and stays open so the user can retry.
 */
package sugar.dropfood.view.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.SubmitCodeEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.MaterialEditText;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

/**
 * Promotion Redeem Screen
 */

public class PromotionRedeemActivity extends BaseActivity {

    private MaterialEditText mEditTextCode;
    private Button mButtonRedeem;
    /**
     * Null when the screen is opened without the extra; codes are then sent through the
     * apply-promo-code request.
     */
    private CouponData mCouponData;

    public PromotionRedeemActivity(){
        mActivityType = ActivityType.PromotionRedeemActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackViewName("enter_code");
        trackEventOpen("coupon_entercode");
        addBackButtonEvent();
        mCouponData = getIntent().getParcelableExtra("p_promotion");

        mEditTextCode = findViewById(R.id.view_redeem_promotion_code);
        mEditTextCode.setEditTextSize(16);
        // Text input with the capital-letters keyboard flag.
        mEditTextCode.setInputTextType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        mEditTextCode.setHint(R.string.redeem_promo_code_hint);

        mButtonRedeem = findViewById(R.id.view_redeem_promotion_redeem);
        mButtonRedeem.setOnClickListener(view -> doRedeem());
        mEditTextCode.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppBus.register(this);
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs only when the finger lifts. If the focused view is an EditText and the touch falls
        // outside its on-screen bounds, the keyboard is hidden. The event is still passed to
        // super, so taps elsewhere keep working.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = getCurrentFocus();
            if (view != null && (view instanceof EditText)) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideKeyboard();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe
    public void onReceiveSubmitCode(SubmitCodeEvent event) {
        dismissProgressDialog();

        if (event.isSuccess()) {
            // A coupon-redeem success shows a toast, falling back to a default success text when
            // the message is empty. Other successes show the server message in a dialog.
            if(event.isRedeemCoupon()){
                String message = event.getMessage();
                ViewUtils.toast(this, TextUtils.isEmpty(message) ? getString(R.string.promo_redeem_success) : message, ViewUtils.ToastType.SUCCESS);
                finish();
            }else{
                String message = event.getMessage();
                new SimpleConfirmationDialog.Builder(this)
                        .setTitle(R.string.dialog_title_success)
                        .setMessage(message).setOneButton(true)
                        .setPositive(R.string.btn_ok,() -> {
                            finish();
                        }).show();
            }
        } else {
            ViewUtils.toast(this, !TextUtils.isEmpty(event.getMessage()) ? event.getMessage() : getString(R.string.dialog_default_error_message),
                    ViewUtils.ToastType.FAILURE);
        }
    }

    /**********************************************************
     * Logic
     **********************************************************/

    private void doRedeem() {
        String code = mEditTextCode.getContent();

        // An empty code only shows a failure toast and sends no request.
        if (!TextUtils.isEmpty(code)) {
            displayProgressDialog();
            // No coupon, or a coupon with redeem type "input", uses the general apply-code
            // request. Any other coupon is claimed by its id together with the code. The null
            // check comes first, so getRedeemType is never called on a null coupon.
            if(mCouponData == null || mCouponData.getRedeemType().equals("input")) {
                NetworkRequest.startApplyPromoCode(this, code);
            }else{
                NetworkRequest.startClaimPromotion(this, mCouponData.getId(), code);
            }
        } else {
            ViewUtils.toast(this, R.string.redeem_promo_code_is_empty, ViewUtils.ToastType.FAILURE);
        }
    }
}
