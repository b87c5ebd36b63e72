/*
 * Holds the free-text note for a booking. The keyboard's Done action clears focus and hides the
 * keyboard. getNote reads the current text whenever the caller needs it.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;

public class BookingNoteView extends LinearLayout {
    private EditText mInputView;

    public BookingNoteView(Context context) {
        super(context);
        init(context);
    }

    public BookingNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookingNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.view_booking_note, this);
        mInputView = view.findViewById(R.id.view_note_input);
        mInputView.setText("");
        mInputView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
            }
            // Returning false leaves the action unconsumed, so the input's default Done handling
            // still runs.
            return false;
        });
    }

    private void hideKeyboard() {
        mInputView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window that holds this input, found through its window
        // token.
        imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
    }

    public String getNote() {
        // Returns an empty string, not null, when nothing was typed.
        return mInputView.getText().toString();
    }
}
