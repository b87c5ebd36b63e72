/*
 * Lists delivery coupons fetched for a params string from the launch extras and returns the tapped
 * coupon to the caller under "p_promotion" with RESULT_OK, while back returns RESULT_CANCELED. The
 * list is set up in onCreate, refetched on every resume when online, and filled from
 * PromotionListEvent, which arrives through the bus registered from onResume until onStop.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.PromotionListEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;
import sugar.dropfood.view.adapter.DeliveryCouponAdapter;
import sugar.dropfood.view.component.RecycleViewWithNoData;

public class DeliveryChooseCouponActivity extends BaseActivity implements
        BaseRecycleViewAdapter.OnItemListener<CouponData> {

    private static final String TAG = DeliveryChooseCouponActivity.class.getSimpleName();
    private DeliveryCouponAdapter mAdapter;
    private RecycleViewWithNoData mListView;
    /**
     * Forwarded unchanged to the coupon request; empty when the intent has no extras, and null
     * when extras exist without a "params" key.
     */
    private String mParams;

    public DeliveryChooseCouponActivity () {
        mActivityType = ActivityType.DeliveryCouponListActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackButtonEvent();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mParams = extras.getString("params");
        } else {
            mParams = "";
        }
        getUIFromXML();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppBus.register(this);
        // Offline, the empty message is shown instead of making a request.
        if (DApplication.isNetworkConnected()) {
            getPromotion();
        } else {
            if (mListView != null) {
                mListView.displayEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onStop() {
        AppBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe
    public void onReceiveData(PromotionListEvent event) {
        // Only events flagged as delivery coupons are handled; other promotion list events are
        // ignored.
        if (event.isDeliveryCoupons()) {
            if (event.isSuccess()) {
                List<CouponData> data = event.getData();
                // A non-empty list builds a fresh adapter; an empty or null list shows the empty
                // message and logs an "open" event labelled coupon_empty when analytics is
                // available.
                if (data != null && !data.isEmpty()) {
                    initAdapter(data);
                }
                else {
                    mListView.displayEmptyMessage(0);
                    if (mAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("label", "coupon_empty");
                        mAnalytics.logEvent("open", bundle);
                    }
                }
            }
            else {
                // A failed fetch shows the empty message only when nothing is displayed yet, so an
                // earlier list stays on screen.
                if (mAdapter == null || mAdapter.isEmpty()) {
                    mListView.displayEmptyMessage(0);
                }
            }
        }
    }

    /*
     * Promotion List Item Click Callback
     */
    @Override
    public void didItemClick(CouponData item, int position) {
        // A null item is ignored; otherwise the coupon goes back in the result intent and the
        // screen closes.
        if (item != null) {
            LogUtils.d(TAG, "delivery:coupons[selected] " + item.getTitle());
            Intent intent = new Intent();
            intent.putExtra("p_promotion", item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /*
     * Init List View
     */
    private void getUIFromXML() {
        mListView = findViewById(R.id.promotion_list);
        mListView.setRecycleViewPadding(0f, 2f, 0f, 14f);
        mListView.setMessage(getString(R.string.promotion_list_empty));
        mListView.getList().setHasFixedSize(true);
    }

    private void getPromotion() {
        if (mListView != null) {
            // Clears the list before reloading; the reply arrives later in onReceiveData.
            mListView.clearViewsForReloadData();
        }
        NetworkRequest.startGetDeliveryCouponListService(this, mParams);
    }

    private void initAdapter(List<CouponData> data) {
        // A new adapter replaces any earlier one on every successful load.
        mAdapter = new DeliveryCouponAdapter(this, data);
        mAdapter.setItemListener(this);
        mListView.setAdapter(mAdapter);
    }
}
