/*
 * A money input that keeps raw digits while the field is focused and shows currency-formatted text
 * when it is not, with a warning shown while the amount is under an optional minimum. A min/max
 * InputFilter limits edits to values that parse as non-negative ints, a focus listener switches
 * between the raw and formatted forms, and getAmount recovers the number from either form by
 * dropping non-digits. setEnterListener reports every text change with the parsed amount, whether
 * the minimum is met, and whether the value differs from before. mInitialing and mBeforeValue
 * carry state between setInitialAmount, the text watcher and the edit in progress.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sugar.dropfood.R;
import sugar.dropfood.util.CurrencyUtils;

public class EnterAmountView extends LinearLayout {

    private Context mContext;
    private EditText mInputView;
    private TextView mAmountWarning;

    /**
     * -1 means no minimum: the warning text is cleared and, since getAmount never returns a
     * negative number, the warning never becomes visible.
     */
    private int mMinimumAmount = -1;

    /**
     * Set in beforeTextChanged so onTextChanged can compare the new amount with the one before the
     * edit.
     */
    private int mBeforeValue = 0;

    /**
     * Set by setInitialAmount so that the next text change is reported as not changed;
     * onTextChanged clears it.
     */
    private boolean mInitialing = false;

    public EnterAmountView(Context context) {
        super(context);
        init(context, null);
    }

    public EnterAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EnterAmountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        View view = inflate(context, R.layout.view_enter_amount, this);
        TextView tv_prices_label = view.findViewById(R.id.tv_prices_label);
        TextView tv_right_text = view.findViewById(R.id.tv_right_text);
        ImageView iv_right_icon = view.findViewById(R.id.iv_right_icon);

        mAmountWarning = view.findViewById(R.id.tvAmountWarning);
        mInputView = view.findViewById(R.id.etAmount);
        mInputView.setText("");
        // Focus changes rewrite the text between its raw digit form and its formatted form; see
        // focusChangeListener.
        mInputView.setOnFocusChangeListener(focusChangeListener);
        // Setup input to allow only number 0 to Integer's maximum
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilterMinMax(0, Integer.MAX_VALUE);
        // setFilters replaces any filters declared in the layout, so this filter is the only one
        // on the field.
        mInputView.setFilters(filters);

        // Each attribute is read in its own try block, so a bad value in one does not skip the
        // others.
        if (attrs != null) {
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.EnterAmountView);
            try {
                String label = ta.getString(R.styleable.EnterAmountView_eav_label);
                if (!TextUtils.isEmpty(label)) {
                    tv_prices_label.setText(label);
                }
            } catch (Exception e) {
            }
            try {
                String rightText = ta.getString(R.styleable.EnterAmountView_eav_rightText);
                if (!TextUtils.isEmpty(rightText)) {
                    tv_right_text.setText(rightText);
                } else {
                    tv_right_text.setText("");
                }
            } catch (Exception e) {
                tv_right_text.setText("");
            }

            try {
                // A resource id above zero sets the icon; the default of -1 or an unset attribute
                // clears it.
                int iconId = ta.getResourceId(R.styleable.EnterAmountView_eav_rightIcon, -1);
                if (iconId > 0) {
                    iv_right_icon.setImageResource(iconId);
                } else {
                    iv_right_icon.setImageBitmap(null);
                }
            } catch (Exception e) {
                iv_right_icon.setImageBitmap(null);
            }

            try {
                // Only a minimum of zero or more replaces the -1 default.
                int minAmount = ta.getInteger(R.styleable.EnterAmountView_eav_minAmount, -1);
                if (minAmount >= 0) {
                    mMinimumAmount = minAmount;
                }
            } catch (Exception e) {
            }
            if (ta != null) {
                ta.recycle();
            }
        } else {
            // Without attributes the icon and right text are cleared so nothing from the layout
            // shows.
            iv_right_icon.setImageBitmap(null);
            tv_right_text.setText("");
        }
        // The message text is set first, then its visibility is matched to the current amount.
        displayMinAmountMessage();
        refreshMessageView();
    }

    /**
     * On focus gain every non-digit is removed so the user edits plain digits; on focus loss the
     * digits are formatted by CurrencyUtils. The setText also fires any watcher added by
     * setEnterListener.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String amountText = mInputView.getText().toString();
            if (hasFocus) {
                amountText = amountText.replaceAll("\\D", "");
            } else {
                amountText = CurrencyUtils.formatMoneyWithCurrency(amountText);
            }
            mInputView.setText(amountText);
        }
    };

    /**
     * Builds the warning from the formatted minimum and the service_min_amount_message string; a
     * minimum of -1 leaves the text empty.
     */
    private void displayMinAmountMessage() {
        if (mMinimumAmount >= 0) {
            String minimumAmount = CurrencyUtils.formatMoneyWithCurrency(
                    mMinimumAmount + "");
            String message = getContext().getString(R.string.service_min_amount_message, minimumAmount);
            mAmountWarning.setText(message);
        } else {
            mAmountWarning.setText("");
        }

    }

    /**
     * INVISIBLE keeps the warning's space, so the layout does not jump; for example a minimum of
     * 10000 with 5000 entered, or an empty field read as 0, shows it.
     */
    private void refreshMessageView() {
        try {
            int amount = getAmount();
            if (amount < mMinimumAmount) {
                mAmountWarning.setVisibility(VISIBLE);
            } else {
                mAmountWarning.setVisibility(INVISIBLE);
            }
        } catch (Exception e2) {
        }

    }

    /**
     * The amount is formatted only when no child has focus, matching what the focus listener would
     * show; the caret then moves to the end.
     */
    public void setInitialAmount(int amount) {
        String amountStr = "";
        try {
            amountStr = String.valueOf(amount);
            if (!hasFocus()) {
                amountStr = CurrencyUtils.formatMoneyWithCurrency(amountStr);
            }
        } catch (Exception e) {
            amountStr = "";
        }
        // Set just before setText so the watcher reports this programmatic change with isChanged
        // false.
        mInitialing = true;
        mInputView.setText(amountStr);
        int pos = mInputView.getText().length();
        mInputView.setSelection(pos);
        refreshMessageView();
    }

    /**
     * Works on both forms: non-digits are dropped, so "1,500" gives 1500, while empty text or a
     * value past the int range gives 0.
     */
    public int getAmount() {
        int amount = 0;
        try {
            String amountText = mInputView.getText().toString();
            amountText = amountText.replaceAll("\\D", "");
            amount = Integer.valueOf(amountText);
        } catch (Exception e) {
            amount = 0;
        }
        return amount;
    }

    /**
     * A negative value turns the warning off; the text and visibility are refreshed right away.
     */
    public void setMinAmount(int minimumAmount) {
        mMinimumAmount = minimumAmount;
        displayMinAmountMessage();
        refreshMessageView();
    }

    /**
     * Each call adds another watcher, so listeners from earlier calls keep being notified.
     */
    public void setEnterListener(final EnterAmountListener listener) {
        mInputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int amountInput = 0;
                try {
                    String amountText = s.toString();
                    // Text is formatted only while unfocused, so digits are stripped then; focused
                    // text already passed the digit filter and is parsed as is, and a failed parse
                    // leaves 0.
                    if (!hasFocus()) {
                        amountText = amountText.replaceAll("\\D", "");
                    }
                    amountInput = Integer.valueOf(amountText);
                } catch (NumberFormatException e) {
                }
                // With no minimum (-1) every amount counts as reaching it.
                boolean reachMinAmount = (amountInput >= mMinimumAmount);
                // A focus change that only reformats the same number, such as 5000 to its
                // formatted form, is reported as not changed.
                boolean isChanged = (mInitialing || mBeforeValue == amountInput) ? false : true;
                mInitialing = false;

                if (listener != null) {
                    listener.onEnterAmount(amountInput, reachMinAmount, isChanged);
                }
                refreshMessageView();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit is applied, so getAmount still reads the old text.
                mBeforeValue = getAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public interface EnterAmountListener {
        void onEnterAmount(int amount, boolean reachMinAmount, boolean isChanged);
    }

    /**
     * Rejects any edit whose resulting text is not an int within min..max; null keeps the edit and
     * "" drops it.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        /**
         * Reversed bounds are swapped, so (10, 0) acts like (0, 10).
         */
        public InputFilterMinMax(int min, int max) {
            if (min > max) {
                this.min = max;
                this.max = min;
            } else {
                this.min = min;
                this.max = max;
            }
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            try {
                String destStr=dest.toString();
                String input = source.toString();
                // The candidate is dest with source in place of dstart to dend. For example, dest
                // "12" plus typed "3" checks 123, "12" all selected and replaced by "3" checks 3,
                // and a digit that would make 2147483648 fails to parse and is rejected.
                String newVal = destStr.substring(0, dstart) + input + destStr.substring(dend);
                // When pasting into an empty field, keep only the digits.
                if (TextUtils.isEmpty(destStr) && input.length() > 1) {
                    newVal = newVal.replaceAll("\\D", "");
                }
                int selectInt = Integer.parseInt(newVal);
                if (isInRange(min, max, selectInt))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        /**
         * Accepts c within a and b in either order, with both ends included.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

}
