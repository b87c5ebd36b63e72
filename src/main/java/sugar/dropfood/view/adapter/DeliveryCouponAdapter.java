/*
 * Lists coupons in rows whose whole look is drawn by a ProductCouponView through
 * displayForSelectedItem. This adapter only inflates the row, binds the coupon and reports taps. A
 * finished ripple passes the item at the bound position, and that position, to the listener set on
 * the base adapter, if there is one.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.view.component.ProductCouponView;

public class DeliveryCouponAdapter extends BaseRecycleViewAdapter<CouponData, DeliveryCouponAdapter.CouponHolder> {
    public DeliveryCouponAdapter(Context context, List<CouponData> list) {
        super(context, list);
    }

    @NonNull
    @Override
    public CouponHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_delivery_coupon_item, parent, false);
        return new CouponHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponHolder holder, final int position) {
        CouponData coupon = getItemAtPosition(position);
        holder.mCouponView.displayForSelectedItem(coupon);

        holder.mRippleView.setOnRippleCompleteListener(rippleView -> {
            OnItemListener<CouponData> itemListener = getItemListener();
            if (itemListener != null) {
                // The item is fetched again at tap time, so a position no longer in the list
                // passes null as the item.
                itemListener.didItemClick(getItemAtPosition(position), position);
            }
        });
    }

    protected class CouponHolder extends RecyclerView.ViewHolder {
        protected ProductCouponView mCouponView;
        protected RippleView mRippleView;

        public CouponHolder(Context context, @NonNull View itemView) {
            super(itemView);
            mCouponView = itemView.findViewById(R.id.adapter_coupon);
            mRippleView = itemView.findViewById(R.id.ripple_view);
        }
    }
}
