/*
 * A message input with a live "length/max" counter and a maximum length enforced by an
 * InputFilter. A text watcher refreshes the counter on every change, and setMaxLength swaps the
 * length filter and updates the counter with the new limit.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class EnterMessageView extends LinearLayout {

    private EditText mInputView;
    private TextView mLengthView;

    /**
     * The default limit, applied in init through setMaxLength.
     */
    private int mMaxLength = 160;

    public EnterMessageView(Context context) {
        super(context);
        init(context);
    }

    public EnterMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EnterMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * attrs is never passed here, so no XML attributes are read; the watcher is added before the
     * text is cleared so the counter updates right away.
     */
    private void init(Context context) {
        View view = inflate(context, R.layout.view_enter_message, this);
        mLengthView = view.findViewById(R.id.tv_length);
        mInputView = view.findViewById(R.id.et_message);
        mInputView.addTextChangedListener(watcher);
        mInputView.setText("");
        setMaxLength(mMaxLength);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshLengthView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * setFilters replaces every existing filter with a single LengthFilter, which limits further
     * input to maxLength characters.
     */
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(mMaxLength);
        mInputView.setFilters(fArray);
        refreshLengthView();
    }

    public String getMessage() {
        return mInputView.getText().toString();
    }

    /**
     * For example, 12 characters with a limit of 160 shows "12/160".
     */
    private void refreshLengthView() {
        String message = mInputView.getText().toString();
        StringBuilder sb = new StringBuilder();
        sb.append(message.length()).append("/").append(mMaxLength);
        mLengthView.setText(sb.toString());
    }

}
