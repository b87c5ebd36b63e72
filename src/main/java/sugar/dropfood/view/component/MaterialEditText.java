/*
 * Text field built from an EditText, a clear button, an optional leading icon, an error message
 * line and a bottom underline whose color reports state. init wires everything: the underline
 * starts light, turns blue while the field has focus, and showError paints it with the error color
 * and shows the message until hideError restores the focus-based color. A text watcher shows the
 * clear button only while the field holds text. XML attributes are ignored; callers configure
 * hint, input type, icon, color and size through the setters.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import sugar.dropfood.R;

public class MaterialEditText extends LinearLayout {
    private EditText mEditText;
    private ImageButton mClearButton;
    private ImageView mIcon;
    private TextView mTextViewErrorMessage;
    private View mViewBottomLine;
    /**
     * Kept only so autoFocus can look up the input method service.
     */
    private Context mContext;

    public MaterialEditText(Context context) {
        super(context);
        init(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Makes the icon visible and uses the resource as its background, not as its image source.
     */
    public void setmIcon( int id){
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setBackgroundResource(id);
    }

    public void setHint( int hint){
        mEditText.setHint(hint);
    }

    public void setInputTextType (int inputType){
        mEditText.setInputType(inputType);
    }

    /**
     * Checks the raw text, so whitespace-only input counts as non-empty.
     */
    public boolean isEmpty() {
        String value = mEditText.getText().toString();
        if(TextUtils.isEmpty(value)){
            return true;
        }
        return false;
    }

    public EditText getEditText(){
        return mEditText;
    }

    public String getContent(){
        return mEditText.getText().toString();
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on a
     * string it cannot parse.
     */
    public void setTextEditTextColor( String color){
        mEditText.setTextColor(Color.parseColor(color));
    }

    /**
     * The size is applied in dp, not sp, so it does not follow the user's font scale.
     */
    public void setEditTextSize( int size){
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setText(CharSequence text){
        mEditText.setText(text);
    }

    private void init(Context context){
        mContext = context;
        View v = inflate(context, R.layout.view_material_edittext, this);
        mViewBottomLine = v.findViewById(R.id.view_material_edittext_bottom_line);
        mViewBottomLine.setBackgroundResource(R.color.stroke_light);
        mViewBottomLine.setVisibility(VISIBLE);

        mTextViewErrorMessage = v.findViewById(R.id.view_material_edittext_message);
        mEditText = v.findViewById(R.id.view_material_edittext);
        mEditText.addTextChangedListener(textWatcher);
        mEditText.setOnFocusChangeListener((view, hasFocus) -> {
            mViewBottomLine.setVisibility(VISIBLE);
            if (hasFocus) {
                mViewBottomLine.setBackgroundResource(R.color.stroke_blue);
            } else {
                mViewBottomLine.setBackgroundResource(R.color.stroke_light);
            }
        });

        mClearButton = v.findViewById(R.id.view_clear_button);
        // Clearing through setText fires the text watcher, which then hides this button again.
        mClearButton.setOnClickListener(view -> mEditText.setText(""));
        mClearButton.setVisibility(GONE);

        mIcon = v.findViewById(R.id.view_material_icon);
        mIcon.setVisibility(GONE);
    }

    /**
     * Replaces the field's layout params with match-parent in both directions so the EditText
     * fills this container; margins or weight set in the layout file are lost.
     */
    public void scaleEditTextHeight(){
        mEditText.setLayoutParams( new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public void showError(String message) {
        mViewBottomLine.setBackgroundResource(R.color.text_error);
        mViewBottomLine.setVisibility(VISIBLE);
        mTextViewErrorMessage.setVisibility(VISIBLE);
        mTextViewErrorMessage.setText(message);
    }

    /**
     * The underline color is chosen from the current focus so it matches what the focus listener
     * would have set.
     */
    public void hideError() {
        mViewBottomLine.setVisibility(VISIBLE);
        mTextViewErrorMessage.setVisibility(GONE);
        if(mEditText.isFocused()){
            mViewBottomLine.setBackgroundResource(R.color.stroke_blue);
        } else {
            mViewBottomLine.setBackgroundResource(R.color.stroke_light);
        }
    }

    /**
     * Focus is requested first so the keyboard attaches to this field; SHOW_IMPLICIT only asks for
     * the soft keyboard, and the system may decline.
     */
    public void autoFocus(){
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!TextUtils.isEmpty(mEditText.getText())) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
