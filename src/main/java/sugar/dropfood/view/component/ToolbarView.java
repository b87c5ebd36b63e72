/*
 * Toolbar with an optional left icon button, two optional right icon buttons, and a title with an
 * optional subtitle, all configured from layout attributes. init reads the attributes into local
 * flags, applies the texts and bar style, then uses the flags to choose each button's visibility.
 * GONE removes a slot, while INVISIBLE keeps an empty placeholder so a centred title stays
 * balanced between the two sides. After init, callers change texts, subtitle visibility, click
 * listeners and red-dot badges through the public setters.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import sugar.dropfood.R;

public class ToolbarView extends RelativeLayout {

    private StateImageView mBtnImageLeft;
    private StateImageView mBtnImageRight1;
    private StateImageView mBtnImageRight2;

    private TextView mTitleView;
    private TextView mSubtitleView;

    public ToolbarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * defStyleRes goes only to the superclass; the attribute lookup in init still uses 0 as the
     * default style resource.
     */
    public ToolbarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Every attribute is optional: a missing icon leaves its button removed or as a placeholder,
     * and a missing title or subtitle sets empty text.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflate
        View view = inflate(context, R.layout.view_toolbar, this);

        // Inner Views
        mBtnImageLeft = view.findViewById(R.id.btn_toolbar_left);
        mBtnImageRight1 = view.findViewById(R.id.btn_toolbar_right_1);
        mBtnImageRight2 = view.findViewById(R.id.btn_toolbar_right_2);
        LinearLayout titleContainer = view.findViewById(R.id.container_toolbar_title);
        mTitleView = view.findViewById(R.id.tv_toolbar_title);
        mSubtitleView = view.findViewById(R.id.tv_toolbar_subtitle);

        // Default values
        boolean is_left_drawable = false;
        boolean is_right1_drawable = false;
        boolean is_right2_drawable = false;
        boolean is_left_title = false;

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToolbarView, defStyleAttr, 0);

        // tbv_leftTitle sets is_left_title. That flag later drives title gravity and which empty buttons
        // keep their space.
        if (a.hasValue(R.styleable.ToolbarView_tbv_leftTitle)) {
            is_left_title = a.getBoolean(R.styleable.ToolbarView_tbv_leftTitle, false);
        }

        if (a.hasValue(R.styleable.ToolbarView_tbv_leftIcon)) {
            is_left_drawable = true;
            mBtnImageLeft.setImageDrawable(a.getDrawable(R.styleable.ToolbarView_tbv_leftIcon));
        }

        if (a.hasValue(R.styleable.ToolbarView_tbv_rightIcon1)) {
            is_right1_drawable = true;
            mBtnImageRight1.setImageDrawable(a.getDrawable(R.styleable.ToolbarView_tbv_rightIcon1));
        }

        if (a.hasValue(R.styleable.ToolbarView_tbv_rightIcon2)) {
            is_right2_drawable = true;
            mBtnImageRight2.setImageDrawable(a.getDrawable(R.styleable.ToolbarView_tbv_rightIcon2));
        }

        if (a.hasValue(R.styleable.ToolbarView_tbv_title)) {
            mTitleView.setText(a.getText(R.styleable.ToolbarView_tbv_title));
        } else {
            mTitleView.setText("");
        }

        if (a.hasValue(R.styleable.ToolbarView_tbv_subtitle)) {
            mSubtitleView.setText(a.getText(R.styleable.ToolbarView_tbv_subtitle));
        } else {
            mSubtitleView.setText("");
        }

        // Subtitle visibility comes only from tbv_twoLines, so subtitle text without it stays GONE
        // until setTwoLines(true) is called.
        boolean is_two_lines = a.getBoolean(R.styleable.ToolbarView_tbv_twoLines, false);
        setTwoLines(is_two_lines);

        // Set style
        if (a.hasValue(R.styleable.ToolbarView_tbv_barStyle)) {
            int style_value = a.getInteger(R.styleable.ToolbarView_tbv_barStyle, 0);
            // Only the parity of the style value matters: 0, 2 and 4 apply the main style, 1 and 3
            // the white style. A missing attribute also gives the main style.
            if (style_value % 2 == 0) {
                setMainStyle(context);
            } else {
                setWhiteStyle(context);
            }
        } else {
            setMainStyle(context);
        }

        // Recycled after the last read; the steps below use only the local flags.
        a.recycle();

        if (is_left_title) {
            // With is_left_title set, the title container gets START gravity; otherwise it gets
            // CENTER.
            titleContainer.setGravity(Gravity.START);
        } else {
            titleContainer.setGravity(Gravity.CENTER);
        }

        // Refresh visibility
        if (is_left_drawable) {
            mBtnImageLeft.setVisibility(View.VISIBLE);
        } else {
            // Without a drawable, the left button is removed when is_left_title is set or neither
            // right icon exists. Otherwise it stays INVISIBLE and keeps its space.
            if (is_left_title || (!is_right1_drawable && !is_right2_drawable)) {
                mBtnImageLeft.setVisibility(View.GONE);
            } else {
                // Example: a centred title with no left icon but right icon 1 present lands here,
                // so an empty left slot balances the right button.
                mBtnImageLeft.setVisibility(View.INVISIBLE);
            }
        }

        if (is_right1_drawable) {
            mBtnImageRight1.setVisibility(View.VISIBLE);
        } else {
            // The first right button has no placeholder case: without a drawable it is always
            // GONE.
            mBtnImageRight1.setVisibility(View.GONE);
        }

        if (is_right2_drawable) {
            mBtnImageRight2.setVisibility(View.VISIBLE);
        } else {
            // Without a drawable, the second right button keeps its space only when is_left_title is
            // off, the left icon exists and the first right icon does not.
            if (is_left_title || (!is_left_drawable || is_right1_drawable)) {
                mBtnImageRight2.setVisibility(View.GONE);
            } else {
                // Example: a centred title with a left icon and no right icons lands here, so the
                // invisible right slot mirrors the left button.
                mBtnImageRight2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Applies the main text colour to both texts and the nav icon selector to all three buttons;
     * setWhiteStyle does the same with the white resources.
     */
    private void setMainStyle(Context context) {
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.text_main));
        mSubtitleView.setTextColor(ContextCompat.getColor(context, R.color.text_main));

        mBtnImageLeft.setStateTintList(R.color.btn_icon_nav_color_selector);
        mBtnImageRight1.setStateTintList(R.color.btn_icon_nav_color_selector);
        mBtnImageRight2.setStateTintList(R.color.btn_icon_nav_color_selector);
    }

    private void setWhiteStyle(Context context) {
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.text_white));
        mSubtitleView.setTextColor(ContextCompat.getColor(context, R.color.text_white));

        mBtnImageLeft.setStateTintList(R.color.btn_text_color_white_selector);
        mBtnImageRight1.setStateTintList(R.color.btn_text_color_white_selector);
        mBtnImageRight2.setStateTintList(R.color.btn_text_color_white_selector);
    }

    // Public methods
    public void setTwoLines(boolean twoLines) {
        // GONE rather than INVISIBLE, so a hidden subtitle takes no space in the title container.
        if (twoLines) {
            mSubtitleView.setVisibility(View.VISIBLE);
        } else {
            mSubtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * titleId is a string resource id, resolved by TextView.setText(int).
     */
    public void setTitle(int titleId) {
        mTitleView.setText(titleId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        mSubtitleView.setText(subtitle);
    }

    /**
     * A listener can be set on a hidden button, but a GONE or INVISIBLE button receives no clicks.
     */
    public void setActionLeftButton(OnClickListener listener) {
        mBtnImageLeft.setOnClickListener(listener);
    }

    public void setActionRightFirst(OnClickListener listener) {
        mBtnImageRight1.setOnClickListener(listener);
    }

    public void setActionRightSecond(OnClickListener listener) {
        mBtnImageRight2.setOnClickListener(listener);
    }

    /**
     * Badge setters exist only for the two right buttons; the left button has none.
     */
    public void showRedPointRightFirst(boolean isVisible) {
        mBtnImageRight1.showRedPoint(isVisible);
    }

    public void showRedPointRightSecond(boolean isVisible) {
        mBtnImageRight2.showRedPoint(isVisible);
    }
}
