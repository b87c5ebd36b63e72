/*
 * Password entry box that wraps a PinView, showing an active or inactive background and a clear
 * button according to focus and content, and relaying input to an OnPasswordListener. Every text
 * change refreshes the clear button and reports the current text with a validity flag from
 * StringUtils.isValidPassword; the keyboard's Done action reports didComplete. The remaining
 * public methods delegate straight to the PinView, so code can also feed input through append,
 * removeLastCharFromResult and reset.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sugar.dropfood.R;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;

public class PasswordView extends RelativeLayout {
    private static final String TAG = PasswordView.class.getSimpleName();
    private View mRootView;
    private PinView mInputView;
    private ImageView mClearView;
    private OnPasswordListener listener;

    public PasswordView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context c, AttributeSet attrs, int defStyleAttr) {
        View view = inflate(c, R.layout.view_password, this);
        mRootView = view.findViewById(R.id.custom_view_root);

        mClearView = view.findViewById(R.id.password_view_clear);
        // The lambda reads mInputView only when tapped, by which time init has assigned it.
        mClearView.setOnClickListener(v -> mInputView.setText(""));

        mInputView = view.findViewById(R.id.password_view_pin);
        mInputView.setOnFocusChangeListener((v, hasFocus) -> {
            // A focus change affects both the background and the clear button, so the full refresh
            // runs.
            if (v == mInputView) {
                refreshState();
            }
        });

        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refreshClearButton();
                if (listener != null) {
                    // The listener sees every intermediate value, including the empty string after
                    // a clear.
                    String password = getText();
                    listener.didValueChanged(password, StringUtils.isValidPassword(password));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A TextView keeps a single editor-action listener, so this replaces the one PinView
        // installs in its own init; PinView's text watcher still checks for completion.
        mInputView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (listener != null) {
                    String password = getText();
                    listener.didComplete(password);
                }
            }
            // Returning false lets the framework's default Done handling still run.
            return false;
        });

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.PasswordView, defStyleAttr, 0);
        // Without pwv_hint the hint is set to empty; PinView draws the hint as a placeholder only
        // while it is empty and unfocused.
        if (a.hasValue(R.styleable.PasswordView_pwv_hint)) {
            mInputView.setHint(a.getString(R.styleable.PasswordView_pwv_hint));
        } else {
            mInputView.setHint("");
        }
        a.recycle();

        // Sets the initial background and clear-button state, since no focus event has fired yet.
        refreshState();
    }

    private void refreshState() {
        try {
            if (mInputView.isFocused()) {
                mRootView.setBackgroundResource(R.drawable.drawable_bg_textbox_active);
            } else {
                mRootView.setBackgroundResource(R.drawable.drawable_bg_textbox_inactive);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "[1] Refresh text colors cause exception: " + ex.getMessage());
        }
        refreshClearButton();
    }

    /**
     * The clear button shows only while the field is focused and non-empty; errors are logged
     * rather than thrown.
     */
    private void refreshClearButton(){
        try {
            if (mInputView.isFocused()) {
                if (!TextUtils.isEmpty(getText())) {
                    mClearView.setVisibility(View.VISIBLE);
                } else {
                    mClearView.setVisibility(View.GONE);
                }
            } else {
                mClearView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "[1] Refresh clear button cause exception: " + ex.getMessage());
        }
    }

    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return mInputView.getText().toString();
    }

    public void append(CharSequence text) {
        mInputView.append(text);
    }

    public void removeLastCharFromResult(){
        mInputView.removeLastCharFromResult();
    }

    public void reset(){
        mInputView.clearValue();
    }

    public boolean isCompleted(){
        return mInputView.isCompleted();
    }

    public void requestKeyboard(){
        mInputView.requestFocus();
    }

    /**
     * Only the inner PinView loses focus; super.clearFocus is not called.
     */
    @Override
    public void clearFocus() {
        mInputView.clearFocus();
    }

    /**
     * Once the inner field is unfocusable, requestKeyboard no longer gives it focus.
     */
    public void disableFocus(){
        mInputView.setFocusable(false);
    }


    public interface OnPasswordListener {
        void didComplete(String password);
        void didValueChanged(String password, boolean isValid);
    }
}
