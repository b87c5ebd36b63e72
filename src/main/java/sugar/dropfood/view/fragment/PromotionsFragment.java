/*
 * Shows a paged list of available promotion coupons, fetched 15 at a time. Each resume with a
 * network connection reloads from page 1, which clears the list, and the endless-scroll listener
 * then requests later pages as the user scrolls. A page-1 response either builds a fresh
 * CouponAdapter or shows the empty message. A later page goes to the existing adapter. Tapping a
 * coupon opens its detail screen and logs an analytics event, and the toolbar's right action opens
 * the user's own coupons.
 */
package sugar.dropfood.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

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
import sugar.dropfood.view.BaseFragment;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;
import sugar.dropfood.view.adapter.CouponAdapter;
import sugar.dropfood.view.component.RecycleViewWithNoData;
import sugar.dropfood.view.component.ToolbarView;

/**
 * Acts as its own adapter item listener, set in initAdapter, so taps on coupon rows arrive in
 * didItemClick.
 */
public class PromotionsFragment extends BaseFragment implements BaseRecycleViewAdapter.OnItemListener<CouponData> {

    private static final String TAG = PromotionsFragment.class.getSimpleName();

    private RecycleViewWithNoData mListView;
    /**
     * Null until the first non-empty response; each non-empty page-1 response replaces it, so a
     * reload drops rows that earlier pages had added.
     */
    private CouponAdapter mAdapter;

    private FirebaseAnalytics mAnalytics;

    public PromotionsFragment() {
        this.mFragmentType = FragmentType.PromotionsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAnalytics = FirebaseAnalytics.getInstance(mContext);

        View mRootView = super.onCreateView(inflater, container, savedInstanceState);

        ((ToolbarView) mRootView.findViewById(R.id.toolbar)).setActionRightFirst(view -> AppRoute.openMyCouponsActivity(mContext));

        mListView = mRootView.findViewById(R.id.promotion_list);
        mListView.setRecycleViewPadding(0.0f, 2.0f, 0.0f, 70.0f);
        mListView.setMessage(mContext.getString(R.string.promotion_list_empty));
        mListView.getList().setHasFixedSize(true);
        // Scroll-triggered loads reuse getPromotion with the listener's page number; any page
        // other than 1 adds to the list instead of resetting it.
        mListView.setLoadMoreListener(new EndlessScrollingListener(mListView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                LogUtils.d(TAG, "OnLoadMore -> " + page);
                getPromotion(page);
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a connection no request is made; the toast and empty message stand in for the
        // page-1 load.
        if (DApplication.isNetworkConnected()) {
            getPromotion(1);
        } else {
            ViewUtils.toast(mContext, R.string.message_no_network_connection, ViewUtils.ToastType.NORMAL);
            if (mListView != null) {
                mListView.displayEmptyMessage(0);
            }
        }
    }

    @Override
    public void didItemClick(CouponData data, int position) {
        if (data != null) {
            AppRoute.openPromotionDetailActivity(mContext, data, false);

            if (mAnalytics != null) {
                // The coupon value is logged as text, e.g. a value of 20 is sent as "20", together
                // with the coupon's id and type.
                Bundle bundle = new Bundle();
                bundle.putString("label", "coupon_name");
                bundle.putString("value", String.valueOf(data.getValue()));
                bundle.putString("coupon_id", data.getId());
                bundle.putString("coupon_type", data.getCouponType());
                mAnalytics.logEvent("view", bundle);
            }
        }
    }

    private void getPromotion(int page) {
        // Only page 1 clears the list, so a reload starts empty while later pages add to what is
        // already shown.
        if (page == 1 && mListView != null) {
            mListView.clearViewsForReloadData();
        }
        // Each request asks for one page of 15 coupons, e.g. page 3 with size 15.
        String url = NetworkRequest.getPromotionListWithSize(15, page);
        LogUtils.d(TAG, "Load (" + page + ") -> " + url);
        DataNetworkDirectRequest.requestGet(mContext, url, new DataNetworkDirectRequest.RequestAPIListener() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "Response (" + page + ") -> " + response);
                // The response is dropped if the list view was never created.
                if (mListView != null) {
                    List<CouponData> list = AppParser.parsePromotionList(response);

                    // Page 1 decides between a fresh adapter and the empty state; for later pages
                    // an empty or unparsed result changes nothing, keeping the rows already shown.
                    if (page == 1) {
                        if (list != null && list.size() > 0) {
                            initAdapter(list);
                        } else {
                            mListView.displayEmptyMessage(0);
                            if (mAnalytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("label", "coupon_empty");
                                mAnalytics.logEvent("open", bundle);
                            }
                        }
                    } else {
                        if (list != null && list.size() > 0) {
                            // The adapter can still be missing here if page 1 came back empty, in
                            // which case the first non-empty later page creates it.
                            if (mAdapter == null) {
                                initAdapter(list);
                            } else {
                                mAdapter.update(list);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String error, String message) {
                // Only a failed first page shows the empty state and logs it like an empty result;
                // failed later pages are silent, so loaded rows stay.
                if (page == 1 && mListView != null) {
                    mListView.displayEmptyMessage(0);
                    if (mAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("label", "coupon_empty");
                        mAnalytics.logEvent("open", bundle);
                    }
                }
            }
        });
    }

    private void initAdapter(List<CouponData> list) {
        // Each call replaces the adapter with one built from this list, using the "available" mode
        // string and this fragment as click listener.
        mAdapter = new CouponAdapter(mContext, list, "available");
        mAdapter.setItemListener(this);
        mListView.setAdapter(mAdapter);
    }
}
