/*
 * Row of three ripple text tabs whose labels come from layout attributes or setters. Selection is
 * kept in boolean flags alongside each view's selected state. Callers attach behaviour through the
 * getTab methods and drive selection themselves. Each setTabNSelected method clears the other two
 * tabs, so at most one tab is selected, and resetButtonsState clears all three.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import sugar.dropfood.R;

public class TopThreeTabView extends RelativeLayout {

    private RippleTextView mViewTab1;
    private RippleTextView mViewTab2;
    private RippleTextView mViewTab3;

    /**
     * Mirror each tab view's selected state so callers can query it. Only the selection methods
     * below change them, so they stay in step unless setSelected is called directly on a returned
     * tab view.
     */
    private boolean isTab1Selected = false;
    private boolean isTab2Selected = false;
    private boolean isTab3Selected = false;

    private Context mContext;

    public TopThreeTabView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TopThreeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TopThreeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public TopThreeTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;

        View view = inflate(context, R.layout.view_top_three_tabs, this);

        mViewTab1 = view.findViewById(R.id.view_ripple_all);
        // Labels are shown as given, not forced to upper case.
        mViewTab1.getTextView().setAllCaps(false);
        mViewTab2 = view.findViewById(R.id.view_ripple_paid);
        mViewTab2.getTextView().setAllCaps(false);
        mViewTab3 = view.findViewById(R.id.view_ripple_topup);
        mViewTab3.getTextView().setAllCaps(false);

        // A missing label attribute sets empty text rather than keeping what the inflated layout
        // held.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabView, defStyleAttr, 0);

        if (a.hasValue(R.styleable.TabView_tab_tab1)) {
            mViewTab1.getTextView().setText(a.getText(R.styleable.TabView_tab_tab1));
        } else {
            mViewTab1.getTextView().setText("");
        }

        if (a.hasValue(R.styleable.TabView_tab_tab2)) {
            mViewTab2.getTextView().setText(a.getText(R.styleable.TabView_tab_tab2));
        } else {
            mViewTab2.getTextView().setText("");
        }

        if (a.hasValue(R.styleable.TabView_tab_tab3)) {
            mViewTab3.getTextView().setText(a.getText(R.styleable.TabView_tab_tab3));
        } else {
            mViewTab3.getTextView().setText("");
        }

        a.recycle();
    }

    /**
     * The int overloads take string resource ids; the String overloads take literal text.
     */
    public void setTab1Name(int textId) {
        mViewTab1.getTextView().setText(textId);
    }

    public void setTab2Name(int textId) {
        mViewTab2.getTextView().setText(textId);
    }

    public void setTab3Name(int textId) {
        mViewTab3.getTextView().setText(textId);
    }

    public void setTab1Name(String text) {
        mViewTab1.getTextView().setText(text);
    }

    public void setTab2Name(String text) {
        mViewTab2.getTextView().setText(text);
    }

    public void setTab3Name(String text) {
        mViewTab3.getTextView().setText(text);
    }

    /**
     * Tabs are exposed so callers can attach click handling; this view registers none itself.
     */
    public RippleTextView getTab1() {
        return mViewTab1;
    }

    public RippleTextView getTab2() {
        return mViewTab2;
    }

    public RippleTextView getTab3() {
        return mViewTab3;
    }

    /**
     * Other methods
     */
    public void resetButtonsState() {
        isTab1Selected = false;
        isTab2Selected = false;
        isTab3Selected = false;

        mViewTab1.setSelected(false);
        mViewTab2.setSelected(false);
        mViewTab3.setSelected(false);
    }

    /**
     * Sets one flag and one view to selected and the other two to unselected, keeping selection
     * exclusive; the two methods below follow the same pattern.
     */
    public void setTab1Selected() {
        isTab1Selected = true;
        isTab2Selected = false;
        isTab3Selected = false;

        mViewTab1.setSelected(true);
        mViewTab2.setSelected(false);
        mViewTab3.setSelected(false);
    }

    public void setTab2Selected() {
        isTab1Selected = false;
        isTab2Selected = true;
        isTab3Selected = false;

        mViewTab1.setSelected(false);
        mViewTab2.setSelected(true);
        mViewTab3.setSelected(false);
    }

    public void setTab3Selected() {
        isTab1Selected = false;
        isTab2Selected = false;
        isTab3Selected = true;

        mViewTab1.setSelected(false);
        mViewTab2.setSelected(false);
        mViewTab3.setSelected(true);
    }

    public boolean isTab1Selected() {
        return isTab1Selected;
    }

    public boolean isTab2Selected() {
        return isTab2Selected;
    }

    public boolean isTab3Selected() {
        return isTab3Selected;
    }
}
