/*
 * Shows the user's coupons in three tabs, each tied to a server list type: "" for tab 1,
 * "expiring" for tab 2 and "used" for tab 3. Tab taps, endless scrolling and onResume all go
 * through getCouponList. That method clears the list on page 1, records the requested type in
 * mCouponType and sends a GET request. Its callback builds or extends the adapter. An answer whose
 * type no longer matches mCouponType is dropped, so a late reply for a tab the user has left
 * cannot replace the current tab's rows. Tapping a coupon opens its promotion detail.
 */
package sugar.dropfood.view.activity;

import android.os.Bundle;

import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.DataNetworkDirectRequest;
import sugar.dropfood.data.CouponData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.EndlessScrollingListener;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;
import sugar.dropfood.view.adapter.CouponAdapter;
import sugar.dropfood.view.component.RecycleViewWithNoData;
import sugar.dropfood.view.component.TopThreeTabView;

public class MyCouponsActivity extends BaseActivity implements BaseRecycleViewAdapter.OnItemListener<CouponData> {

    private static final String TAG = MyCouponsActivity.class.getSimpleName();

    private TopThreeTabView mTabView;
    // -- view
    private RecycleViewWithNoData mListView;
    private CouponAdapter mAdapter;
    // The type of the tab whose list was asked for last; answers for another tab are dropped.
    private String mCouponType;

    public MyCouponsActivity() {
        mActivityType = ActivityType.MyCouponsActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addBackButtonEvent();

        mTabView = findViewById(R.id.fragment_coupon_tab);
        mTabView.setTab1Selected();

        trackViewName("coupon_mynew");
        trackEventOpen("coupon_mynew");

        mTabView.getTab1().getRippleView().setOnRippleCompleteListener(view -> {
            trackViewName("coupon_mynew");
            // The view name is tracked on every tap, but the open event only when switching from
            // another tab. The list reloads from page 1 even when the tapped tab was already
            // selected.
            if(!mTabView.isTab1Selected()) {
                trackEventOpen("coupon_mynew");
            }

            mTabView.setTab1Selected();
            getCouponList("", 1);
        });

        mTabView.getTab2().getRippleView().setOnRippleCompleteListener(view -> {
            trackViewName("coupon_myexpired");
            if(!mTabView.isTab2Selected()) {
                trackEventOpen("coupon_myexpired");
            }

            mTabView.setTab2Selected();
            getCouponList("expiring", 1);
        });

        mTabView.getTab3().getRippleView().setOnRippleCompleteListener(view -> {
            trackViewName("coupon_myredeemed");
            if(!mTabView.isTab3Selected()) {
                trackEventOpen("coupon_myredeemed");
            }

            mTabView.setTab3Selected();
            getCouponList("used", 1);
        });

        // -- list
        mListView = findViewById(R.id.historyList);
        mListView.setRecycleViewPadding(0f, 2f, 0f, 12f);
        mListView.setMessage(R.string.my_coupons_empty_list);
        mListView.getList().setHasFixedSize(true);
        // The page number comes from the scrolling listener, and the selected tab picks the type,
        // using the same tab-to-type mapping as the tab handlers.
        mListView.setLoadMoreListener(new EndlessScrollingListener(mListView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                LogUtils.d(TAG, "OnLoadMore -> " + page);

                if(mTabView.isTab1Selected()) {
                    getCouponList("", page);
                }
                else if(mTabView.isTab2Selected()) {
                    getCouponList("expiring", page);
                }
                else if(mTabView.isTab3Selected()) {
                    getCouponList("used", page);
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mListView == null || mTabView == null) {
            return;
        }

        if(DApplication.isNetworkConnected()) {
            // Page 1 reloads only when nothing is shown yet, so coming back from a coupon detail
            // keeps the pages already loaded.
            if(mAdapter == null || mAdapter.getItemCount() == 0) {
                if(mTabView.isTab1Selected()) {
                    getCouponList("", 1);
                }
                else if(mTabView.isTab2Selected()) {
                    getCouponList("expiring", 1);
                }
                else if(mTabView.isTab3Selected()) {
                    getCouponList("used", 1);
                }
            }
        }
        else {
            // Offline, the empty message depends on how many rows are already shown, and a toast
            // explains why nothing loads.
            int currentItemCount = mAdapter != null ? mAdapter.getItemCount() : 0;
            mListView.displayEmptyMessage(currentItemCount);
            ViewUtils.toast(this, R.string.message_no_network_connection, ViewUtils.ToastType.NORMAL);
        }
    }

    /* Action methods */
    @Override
    public void didItemClick(CouponData coupon, int position) {
        if (coupon != null) {
            AppRoute.openPromotionDetailActivity(this, coupon, false);
        }
    }

    /* private methods */
    private void getCouponList(String type, int page) {
        // Clearing before the request removes the previous tab's rows at once, instead of waiting
        // for the answer.
        if(page == 1 && mListView != null) {
            mListView.clearViewsForReloadData();
        }

        // Set before the request is sent, because both callbacks compare their own type against it
        // to detect a tab switch.
        mCouponType = type;
        String url = NetworkRequest.getUserCouponList(type, page);
        LogUtils.d(TAG, "Load (" + page + ") -> " + url);

        DataNetworkDirectRequest.requestGet(this, url, new DataNetworkDirectRequest.RequestAPIListener() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "Response (" + page + ") -> " + response);

                if(mListView != null && type.equals(mCouponType)) {
                    List<CouponData> list = AppParser.parseCouponList(response);
                    // A first page always gets a fresh adapter. An empty or unparsable first page
                    // shows the empty message instead. A later page with rows is appended, or
                    // builds the adapter if none exists because page 1 was empty. An empty later
                    // page changes nothing.
                    if(page == 1) {
                        if(list != null && list.size() > 0) {
                            initAdapter(list, type);
                        }
                        else {
                            mListView.displayEmptyMessage(0);
                        }
                    }
                    else if(list != null && list.size() > 0){
                        if(mAdapter == null) {
                            initAdapter(list, type);
                        }
                        else {
                            mAdapter.update(list);
                        }
                    }
                }
            }

            @Override
            public void onError(String response, String message) {
                // Only a failed first page of the selected tab changes the view. A failed later
                // page keeps the rows already loaded.
                if(page == 1 && mListView != null && type.equals(mCouponType)) {
                    mListView.displayEmptyMessage(0);
                }
            }
        });
    }

    private void initAdapter(List<CouponData> list, String type) {
        // Each call replaces the adapter. Registering this activity as its listener routes row
        // taps to didItemClick.
        mAdapter = new CouponAdapter(this, list, type);
        mAdapter.setItemListener(this);
        mListView.setAdapter(mAdapter);
    }
}
