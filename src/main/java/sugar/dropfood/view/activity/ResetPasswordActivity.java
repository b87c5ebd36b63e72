/*
 * Collects a phone number for a password reset, prefilled from the "p_username" extra. It opens
 * OTP entry with the purpose "v_create_password_reset" when the button is tapped or the input
 * reports completion. The button's enabled state follows the validity flag reported by the
 * UsernameView listener.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.widget.Button;

import sugar.dropfood.R;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.UsernameView;

public class ResetPasswordActivity extends BaseActivity {
    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    private UsernameView mInputView;
    private Button mButton;

    public ResetPasswordActivity(){
        mActivityType = ActivityType.ResetPasswordActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "reset:create");

        addBackButtonEvent();
        addTouchOutTextBox();

        mButton = findViewById(R.id.reset_password_submit);
        // The click handler reads mInputView, which is assigned a few lines later. That is fine
        // because clicks can only arrive after onCreate has finished.
        mButton.setOnClickListener(v -> {
            mInputView.clearFocus();
            openEnterOTP(mInputView.getPhone());
        });

        String phone = getIntent().getStringExtra("p_username");

        mInputView = findViewById(R.id.reset_password_phone);
        mInputView.setListener(new UsernameView.OnUsernameListener() {
            @Override
            public void didValueChanged(String username, boolean valid) {
                // The button is enabled only while the input reports a valid value.
                mButton.setEnabled(valid);
            }

            @Override
            public void didComplete(String username) {
                mInputView.clearFocus();
                openEnterOTP(username);
            }
        });
        mInputView.setText(phone);
        mInputView.requestKeyboard();
    }

    private void openEnterOTP(String phone){
        // An invalid phone number is ignored without any message, so the screen stays as it is.
        if(StringUtils.isValidPhone(phone)){
            AppRoute.openEnterOTP(this, phone, "v_create_password_reset");
        }
    }
}
