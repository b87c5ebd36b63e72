/*
 * Builds a settings row from one layout: an optional icon, a title, a subtle value text, an arrow,
 * a text action and a switch, above a bottom line. init reads XML attributes to decide which parts
 * are visible and which colours they use, and picks a ripple setting for the touch container from
 * whether the switch or text action is shown. The public setters attach listeners to the ripple
 * container, switch or text action and change the ripple setting again; the other setters update
 * the shown texts and the switch state.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.andexert.library.RippleView;

import sugar.dropfood.R;
import sugar.dropfood.util.ViewUtils;

public class SettingButtonView extends FrameLayout {

    //region DECLARE
    private RippleView mrvTouchContainer;
    private TextView mTitleView,
            mValueView,
            mTextAction;
    private ImageView mIconView;
    private View mArrowView;
    private SwitchCompat mSwitchAction;
    //endregion

    //region BASE
    public SettingButtonView(Context context) {
        super(context);
        init(context, null);
    }

    public SettingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    //endregion

    //region PRIVATE FUNCTION
    private void init(Context context, AttributeSet attrs) {
        View parent = inflate(context, R.layout.view_setting_button, this);

        mrvTouchContainer = parent.findViewById(R.id.rvTouchContainer);
        mTitleView = parent.findViewById(R.id.view_tv_title);
        mValueView = parent.findViewById(R.id.view_tv_value);
        // The value text starts blank until setTextSubtleValue is called.
        mValueView.setText("");
        mIconView = parent.findViewById(R.id.view_iv_icon);
        mArrowView = parent.findViewById(R.id.view_iv_arrow);
        mTextAction = parent.findViewById(R.id.view_tv_action);
        mSwitchAction = parent.findViewById(R.id.view_switcher);

        View bottom_line = parent.findViewById(R.id.view_bottom_line);
        // Default line colour. A colour in stb_lineColor overrides it below.
        bottom_line.setBackgroundResource(R.color.action_sheet_line);

        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.SettingButtonView);

            try {
                int resId = styles.getResourceId(R.styleable.SettingButtonView_stb_icon, -1);
                // A resource id of 0 or the -1 default hides the icon so it takes no space in the
                // row.
                if (resId > 0) {
                    mIconView.setImageResource(resId);
                    mIconView.setVisibility(View.VISIBLE);
                } else {
                    mIconView.setImageBitmap(null);
                    mIconView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                mIconView.setImageBitmap(null);
                mIconView.setVisibility(View.GONE);
            }

            try {
                // getString gives null when stb_title is absent; the catch clears the title if
                // reading the attribute throws.
                mTitleView.setText(styles.getString(R.styleable.SettingButtonView_stb_title));
            } catch (Exception ex) {
                mTitleView.setText("");
            }

            try {
                if (styles.hasValue(R.styleable.SettingButtonView_stb_titleColor)) {
                    // Overrides the colour only when the attribute is present. The 0 default is
                    // not reached, because of the hasValue check.
                    int color = styles.getColor(R.styleable.SettingButtonView_stb_titleColor, 0);
                    mTitleView.setTextColor(color);
                }
            } catch (Exception ex) {
                // keep the default title color
            }

            try {
                if (styles.hasValue(R.styleable.SettingButtonView_stb_lineColor)) {
                    bottom_line.setBackgroundColor(styles.getColor(R.styleable.SettingButtonView_stb_lineColor, 0));
                }
            } catch (Exception ex) {
                // keep the default line color
            }

            // The arrow and value show by default. The text action and switch stay hidden unless
            // their attributes are set to false.
            boolean isHideArrow = styles.getBoolean(R.styleable.SettingButtonView_stb_hideArrow, false);
            mArrowView.setVisibility((isHideArrow) ? View.GONE : View.VISIBLE);

            boolean isHideValue = styles.getBoolean(R.styleable.SettingButtonView_stb_hideValue, false);
            mValueView.setVisibility((isHideValue) ? View.GONE : View.VISIBLE);

            boolean isHideAction = styles.getBoolean(R.styleable.SettingButtonView_stb_hideTextAction, true);
            mTextAction.setVisibility((isHideAction) ? View.GONE : View.VISIBLE);

            boolean isHideSwitcher = styles.getBoolean(R.styleable.SettingButtonView_stb_hideSwitch, true);
            mSwitchAction.setVisibility((isHideSwitcher) ? View.GONE : View.VISIBLE);

            // true is passed only when both the switch and the text action are hidden, and false
            // when either of them is shown.
            if (isHideSwitcher && isHideAction) {
                ViewUtils.setRippleColor(mrvTouchContainer, true);
            } else {
                ViewUtils.setRippleColor(mrvTouchContainer, false);
            }

            styles.recycle();
        } else {
            // Without attributes, only the icon and title are reset. The arrow, value, action and
            // switch keep their inflated visibility, and setRippleColor is not called.
            mIconView.setImageBitmap(null);
            mTitleView.setText("");
        }
    }
    //endregion

    //region PUBLIC FUNCTION
    public void setOnRippleCompleteListener(RippleView.OnRippleCompleteListener rippleCompleteListener) {
        // Passes true while a listener is set and false when it is cleared, so passing null also
        // changes the ripple setting.
        ViewUtils.setRippleColor(mrvTouchContainer, (rippleCompleteListener != null));
        mrvTouchContainer.setOnRippleCompleteListener(rippleCompleteListener);
    }

    public void setOnSwitchValueChange(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        if (checkedChangeListener != null) {
            // Setting a listener passes false; clearing it with null leaves the ripple setting
            // unchanged.
            ViewUtils.setRippleColor(mrvTouchContainer, false);
        }
        mSwitchAction.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setOnTextActionListener(OnClickListener clickListener) {
        if (clickListener != null) {
            ViewUtils.setRippleColor(mrvTouchContainer, false);
        }
        mTextAction.setOnClickListener(clickListener);
    }

    public void setTextSubtleValue(String text) {
        mValueView.setText(text);
    }

    public void setTextActionValue(String text) {
        mTextAction.setText(text);
    }

    public void setSwitchActionValue(boolean isEnable) {
        // setChecked notifies an attached OnCheckedChangeListener when the state changes, so a
        // value set after attaching a listener also fires that callback.
        mSwitchAction.setChecked(isEnable);
    }

    public boolean isSwitchEnable() {
        return mSwitchAction.isChecked();
    }
    //endregion
}
