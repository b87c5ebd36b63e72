/*
 * Single-line code entry that draws each character over its own underline instead of showing
 * normal text. A character filter and a length cap of size characters, both configured from
 * attributes at init, restrict what can be typed. Every text change and every IME done action runs
 * checkComplete. Once the trimmed text is exactly size characters long, it posts onComplete to run
 * 100 ms later. onDraw lays out size slots across the measured width and centres the upper-cased
 * characters in them.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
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
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import sugar.dropfood.R;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;

public class TokenView extends AppCompatEditText {

    public interface OnTokenListener {

        void onComplete(TokenView view, String token);
    }

    /**
     * When true, only digits pass the filter and a numeric keyboard is requested; otherwise
     * letters and digits pass.
     */
    private boolean isOnlyNumbers = false;
    /**
     * Required token length. It caps input, sets the number of drawn slots, and is the length that
     * checkComplete and isValidToken compare against.
     */
    private int size = 6;

    private TokenView.OnTokenListener listener;

    public TokenView(Context context) {
        super(context);
        init(null, 0);
    }

    public TokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TokenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Rejects the whole inserted chunk if any one character fails: returning "" drops the
     * insertion and returning null keeps it unchanged. A paste of "12a4" in numbers-only mode is
     * therefore discarded entirely.
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {

            if (isOnlyNumbers) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            } else {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
        }
        return null;
    };

    private void init(AttributeSet attrs, int defStyle) {
        // With the background and cursor hidden, onDraw's underlines and letters are the only
        // visible content.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        // Disable Cursor
        setCursorVisible(false);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TokenView, defStyle, 0);

        if (a.hasValue(R.styleable.TokenView_tkv_onlyNumbers)) {
            isOnlyNumbers = a.getBoolean(R.styleable.TokenView_tkv_onlyNumbers, false);
        } else {
            isOnlyNumbers = false;
        }

        if (a.hasValue(R.styleable.TokenView_tkv_size)) {
            size = a.getInteger(R.styleable.TokenView_tkv_size, 6);
        } else {
            size = 6;
        }

        a.recycle();

        if (isOnlyNumbers) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The character filter runs before the length filter, so a rejected chunk never counts
        // against the size limit.
        setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(size) });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkComplete();
            }
        });
        // Returning false leaves the done action unconsumed. With a full token, checkComplete can
        // therefore run both here and from afterTextChanged, posting onComplete twice.
        setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    checkComplete();
                    break;
            }

            return false;
        });
    }

    /**
     * The token is captured now, so the delayed callback reports the text as it was at this moment
     * even if it changes within the 100 ms.
     */
    private void checkComplete() {
        String token = getToken();
        if (token.length() == size) {
            if (listener != null) {
                // Add delay
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    listener.onComplete(this, token);
                }, 100);
            }
        }
    }

    public void setTokenListener(TokenView.OnTokenListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the length of the string passed in, not the view's own text; null or empty counts as
     * invalid.
     */
    public boolean isValidToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }

        return token.length() == size;
    }

    /**
     * Returns the text as typed, without upper-casing; only the drawn characters are upper-cased,
     * by getChars.
     */
    public String getToken() {
        return getText().toString().trim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineHeight = ViewUtils.convertDpToPx(getContext(), 2f);           // px
        float charSize = ViewUtils.convertDpToPx(getContext(), 20f);            // px
        // Slots start square, as wide as the view is tall, and space is the gap left between them.
        float itemWidth = getMeasuredHeight();                                  // px
        float space = (getMeasuredWidth() - size * itemWidth) / (size - 1);     // px
        float final_space;
        float final_itemWidth;
        float height = getMeasuredHeight();                                     // px

        // If square slots leave gaps under 8 px, the gap is fixed at 8 and the slots shrink. For
        // example, width 500, height 90 and size 6 give (500 - 540) / 5 = -8, so slots become (500
        // - 40) / 6 ≈ 76.7 px. With width 600 and height 80 the gap is (600 - 480) / 5 = 24 and
        // slots stay 80 px.
        if (space < 8) {
            final_itemWidth = (getMeasuredWidth() - (size - 1) * 8f) / size;
            final_space = 8;
        } else {
            final_itemWidth = itemWidth;
            final_space = space;
        }

        Paint itemPaint = new Paint();
        itemPaint.setColor(ContextCompat.getColor(getContext(), R.color.action_sheet_line));
        itemPaint.setStrokeWidth(lineHeight);

        Paint charPaint = new Paint();
        charPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_main));
        charPaint.setTextAlign(Paint.Align.LEFT);

        if (!isInEditMode()) {
            charPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.main_normal));
        }

        charPaint.setTextSize(charSize);

        // Loop through chars
        int offset_left = 0;
        char[] token = getChars();
        LogUtils.i("TokenView", "Chars -> " + token);

        for (int i = 0; i < size; i++) {
            float startX = offset_left;
            // Each underline sits one line height above the bottom edge.
            float endY = height - lineHeight;
            float stopX = startX + final_itemWidth;

            canvas.drawLine(startX, endY, stopX, endY, itemPaint);

            if (i < token.length) {
                String letter = Character.toString(token[i]);
                RectF bounds = new RectF(startX, 0, stopX, height);

                // measure and calculate drawing position
                bounds.right = charPaint.measureText(letter, 0, letter.length());
                bounds.bottom = charPaint.descent() - charPaint.ascent();
                bounds.left += (final_itemWidth - bounds.right) / 2.0f;
                bounds.top += (height - bounds.bottom) / 2.0f;
                canvas.drawText(letter, bounds.left, bounds.top - charPaint.ascent(), charPaint);
            }

            // The next slot starts one slot width plus one gap further right; the int cast drops
            // the fraction at each step.
            offset_left = (int) (startX + (final_itemWidth + final_space));
        }
    }

    private char[] getChars() {
        String token = getText().toString().trim().toUpperCase();
        return token.toCharArray();
    }
}
