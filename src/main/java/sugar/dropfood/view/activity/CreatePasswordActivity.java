/*
 * Collects a new password twice, enables submit once both fields report complete, and on submit
 * either hands the password on to the account-info screen (sign-up) or sends a create-new-password
 * request (reset). The flow type, phone number and token all come from intent extras. Results
 * arrive as bus events while the screen is resumed: a successful password event starts a sign-in,
 * and a successful auth event routes to home and closes the screen.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.AuthEvent;
import sugar.dropfood.controller.event.CreatePasswordEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.PasswordView;

public class CreatePasswordActivity extends BaseActivity {

    private static final String TAG = CreatePasswordActivity.class.getSimpleName();
    private Button mButton;
    private PasswordView mInputView;
    private PasswordView mConfirmView;

    /**
     * Sets the activity type on the instance before onCreate runs.
     */
    public CreatePasswordActivity() {
        mActivityType = ActivityType.CreatePasswordActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "create-password:create");
        addBackButtonEvent();
        addTouchOutTextBox();
        mButton = findViewById(R.id.create_password_submit);
        mButton.setOnClickListener(v -> doSubmit());
        mInputView = findViewById(R.id.create_password_new);
        // Completing the first field moves the keyboard to the confirmation field; completing the
        // confirmation submits directly, so both paths pass through the same checks in doSubmit.
        mInputView.setListener(new PasswordView.OnPasswordListener() {
            @Override
            public void didValueChanged(String value, boolean valid) {
                refreshState();
            }

            @Override
            public void didComplete(String value) {
                mConfirmView.requestKeyboard();
            }
        });
        mConfirmView = findViewById(R.id.create_password_confirm);
        mConfirmView.setListener(new PasswordView.OnPasswordListener() {
            @Override
            public void didValueChanged(String value, boolean valid) {
                refreshState();
            }

            @Override
            public void didComplete(String value) {
                doSubmit();
            }
        });
        mInputView.requestKeyboard();
        // Track analytics
        trackViewName("auth_forgot_password_input");
        trackEventOpen("login_password_reset");
        // isSignUp reads the intent extra on every call, so the flow is decided by the launch
        // intent, not by stored state.
        if (isSignUp()) {
            trackViewName("auth_sign_up_password");
            trackEventOpen("login_register_password");
        }
        else {
            trackViewName("auth_forgot_password_input");
            trackEventOpen("login_password_reset");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so password and login events are received
        // here only while the screen is resumed.
        AppBus.register(this);
    }

    @Override
    protected void onPause() {
        AppBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onReceivePasswordEvent(CreatePasswordEvent event) {
        // On success the progress dialog shown in doSubmit stays open because a sign-in follows;
        // it is dismissed in onReceiveLogin. On failure it is dismissed here and the event's
        // message is shown.
        if (event.isSuccess()) {
            // Track analytics
            if (isSignUp()) {
                trackEvent("new_users_enter_otp", "login");
            }
            else {
                trackEvent("reset_password_complete", "login");
            }
            LogUtils.d(TAG, "create[password]:success");
            ViewUtils.toast(this, R.string.auth_update_password_successfully, ViewUtils.ToastType.SUCCESS);
            // Signs in with the username and password carried on the event, not with the field
            // contents.
            NetworkRequest.startSignIn(this, event.getUsername(), event.getPassword());
        }
        else {
            dismissProgressDialog();
            ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
        }
    }

    @Subscribe
    public void onReceiveLogin(AuthEvent event) {
        // Dismissed before the branch so the dialog closes on both outcomes; on failure the user
        // simply stays on this screen.
        dismissProgressDialog();
        if (event.isSuccess()) {
            LogUtils.d(TAG, "create:password[login]:success");
            ViewUtils.toast(this, R.string.auth_login_successfully, ViewUtils.ToastType.SUCCESS);
            // Track analytics
            setTrackUserProperties();
            trackEvent("login", event.getPhone());
            AppRoute.switchHomeView(this);
            // Finishing removes this screen so back from home does not return to password entry.
            finish();
        }
        else {
            LogUtils.d(TAG, "create:password[login]:failure");
        }
    }

    /**
     * The button follows completeness only; whether the two values match is checked later, at
     * submit.
     */
    private void refreshState() {
        if (!mInputView.isCompleted()) {
            mButton.setEnabled(false);
        }
        else if (!mConfirmView.isCompleted()){
            mButton.setEnabled(false);
        }
        else {
            mButton.setEnabled(true);
        }
    }

    private boolean isSignUp() {
        String type = getIntent().getStringExtra("p_create_password_type");
        // Comparing from the constant side keeps a missing extra (null) from throwing; null or any
        // other value means the reset flow.
        return "v_create_password_new".equals(type);
    }

    private String getPhoneNumber() {
        return getIntent().getStringExtra("p_username");
    }

    private String getToken() {
        return getIntent().getStringExtra("p_token");
    }

    /**
     * Checks run in order: empty password, empty confirmation, mismatch, each with its own toast
     * and an early return. For example "1234" and "1235" pass both empty checks and stop at the
     * mismatch.
     */
    private void doSubmit() {
        String password = mInputView.getText();
        if (TextUtils.isEmpty(password)) {
            ViewUtils.toast(this, R.string.create_new_password_input_empty, ViewUtils.ToastType.FAILURE);
            return;
        }
        String confirm = mConfirmView.getText();
        if (TextUtils.isEmpty(confirm)) {
            ViewUtils.toast(this, R.string.create_new_password_confirm_empty, ViewUtils.ToastType.FAILURE);
            return;
        }
        if (!password.equals(confirm)) {
            ViewUtils.toast(this, R.string.create_password_not_match, ViewUtils.ToastType.FAILURE);
            return;
        }
        mInputView.clearFocus();
        mConfirmView.clearFocus();
        String username = getPhoneNumber();
        String token = getToken();
        // Sign-up makes no request here and shows no dialog; the password and token go on to the
        // account-info screen. Reset shows the dialog and waits for a CreatePasswordEvent.
        if (isSignUp()) {
            trackEvent("new_users_set_password", "login");
            AppRoute.openAuthInfo(this, username, password, token);
        }
        else {
            displayProgressDialog();
            NetworkRequest.startCreateNewPassword(this, username, password, token);
        }
    }

}
