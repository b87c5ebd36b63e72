/*
 * Wraps an EditText search field with a clear button and keyboard handling. Typing passes through
 * mTextWatcher, which shows or hides the clear button and sends each keyword to SearchBoxListener.
 * The clear button empties the field, which fires the watcher in turn. Finishing input, either
 * through the IME Done action or a Back press caught before the keyboard consumes it, hides the
 * keyboard, drops focus and calls DismissListener.onCompleted, while gaining focus calls onFocus.
 * setTouchAction can turn the box into a tappable overlay with typing disabled.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.util.LogUtils;

public class SearchBoxView extends RelativeLayout implements TextView.OnEditorActionListener {

    //region DECLARE
    private Context mContext;
    private View mTouchView;
    private EditText mSearch;
    private ImageButton mClear;

    /**
     * Both listeners are optional and checked for null at each use.
     */
    private SearchBoxListener mSearchBoxListener;
    private DismissListener mDismissListener;
    //endregion

    //region BASE
    public SearchBoxView(Context context) {
        super(context);
        init(context, null);
    }

    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SearchBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    //endregion

    //region PRIVATE FUNCTION
    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        View parent = inflate(context, R.layout.view_search_box, this);

        // Lets the root hold focus itself, so the EditText is not the only focusable view in touch
        // mode.
        parent.setFocusable(true);
        parent.setFocusableInTouchMode(true);

        mTouchView = parent.findViewById(R.id.view_touch_root);

        mSearch = parent.findViewById(R.id.view_search_box_content);
        // With Done as the IME option, the keyboard's action key reports IME_ACTION_DONE to
        // onEditorAction.
        mSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mSearch.setOnEditorActionListener(this);
        mSearch.addTextChangedListener(mTextWatcher);
        // Only gaining focus is reported; losing focus is not passed to any listener.
        mSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (mDismissListener != null) mDismissListener.onFocus();
            }
        });

        mClear = parent.findViewById(R.id.view_search_box_clear);
        mClear.setOnClickListener(mClearListener);

        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.SearchBoxView);
            try {
                // getString gives null when sbx_hint is absent. The catch clears the hint if
                // reading the attribute throws.
                mSearch.setHint(styles.getString(R.styleable.SearchBoxView_sbx_hint));
            } catch (Exception ex) {
                mSearch.setHint("");
            }

            styles.recycle();
        }
    }

    private View.OnClickListener mClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting empty text fires onTextChanged, which hides this button and sends an empty
            // keyword to the listener.
            if (mSearch != null) mSearch.setText("");
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button shows only while there is text: typing "a" makes it visible, and
            // deleting back to "" hides it again.
            if (mClear != null) {
                if (!TextUtils.isEmpty(s)) {
                    mClear.setVisibility(VISIBLE);
                } else {
                    mClear.setVisibility(GONE);
                }
            }

            if (mSearchBoxListener != null) {
                // Runs on every edit, including programmatic setText calls, so the listener sees
                // each intermediate keyword.
                mSearchBoxListener.onKeywordChanged(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //endregion

    //region IMPLEMENT - TextView.OnEditorActionListener
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes Done so the EditText does no default handling. Any other action
        // returns false and falls through.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            LogUtils.d("SearchView", "onEditorAction -> Done");
            hideKeyboard();
            if (mDismissListener != null) mDismissListener.onCompleted();
            return true;
        }

        return false;
    }
    //endregion

    //region OVERRIDE - ANDROID
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean result = false;

        // Back is intercepted only while a DismissListener is set; otherwise the event goes
        // straight to the default pre-IME dispatch.
        if (mDismissListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // The first down press is tracked and consumed so the matching up can be
                    // recognised. Repeated downs, with a repeat count above zero, are not consumed
                    // here.
                    state.startTracking(event, this);
                    result = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    LogUtils.d("SearchView", "Key -> Back");
                    // Reached only for an up that matches a tracked, uncancelled down, so a
                    // cancelled gesture completes nothing.
                    hideKeyboard();
                    if (mDismissListener != null) mDismissListener.onCompleted();
                    result = true;
                }
            }
        }

        // Anything not handled above, including every other key, goes to the default
        // implementation.
        if (!result) {
            result = super.dispatchKeyEventPreIme(event);
        }

        return result;
    }
    //endregion

    //region PUBLIC FUNCTION
    public void setText(String text) {
        mSearch.setText(text);
    }

    public String getText() {
        return mSearch.getText().toString();
    }

    public void setSearchBoxListener(SearchBoxListener searchBoxListener) {
        mSearchBoxListener = searchBoxListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public void setSearchBoxHint(String searchBoxHint) {
        if (mSearch != null) {
            mSearch.setHint(searchBoxHint);
        }
    }

    public void requestBoxFocus() {
        if (mSearch != null) {
            mSearch.requestFocus();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so it works whichever child holds focus. Clearing focus
        // afterwards triggers no onFocus callback.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);

        if (mSearch != null) {
            mSearch.clearFocus();
        }
    }

    /**
     * A non-null action disables the EditText and shows the overlay that takes the taps; null
     * makes typing possible again and hides the overlay. The listener is assigned in both cases,
     * so passing null also removes the old one.
     */
    public void setTouchAction(OnClickListener touchAction) {
        if (touchAction != null) {
            mSearch.setEnabled(false);
            mTouchView.setVisibility(VISIBLE);
        } else {
            mTouchView.setVisibility(GONE);
            mSearch.setEnabled(true);
        }
        mTouchView.setOnClickListener(touchAction);
    }
    //endregion

    //region CALLBACK
    public interface DismissListener {
        /**
         * Called each time the EditText gains focus.
         */
        void onFocus();

        /**
         * Called after Done or a completed Back press, once the keyboard has been hidden.
         */
        void onCompleted();
    }

    public interface SearchBoxListener {
        void onKeywordChanged(String keyword);
    }
    //endregion
}
