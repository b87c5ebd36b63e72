/*
 * Renders coupons as cards for one list kind chosen at construction, such as available or used.
 * Binding hands each coupon and that kind to the holder. The holder sets the title, an apply-type
 * tag, a signed value colored for gain or discount, the expiry text and color, status badges and a
 * banner loaded with Picasso. A finished ripple forwards the item and position to the listener
 * when one is set.
 */
package sugar.dropfood.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.ProductData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.TimeUtils;
import sugar.dropfood.util.ViewUtils;

public class CouponAdapter extends BaseRecycleViewAdapter<CouponData, CouponAdapter.CouponHolder> {

    /**
     * List kind compared against "available" and "used" to pick the expiry color and badges; any
     * other value hides both badges. It must be non-null because equals is called on it.
     */
    private String mCouponType;

    public CouponAdapter(Context context, List<CouponData> list, String type) {
        super(context, list);
        mCouponType = type;
    }

    @Override
    public CouponHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_coupon_item, parent, false);
        return new CouponHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponHolder holder, final int position) {
        CouponData item = getItemAtPosition(position);
        holder.displayCoupon(getContext(),item,mCouponType);
        holder.mRippleView.setOnRippleCompleteListener(rippleView -> {
            OnItemListener itemListener = getItemListener();
            if(itemListener !=null){
                itemListener.didItemClick(getItemAtPosition(position),position);
            }

        });
    }

    protected class CouponHolder extends RecyclerView.ViewHolder {
        protected ImageView mImageViewBanner;
        protected ImageView mImageViewUsed;
        protected View mNewPointNew;
        protected TextView mTextViewTitle;
        protected TextView mTextViewExpired;
        protected TextView mTextViewValue;
        protected TextView mTextViewApplyType;
        protected RippleView mRippleView;

        /**
         * Apply types 1 to 3 map to these labels at index type minus 1.
         */
        private int[] mApplyTypeStringId = {
                R.string.coupon_apply_type_1,
                R.string.coupon_apply_type_2,
                R.string.coupon_apply_type_3
        };

        public CouponHolder(Context context, @NonNull View itemView) {
            super(itemView);
            // The row itself is made transparent, so only the layout's own card drawing shows.
            itemView.setBackgroundResource(R.color.transparent);
            mImageViewBanner = itemView.findViewById(R.id.item_coupon_image);
            mImageViewUsed = itemView.findViewById(R.id.item_coupon_used);
            mNewPointNew = itemView.findViewById(R.id.item_coupon_new);
            mTextViewTitle = itemView.findViewById(R.id.item_coupon_title);
            mTextViewApplyType = itemView.findViewById(R.id.item_coupon_apply_type);
            mTextViewExpired = itemView.findViewById(R.id.item_coupon_expired);
            mTextViewValue = itemView.findViewById(R.id.item_coupon_amount_value);
            mRippleView = itemView.findViewById(R.id.ripple_view);
        }

        protected void displayCoupon(Context context,CouponData data,String type) {
            mTextViewTitle.setText(data.getTitle());

            int applyType = data.getApplyType();
            // Only types 1 to 3 get a tag. Type 2, for example, shows the second label in the
            // other-type color, while 0 or 4 hides the tag.
            if (applyType > 0 && applyType < 4) {
                mTextViewApplyType.setText(context.getString(mApplyTypeStringId[applyType - 1]));
                if (applyType == 1) {
                    ViewUtils.setTextColorFor(mTextViewApplyType, context, R.color.text_single_apply_type);
                } else {
                    ViewUtils.setTextColorFor(mTextViewApplyType, context, R.color.text_other_apply_type);
                }
                mTextViewApplyType.setVisibility(View.VISIBLE);
            } else {
                mTextViewApplyType.setVisibility(View.GONE);
            }

            // Percent and invitation coupons show a whole percentage, truncated rather than
            // rounded: 15.5 becomes -15%, or +15% for cash back. A discount of 100 or more shows
            // the free label instead.
            if (data.getCouponType().equals("percent") || data.getCouponType().equals("invitation")) {
                float value = data.getValue();
                if (data.isCashBack()) {
                    mTextViewValue.setText("+" + (int) value + "%");
                    ViewUtils.setTextColorFor(mTextViewValue, context, R.color.text_increase_value);
                } else {
                    if (value < 100) {
                        mTextViewValue.setText("-" + (int) value + "%");
                        ViewUtils.setTextColorFor(mTextViewValue, context, R.color.text_decrease_value);
                    } else {
                        mTextViewValue.setText(ProductData.FREE);
                        ViewUtils.setTextColorFor(mTextViewValue, context, R.color.text_increase_value);
                    }
                }
            } else {
                // Other types show money through formatMoneyWithK. Fixed coupons carry a plus only
                // for cash back but always use the gain color. Amount coupons carry a plus or a
                // minus depending on cash back. Unknown types show an empty value.
                String value = CurrencyUtils.formatMoneyWithK(data.getValue());
                if (data.getCouponType().equals("fixed")) {
                    String plus = data.isCashBack() ? "+" : "";
                    mTextViewValue.setText(plus + value);
                    ViewUtils.setTextColorFor(mTextViewValue, context, R.color.text_increase_value);
                } else if (data.getCouponType().equals("amount")) {
                    if (data.isCashBack()) {
                        mTextViewValue.setText("+" + value);
                        ViewUtils.setTextColorFor(mTextViewValue, context, R.color.text_increase_value);
                    } else {
                        mTextViewValue.setText("-" + value);
                        ViewUtils.setTextColorFor(mTextViewValue, context, R.color.text_decrease_value);
                    }
                } else {
                    mTextViewValue.setText("");
                }
            }

            // The expiry text is set for every list kind; only its color depends on the kind.
            mTextViewExpired.setText(TimeUtils.formatCouponDateString(data.getValidTo(),context));

            // Used coupons keep the plain color. Others turn red only when expiry is still ahead
            // and at most one day away, and an unparsable date falls back to plain. Each branch
            // sets a color because the holder may have been red for an earlier coupon.
            if(type.equals("used")){
                ViewUtils.setTextColorFor(mTextViewExpired, context, R.color.text_medium);
            }else{
                Date currentDate = TimeUtils.convertStringToDate(data.getValidTo());
                if(currentDate != null){
                    long diffInMs = TimeUtils.getRemainingMillis(currentDate);
                    if( diffInMs <= TimeUtils.DAY_MILLIS && diffInMs > 0){ // expired time less than 1 day
                        ViewUtils.setTextColorFor(mTextViewExpired, context, R.color.text_red);
                    }else{
                        ViewUtils.setTextColorFor(mTextViewExpired, context, R.color.text_medium);
                    }
                }else{
                    ViewUtils.setTextColorFor(mTextViewExpired, context, R.color.text_medium);
                }
            }

            // In the available list an unread coupon shows the new dot, while the used list shows
            // the used stamp instead.
            if (type.equals("available")) {
                mImageViewUsed.setVisibility(View.GONE);
                if (data.isRead()) {
                    mNewPointNew.setVisibility(View.GONE);
                } else {
                    mNewPointNew.setVisibility(View.VISIBLE);
                }
            } else if (type.equals("used")) {
                mImageViewUsed.setVisibility(View.VISIBLE);
                mNewPointNew.setVisibility(View.GONE);
            } else {
                mImageViewUsed.setVisibility(View.GONE);
                mNewPointNew.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getImage())) {
                String imgPath = data.getImage();
                // strip the query string, if any
                String imagePath = imgPath.indexOf("?") >= 0
                        ? imgPath.replace(imgPath.substring(imgPath.indexOf("?")), "")
                        : imgPath;
                // With "banner.png?v=2" the load uses "banner.png"; a path without a question mark
                // is loaded unchanged.
                Picasso.get().load(imagePath).into(mImageViewBanner);
            } else {
                // A recycled row drops the banner of the coupon it showed before, and its load.
                Picasso.get().cancelRequest(mImageViewBanner);
                mImageViewBanner.setImageDrawable(null);
            }
        }
    }
}
