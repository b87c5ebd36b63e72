/*
 * Shows a bottom sheet with one text field for a name, an email or a date, and passes accepted
 * text to OnInputDialogListener. Builder.create() builds the views, the keyboard type and the
 * window size, and blanks the title. show(title, hint) must follow it to fill those in and bring
 * up the keyboard. A TextWatcher reformats dates as they are typed and toggles the clear button
 * and title. A focus listener recolors the underline, and Save validates the text according to the
 * ValueType.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import sugar.dropfood.R;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.TimeUtils;

public class InputViewDialog extends Dialog implements DialogInterface {
    public InputViewDialog(@NonNull Context context) {
        super(context, R.style.ios_sheet_style);
    }

    /**
     * The value type chooses both the keyboard input type in create() and the validation rule in
     * isValidInputText.
     */
    public enum ValueType {
        NAME,
        EMAIL,
        DATE
    }

    public interface OnInputDialogListener {
        void onComplete(String value);
    }

    public static class Builder {
        private Context mContext;
        private ValueType mInputType;
        private OnInputDialogListener mListener;

        private InputViewDialog dialog;
        private TextView mTitleView;
        private TextView mMessageView;
        private EditText mInputBox;
        private ImageButton mBtnClear;
        private View mLineView;

        public Builder(Context context) {
            this.mContext = context;
            this.mInputType = ValueType.NAME; // default an input type
        }

        public Builder setInputType(ValueType valueType) {
            this.mInputType = valueType;
            return this;
        }

        public Builder setListener(OnInputDialogListener listener) {
            this.mListener = listener;
            return this;
        }

        /**
         * The title starts blank and INVISIBLE and only appears once the box holds text. The
         * watcher is attached after the box is blanked, so that first setText does not trigger it.
         */
        public InputViewDialog create() {
            // init a base layout
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_view, null);
            dialog = new InputViewDialog(mContext);

            // title
            mTitleView = layout.findViewById(R.id.input_view_title);
            mTitleView.setText("");
            mTitleView.setVisibility(View.INVISIBLE);

            // input box
            mInputBox = layout.findViewById(R.id.input_view_box);
            mInputBox.setText("");
            mInputBox.addTextChangedListener(mTextWatcher);
            mInputBox.setOnFocusChangeListener(mTextBoxFocusListener);

            // DATE only gets a numeric-style keyboard here; the slash separators come from
            // formatForDate in the watcher.
            if (mInputType == ValueType.DATE) {
                mInputBox.setInputType(InputType.TYPE_CLASS_DATETIME);
            } else if (mInputType == ValueType.EMAIL) {
                mInputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (mInputType == ValueType.NAME) {
                mInputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            }

            mBtnClear = layout.findViewById(R.id.input_view_clear);
            mBtnClear.setVisibility(View.GONE);
            // Clearing the text fires the watcher, which hides this button and the title again.
            mBtnClear.setOnClickListener(v -> mInputBox.setText(""));

            mLineView = layout.findViewById(R.id.input_view_line);

            mMessageView = layout.findViewById(R.id.input_view_message);
            mMessageView.setText("");

            // action buttons
            Button btnCancel = layout.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(v -> dialog.dismiss());

            Button btnSave = layout.findViewById(R.id.btn_save);
            // Empty text dismisses without calling the listener. Non-empty text that fails
            // validation leaves the dialog open with no message, and only valid text dismisses and
            // reports the value.
            btnSave.setOnClickListener(view -> {
                String textInput = mInputBox.getText().toString();
                if (TextUtils.isEmpty(textInput)) {
                    dialog.dismiss();
                } else if (isValidInputText(textInput)) {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onComplete(textInput);
                    }
                }
            });

            // window setting
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            Window w = dialog.getWindow();
            w.setWindowAnimations(R.style.ios_sheet_anim);
            w.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = dm.widthPixels;
            lp.gravity = Gravity.BOTTOM;
            lp.y = 0;
            w.setAttributes(lp);
            // Asks for the soft keyboard to be visible when the window gets focus.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // set view with the condition of window size
            layout.setMinimumWidth(dm.widthPixels);
            ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The layout is measured at the exact screen width with unbounded height. If its
            // natural height exceeds 70% of the screen, the content gets that fixed height. For
            // example, a 2000 px screen gives a 1400 px cap: a 1500 px layout is clamped to 1400,
            // while a 900 px layout keeps WRAP_CONTENT.
            int maxHeight = (int) (dm.heightPixels * 0.7);
            layout.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (layout.getMeasuredHeight() > maxHeight) {
                viewParams.height = maxHeight;
            }
            dialog.setContentView(layout, viewParams);
            return dialog;
        }

        /**
         * Both arguments are string resource ids, applied after create() because create() blanks
         * the title. The title stays invisible until text is typed.
         */
        public InputViewDialog show(int titleText, int hintText) {
            this.dialog = create();
            this.dialog.show();

            mTitleView.setText(titleText);
            mInputBox.setHint(hintText);

            // ready to start typing
            autoFocus();
            return this.dialog;
        }

        /**
         * The watcher is removed during the rewrite so that setText does not re-enter
         * afterTextChanged, and it is re-added after the try/catch. Slashes are stripped and
         * reinserted after the 2nd and 4th digits; the second insert uses index 5 to account for
         * the first slash. For example, "12031990" becomes "12/03/1990", and typing "1" after
         * "12/03" gives "12031", which becomes "12/03/1". If the cursor was at the end of the old
         * text, it moves to the end of the new text; otherwise it keeps its index.
         */
        private void formatForDate(@NonNull Editable editable) {
            mInputBox.removeTextChangedListener(mTextWatcher);
            try {
                int ip = mInputBox.getSelectionStart();
                // re-insert the date separators
                String s = editable.toString();
                int oldLen = s.length();
                s = s.replaceAll("/", "");
                StringBuilder builder = new StringBuilder(s);
                int len = s.length();
                if (len > 2) {
                    builder.insert(2, "/");
                }
                if (len > 4) {
                    builder.insert(5, "/");
                }
                s = builder.toString();

                int newLen = s.length();
                mInputBox.setText(s);
                ip = (ip == oldLen) ? newLen : ip;
                mInputBox.setSelection(ip);
            } catch (Exception e) {
                // Any exception only logs, and the text keeps whatever state it reached.
                LogUtils.d("InputView", "Exception -> " + e.getMessage());
            }
            mInputBox.addTextChangedListener(mTextWatcher);
        }

        /**
         * mBtnClear is null until create() assigns it, so a change before then does nothing. The
         * title uses INVISIBLE rather than GONE, so the layout does not shift as text appears.
         */
        private void refreshForTextChange() {
            if (mBtnClear != null) {
                if (!TextUtils.isEmpty(mInputBox.getText().toString())) {
                    mBtnClear.setVisibility(View.VISIBLE);
                    mTitleView.setVisibility(View.VISIBLE);
                } else {
                    mBtnClear.setVisibility(View.GONE);
                    mTitleView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Runs after the dialog is shown so the box can take focus; SHOW_IMPLICIT makes this a
         * request for the keyboard rather than a forced display.
         */
        private void autoFocus() {
            mInputBox.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mInputBox, InputMethodManager.SHOW_IMPLICIT);
        }

        /**
         * Colors the underline blue while the box has focus and light when it loses focus.
         */
        private View.OnFocusChangeListener mTextBoxFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    mLineView.setBackgroundResource(R.color.stroke_blue);
                } else {
                    mLineView.setBackgroundResource(R.color.stroke_light);
                }
            }
        };

        /**
         * Only afterTextChanged does work: it formats dates first, then updates visibility from
         * the possibly rewritten text.
         */
        private TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mInputType == ValueType.DATE) {
                    formatForDate(editable);
                }
                refreshForTextChange();
            }
        };

        /**
         * DATE is valid when the TimeUtils birthday parser returns non-null, and EMAIL is valid
         * when StringUtils accepts it. NAME is valid for any non-empty text.
         */
        private boolean isValidInputText(String text) {
            if (mInputType == ValueType.DATE) {
                return TimeUtils.convertDateFromBirthdayDisplay(text) != null;
            } else if (mInputType == ValueType.EMAIL) {
                return StringUtils.isValidEmail(text);
            }
            return !TextUtils.isEmpty(text);
        }
    }
}
