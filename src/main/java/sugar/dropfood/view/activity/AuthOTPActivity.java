/*
 * Verifies a one-time code for either account creation or password reset. The
 * 'p_create_password_type' extra picks the flow: 'v_create_password_new' means sign-up, and any
 * other value, including none, means reset. onCreate requests a code at once, and every request
 * response on the bus starts a countdown that keeps the resend button disabled. The TokenView
 * listener passes the entered text to verifyToken. A successful verify event opens the
 * create-password screen with the username, flow type and token. The countdown's end time is kept
 * in mCountdownEnd, so onStop can cancel the timer and onStart can resume it with the time left.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.OTPEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.TokenView;

/**
 * Verify OTP for sign up or password reset
 */
public class AuthOTPActivity extends BaseActivity {

    /*
     * Data Members
     *
     *
     */
    private static final String TAG = AuthOTPActivity.class.getSimpleName();

    /* Variables */
    private TokenView mInputView;
    /**
     * Disabled during a countdown and re-enabled in onFinish.
     */
    private Button mResendButton;
    /**
     * The running countdown, or null; startCountdown sets it, and stopCountdown and onFinish clear
     * it.
     */
    private CountDownTimer timer;
    // When the running countdown ends, in elapsed realtime; 0 when none runs.
    private long mCountdownEnd;

    /**
     * Constructor
     */
    public AuthOTPActivity() {
        // Stores the activity kind before onCreate runs.
        mActivityType = ActivityType.EnterOTPActivity;
    }

    /*
     * Overridden Methods
     *
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "otp:create");

        addBackButtonEvent();

        mInputView = findViewById(R.id.enter_otp_token);
        // Starts from an empty token field.
        mInputView.setText("");
        mInputView.setTokenListener((TokenView view, String text) -> {
            verifyToken(text);
        });

        mResendButton = findViewById(R.id.enter_otp_resend);
        mResendButton.setOnClickListener((View v) -> {
            resend();
        });
        // Without a phone number no code can be requested, so the screen finishes instead.
        String phone = getPhoneNumber();

        if(!TextUtils.isEmpty(phone)){
            String msg = String.format(getString(R.string.enter_otp_phone), StringUtils.formatPhone(phone));
            TextView textView = findViewById(R.id.enter_otp_phone);
            textView.setText(msg);

            // The first code is requested here, so no countdown runs until that response arrives
            // on the bus.
            resend();

            String viewType = getViewType();
            // Calling equals on the literal means a missing extra (null) does not throw and falls
            // into the reset branch.
            if ("v_create_password_new".equals(viewType)) {
                trackViewName("auth_sign_up_verify");
                trackEventOpen("login_register_OTP");
            } else {
                trackViewName("auth_forgot_password_verify");
                trackEventOpen("login_password_reset_OTP");
            }

            mInputView.requestFocus();
        }
        else{
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppBus.register(this);
    }

    @Override
    protected void onPause() {
        AppBus.unregister(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A countdown that onStop cut short goes on for the time it has left, or finishes at once.
        if (mCountdownEnd > 0) {
            // Worked case: onStop at an elapsed time of 88000 with the end at 100000, then onStart
            // at 95000, gives a 5000 ms countdown.
            startCountdown(mCountdownEnd - SystemClock.elapsedRealtime());
        }
    }

    @Override
    protected void onStop() {
        // Stops the ticks from touching the button once the screen is no longer visible; onStart
        // goes on with the countdown.
        stopCountdown();
        super.onStop();
    }

    /*
     * Event Bus Subscribers
     *
     *
     */

    @Subscribe
    public void onReceiveForgotPassword(OTPEvent event) {
        // Closes the dialog opened by resend or verifyToken, whichever response this is.
        dismissProgressDialog();

        // The 30-second countdown starts after every resend response, whether it succeeded or failed.
        if (event.isForgotPassword() || event.isRequestNewAccount()) {
            startCountdown(30000L);

            LogUtils.d(TAG, "receive[bus:resend] " + event.toString());
            if (event.isSuccess()) {
                ViewUtils.toast(this, getString(R.string.auth_request_otp_successfully, event.getUsername()), ViewUtils.ToastType.SUCCESS);
            } else {
                ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
            }
        } else if (event.isVerifyForgotPassword() || event.isVerifyNewAccount()) {
            LogUtils.d(TAG, "receive[bus:verify] " + event.toString());
            if (event.isSuccess()) {
                // Only the reset flow logs an event for a successful code entry.
                if (event.isVerifyForgotPassword()){
                    trackEvent("reset_password_enter_otp", "login");
                }
                ViewUtils.toast(this, R.string.auth_verified_otp_successfully, ViewUtils.ToastType.SUCCESS);

                String username = event.getUsername();
                String token = event.getToken();
                // The flow type is passed on so the next screen knows whether it is creating or
                // resetting a password.
                AppRoute.openCreatePassword(this, username, getViewType(), token);
            } else {
                ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
            }
        }
    }

    /*
     * Private Methods
     *
     *
     */

    private String getViewType() {
        // Null when the extra is absent, which the flow checks treat as reset.
        return getIntent().getStringExtra("p_create_password_type");
    }

    private String getPhoneNumber() {
        // Null when absent, which onCreate treats as a reason to finish.
        return getIntent().getStringExtra("p_username");
    }

    private void startCountdown(long millis) {
        // 1-second ticks. The label uses whole seconds rounded down, so 29500 ms remaining shows
        // 29. A countdown already running is replaced, not left to finish on its own.
        stopCountdown();
        // elapsedRealtime keeps counting through device sleep and ignores wall-clock changes, so
        // onStart can rebuild the remainder from this value.
        mCountdownEnd = SystemClock.elapsedRealtime() + millis;
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long value = millisUntilFinished / 1000L;
                String text = String.format(getString(R.string.enter_otp_resend_times), value);
                mResendButton.setText(text);
                // Disabled again on every tick, so the button cannot be re-enabled in the middle
                // of a countdown.
                mResendButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mResendButton.setText(R.string.enter_otp_resend);
                mResendButton.setEnabled(true);
                // Cleared so stopCountdown does not cancel a timer that has already finished, and
                // onStart does not start it again.
                timer = null;
                mCountdownEnd = 0;
            }
        }.start();
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        // mCountdownEnd is left as it is, so a countdown stopped by onStop can be resumed by
        // onStart.
        timer = null;
    }

    private void resend() {
        // Clears focus from the token field before the progress dialog takes over.
        mInputView.clearFocus();
        displayProgressDialog();

        String phone = getPhoneNumber();
        // The same flow check as in onCreate picks which code request endpoint is used.
        if ("v_create_password_new".equals(getViewType())) {
            NetworkRequest.startRequestSignup(this, phone);
        } else {
            NetworkRequest.startRequestForgotPassword(this, phone);
        }
    }

    private void verifyToken(String token) {
        mInputView.clearFocus();
        displayProgressDialog();

        String phone = getPhoneNumber();
        // The sign-up and reset flows verify the code against different endpoints; both answer
        // with an OTPEvent.
        if ("v_create_password_new".equals(getViewType())) {
            NetworkRequest.startVerifyNewAccount(this, phone, token);
        } else {
            // verify via API
            NetworkRequest.startVerifyForgotPassword(this, phone, token);
        }
    }
}
