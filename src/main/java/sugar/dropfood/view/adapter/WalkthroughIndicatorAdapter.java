/*
 * Draws one indicator dot per walkthrough page, using the active or inactive background according
 * to each entry's isSelected flag. The adapter keeps the given list itself. The owner changes the
 * selection on the entries and then notifies the adapter so the dots redraw.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.view.component.WalkthroughView;

public class WalkthroughIndicatorAdapter extends RecyclerView.Adapter<WalkthroughIndicatorAdapter.IndicatorHolder> {
    private List<WalkthroughView.WalkThroughData> mList;

    public WalkthroughIndicatorAdapter(Context context, List<WalkthroughView.WalkThroughData> dataList) {
        this.mList = dataList;
    }

    @Override
    public IndicatorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_walkthrough_indicator, parent, false);
        return new IndicatorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorHolder holder, int position) {
        // Both branches set a background, so a reused holder never keeps the previous page's
        // state.
        boolean isSelect = mList.get(position).isSelected();
        if (isSelect) {
            holder.mView.setBackgroundResource(R.drawable.drawable_bg_indicator_active);
        } else {
            holder.mView.setBackgroundResource(R.drawable.drawable_bg_indicator_inactive);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null when the adapter is built, since it is read here without a
        // check.
        return mList.size();
    }

    protected class IndicatorHolder extends RecyclerView.ViewHolder {
        protected View mView;

        public IndicatorHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.adapter_walkthrough_indicator);
        }
    }
}
