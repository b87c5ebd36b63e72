/*
 * PIN change flow driven by a three-step state: enter the current PIN, enter a new one, then
 * confirm it. Digits come from an on-screen NumberKeyboardView into a PinView, whose password
 * listener checks each reported entry against the step in mStep and either shows an error or
 * advances. A confirmed PIN is sent with NetworkRequest.startUpdatePassword, and the result comes
 * back as an UpdatePasswordEvent on AppBus, which the activity listens to only between onResume
 * and onPause.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.UpdatePasswordEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.component.NumberKeyboardView;
import sugar.dropfood.view.component.PinView;

/**
 * Update new password
 */
public class UpdatePasswordActivity extends BaseActivity {

    private enum ViewStep {
        CURRENT,
        NEW_PASSWORD,
        CONFIRM_PASSWORD
    }

    private ViewStep mStep;

    /**
     * The new PIN from step two, kept while confirming so a mismatch only repeats the confirm
     * step; cleared when the flow resets or returns to step two.
     */
    private String mNewPassword;

    private TextView mSubtitleView;
    private TextView mMessageView;

    private PinView mInputView;

    public UpdatePasswordActivity() {
        mActivityType = ActivityType.UpdatePasswordActivity;
        mStep = ViewStep.CURRENT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackViewName("change_password");
        addBackButtonEvent();

        mSubtitleView = findViewById(R.id.update_password_subtitle);
        mMessageView = findViewById(R.id.update_password_message);

        // Input
        mInputView = findViewById(R.id.update_password_pin);
        mInputView.setFocusable(false);//disable keyboard
        mInputView.setPasswordListener((view, data) -> {
            // Clearing first means every step, including a retry after an error, starts with an
            // empty pin field.
            mInputView.clearValue();
            if (mStep == ViewStep.CURRENT) {
                if (AppPref.isSameLocalPIN(data)) {
                    moveToEnterNew();
                } else {
                    mMessageView.setText(getString(R.string.update_password_current_wrong));
                }
            } else if (mStep == ViewStep.NEW_PASSWORD) {
                // Example: with current PIN 1234, entering 1234 again as the new PIN shows the
                // same-as-current message and stays on this step.
                if (AppPref.isSameLocalPIN(data)) {
                    mMessageView.setText(getString(R.string.update_password_same_current));
                } else {
                    mNewPassword = data;
                    moveToConfirmNew();
                }

            } else {//finish process by make API call
                if (data.equals(mNewPassword)) {
                    String oldPIN = AppPref.getLocalPIN();
                    displayProgressDialog();
                    // The old PIN is read from local prefs rather than from the first step's
                    // input, which already had to match it.
                    NetworkRequest.startUpdatePassword(this, oldPIN, mNewPassword);
                } else {
                    mMessageView.setText(getString(R.string.update_password_not_matched));
                }
            }
        });

        // Keyboard
        NumberKeyboardView keyboardView = findViewById(R.id.keyboard);
        keyboardView.setNumberKeyboardListener(new NumberKeyboardView.NumberKeyboardListener() {
            @Override
            public void onEnterChar(String character) {
                // Typing any digit clears the last error message.
                mMessageView.setText("");
                mInputView.append(character);
            }

            @Override
            public void onBackKey() {
                mInputView.removeLastCharFromResult();
            }
        });

        // Default
        resetState();
    }

    /**
     * On Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so an UpdatePasswordEvent posted while paused is not
        // delivered here.
        AppBus.register(this);
    }

    @Override
    protected void onPause() {
        AppBus.unregister(this);
        super.onPause();
    }

    /**
     * On Receive update password
     *
     * @param event Update password event
     */
    @Subscribe
    public void onReceiveDataService(final UpdatePasswordEvent event) {
        dismissProgressDialog();
        // On failure the step stays at CONFIRM_PASSWORD with the new PIN kept, so entering the
        // same confirmation again resends the request.
        if (event.isSuccess()) {
            ViewUtils.toast(this, R.string.update_password_updated_success, ViewUtils.ToastType.SUCCESS);
            finish();
        } else {
            ViewUtils.toast(this, event.getMessage(), ViewUtils.ToastType.FAILURE);
        }
    }

    /**
     * Init first state
     */
    private void resetState() {
        mSubtitleView.setText(getString(R.string.update_password_enter_current));
        mMessageView.setText("");
        mStep = ViewStep.CURRENT;
        mNewPassword = null;
    }

    /**
     * Move to enter new
     */
    private void moveToEnterNew() {
        mSubtitleView.setText(getString(R.string.update_password_enter_new));
        mMessageView.setText("");
        mStep = ViewStep.NEW_PASSWORD;
        mNewPassword = null;
    }

    /**
     * Move to Confirm new
     */
    private void moveToConfirmNew() {
        mSubtitleView.setText(getString(R.string.update_password_confirm_new));
        mMessageView.setText("");
        mStep = ViewStep.CONFIRM_PASSWORD;
    }
}
