/*
 * Shows a horizontal row of tappable money amounts and reports the tapped amount to a listener.
 * The values come from an integer-array resource named in the layout attributes, or later from
 * setData. They are held in mValues and handed to the inner adapter. Each row binds a formatted
 * amount into a ripple container; when the ripple completes, the adapter's item listener passes
 * the value on through this view's SuggestedAmountListener. Item width is recomputed at init, on
 * every changed layout and after setData, so three values split the row evenly and any other count
 * keeps wrap-content width.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;

public class SuggestedAmountView extends LinearLayout {

    public interface SuggestedAmountListener {
        void selectedSuggestAmount(int amount);
    }

    private Context mContext;
    private RecyclerView mList;
    private AmountAdapter mAdapter;
    /**
     * Boxed copy of the current amounts. init and setData each rebuild it as a new list, and its
     * size decides whether items are stretched.
     */
    private ArrayList<Integer> mValues;
    /**
     * Optional; taps are dropped while it is null.
     */
    private SuggestedAmountListener mListener;

    public SuggestedAmountView(Context context) {
        super(context);
        init(context, null);
    }

    public SuggestedAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SuggestedAmountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        // Inflate
        View view = inflate(context, R.layout.view_suggested_amount, this);

        // Read the list of values from attributes
        int[] data = new int[0];
        // Views built from code pass null attributes, which leaves the row empty until setData is
        // called.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomAttrs);
            try {
                int resId = a.getResourceId(R.styleable.CustomAttrs_ca_suggestedValues, -1);
                // getResourceId returns the -1 default when the attribute is missing, so only a
                // real resource id is read.
                if (resId > 0) {
                    data = getResources().getIntArray(resId);
                }
            } catch (Exception e) {
                // Keep the empty list
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        // Prepare data
        mValues = new ArrayList<Integer>();
        for (int i = 0; i < data.length; i++) {
            mValues.add(data[i]);
        }

        // Init adapter
        mAdapter = new AmountAdapter(mContext, mValues);
        // Bridges the adapter's click callback to the public listener. The listener is read at tap
        // time, so setSelectedListener may be called after init.
        mAdapter.setItemListener(new BaseRecycleViewAdapter.OnItemListener<Integer>() {
            @Override
            public void didItemClick(Integer value, int index) {
                if (value != null && mListener != null) {
                    mListener.selectedSuggestAmount(value);
                }
            }
        });

        mList = view.findViewById(R.id.rvAmounts);
        mList.setLayoutManager(ViewUtils.horizontalLayoutManager(mContext));
        mList.setAdapter(mAdapter);

        // Before the first layout getWidth is 0, so with three values this yields a zero or
        // negative width that setItemWidth keeps or ignores. Items therefore wrap content until
        // onLayout recomputes.
        refreshItemWidth();
    }

    /**
     * Splits the list's inner width evenly only when there are exactly three values. For example,
     * a width of 360 px with 15 px padding on each side gives (360 - 30) / 3 = 110 px per item.
     * Any other count passes 0, which the adapter treats as wrap content.
     */
    private void refreshItemWidth() {
        int maxCount = 3;
        int itemWidth = 0;

        int size = mValues.size();
        if (mList != null && size == maxCount) {
            int paddingHorizontal = mList.getPaddingLeft() + mList.getPaddingRight();
            itemWidth = (mList.getWidth() - paddingHorizontal) / size;
        }
        mAdapter.setItemWidth(itemWidth);
    }

    /**
     * Only a changed layout triggers a recompute, so a size change after the first pass resizes
     * the items.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            refreshItemWidth();
        }
    }

    /**
     * Replaces the values with a fresh list, clears and reloads the adapter, then recomputes item
     * width, because the new count may now meet or miss the three-item rule.
     */
    public void setData(int[] data) {
        mValues = new ArrayList<Integer>();
        for (int i = 0; i < data.length; i++) {
            mValues.add(data[i]);
        }

        mAdapter.clear();
        mAdapter.update(mValues);

        refreshItemWidth();
    }

    /**
     * Methods
     */
    public void setSelectedListener(SuggestedAmountListener listener) {
        mListener = listener;
    }

    /**
     * Inner classes
     */
    private class AmountHolder extends RecyclerView.ViewHolder {

        protected RippleView mContainer;
        protected TextView mValueView;

        public AmountHolder(Context context, View view) {
            super(view);

            mContainer = view.findViewById(R.id.ripple_view);
            mValueView = view.findViewById(R.id.tvContent);
        }
    }

    /**
     * Binds Integer amounts into RippleView rows; clicks are dispatched through the base adapter's
     * item listener.
     */
    private class AmountAdapter extends BaseRecycleViewAdapter<Integer, AmountHolder> {

        /**
         * 0 means wrap content; a positive value is an exact pixel width.
         */
        private int mItemWidth = 0;

        public AmountAdapter(Context context, List<Integer> modules) {
            super(context, modules);
        }

        @Override
        public AmountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.adapter_suggested_amount, parent, false);
            return new AmountHolder(getContext(), view);
        }

        @Override
        public void onBindViewHolder(AmountHolder holder, int position) {
            Integer model = getItemAtPosition(position);
            if (model != null) {
                holder.mValueView.setText(CurrencyUtils.formatMoneyWithCurrency(model.toString()));
            } else {
                holder.mValueView.setText("");
            }

            // Layout params are replaced on every bind, so a width change also reaches recycled
            // rows.
            int width = mItemWidth > 0 ? mItemWidth : RecyclerView.LayoutParams.WRAP_CONTENT;
            holder.mContainer.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT));

            // Copies of the bound value and position, captured for the ripple-complete callback
            // that runs later.
            Integer data = model;
            int idx = position;
            holder.mContainer.setOnRippleCompleteListener(rippleView -> {
                OnItemListener<Integer> listener = getItemListener();
                if (data != null && listener != null) {
                    listener.didItemClick(data, idx);
                }
            });
        }

        /**
         * Negative widths are ignored. Any accepted width, even an unchanged one, rebinds all rows
         * through notifyDataSetChanged.
         */
        public void setItemWidth(int itemWidth) {
            if (itemWidth >= 0) {
                mItemWidth = itemWidth;
                notifyDataSetChanged();
            }
        }
    }

}
