/*
 * Lists support topics as rows of one grouped card, each row showing the item's title. Binding
 * picks the background and spacer visibility from the row's place in the list. It then sets a
 * ripple listener that passes the tapped item and position to the listener held by the base
 * adapter.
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
import sugar.dropfood.data.SupportData;

public class SupportListAdapter extends BaseRecycleViewAdapter<SupportData, SupportListAdapter.ViewHolder> {


    public SupportListAdapter(Context context, List<SupportData> data, OnItemListener<SupportData> itemListener) {
        super(context, data, itemListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater= (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_support_item, parent, false);
        return new ViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The background depends on getItemCount, so when items are added or removed, neighbouring
        // rows must be rebound too to keep the first and last shapes right.
        final SupportData data= getItemAtPosition(position);
        setItemBackground(holder, position, getItemCount());

        holder.mTextViewContent.setText(data.getTitle());
        holder.mRippleView.setOnRippleCompleteListener(rippleView -> {
            OnItemListener itemListener= getItemListener();
            if(itemListener != null){
                itemListener.didItemClick(getItemAtPosition(position), position);
            }
        });
    }

    /**
     * Example with 3 rows: position 0 gets the "first" background and the top space, 1 gets the
     * "middle" background with a top line, and 2 gets the "last" background with a top line and
     * the bottom space. A single row is both first and last, so it gets the "primary" background
     * with both spaces.
     */
    private void setItemBackground(ViewHolder holder, int position, int total) {
        // Only the first row hides its top divider line and shows the top space.
        if(position == 0){
            holder.mTopLine.setVisibility(View.GONE);
            holder.mTopSpace.setVisibility(View.VISIBLE);

            // Only the last row shows the bottom space.
            if(position == total - 1){
                holder.mBottomSpace.setVisibility(View.VISIBLE);
                holder.mBackgroundView.setBackgroundResource(R.drawable.drawable_bg_white_item_primary);
            } else{
                holder.mBottomSpace.setVisibility(View.GONE);
                holder.mBackgroundView.setBackgroundResource(R.drawable.drawable_bg_white_item_first);
            }
        } else{
            holder.mTopLine.setVisibility(View.VISIBLE);
            holder.mTopSpace.setVisibility(View.GONE);

            if(position == total - 1){
                holder.mBottomSpace.setVisibility(View.VISIBLE);
                holder.mBackgroundView.setBackgroundResource(R.drawable.drawable_bg_white_item_last);
            } else{
                holder.mBottomSpace.setVisibility(View.GONE);
                holder.mBackgroundView.setBackgroundResource(R.drawable.drawable_bg_white_item_middle);
            }
        }
    }


    /**
     * Looks up the divider, spacer, background, title and ripple views once for each inflated row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        protected View mTopLine;
        protected View mTopSpace;
        protected View mBottomSpace;
        protected View mBackgroundView;
        protected TextView mTextViewContent;
        protected RippleView mRippleView;


        public ViewHolder(Context context, View view) {
            super(view);
            mTopLine = view.findViewById(R.id.adapter_top_line);
            mTopSpace = view.findViewById(R.id.adapter_top_space);
            mBottomSpace= view.findViewById(R.id.adapter_bottom_space);
            mBackgroundView = view.findViewById(R.id.adapter_support_background);
            mTextViewContent = view.findViewById(R.id.adapter_support_content);
            mRippleView = view.findViewById(R.id.ripple_view);
        }
    }
}
