/*
 * Shows a bottom sheet with a PIN field and an on-screen number pad, and calls a listener once the
 * entered PIN matches the locally stored one. Number pad presses are appended to or removed from
 * the PIN view. When the PIN view reports it is full or complete, complete() resets the field and
 * checks the text against the stored PIN. A match notifies the listener and dismisses; a mismatch
 * shows a failure toast and keeps the sheet open for another try. The static show() builds and
 * shows the sheet in one call.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import sugar.dropfood.R;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.component.NumberKeyboardView;
import sugar.dropfood.view.component.PasswordView;

public class EnterPasscodeDialog extends Dialog {
    /**
     * Runs only after a correct PIN, and before the sheet is dismissed.
     */
    public interface OnEnterPINListener {
        void onComplete();
    }

    public static void show(Context context, OnEnterPINListener listener) {
        new EnterPasscodeDialog.Builder(context).setListener(listener).show();
    }

    public static class Builder {
        private Context context;
        private EnterPasscodeDialog dialog;
        private PasswordView mPasswordView;
        private OnEnterPINListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(OnEnterPINListener l) {
            listener = l;
            return this;
        }

        private EnterPasscodeDialog create() {
            View contentView = View.inflate(context, R.layout.dialog_enter_passcode, null);
            contentView.findViewById(R.id.btnClose).setOnClickListener(v -> close());
            // The fingerprint button is hidden here, so PIN entry is the only way through this
            // sheet.
            contentView.findViewById(R.id.btn_fingerprint).setVisibility(View.GONE);

            mPasswordView = contentView.findViewById(R.id.pin_view);
            // Focus is disabled on the PIN field so input arrives only from the number pad below.
            mPasswordView.disableFocus();
            mPasswordView.setListener(new PasswordView.OnPasswordListener() {
                @Override
                public void didValueChanged(String text, boolean isFull) {
                    // A full PIN triggers the check at once, without waiting for an explicit
                    // completion.
                    if (isFull) {
                        complete(text);
                    }
                }

                @Override
                public void didComplete(String text) {
                    complete(text);
                }
            });

            NumberKeyboardView mKeyboardView = contentView.findViewById(R.id.keyboard);
            mKeyboardView.setNumberKeyboardListener(new NumberKeyboardView.NumberKeyboardListener() {
                @Override
                public void onEnterChar(String character) {
                    mPasswordView.append(character);
                }

                @Override
                public void onBackKey() {
                    mPasswordView.removeLastCharFromResult();
                }
            });

            dialog = new EnterPasscodeDialog(context);
            dialog.setContentView(contentView);

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.AppTheme_ActionSheet_Animation);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = displayMetrics.widthPixels; // for FullScreen
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = 0;
            dialogWindow.setAttributes(layoutParams);
            contentView.setMinimumWidth(displayMetrics.widthPixels);
            return dialog;
        }

        /**
         * The field is cleared before the check, so after a wrong PIN the user starts again from
         * an empty field.
         */
        private void complete(String text) {
            mPasswordView.reset();

            final boolean success = AppPref.isSameLocalPIN(text);
            if (success) {
                LogUtils.d("PasscodeDialog", "pin:complete[success]");
                if (listener != null) {
                    listener.onComplete();
                }
                dialog.dismiss();
            } else {
                LogUtils.d("PasscodeDialog", "pin:complete[failed]");
                ViewUtils.toast(context, R.string.confirmation_pin_dialog_wrong_pin, ViewUtils.ToastType.FAILURE);
            }
        }

        /**
         * Dismissing here does not call the listener, so closing counts as not verified.
         */
        private void close() {
            dialog.dismiss();
        }

        public EnterPasscodeDialog show() {
            dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * No sheet style is passed here; the bottom placement, width and animation come only from the
     * window settings applied in create().
     */
    public EnterPasscodeDialog(@NonNull Context context) {
        super(context);
    }
}
