/*
 * Fixed-length PIN field that draws a row of dots in place of its text, filling one dot per
 * character entered. An input filter limits which characters are accepted and a length filter caps
 * input at passwordSize. A text watcher and the Done action both check whether that length is
 * reached and, if so, notify the OnPasswordListener shortly afterwards on the main thread. While
 * empty and unfocused it draws the hint, centered, instead of the dots.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import sugar.dropfood.R;
import sugar.dropfood.util.ViewUtils;

public class PinView extends AppCompatEditText {
    private OnPasswordListener listener;
    // true: digits only, false: letters or digits
    private boolean isOnlyNumbers = true;
    /**
     * Drives the length filter, the dot count and completion; it is read once in init, so changing
     * it later would not resize the length filter.
     */
    private int passwordSize = 6;

    /**
     * Rejects the whole inserted span if any one character fails, by returning "" so none of it is
     * kept; returning null accepts the source unchanged. In digits-only mode, pasting "12a4"
     * inserts nothing.
     */
    private InputFilter filter = (source, start, end, destination, dstart, dend) -> {
        for (int index = start; index < end; index++) {
            if (isOnlyNumbers) {
                if (!Character.isDigit(source.charAt(index))) {
                    return "";
                }
            } else {
                if (!Character.isLetterOrDigit(source.charAt(index))) {
                    return "";
                }
            }
        }
        return null;
    };

    public PinView(Context context) {
        super(context);
        init(null, 0);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * super.onDraw is not called, so the entered characters themselves are never rendered; only
     * the placeholder or the dots appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float height = getMeasuredHeight();
        float width = getMeasuredWidth();
        int itemCount = getCount();

        String placeholder = getPlaceholder();
        if (itemCount == 0 && !isFocused() && !TextUtils.isEmpty(placeholder)) {
            Paint textPaint = new Paint();
            textPaint.setTypeface(getTypeface());
            textPaint.setTextSize(getTextSize());
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_medium));
            textPaint.setTextAlign(Paint.Align.LEFT);

            RectF textRect = new RectF(0.0f, 0.0f, width, height);
            textRect.right = textPaint.measureText(placeholder, 0, placeholder.length());
            textRect.bottom = textPaint.descent() - textPaint.ascent();

            textRect.left += (width - textRect.right) / 2.0f;
            textRect.top += (height - textRect.bottom) / 2.0f;

            // drawText takes a baseline, so subtracting the negative ascent moves the glyph tops
            // down to textRect.top.
            canvas.drawText(placeholder, textRect.left, textRect.top - textPaint.ascent(), textPaint);
        } else {
            Paint boxPaint = new Paint();

            // Each dot is 14dp with a 7dp gap, so six dots span 6*14 + 5*7 = 119dp, centered both
            // ways.
            float boxSize = ViewUtils.convertDpToPx(getContext(), 14f);
            float gapSize = boxSize / 2;

            float top = (height - boxSize) / 2.0f;
            float totalSize = passwordSize * boxSize + (passwordSize - 1) * gapSize;
            float startLeft = (width - totalSize) / 2.0f;

            float left = startLeft;
            for (int index = 0; index < passwordSize; index++) {
                RectF oval = new RectF(left, top, left + boxSize, top + boxSize);

                // With 3 of 6 characters entered, the first three dots use the active color and
                // the rest the inactive one.
                if (index < itemCount) {
                    boxPaint.setColor(ContextCompat.getColor(getContext(), R.color.password_active));
                } else {
                    boxPaint.setColor(ContextCompat.getColor(getContext(), R.color.password_inactive));
                }

                // A corner radius of half the box size turns each square into a circle.
                canvas.drawRoundRect(oval, gapSize, gapSize, boxPaint);
                left += boxSize + gapSize;
            }
        }
    }

    public void callNextAction() {
        BaseInputConnection inputConnection = new BaseInputConnection(this, true);
        inputConnection.performEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    public void setPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    public boolean isValidPassword(String pwd){
        // True only for a non-empty string of exactly passwordSize characters.
        return TextUtils.isEmpty(pwd) ? false : pwd.length() == passwordSize;
    }

    public String getPassword() {
        return getText().toString().trim();
    }

    public void removeLastCharFromResult(){
        String text = getText().toString();
        int length = text.length();
        // Zero length does nothing; one character clears the field.
        if(length == 1){
            this.setText("");
        } else if(length > 1){
            this.setText(text.substring(0, length - 1));
        }
    }

    public void clearValue(){
        this.setText("");
    }

    public boolean isCompleted(){
        return getPassword().length() == passwordSize;
    }

    private void init(AttributeSet attrs, int defStyle) {
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The character filter runs before the length filter, so a rejected span is dropped before
        // the cap applies.
        setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(passwordSize)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkComplete();
            }
        });

        // A Done press repeats the completion check, so a full PIN can be reported more than once.
        setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkComplete();
            }

            return false;
        });
    }

    private void checkComplete() {
        String pwd = getPassword();
        if (pwd.length() == passwordSize && listener != null) {
            // Posted 100 ms later on the main looper, so the listener runs after the current text
            // change finishes; each call makes a new Handler, so posts are not cancelled here.
            new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onComplete(this, pwd), 100);
        }
    }

    private int getCount() {
        return getText().toString().trim().length();
    }

    private String getPlaceholder() {
        if (getHint() != null) {
            return getHint().toString().trim();
        } else {
            return "";
        }
    }

    public interface OnPasswordListener {
        void onComplete(PinView pinView, String pwd);
    }
}
