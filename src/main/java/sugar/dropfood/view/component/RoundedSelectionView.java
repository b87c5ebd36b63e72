/*
 * Shows a rounded, selectable title button. init inflates the layout and reads an optional title
 * and starting selection from XML attributes, then refreshStyle applies the text style and
 * background that match the isSelected flag. setSelected changes that flag and restyles the view.
 * Taps are reported through the inner RippleView's ripple-complete listener, so callers decide
 * when to change the selection.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import sugar.dropfood.R;

public class RoundedSelectionView extends FrameLayout {

    //region DECLARE
    private RippleView mrvTouchContainer;
    private TextView mTitleView;

    /**
     * Own selection flag, read by refreshStyle. setSelected below stores into this field and does
     * not call super, so the framework's selected state is not changed by it.
     */
    private boolean isSelected = false;
    //endregion

    //region BASE
    public RoundedSelectionView(Context context) {
        super(context);
        // Every constructor funnels into init. Without attributes, the title is empty and the view
        // starts unselected.
        init(context, null);
    }

    public RoundedSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundedSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RoundedSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    //endregion

    //region PRIVATE FUNCTION
    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the layout as a child, so the lookups below
        // search the inflated tree.
        View parent = inflate(context, R.layout.view_rounded_selection_button, this);
        mrvTouchContainer = parent.findViewById(R.id.rvTouchContainer);
        mTitleView = parent.findViewById(R.id.tvTitle);

        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.RoundedSelectionView);
            try {
                // getString gives null when rsv_title is absent. The catch falls back to an empty
                // title if reading the attribute throws.
                mTitleView.setText(styles.getString(R.styleable.RoundedSelectionView_rsv_title));
            } catch (Exception ex) {
                mTitleView.setText("");
            }

            isSelected = styles.getBoolean(R.styleable.RoundedSelectionView_rsv_selected, false);

            // Recycled only after both attributes are read; the TypedArray must not be touched
            // afterwards.
            styles.recycle();
        } else {
            mTitleView.setText("");
        }

        // Applies the starting style once, so a view declared with rsv_selected true is drawn
        // selected from the start.
        refreshStyle();
    }

    /**
     * Style and background depend only on isSelected, so this must run after every change of that
     * flag, because nothing else reapplies them.
     */
    private void refreshStyle() {
        if (isSelected) {
            mTitleView.setTextAppearance(getContext(), R.style.TextStyle_White_14SP_Bold);
            mTitleView.setBackgroundResource(R.drawable.drawable_bg_btn_selection_selected);
        } else {
            mTitleView.setTextAppearance(getContext(), R.style.TextStyle_Main_14SP_Normal);
            mTitleView.setBackgroundResource(R.drawable.drawable_bg_btn_selection_normal);
        }
    }
    //endregion

    //region PUBLIC FUNCTION
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * The int is taken as a string resource id, not as a number to display.
     */
    public void setTitle(int title) {
        mTitleView.setText(title);
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        refreshStyle();
    }

    /**
     * The listener goes to the inner RippleView, which calls it when its ripple completes.
     */
    public void setOnRippleCompleteListener(RippleView.OnRippleCompleteListener rippleCompleteListener) {
        mrvTouchContainer.setOnRippleCompleteListener(rippleCompleteListener);
    }
    //endregion
}
