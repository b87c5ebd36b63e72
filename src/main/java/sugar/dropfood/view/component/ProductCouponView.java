/*
 * Shows one coupon as a row with its value, title and expiry date, and lets the caller pick one of
 * three display modes. The constructors inflate the layout and cache its child views, starting
 * with empty texts and with the use-now label and bottom line hidden. Each public display method
 * first calls displayData to fill in the value, title and expiry text and their colors. It then
 * sets the click target and the visibility of the option icon, use-now label and bottom line for
 * that mode. So the same view can be switched between modes by calling another display method.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import sugar.dropfood.R;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.data.ProductData;
import sugar.dropfood.util.CurrencyUtils;
import sugar.dropfood.util.TimeUtils;
import sugar.dropfood.util.ViewUtils;

public class ProductCouponView extends LinearLayout {

    private TextView mTitleView, mExpiredView, mValueView;
    private TextView mUseNowView;
    private View mActionView;
    private View mBottomLine;
    private ImageView mOptionIconView;

    private Context mContext;

    public ProductCouponView(Context context) {
        super(context);
        init(context);
    }

    public ProductCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductCouponView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Texts are cleared here so that a view shown before any coupon is bound has no layout
     * placeholder text.
     */
    private void init(Context context) {
        mContext = context;
        View mainView = inflate(context, R.layout.view_product_coupon, this);

        mActionView = mainView.findViewById(R.id.item_coupon_action);
        mTitleView = mainView.findViewById(R.id.item_coupon_title);
        mTitleView.setText("");
        mExpiredView = mainView.findViewById(R.id.item_coupon_expired);
        mExpiredView.setText("");
        mValueView = mainView.findViewById(R.id.item_coupon_amount_value);
        mValueView.setText("");
        mUseNowView = mainView.findViewById(R.id.item_coupon_action_use);
        mUseNowView.setVisibility(View.GONE);
        mOptionIconView = mainView.findViewById(R.id.item_coupon_action_icon);
        mBottomLine = mainView.findViewById(R.id.item_coupon_bottom_line);
        mBottomLine.setVisibility(View.GONE);
    }

    /**
     * The arrow icon is shown only when a listener is given, so it marks a row that can be tapped.
     * Passing null also removes any click handler set by an earlier mode.
     */
    public void displayForActionView(CouponData couponData, View.OnClickListener onClickListener) {
        displayData(couponData);
        mActionView.setOnClickListener(onClickListener);

        if(onClickListener != null){
            mOptionIconView.setVisibility(View.VISIBLE);
        }else{
            mOptionIconView.setVisibility(View.GONE);
        }

        mOptionIconView.setImageResource(R.drawable.ic_product_down);
        mUseNowView.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
    }

    /**
     * In this mode the icon is a check mark that is visible only on the selected row, while the
     * click listener is set either way. The bottom line is shown to separate the rows of the
     * choice list.
     */
    public void displayForSingleChoice(CouponData couponData, boolean isSelected, View.OnClickListener onClickListener){
        displayData(couponData);
        mActionView.setOnClickListener(onClickListener);

        if(isSelected){
            mOptionIconView.setVisibility(View.VISIBLE);
        }else{
            mOptionIconView.setVisibility(View.GONE);
        }

        mOptionIconView.setImageResource(R.drawable.ic_filter_selected);
        mUseNowView.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * This mode is for an already chosen coupon: clicks are removed, the use-now label is shown
     * and the option icon is hidden.
     */
    public void displayForSelectedItem(CouponData couponData){
        displayData(couponData);
        mActionView.setOnClickListener(null);
        mUseNowView.setVisibility(View.VISIBLE);
        mOptionIconView.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
    }

    /**
     * getCouponType() is called with equals on its result, so a coupon with a null type throws a
     * NullPointerException. For percent types the value is cut to an int, so a cash-back value of
     * 15.7 shows "+15%". A discount of 100 or more shows ProductData.FREE instead of a percentage.
     */
    private void displayData(CouponData couponData){
        if (couponData.getCouponType().equals("percent") ||
                couponData.getCouponType().equals("invitation")) {
            double value = couponData.getValue();
            if(couponData.isCashBack()){
                mValueView.setText("+" + (int)value + "%");
                ViewUtils.setTextColorFor(mValueView, mContext, R.color.text_increase_value);
            }else {
                if (value < 100) {
                    mValueView.setText("-" + (int) value + "%");
                    ViewUtils.setTextColorFor(mValueView, mContext, R.color.text_decrease_value);
                } else {
                    mValueView.setText(ProductData.FREE);
                    ViewUtils.setTextColorFor(mValueView, mContext, R.color.text_increase_value);
                }
            }
        } else {
            // The money text is formatted once, before the type branches. A fixed coupon never
            // gets a minus sign and always uses the increase color. An unknown type gets empty
            // text and keeps whatever text color the view already had.
            String value = CurrencyUtils.formatMoneyWithK(couponData.getValue());
            if (couponData.getCouponType().equals("fixed")) {
                if(couponData.isCashBack()){
                    mValueView.setText("+" + value);
                }else{
                    mValueView.setText(value);
                }
                ViewUtils.setTextColorFor(mValueView, mContext, R.color.text_increase_value);
            } else if (couponData.getCouponType().equals("amount")) {
                if(couponData.isCashBack()) {
                    mValueView.setText("+" + value);
                    ViewUtils.setTextColorFor(mValueView, mContext, R.color.text_increase_value);
                }else{
                    mValueView.setText("-" + value);
                    ViewUtils.setTextColorFor(mValueView, mContext, R.color.text_decrease_value);
                }
            } else {
                mValueView.setText("");
            }
        }
        mTitleView.setText(couponData.getTitle());

        String expiredString = TimeUtils.formatCouponDateString(couponData.getValidTo(), mContext);
        mExpiredView.setText(expiredString);
        
        // The expiry text turns red only when between 0 and one day remains, e.g. 5 hours left. An
        // already expired coupon (0 or less remaining) or a date that cannot be parsed stays in
        // the medium color.
        final Date expiredDate = TimeUtils.convertStringToDate(couponData.getValidTo());
        if(expiredDate != null){
            long remainingMillis = TimeUtils.getRemainingMillis(expiredDate);
            if(remainingMillis <= TimeUtils.DAY_MILLIS && remainingMillis > 0){
                ViewUtils.setTextColorFor(mExpiredView, mContext, R.color.text_red);
            }else{
                ViewUtils.setTextColorFor(mExpiredView, mContext, R.color.text_medium);
            }
        }else{
            ViewUtils.setTextColorFor(mExpiredView, mContext, R.color.text_medium);
        }
    }
}
