/*
 * A phone-number input box that shows the number in local form and hands out numbers with the +84
 * prefix. Every text change sends the normalized number, with a validity flag from StringUtils, to
 * an optional OnUsernameListener, and the keyboard Done action sends it again through didComplete.
 * Gaining or losing focus switches the box between the active and inactive background and text
 * colors. setText converts incoming +84 numbers back to the local form, and getPhone converts them
 * the other way.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import sugar.dropfood.R;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;

public class UsernameView extends LinearLayout {
    
    private static final String TAG = UsernameView.class.getSimpleName();
    
    /*
     * Init control
     */
    private View    mRootView;
    private EditText mInputView;
    private TextView mCodeView;
    
    /*
     * Data
     */
    private OnUsernameListener listener;
    
    
    /*
     * Constructor
     */
    public UsernameView(Context context) {
        super(context);
        init(context, null, 0);
    }
    
    public UsernameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    
    public UsernameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }
    
    
    /*
     * Init
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = inflate(context, R.layout.view_username, this);

        /*
         * Find input
         */
        mRootView = view.findViewById(R.id.custom_view_root);
        mCodeView = view.findViewById(R.id.username_view_code);
        mInputView = view.findViewById(R.id.username_view_value);

        // The box is restyled on each focus change, so it looks active only while the input has
        // focus.
        mInputView.setOnFocusChangeListener((v, hasFocus) -> {
            if(v == mInputView) 
                refreshStyle();
        });
        
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener gets the normalized form, not the raw text: typing "0912" reports
                // "+84912".
                String value = getPhone();
                
                if(listener != null) {
                    listener.didValueChanged(value, StringUtils.isValidPhone(value));
                }
            }
        
            @Override
            public void afterTextChanged(Editable editable) {
            
            }
        });
        
        // Returning false leaves the event unconsumed, so the keyboard's default Done handling
        // still runs after didComplete.
        mInputView.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                if(listener != null) {
                    String value = getPhone();
                    listener.didComplete(value);
                }
            }
            return false;
        });

        /*
         * Refresh style
         */
        refreshStyle();
    }
    
    /**
     * Any exception while styling is only logged, and the box keeps whatever style it had before.
     */
    private void refreshStyle() {
        try {
            if(mInputView.isFocused()) {
                mRootView.setBackgroundResource(R.drawable.drawable_bg_textbox_active);
                mCodeView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_main));
                mInputView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_main));
            } else {
                mRootView.setBackgroundResource(R.drawable.drawable_bg_textbox_inactive);
                mCodeView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_medium));
                mInputView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_medium));
            }
        } catch(Exception e) {
            LogUtils.e(TAG, "[1] Refresh text colors cause exception: " + e.getMessage());
        }
    }
    
    
    /*
     * Listener
     */
    public void setListener(OnUsernameListener overrideListener) {
        listener = overrideListener;
    }
    
    
    /*
     * Public
     */
    public void setText(String text) {
        String value = text;
        // The replace acts on every "+84" in the text, not only the leading one; for example,
        // "+84912345678" becomes "0912345678", the form the user edits.
        if(!TextUtils.isEmpty(text) && text.startsWith("+84")) {
            value = value.replace("+84", "0");
        }

        /*
         * Set text
         */
        mInputView.setText(value);
        // Restyles the box for its current focus state after the text is replaced.
        refreshStyle();
    }
    
    /**
     * Normalizes the text: empty stays "", text starting with "+" is kept as is, a leading "0" is
     * swapped for "+84", and anything else gets "+84" prepended; so "0912" and "912" both give
     * "+84912".
     */
    public String getPhone() {
        String text = mInputView.getText().toString();
        String value;
    
        if(TextUtils.isEmpty(text)) {
            value = "";
        }
        else if(text.startsWith("+")) {
            value = text;
        }
        else {
            if(text.startsWith("0")) {
                value = "+84" + text.substring(1);
            }
            else {
                value = "+84" + text;
            }
        }
    
        return value;
    }
    
    public void requestKeyboard() {
        // Only requests focus for the input; the focus listener then applies the active style.
        mInputView.requestFocus();
    }
    
    @Override
    public void clearFocus() {
        // Clears focus on the input alone, without calling super, which makes the focus listener
        // apply the inactive style.
        mInputView.clearFocus();
    }
    
    
    /*
     * Interface
     */
    public interface OnUsernameListener {
        void didValueChanged(String value, boolean valid);
        void didComplete(String phone);
    }
}
