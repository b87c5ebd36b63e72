/*
 * Shows a grid of top-up amounts in a RecyclerView backed by a DenominationAdapter, with 100000
 * preselected. Tapping an item moves the adapter's highlight to that position and reports the
 * item's value to the registered listener. setSelectedAmount moves the highlight from code without
 * notifying the listener.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import sugar.dropfood.R;
import sugar.dropfood.util.DenominationUtil;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.adapter.DenominationAdapter;

public class ChooseDenominationView extends LinearLayout {
    private DenominationAdapter mAdapter;
    private DenominationListener mListener;

    public ChooseDenominationView(Context context) {
        super(context);
        init(context);
    }

    public ChooseDenominationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseDenominationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.view_choose_denomination, this);

        // 100000 starts highlighted, but the listener is not told of this initial value.
        mAdapter = new DenominationAdapter(context, DenominationUtil
                .createDenominationListWithSelectedValue(100000));
        // Highlights the tapped position before notifying, so the listener sees a consistent
        // selection; taps on null items are ignored.
        mAdapter.setItemListener((data, index) -> {
            if (data != null && mAdapter != null) {
                mAdapter.setSelectedItemAtPos(index);
                if (mListener != null) {
                    mListener.didSelectAmount(data.getValue());
                }
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.rv_denomination_list);
        recyclerView.setLayoutManager(ViewUtils.staggeredLayoutManager());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Changes only the highlight; the listener is not called.
     */
    public void setSelectedAmount(int amount) {
        if (mAdapter != null) {
            mAdapter.setSelectedItemAtValue(amount);
        }
    }

    public void setSelectedListener(DenominationListener listener) {
        mListener = listener;
    }

    public interface DenominationListener {
        void didSelectAmount(int value);
    }
}
