/*
 * Shows a list of promotion coupons one at a time in a centered dialog, skipping any that
 * AppPref.canShowPromotion rejects. Builder.show() rewinds the cursor mCurrentIndex and looks for
 * the first showable promotion. Only when one is found does it build the dialog with create() and
 * fill it through showPromotion(). The close button moves the same cursor to the next showable
 * promotion, or dismisses when none is left. The detail button dismisses and opens a screen for
 * the promotion on display, and each promotion shown is recorded through
 * AppPref.saveShowedPromotion.
 */
package sugar.dropfood.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseMessageDialog;

public class NewestPromotionDialog extends BaseMessageDialog {

    public static class Builder {
        private Context context;
        private List<CouponData> mPromotions;
        /**
         * Index into mPromotions of the promotion on screen; -1 means none yet, so
         * getNextPromotion() starts scanning at 0.
         */
        private int mCurrentIndex = -1;

        private ImageView mImageView;
        private TextView mTitleView;
        private TextView mContentView;
        private Button mNextButton;

        private NewestPromotionDialog dialog;

        /**
         * Largest line limit applied to the message for the current promotion; -1 means no limit
         * has been applied yet.
         */
        private int mContentMaxLine = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(List<CouponData> promotions) {
            this.mPromotions = promotions;
            return this;
        }

        /**
         * Both click handlers below reach the dialog through the dialog field, which is assigned
         * further down before either button can be tapped.
         */
        private NewestPromotionDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_newest_promotion, null);
            mImageView = layout.findViewById(R.id.ivImage);
            mImageView.setImageBitmap(null);
            mTitleView = layout.findViewById(R.id.tvTitle);
            mContentView = layout.findViewById(R.id.tvMessage);
            // Reruns resizeContentView() before every draw, when the message has a real line count
            // and height; returning true lets the draw go ahead.
            mContentView.getViewTreeObserver().addOnPreDrawListener(() -> {
                resizeContentView();
                return true;
            });

            Button closeButton = layout.findViewById(R.id.btnClose);
            // While showable promotions remain, close redraws the same dialog with the next one
            // instead of dismissing.
            closeButton.setOnClickListener(v -> {
                CouponData nextPromotion = getNextPromotion();
                if(nextPromotion != null) {
                    showPromotion(nextPromotion);
                } else {
                    dialog.dismiss();
                }
            });

            mNextButton = layout.findViewById(R.id.btnNext);
            mNextButton.setOnClickListener(v -> {
                // Dismisses first, then records the current promotion with a true flag
                // (showPromotion() passes false) and opens the recharge guide for cash-back
                // coupons or the detail screen otherwise.
                dialog.dismiss();

                CouponData couponData = getCurrentPromotion();
                if (couponData != null) {
                    AppPref.saveShowedPromotion(couponData, true);

                    if (couponData.isCashBack()) {
                        AppRoute.openRechargeMoneyGuideActivity(context);
                    } else {
                        AppRoute.openPromotionDetailActivity(context, couponData, false);
                    }
                }
            });

            dialog = new NewestPromotionDialog(context);
            // The title feature has to be requested before setContentView(), because Android
            // rejects window features once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);

            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Full display width, centered, with a transparent window background so only the
            // inflated layout's own drawing shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams wlmp = window.getAttributes();
            wlmp.width = displaymetrics.widthPixels;
            wlmp.gravity = Gravity.CENTER;
            wlmp.y = 0;

            window.setAttributes(wlmp);

            return dialog;
        }

        /**
         * Caps the message at the number of whole lines that fit in its current height, but only
         * when the text runs past 3 lines and past that fit. Example: a 300 px tall view with 40
         * px lines fits (int) 7.5 = 7 lines, so a 10-line text with cap -1 gets setMaxLines(7) and
         * the cap becomes 7. The cap only rises, so a later pass that fits fewer lines leaves the
         * limit as it is.
         */
        private void resizeContentView() {
            if (mContentView != null) {
                int realLineCount = mContentView.getLineCount();
                if (realLineCount > 3) {
                    float lineHeight = mContentView.getLineHeight();
                    int maxLine = (int) (mContentView.getHeight() / lineHeight);
                    if (maxLine > mContentMaxLine && realLineCount > maxLine) {
                        mContentMaxLine = maxLine;
                        mContentView.setMaxLines(maxLine);
                    }
                }
            }
        }

        private CouponData getCurrentPromotion() {
            if(mPromotions != null) {
                int size = mPromotions.size();
                if(mCurrentIndex >= 0 && mCurrentIndex < size) {
                    return mPromotions.get(mCurrentIndex);
                }
            }
            return null;
        }

        /**
         * Scans forward from the slot after mCurrentIndex for the first promotion canShowPromotion
         * accepts, moves the cursor there and returns it. It returns null for a null list, an
         * empty list or an exhausted one, and on null the cursor is left unchanged. With 3 items
         * and cursor -1 the scan covers 0 to 2, and with cursor 2 the next index equals the size,
         * so nothing is checked.
         */
        private CouponData getNextPromotion() {
            if(mPromotions != null) {
                int size = mPromotions.size();
                int index = mCurrentIndex + 1;
                if(index == size - 1) {
                    CouponData nextPromotion = mPromotions.get(index);
                    if(AppPref.canShowPromotion(nextPromotion)) {
                        mCurrentIndex = index;
                        return nextPromotion;
                    }
                } else if(size > index) {
                    for(int i = index; i < size; i++) {
                        CouponData nextPromotion = mPromotions.get(i);
                        if(AppPref.canShowPromotion(nextPromotion)) {
                            mCurrentIndex = i;
                            return nextPromotion;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Reuses the views bound in create(), so it serves both the first promotion and every
         * later one shown in the same dialog.
         */
        private void showPromotion(CouponData promotion) {
            String imageUrl = promotion.getImage();
            if(!TextUtils.isEmpty(imageUrl)) {
                Picasso.get()
                        .load(imageUrl)
                        .fit()
                        .placeholder(R.drawable.ic_blank_banner)
                        .error(R.drawable.ic_blank_banner)
                        .into(mImageView);
            } else {
                // Clears the image when there is no URL, so the previous promotion's picture does
                // not stay on screen.
                mImageView.setImageBitmap(null);
            }
            mTitleView.setText(promotion.getTitle());

            // Clearing the cap and the view's max lines before the new text is set lets
            // resizeContentView() measure the whole text and apply a fresh limit for this promotion.
            mContentMaxLine = -1;
            mContentView.setMaxLines(Integer.MAX_VALUE);
            mContentView.setText(StringUtils.toHtmlString(promotion.getDescription()));

            // The button label matches what the detail button opens for this kind of coupon.
            if(promotion.isCashBack()) {
                mNextButton.setText(R.string.promo_detail_button_instruction_topup);
            } else {
                mNextButton.setText(R.string.btn_detail);
            }

            // Records the promotion as displayed, with a false flag, as soon as its content is
            // set.
            AppPref.saveShowedPromotion(promotion, false);
        }

        /**
         * Returns null and builds no dialog when no promotion can be shown; otherwise each call
         * builds a new dialog starting from the first showable promotion.
         */
        public NewestPromotionDialog show() {
            mCurrentIndex = -1;
            CouponData nextPromotion = getNextPromotion();
            if(nextPromotion != null) {
                dialog = create();
                showPromotion(nextPromotion);

                dialog.show();

                return dialog;
            }
            return null;
        }


    }

    public NewestPromotionDialog(Context context) {
        super(context);
    }

    @Override
    protected String toSimpleString() {
        return "promotions";
    }

}
