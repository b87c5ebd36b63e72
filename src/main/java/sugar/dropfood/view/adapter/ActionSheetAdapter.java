/*
 * Lists filter choices as one-line rows in a RecyclerView, relying on BaseRecycleViewAdapter for
 * the list and the item listener. Each bound row shows the filter title and hides the divider
 * above the first row. When the row's ripple animation finishes, the tap is passed to the listener
 * after a short delay.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.FilterData;
import sugar.dropfood.util.ViewUtils;

public class ActionSheetAdapter extends BaseRecycleViewAdapter<FilterData, ActionSheetAdapter.ViewHolder> {
    public ActionSheetAdapter(Context context, List<FilterData> list) {
        super(context, list);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewUtils.load(parent, R.layout.adapter_action_sheet_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FilterData data = getItemAtPosition(position);
        // The divider sits above each row, so only the first row, with nothing above it, hides it.
        // The else branch is needed because a recycled holder keeps whatever visibility it had
        // last.
        if (position == 0) {
            holder.mTopLine.setVisibility(View.GONE);
        } else {
            holder.mTopLine.setVisibility(View.VISIBLE);
        }
        holder.mTitleView.setText(data.getFilterTitle());
        holder.mRippleView.setOnRippleCompleteListener(rippleView -> {
            OnItemListener itemListener = getItemListener();
            if(itemListener !=null){
              // The Handler binds to the looper of the thread running the ripple callback and
              // fires 100 ms later. The item is looked up again at that moment, using the position
              // captured when this row was bound.
              new Handler().postDelayed(() -> itemListener.didItemClick(getItemAtPosition(position),position),100);
            }
        });
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        protected View mTopLine;
        protected TextView mTitleView;
        protected RippleView mRippleView;

        public ViewHolder(@NonNull View view) {
            super(view);
            mTopLine = view.findViewById(R.id.action_item_line);
            mTitleView = view.findViewById(R.id.action_item_title);
            mRippleView = view.findViewById(R.id.ripple_view);
        }
    }
}
