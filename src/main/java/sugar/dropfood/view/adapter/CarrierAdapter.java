/*
 * Shows mobile carrier choices as icon tiles, each outlined light blue when its item is flagged
 * selected and light grey otherwise. Taps go straight to the listener. The caller marks a choice
 * through setSelectedItemAtPos, which rewrites every item's flag and redraws all rows.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.DenominationNetworkData;

public class CarrierAdapter extends BaseRecycleViewAdapter<DenominationNetworkData,CarrierAdapter.CarrierHolder> {

    public CarrierAdapter(Context context, List<DenominationNetworkData> list) {
        super(context, list);
    }

    @NonNull
    @Override
    public CarrierHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_carrier_item, parent, false);
        return new CarrierHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(@NonNull CarrierHolder holder, final int position) {
        DenominationNetworkData data = getItemAtPosition(position);
        // Grey is the default and blue replaces it only for the selected item, so a recycled tile
        // always ends up with one of the two outlines.
        int stroke = R.drawable.drawable_bg_white_stroke_light_grey;

        if (data.isSelected()) {
            stroke = R.drawable.drawable_bg_white_stroke_light_blue;
        }

        holder.mCarrier.setImageResource(data.getNetworkIcon());
        holder.mContainer.setBackgroundResource(stroke);

        holder.mContainer.setOnRippleCompleteListener(rippleView -> {
            OnItemListener itemListener = getItemListener();
            if(itemListener !=null){
                itemListener.didItemClick(getItemAtPosition(position),position);
            }
        });
    }

    /**
     * Only the item at selectedPos is flagged and every other item is cleared. With three items
     * and selectedPos 1, only the second is selected; an out-of-range value such as -1 leaves none
     * selected.
     */
    public void setSelectedItemAtPos(int selectedPos) {
        int index = 0;
        for (DenominationNetworkData data : getData()) {
            if (index == selectedPos) {
                data.setSelected(true);
            } else {
                data.setSelected(false);
            }
            index++;
        }
        notifyDataSetChanged();
    }

    protected class CarrierHolder extends RecyclerView.ViewHolder {
        protected RippleView mContainer;
        protected ImageView mCarrier;

        public CarrierHolder(Context context, @NonNull View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.ripple_view);
            mCarrier = itemView.findViewById(R.id.imgCarrier);
        }
    }
}
