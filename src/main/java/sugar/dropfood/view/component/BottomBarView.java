/*
 * A five-tab bottom navigation bar. Every tab click goes through didSelectTab, which works out
 * whether the tab changed before setSelectedTab overwrites mTabSelected and updates the buttons'
 * selected states, and then notifies the listener. setSelectedTab can also be called directly to
 * sync the bar without notifying anyone. getCurrentIndex maps tabs to 0–4, and
 * convertIndexToFragmentType maps those indices back to fragment types in the same order.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sugar.dropfood.R;
import sugar.dropfood.view.BaseFragment;

public class BottomBarView extends RelativeLayout {
    /**
     * init does not call setSelectedTab, so the buttons' selected states match this value only
     * after setSelectedTab has been called.
     */
    private BottomTabType mTabSelected = BottomTabType.HOME;

    private StateImageView mBtnHome;
    private StateImageView mBtnPromo;
    private StateImageView mBtnHistory;
    private StateImageView mBtnSettings;
    private ImageView mBtnScan;

    private BottomBarListener mListener;

    public BottomBarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        View view = inflate(context, R.layout.view_bottom_bar, this);
        mBtnHome = view.findViewById(R.id.bottom_bar_home);
        mBtnPromo = view.findViewById(R.id.bottom_bar_promo);
        mBtnScan = view.findViewById(R.id.bottom_bar_scan);
        mBtnHistory = view.findViewById(R.id.bottom_bar_history);
        mBtnSettings = view.findViewById(R.id.bottom_bar_settings);

        mBtnHome.setOnClickListener(v -> didSelectTab(BottomTabType.HOME));
        mBtnPromo.setOnClickListener(v -> didSelectTab(BottomTabType.PROMOTION));
        mBtnScan.setOnClickListener(v -> didSelectTab(BottomTabType.SCAN));
        mBtnHistory.setOnClickListener(v -> didSelectTab(BottomTabType.HISTORY));
        mBtnSettings.setOnClickListener(v -> didSelectTab(BottomTabType.SETTINGS));
    }

    /**
     * isChanged is computed before setSelectedTab overwrites mTabSelected; re-tapping the current
     * tab, e.g. HOME then HOME, reports false.
     */
    private void didSelectTab(BottomTabType selected) {
        boolean isChanged = (selected != mTabSelected);
        setSelectedTab(selected);
        if (mListener != null) {
            mListener.didSelected(selected, isChanged);
        }
    }

    /**
     * Leaves exactly one button selected. Any value other than the first four, including null,
     * selects the settings button.
     */
    public void setSelectedTab(BottomTabType selected) {
        mTabSelected = selected;
        if (selected == BottomTabType.HOME) {
            // Home selected
            mBtnHome.setSelected(true);
            mBtnPromo.setSelected(false);
            mBtnScan.setSelected(false);
            mBtnHistory.setSelected(false);
            mBtnSettings.setSelected(false);

        } else if (selected == BottomTabType.PROMOTION) {
            // Promotion selected
            mBtnHome.setSelected(false);
            mBtnPromo.setSelected(true);
            mBtnScan.setSelected(false);
            mBtnHistory.setSelected(false);
            mBtnSettings.setSelected(false);

        } else if (selected == BottomTabType.SCAN) {
            // Scan selected
            mBtnHome.setSelected(false);
            mBtnPromo.setSelected(false);
            mBtnScan.setSelected(true);
            mBtnHistory.setSelected(false);
            mBtnSettings.setSelected(false);

        } else if (selected == BottomTabType.HISTORY) {
            // History selected
            mBtnHome.setSelected(false);
            mBtnPromo.setSelected(false);
            mBtnScan.setSelected(false);
            mBtnHistory.setSelected(true);
            mBtnSettings.setSelected(false);

        } else {
            // Settings selected
            mBtnHome.setSelected(false);
            mBtnPromo.setSelected(false);
            mBtnScan.setSelected(false);
            mBtnHistory.setSelected(false);
            mBtnSettings.setSelected(true);
        }
    }

    public void setTabSelectedListener(BottomBarListener listener) {
        mListener = listener;
    }

    public boolean isHomeActive() {
        return mTabSelected == BottomTabType.HOME;
    }

    public boolean isPromotionActive() {
        return mTabSelected == BottomTabType.PROMOTION;
    }

    public boolean isScanActive() {
        return mTabSelected == BottomTabType.SCAN;
    }

    public boolean isHistoryActive() {
        return mTabSelected == BottomTabType.HISTORY;
    }

    public boolean isSettingsActive() {
        return mTabSelected == BottomTabType.SETTINGS;
    }

    /**
     * The index order here must stay in step with convertIndexToFragmentType. A null tab falls
     * through to 0.
     */
    public int getCurrentIndex() {
        if (isHomeActive()) {
            return 0;
        } else if (isPromotionActive()) {
            return 1;
        } else if (isScanActive()) {
            return 2;
        } else if (isHistoryActive()) {
            return 3;
        } else if (isSettingsActive()) {
            return 4;
        }
        return 0;
    }

    /**
     * Inverse of getCurrentIndex: index 4 (the settings tab) maps to AccountFragment, and any
     * out-of-range index falls back to HomeFragment.
     */
    public static BaseFragment.FragmentType convertIndexToFragmentType(int index) {
        if (index == 0) {
            return BaseFragment.FragmentType.HomeFragment;
        } else if (index == 1) {
            return BaseFragment.FragmentType.PromotionsFragment;
        } else if (index == 2) {
            return BaseFragment.FragmentType.ScanFragment;
        } else if (index == 3) {
            return BaseFragment.FragmentType.HistoryFragment;
        } else if (index == 4) {
            return BaseFragment.FragmentType.AccountFragment;
        }
        return BaseFragment.FragmentType.HomeFragment;
    }

    /**
     * Toggles the red-dot marker on the promotion button only.
     */
    public void setHasNewPromotion(boolean hasNew) {
        mBtnPromo.showRedPoint(hasNew);
    }

    public enum BottomTabType {
        HOME,
        PROMOTION,
        SCAN,
        HISTORY,
        SETTINGS
    }

    /**
     * isChanged is false when the already selected tab is tapped again.
     */
    public interface BottomBarListener {
        void didSelected(BottomTabType selected, boolean isChanged);
    }
}
