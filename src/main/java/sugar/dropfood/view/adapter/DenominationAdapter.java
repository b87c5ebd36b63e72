/*
 * Shows DenominationData amounts as selectable tiles, with each value formatted as currency.
 * Selection is a flag on each data item. The two setters rewrite every item's flag, either by
 * index or by amount, and then redraw all rows. onBindViewHolder turns the flag into either a
 * visible background with white text or no background with medium text. Taps pass the item and its
 * position to the listener from getItemListener.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.DenominationData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.ViewUtils;

public class DenominationAdapter extends BaseRecycleViewAdapter<DenominationData, DenominationAdapter.DenominationHolder> {

    public DenominationAdapter(Context context, List<DenominationData> data) {
        super(context, data);
    }

    @Override
    public DenominationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_denomination_item, parent, false);
        return new DenominationHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(final DenominationHolder holder, final int position) {
        final Context context = getContext();
        DenominationData data = getItemAtPosition(position);
        // The value is handed to the formatter as its decimal string.
        holder.mValue.setText(CurrencyUtils.formatMoneyWithCurrency(String.valueOf(data.getValue())));
        // Both branches set visibility and text color, so a recycled holder never keeps the
        // previous row's selected look.
        if (data.isSelected()) {
            holder.mBackground.setVisibility(View.VISIBLE);
            ViewUtils.setTextColorFor(holder.mValue, context, R.color.text_white);
        } else {
            holder.mBackground.setVisibility(View.GONE);
            ViewUtils.setTextColorFor(holder.mValue, context, R.color.text_medium);
        }
        holder.mContainer.setOnRippleCompleteListener(view -> {
            OnItemListener<DenominationData> listener = getItemListener();
            if (listener != null) {
                listener.didItemClick(getItemAtPosition(position), position);
            }
        });
    }

    /**
     * Selects only the item at the given index and clears all the others; an index below zero or
     * past the end leaves nothing selected. For example, with four items and position 2, items 0,
     * 1 and 3 are cleared and item 2 is set.
     */
    public void setSelectedItemAtPos(int position) {
        int pos = 0;
        for (DenominationData data : getData()) {
            if (pos == position) {
                data.setSelected(true);
            } else {
                data.setSelected(false);
            }
            pos ++;
        }
        // Redraws every row, because any item's flag may have changed, not just the newly selected
        // one.
        notifyDataSetChanged();
    }

    /**
     * Matches by integer amount, so every item whose value equals it is selected, duplicates
     * included; if none match, all are cleared.
     */
    public void setSelectedItemAtValue(int value) {
        for (DenominationData data : getData()) {
            if (data.getValue().intValue() == value) {
                data.setSelected(true);
            } else {
                data.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    protected class DenominationHolder extends RecyclerView.ViewHolder {

        protected RippleView mContainer;
        protected View mBackground;
        protected TextView mValue;

        public DenominationHolder(Context context, View view) {
            super(view);
            mContainer = view.findViewById(R.id.ripple_view);
            mBackground = view.findViewById(R.id.adapter_denomination_background);
            mValue = view.findViewById(R.id.adapter_denomination_value);
        }
    }
}
