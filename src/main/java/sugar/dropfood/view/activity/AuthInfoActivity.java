/*
 * Collects the user's full name as the last sign-up step, then creates the account and signs in.
 * The phone number and password arrive as the intent extras 'p_username' and 'p_password'. The
 * button and the keyboard's Done action both trim and check the name, show progress and call
 * NetworkRequest.startSignUp. A successful sign-up ResultEvent starts sign-in, and a successful
 * AuthEvent from that sign-in opens home and finishes. Bus subscription is set up in onResume and
 * removed in onPause.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.AuthEvent;
import sugar.dropfood.controller.event.ResultEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;

/**
 * Sign up with user information
 */
public class AuthInfoActivity extends BaseActivity {

    /*
     * Data Members
     *
     *
     */
    private static final String TAG = AuthInfoActivity.class.getSimpleName();

    /* Variables */
    private EditText mInputView;

    /**
     * Constructor
     */
    public AuthInfoActivity() {
        // Stores the activity kind before onCreate runs.
        mActivityType = ActivityType.AuthInfoActivity;
    }

    /*
     * Overridden Methods
     *
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "auth:info");

        addBackButtonEvent();
        addTouchOutTextBox();

        // The button and the Done action on the name field go through the same method, so
        // validation lives in one place.
        findViewById(R.id.auth_btn_complete).setOnClickListener(v -> callCheckSignUp());

        mInputView = findViewById(R.id.auth_edt_name);
        mInputView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callCheckSignUp();
            }
            // Returning false leaves the action unconsumed, so the keyboard still gets its default
            // Done handling after the check.
            return false;
        });

        mInputView.requestFocus();

        trackViewName("auth_sign_up_user_info");
        trackEventOpen("login_register_info");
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
    public void onReceiveSignUp(ResultEvent event) {
        // ResultEvent also carries other result kinds, and only sign-up results are acted on here.
        if (event.isSignUp()) {
            if (event.isSuccess()) {
                ViewUtils.toast(this, R.string.auth_sign_up_successfully, ViewUtils.ToastType.SUCCESS);
                trackEvent("sign_up", getPhoneNumber());
                // The progress dialog stays open on success because sign-in follows at once;
                // onReceiveLogin dismisses it.
                callSignIn();
            } else {
                dismissProgressDialog();
                ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
            }
        }
    }

    @Subscribe
    public void onReceiveLogin(AuthEvent event) {
        // Dismissed before the success check so that both outcomes close the dialog.
        dismissProgressDialog();
        if (event.isSuccess()) {
            LogUtils.d(TAG, "signup:login[success]");
            ViewUtils.toast(this, R.string.auth_login_successfully, ViewUtils.ToastType.SUCCESS);
            AuthInfoActivity.this.setTrackUserProperties();
            trackEvent("login_success_new_users", "login");
            AppRoute.switchHomeView(this);
            finish();
        } else {
            // A failed sign-in is only logged: no toast is shown and the user stays on this
            // screen.
            LogUtils.d(TAG, "signup:login[failure]");
        }
    }

    /*
     * Private Methods
     *
     *
     */

    private String getPhoneNumber() {
        // getStringExtra returns null when the extra was not passed.
        return getIntent().getStringExtra("p_username");
    }

    private String getPassword() {
        return getIntent().getStringExtra("p_password");
    }

    private void callCheckSignUp() {
        String fullName = mInputView.getText().toString().trim();
        // Because the name is trimmed first, a name made only of spaces is rejected as empty.
        if (TextUtils.isEmpty(fullName)) {
            ViewUtils.toast(AuthInfoActivity.this, R.string.auth_user_info_name_empty, ViewUtils.ToastType.FAILURE);
            return;
        }

        String phone = getPhoneNumber();
        String password = getPassword();

        // The dialog opened here is closed by a sign-up failure or by onReceiveLogin.
        displayProgressDialog();
        NetworkRequest.startSignUp(this, phone, password, fullName);
    }

    private void callSignIn() {
        NetworkRequest.startSignIn(this, getPhoneNumber(), getPassword());
    }

}
