/*
 * Bottom sheet that lists coupons as single-choice rows, one ProductCouponView each, and marks the
 * row whose coupon id matches the selected coupon. Tapping a row reports its position to a
 * DialogInterface.OnClickListener and then dismisses. The cancel button and the close icon only
 * dismiss. setData() must come before create() or show(), and each of those builds a new dialog.
 */
package sugar.dropfood.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sugar.dropfood.R;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.view.component.ProductCouponView;

public class ProductCouponsDialog extends Dialog implements DialogInterface {

    public static class Builder {
        private Context mContext;
        private ArrayList<CouponData> mCoupons;
        private CouponData selectedCoupon;
        private OnClickListener mOnClickListener;
        /**
         * Cancel button label, loaded from btn_close in the constructor.
         */
        private CharSequence mCancelText;
        private ProductCouponsDialog dialog;

        public Builder(Context context) {
            mContext = context;
            mCancelText = context.getString(R.string.btn_close);
        }

        public Builder setData(ArrayList<CouponData> coupons, CouponData selectedCoupon, OnClickListener clickListener) {
            // Copies the list, so later changes to the caller's list do not change the rows;
            // reported positions follow the order at the time of this call.
            mCoupons = new ArrayList<>(coupons);
            mOnClickListener = clickListener;
            this.selectedCoupon = selectedCoupon;
            return this;
        }

        /**
         * Reads mCoupons and selectedCoupon without null checks, so setData must have run first
         * with a non-null selected coupon.
         */
        public ProductCouponsDialog create() {

            View alertLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_product_coupons, null);
            dialog = new ProductCouponsDialog(mContext);
            dialog.setContentView(alertLayout);

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);

            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.ios_sheet_anim);
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.width = displaymetrics.widthPixels;
            wlmp.gravity = Gravity.BOTTOM;
            wlmp.y = 0;

            window.setAttributes(wlmp);

            // The root view's minimum width matches the display, so the rows span the full sheet.
            alertLayout.setMinimumWidth(displaymetrics.widthPixels);

            LinearLayout container = alertLayout.findViewById(R.id.message_layout);

            int numCoupon = mCoupons.size();
            for (int i = 0; i < numCoupon; i ++) {
                CouponData coupon = mCoupons.get(i);
                // Only the coupon whose id equals selectedCoupon's is drawn selected; if no id
                // matches, no row is marked.
                boolean selected = selectedCoupon.getId() == coupon.getId();

                ProductCouponView view = new ProductCouponView(mContext);
                // Each row captures its own index, so tapping the third row sends onClick(dialog,
                // 2).
                final int position = i;
                view.displayForSingleChoice(coupon, selected, v -> {
                    // The listener runs before dismiss(), while the dialog is still showing; with
                    // no listener a tap only dismisses.
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(dialog, position);
                    }

                    dialog.dismiss();
                });

                container.addView(view);
            }

            Button buttonCancel = alertLayout.findViewById(R.id.btn_cancel);
            buttonCancel.setText(mCancelText);
            buttonCancel.setOnClickListener(v -> dialog.dismiss());

            //close
            ImageView imgClose = alertLayout.findViewById(R.id.btnClose);
            imgClose.setOnClickListener(v -> dialog.dismiss());

            return dialog;
        }

        public ProductCouponsDialog show() {
            dialog = create();
            dialog.show();

            return dialog;
        }

    }

    public ProductCouponsDialog(Context context) {
        super(context, R.style.ios_sheet_style);
    }

}
