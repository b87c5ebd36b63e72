/*
 * Shows the owner's stored credit balance with its last-update time, and exposes a top-up ripple
 * button. Every constructor funnels into init, which inflates the layout into this LinearLayout
 * and caches the child views. displayOwnerBalance reads both values from AppPref each time it
 * runs, so callers refresh the display by calling it again after the stored credits change.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import sugar.dropfood.R;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.TimeUtils;
import sugar.dropfood.util.pref.AppPref;

public class HomeBalanceView extends LinearLayout {
    private RippleView mTopupView;
    private TextView mUnitView;
    private TextView mValueView;
    private TextView mUpdatedView;

    public HomeBalanceView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HomeBalanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeBalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * attrs and defStyleAttr are accepted but unused; the inflated layout alone defines the
     * children.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View root = inflate(context, R.layout.view_balance, this);

        mTopupView = root.findViewById(R.id.balance_view_topup);
        mUnitView = root.findViewById(R.id.balance_view_unit);
        mValueView = root.findViewById(R.id.balance_view_value);
        mUpdatedView = root.findViewById(R.id.balance_view_time);
    }

    public void displayOwnerBalance() {
        float credit = AppPref.getCredits();
        mValueView.setText(CurrencyUtils.formatMoneyForDisplay(credit));
        String time = TimeUtils.formatTimeToDisplay(AppPref.getCreditsUpdateTime());
        // An empty formatted time falls back to a single dash instead of the "updated" sentence.
        if (!TextUtils.isEmpty(time)) {
            mUpdatedView.setText(getContext().getString(R.string.home_current_balance_updated, time));
        } else {
            mUpdatedView.setText("-");
        }
    }

    /**
     * The listener runs when the ripple animation completes, not on the raw touch.
     */
    public void setTopupAction(RippleView.OnRippleCompleteListener listener) {
        mTopupView.setOnRippleCompleteListener(listener);
    }
}
