/*
 * Binds a list of MachineDeliveryData into rows that show a machine's code, address and traffic
 * text, with section headers on the first two rows. RecyclerView calls onCreateViewHolder to
 * inflate a row and cache its views in ViewHolder. It then calls onBindViewHolder to fill that row
 * for a position. When a row's ripple finishes, the item and its position go to whatever listener
 * getItemListener returns at that moment.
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
import sugar.dropfood.data.MachineDeliveryData;

public class DeliveryMachineAdapter extends BaseRecycleViewAdapter<MachineDeliveryData, DeliveryMachineAdapter.ViewHolder> {

    public DeliveryMachineAdapter(Context context, List<MachineDeliveryData> machines) {
        // Passes null for the listener argument, so taps do nothing until getItemListener returns
        // a listener set some other way.
        super(context, machines, null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_delivery_machine_item, parent, false);
        return new ViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        MachineDeliveryData machine = getItemAtPosition(position);
        // Row 0 heads the near section and row 1 the all section. For example, row 0 shows the
        // header, top space and bottom space; row 1 shows the header and top space only; row 2
        // onward hides all three. Every branch sets each visibility because holders are recycled
        // between positions.
        if (position > 1) {
            holder.mSectionView.setVisibility(View.GONE);
            holder.mTopSpace.setVisibility(View.GONE);
            holder.mBottomSpace.setVisibility(View.GONE);
        } else {
            holder.mSectionView.setVisibility(View.VISIBLE);
            holder.mTopSpace.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.mSectionView.setText(R.string.delivery_machine_list_near);
                holder.mBottomSpace.setVisibility(View.VISIBLE);
            } else {
                holder.mSectionView.setText(R.string.delivery_machine_list_all);
                holder.mBottomSpace.setVisibility(View.GONE);
            }
        }
        holder.mNameView.setText(machine.getMachineCode());
        holder.mAddressView.setText(machine.getMachineAddress());
        holder.mDistanceView.setText(machine.getTrafficFullString());
        // The item is looked up again when the ripple finishes, using the position captured at
        // bind time, and the listener is fetched only then.
        holder.mRippleView.setOnRippleCompleteListener(view -> {
            OnItemListener<MachineDeliveryData> listener = getItemListener();
            if (listener != null) {
                listener.didItemClick(getItemAtPosition(position), position);
            }
        });
    }

    /**
     * Holds the row's views, found once when the row is created so that binding does no view
     * lookups.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView mSectionView;
        protected View mTopSpace;
        protected View mBottomSpace;
        protected TextView mNameView;
        protected TextView mAddressView;
        protected TextView mDistanceView;
        protected RippleView mRippleView;

        public ViewHolder(Context context, View view) {
            super(view);
            mSectionView = view.findViewById(R.id.adapter_machine_section);
            mTopSpace = view.findViewById(R.id.adapter_top_space);
            mBottomSpace = view.findViewById(R.id.adapter_bottom_space);
            mNameView = view.findViewById(R.id.tv_machine_code);
            mAddressView = view.findViewById(R.id.tv_machine_address);
            mDistanceView = view.findViewById(R.id.tv_machine_distance);
            mRippleView = view.findViewById(R.id.ripple_view);
        }
    }
}
