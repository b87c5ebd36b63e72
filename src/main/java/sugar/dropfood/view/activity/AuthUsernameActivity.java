/*
 * Runs the first auth step: reads a phone number, prefilled from AppPref.getRecommendUsername, and
 * asks the server whether it has an account. The Next button is enabled whenever UsernameView
 * reports a valid value. Next, or completing the entry, calls callCheckPhone, which validates the
 * number and calls NetworkRequest.startCheckServicePhone. The CheckPhoneEvent reply leads to the
 * password screen, a forced password-reset dialog that opens OTP, or sign-up, depending on its
 * flags. Replies for any number other than the one now in the field are dropped.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.widget.Button;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.CheckPhoneEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.UsernameView;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

/**
 * Input Phone Number for Sign In/Sign Up
 */
public class AuthUsernameActivity extends BaseActivity {

    /*
     * Data Members
     *
     *
     */

    private static final String TAG = AuthUsernameActivity.class.getSimpleName();

    /* Variables */
    private UsernameView mInputView;
    /**
     * Enabled only while the field holds a valid number.
     */
    private Button mButton;

    /**
     * Constructor
     */
    public AuthUsernameActivity() {
        // Stores the activity kind before onCreate runs.
        mActivityType = ActivityType.AuthUsernameActivity;
    }

    /*
     * Overridden Methods
     *
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "login:username");

        addTouchOutTextBox();

        mButton = findViewById(R.id.auth_btn_next);
        mButton.setOnClickListener(v -> callCheckPhone());

        mInputView = findViewById(R.id.auth_username);
        mInputView.setListener(new UsernameView.OnUsernameListener() {
            @Override
            public void didValueChanged(String phone, boolean valid) {
                // Enabling tracks validity on each change, so clearing a valid number disables the
                // button again.
                mButton.setEnabled(valid);
            }

            @Override
            public void didComplete(String phone) {
                // Completion is checked here because, unlike didValueChanged, it does not report
                // validity.
                boolean valid = StringUtils.isValidPhone(phone);
                if (valid) {
                    callCheckPhone();
                }
            }
        });
        mInputView.setText(AppPref.getRecommendUsername());
        mInputView.requestKeyboard();

        trackViewName("auth_phone");
        trackEventOpen("login_phone_enter");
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
    public void onReceiveCheckPhone(CheckPhoneEvent event) {
        // Dismissed before the phone check, so a reply for an outdated number still closes the
        // dialog.
        dismissProgressDialog();
        String phone = mInputView.getPhone();
        // The number may have been edited while the request was pending, and a reply for the old
        // number would route the wrong account.
        if (!event.isSamePhone(phone)) {
            return;
        }

        if (event.isSuccess()) {
            if (event.isHasAccount()) {
                // When the changed-password flag is false, the user must reset through OTP instead
                // of entering a password.
                if (event.isChangedPass()) {
                    AppRoute.openPasswordView(this, event.getNumber(), event.getName());
                } else {
                    String changePassword = getString(R.string.sign_in_change_password_button);
                    String message = getString(R.string.sign_in_change_password_content_must_change_pw);
                    SimpleConfirmationDialog.show(this, message, changePassword, changePassword, () -> {
                        // Uses the number from the field, which the check above has shown matches
                        // the event.
                        AppRoute.openEnterOTP(this, phone, "v_create_password_reset");
                    });
                }
            } else {
                // No account exists for this number, so sign-up begins with it.
                AppRoute.openSignUp(this, phone);
            }
        } else {
            ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
        }
    }

    private void callCheckPhone() {
        mInputView.clearFocus();
        String phone = mInputView.getPhone();
        // Invalid numbers are ignored without a message; the disabled button usually keeps this
        // path from being reached.
        boolean valid = StringUtils.isValidPhone(phone);
        if (valid) {
            trackEvent("register_phone_complete", "login");
            displayProgressDialog();
            NetworkRequest.startCheckServicePhone(this, phone);
        }
    }
}
