/*
 * Shows the phone number being registered and, on send, opens OTP entry with the same username and
 * a fixed flag string. The activity closes at once when it is started without a "p_username"
 * extra.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.view.BaseActivity;

/**
 * Registration new account.
 */
public class SignUpActivity extends BaseActivity {
    private static final String TAG = SignUpActivity.class.getSimpleName();

    public SignUpActivity() {
        mActivityType = ActivityType.SignUpActivity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "auth:signup");
        addBackButtonEvent();

        final String username = getIntent().getStringExtra("p_username");
        // The back button is already wired, but an empty username finishes the activity before any
        // view is filled.
        if (TextUtils.isEmpty(username)) {
            finish();
            return;
        }

        TextView phone = findViewById(R.id.sign_up_phone);
        phone.setText(StringUtils.formatPhone(username));

        findViewById(R.id.sign_up_send).setOnClickListener(view -> AppRoute.openEnterOTP(SignUpActivity.this, username, "v_create_password_new"));
    }
}
