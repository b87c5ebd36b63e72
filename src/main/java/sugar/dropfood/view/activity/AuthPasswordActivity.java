/*
 * Signs in an existing user with a password. The phone number comes from the 'p_username' extra
 * and the name and avatar from 'p_fullname'. The PasswordView listener calls callLogin, which
 * checks the password again and calls NetworkRequest.startSignIn. An AuthEvent success opens home
 * and finishes. A failure counts the attempt in mLoginTimes, and once the limit is reached a
 * dialog leads to the OTP reset flow. The toolbar's right action opens a menu to reset a forgotten
 * password or to leave this screen and change the number.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.AuthEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.AvatarView;
import sugar.dropfood.view.component.PasswordView;
import sugar.dropfood.view.component.ToolbarView;
import sugar.dropfood.view.dialog.ActionSheetDialog;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

/**
 * Sign in with password
 */
public class AuthPasswordActivity extends BaseActivity {

    /*
     * Data Members
     *
     *
     */
    private static final String TAG = AuthPasswordActivity.class.getSimpleName();

    /* Variables */
    private PasswordView mInputView;

    /**
     * The attempt limit that onReceiveLogin compares with mLoginTimes.
     */
    private int TRY_TO_LOGIN_LIMIT_TIMES = 5;
    /**
     * Failed attempts counted so far; it starts at 0 with each new instance.
     */
    private int mLoginTimes;

    /**
     * Constructor
     */
    public AuthPasswordActivity() {
        mActivityType = ActivityType.AuthPasswordActivity;
    }

    /*
     * Overridden Methods
     *
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "login:password");

        addTouchOutTextBox();
        displayInfo();

        ToolbarView toolbarView = findViewById(R.id.toolbar);
        toolbarView.setActionRightFirst(v -> callForgotPassword());

        mInputView = findViewById(R.id.auth_password);
        mInputView.setListener(new PasswordView.OnPasswordListener() {
            @Override
            public void didValueChanged(String password, boolean valid) {
                // Login starts as soon as the value is reported valid, without waiting for the
                // user to complete the entry.
                if (valid) {
                    callLogin(password);
                }
            }

            @Override
            public void didComplete(String password) {
                callLogin(password);
            }
        });
        mInputView.requestKeyboard();

        trackViewName("auth_password");
        trackEventOpen("login_password_enter");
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

    /*
     * Event Bus Subscribers
     *
     *
     */

    @Subscribe
    public void onReceiveLogin(AuthEvent event) {
        dismissProgressDialog();
        // The field is cleared on both outcomes, so after a failure the user types the password
        // again from scratch.
        mInputView.reset();

        if (event.isSuccess()) {
            LogUtils.d(TAG, "login:success[" + mLoginTimes + "]");
            ViewUtils.toast(this, R.string.auth_login_successfully, ViewUtils.ToastType.SUCCESS);
            AuthPasswordActivity.this.setTrackUserProperties();
            trackEvent("login_success_available_users", "login");
            AppRoute.switchHomeView(this);
            finish();
        } else {
            trackEventOpen("login_password_fail");
            trackEvent("login_fail_available_users", "login");

            LogUtils.d(TAG, "login:failure[" + mLoginTimes + "]");
            // Worked case: the first failure has mLoginTimes 0, shows 5 left and raises the count
            // to 1. The fifth shows 1 and raises it to 5. The sixth computes 0, shows no toast and
            // takes the dialog branch, as every later failure does.
            int times = TRY_TO_LOGIN_LIMIT_TIMES - mLoginTimes;
            if (times < 0) {
                times = 0;
            }
            if(times > 0){
                ViewUtils.toast(this, String.format(getString(R.string.auth_login_fail_message), times), ViewUtils.ToastType.FAILURE);
            }

            if (mLoginTimes < TRY_TO_LOGIN_LIMIT_TIMES) {
                mLoginTimes++;
            } else {
                String changePassword = getString(R.string.sign_in_change_password_button);
                String message = getString(R.string.sign_in_change_password_content);
                SimpleConfirmationDialog.show(this, message, changePassword, changePassword, () -> {
                    String username = getUsername();
                    // Opens the OTP screen with a type other than 'v_create_password_new', so
                    // AuthOTPActivity runs its reset flow.
                    AppRoute.openEnterOTP(this, username, "v_create_password_reset");
                });
            }
        }
    }

    /*
     * Private Methods
     *
     *
     */

    private void displayInfo() {
        String fullName = null;
        String username = null;

        Intent intent = getIntent();
        // fullName stays null when the extra is absent.
        if (intent.hasExtra("p_fullname")) {
            fullName = intent.getStringExtra("p_fullname");
        }

        if (intent.hasExtra("p_username")) {
            username = intent.getStringExtra("p_username");
        }

        AvatarView avatarView = findViewById(R.id.auth_avatar);
        // The avatar receives null when no name was passed.
        avatarView.setName(fullName);

        TextView titleView = findViewById(R.id.auth_title);
        if (!TextUtils.isEmpty(fullName)) {
            titleView.setText(fullName);
        } else {
            titleView.setText("");
        }

        if (!TextUtils.isEmpty(username)) {
            TextView subTitleView = findViewById(R.id.auth_subtitle);
            subTitleView.setText(StringUtils.formatPhone(username));
        } else {
            // finish only schedules the close, so onCreate still goes on to wire the listeners
            // after this returns.
            finish();
        }
    }

    private String getUsername() {
        return getIntent().getStringExtra("p_username");
    }

    private void callLogin(String passWord) {
        mInputView.clearFocus();

        // didComplete passes the password through without a check, so invalid input is dropped
        // here without any message.
        boolean valid = StringUtils.isValidPassword(passWord);
        if (valid) {
            LogUtils.d(TAG, "login:post");

            displayProgressDialog();
            NetworkRequest.startSignIn(this, getUsername(), passWord);
        }
    }

    private void callForgotPassword() {
        mInputView.clearFocus();
        // Menu items are matched by the ids 'forgot_password' and 'change_number'; 'change_number'
        // finishes this screen.
        new ActionSheetDialog.Builder(this).setLoginMenuActions().setListener(actionData -> {
            if (actionData.isSame("forgot_password")) {
                trackEvent("reset_password", "login");
                String username = getUsername();
                AppRoute.openResetPassword(this, username);
            } else if (actionData.isSame("change_number")) {
                finish();
            }
        }).show();
    }
}
