/*
 * Shows a promotion coupon with its image, title, HTML description and eligible products in a
 * horizontal list, plus one action button whose label and effect depend on the coupon kind and on
 * whether the screen was opened for an order. The coupon comes from the "p_promotion" extra. Each
 * onResume renders the current data immediately and, when online, requests fresh details; the
 * CouponDetailEvent reply is merged in and rendered again. Claim-type redeems go to the server and
 * come back as a RedeemCouponEvent. The screen listens to the bus only between onResume and
 * onStop.
 */
package sugar.dropfood.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.CouponDetailEvent;
import sugar.dropfood.controller.event.RedeemCouponEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.StringUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.adapter.NormalProductAdapter;

public class PromotionDetailActivity extends BaseActivity {

    private static final String TAG = PromotionDetailActivity.class.getSimpleName();
    private CouponData mCouponData;
    private ImageView mImageView;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private Button mButtonRedeem;
    private RecyclerView mProductsView;
    private NormalProductAdapter mProductAdapter;
    private RelativeLayout mBottomView;

    /**
     * Set from "p_is_for_order". When true, the button returns RESULT_OK and closes the screen
     * instead of redeeming or routing anywhere.
     */
    private boolean isForOrder = false;

    public PromotionDetailActivity(){
        mActivityType = ActivityType.PromotionDetailActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackViewName("detail_promotion");
        trackEventOpen("coupon_detail");
        addBackButtonEvent();
        mCouponData = getIntent().getParcelableExtra("p_promotion");
        isForOrder = getIntent().getBooleanExtra("p_is_for_order", false);

        // view
        mImageView = findViewById(R.id.fragment_promotion_detail_image);
        mTextViewTitle = findViewById(R.id.fragment_promotion_detail_title);
        mTextViewDescription = findViewById(R.id.fragment_promotion_detail_description);
        mBottomView = findViewById(R.id.rlBottomButtons);

        // button
        mButtonRedeem = findViewById(R.id.btnPromotionRedeem);
        // Cash-back coupons open the top-up guide only outside order mode; in order mode any
        // coupon simply returns OK. Invitation coupons and code-redeem coupons both open the
        // redeem screen, while claim coupons are redeemed in place. A coupon matching none of
        // these does nothing; displayDetail hides the bottom bar in that same case.
        mButtonRedeem.setOnClickListener(view -> {
            if(!isForOrder && mCouponData.isCashBack()){
                AppRoute.openRechargeMoneyGuideActivity(this);
            }else if(isForOrder){
                setResult(RESULT_OK);
                finish();
            }else{
                if(mCouponData.isInvitation()){
                    AppRoute.openRedeemPromotionActivity(this, mCouponData);
                }else if(mCouponData.canRedeemByClaim()){
                    doRedeem();
                }else if (mCouponData.canRedeemByCode()){
                    AppRoute.openRedeemPromotionActivity(this, mCouponData);
                }
            }
        });

        // setup recyclerview
        mProductsView = findViewById(R.id.rv_promotion_detail_products);
        // Horizontal product list with a custom divider drawable between items.
        mProductsView.setLayoutManager(ViewUtils.horizontalLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.drawable_divider_product_item);
        itemDecoration.setDrawable(drawable);
        mProductsView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppBus.register(this);

        // Cached data is shown at once, and the refresh replaces it when the reply arrives.
        // Because this runs on every resume, returning from the redeem screen reloads the coupon.
        getCouponDetail();
        displayDetail();
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onReceiveCouponDetail(CouponDetailEvent event){
        CouponData data = event.getCouponData();
        // With no extra, the first reply becomes the coupon; otherwise the reply is merged into
        // the existing object, so the rest of the screen keeps the same instance.
        if(mCouponData == null){
            mCouponData = data;
        }else{
            mCouponData.update(data);
        }
        displayDetail();
    }

    @Subscribe
    public void onReceiveRedeemCoupon(RedeemCouponEvent event) {
        LogUtils.d(TAG, "Result[Redeem] -> " + event.isSuccess());

        dismissProgressDialog();
        if (event.isSuccess()) {
            ViewUtils.toast(this, R.string.promo_redeem_success,
                    ViewUtils.ToastType.SUCCESS);

            // The coupon is marked redeemed locally and the button bar is hidden after a
            // successful claim.
            if(mCouponData != null) {
                mCouponData.setRedeemed(true);
            }
            mBottomView.setVisibility(View.GONE);
        } else {
            String message = event.getMessage();
            // A null or empty server message falls back to the default error text.
            ViewUtils.toast(this, TextUtils.isEmpty(message) ? getString(R.string.dialog_default_error_message) : message,
                    ViewUtils.ToastType.FAILURE);
        }
    }

    /*****************************************************************
     * Logic
     *****************************************************************/

    private void getCouponDetail(){
        // With no coupon or no network, nothing is requested and the screen keeps whatever data it
        // already has.
        if(mCouponData != null && DApplication.isNetworkConnected()){
            NetworkRequest.startGetPromotionDetail(this, mCouponData.getId());
        }
    }

    private void doRedeem() {
        // Offline, no progress dialog appears and no request is sent, so the tap has no visible
        // effect.
        if (mCouponData != null && DApplication.isNetworkConnected()) {
            displayProgressDialog();
            NetworkRequest.startRedeemPromotion(this, mCouponData.getId());
        }
    }

    private void displayDetail() {
        if(mCouponData == null) return;
        mTextViewTitle.setText(mCouponData.getTitle());
        mTextViewDescription.setText(StringUtils.toHtmlString(mCouponData.getDescription()));
        String imageUrl = mCouponData.getImage();
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).fit().placeholder(R.drawable.ic_blank_banner).error(R.drawable.ic_blank_banner).into(mImageView);
        } else {
            // Clears any previous image when the coupon has no image URL.
            mImageView.setImageBitmap(null);
        }

        // In order mode the button is red with the "use later" label, whatever the coupon type.
        if(isForOrder){
            mButtonRedeem.setText(R.string.promo_detail_button_use_later);
            mButtonRedeem.setBackgroundResource(R.drawable.drawable_bg_btn_red);
            mBottomView.setVisibility(View.VISIBLE);

        }else {
            mButtonRedeem.setBackgroundResource(R.drawable.drawable_bg_btn_gradient);
            if (mCouponData.isCashBack()) {
                mButtonRedeem.setText(R.string.promo_detail_button_instruction_topup);
                mBottomView.setVisibility(View.VISIBLE);
            } else if (mCouponData.isInvitation()) {
                mButtonRedeem.setText(R.string.promo_detail_button_add_invitation_code);
                mBottomView.setVisibility(View.VISIBLE);
            } else if (mCouponData.canRedeemByClaim()) {
                mButtonRedeem.setText(R.string.promo_detail_button_redeem);
                mBottomView.setVisibility(View.VISIBLE);
            } else if (mCouponData.canRedeemByCode()) {
                mButtonRedeem.setText(R.string.promo_detail_button_add_promo_code);
                mBottomView.setVisibility(View.VISIBLE);
            } else {
                mBottomView.setVisibility(View.GONE);
            }
        }

        // A new adapter is built on every render, so the list always reflects the latest coupon's
        // products.
        mProductAdapter = new NormalProductAdapter(this, mCouponData.getProducts());
        mProductsView.setAdapter(mProductAdapter);
        mProductAdapter.notifyDataSetChanged();
    }
}
