/*
 * Shows FilterData entries as rows with an icon, a title and a marker that appears when the entry
 * is selected. Rows are inflated with their views cached in FilterListHolder and filled per
 * position in onBindViewHolder. When a row's ripple finishes, the item and its position go to the
 * listener from getItemListener. Selection is read from each item and is not stored in the
 * adapter.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.FilterData;

public class FilterListAdapter extends BaseRecycleViewAdapter<FilterData, FilterListAdapter.FilterListHolder> {
    public FilterListAdapter(Context context, List<FilterData> data) {
        super(context, data);
    }

    @Override
    public FilterListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_filter_item, parent, false);
        return new FilterListHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(final FilterListHolder holder, final int position) {
        FilterData filterData = getItemAtPosition(position);
        holder.mIcon.setImageResource(filterData.getImageResId());
        holder.mTitle.setText(filterData.getFilterTitle());
        // INVISIBLE rather than GONE keeps the marker's space, so the row's layout does not shift
        // when the selection changes.
        if (filterData.isSelected()) {
            holder.mStick.setVisibility(View.VISIBLE);
        } else {
            holder.mStick.setVisibility(View.INVISIBLE);
        }
        // The listener is fetched at click time, so a listener set after binding still receives
        // taps.
        holder.mRippleView.setOnRippleCompleteListener(view -> {
            OnItemListener<FilterData> listener = getItemListener();
            if (listener != null) {
                listener.didItemClick(getItemAtPosition(position), position);
            }
        });
    }

    protected class FilterListHolder extends RecyclerView.ViewHolder {

        protected ImageView mIcon;
        protected ImageView mStick;
        protected TextView mTitle;
        protected RippleView mRippleView;

        public FilterListHolder(Context context, View view) {
            super(view);
            mIcon = view.findViewById(R.id.adapter_filter_icon);
            mStick = view.findViewById(R.id.adapter_filter_stick);
            mTitle = view.findViewById(R.id.adapter_filter_title);
            mRippleView = view.findViewById(R.id.ripple_view);
        }
    }
}
