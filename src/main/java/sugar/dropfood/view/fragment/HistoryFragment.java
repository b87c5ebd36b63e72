/*
 * Shows the user's transaction history as a paged list, narrowed by a three-tab selector and a
 * single-choice filter dialog. Every load builds a request URL from the tab type, the selected
 * filter keyword and a page number, runs a direct GET, parses the response and passes it to
 * updateTransactionList, which creates or updates the adapter. Page 1 always clears the list and
 * shows progress, and the endless-scroll listener asks for later pages. A failed request is passed
 * on as null, which marks the last page for reload and shows the retry action. On resume, a fetch
 * happens only while online and only if nothing is loaded yet.
 */
package sugar.dropfood.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.controller.AppParser;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.controller.service.DataNetworkDirectRequest;
import sugar.dropfood.data.FilterData;
import sugar.dropfood.data.TransactionData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.EndlessScrollingListener;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.view.BaseFragment;
import sugar.dropfood.view.DApplication;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;
import sugar.dropfood.view.adapter.HistoryListAdapter;
import sugar.dropfood.view.component.RecycleViewWithNoData;
import sugar.dropfood.view.component.ToolbarView;
import sugar.dropfood.view.component.TopThreeTabView;
import sugar.dropfood.view.dialog.FilterListDialog;

public class HistoryFragment extends BaseFragment {

    private static final String TAG = HistoryFragment.class.getSimpleName();

    public HistoryFragment() {
        mFragmentType = FragmentType.HistoryFragment;
    }

    /**
     * Filter options with their selection flags; null until the filter dialog is first opened,
     * then replaced by whatever list the dialog returns.
     */
    private ArrayList<FilterData> mFilters;
    private RecycleViewWithNoData mListView;
    private TopThreeTabView mTabView;
    private HistoryListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ToolbarView toolbar = view.findViewById(R.id.toolbar);
        toolbar.setActionRightFirst(view1 -> {
            // Builds the default filters on first use; later openings reuse the stored list so the
            // previous choice stays selected.
            createFiltersIfNeeds();

            FilterListDialog.Builder builder = new FilterListDialog.Builder(getContext());
            builder.setTitle(R.string.filter_history_dialog_title)
                    .setData(mFilters)
                    .setSingleChoice(true)
                    .setHideAllButtons(true)
                    .setListener((dialog1, selectedFilters) -> {
                        if (selectedFilters != null) {
                            // A confirmed choice replaces the stored filters and reloads from page
                            // 1, because getCurrentFilterType reads mFilters.
                            mFilters = selectedFilters;
                            didChangeFilterType();
                        }
                    })
                    .show();
        });

        mListView = view.findViewById(R.id.history_list);
        mListView.setRecycleViewPadding(0, 10, 0, 70);
        mListView.setMessage(getString(R.string.history_list_empty));
        // Retry restarts from page 1, so a list that failed to load is rebuilt from scratch.
        mListView.setEmptyAction(getString(R.string.btn_retry), view1 -> getTransactionHistory(1));
        mListView.getList().setHasFixedSize(false);
        // Later pages come from this scroll listener; getTransactionHistory with a page above 1
        // skips the clear and progress step.
        mListView.setLoadMoreListener(new EndlessScrollingListener(mListView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                LogUtils.d(TAG, "Load more -> " + page);
                getTransactionHistory(page);
            }
        });

        mTabView = view.findViewById(R.id.history_list_tab);
        // Tab 1 starts selected, so the first request uses an empty tab type.
        mTabView.setTab1Selected();
        mTabView.getTab1().getRippleView().setOnRippleCompleteListener(view1 -> {
            // The selection is set before the reload because getCurrentTabType reads the tab state
            // at request time.
            mTabView.setTab1Selected();
            didChangeFilterType();
        });
        mTabView.getTab2().getRippleView().setOnRippleCompleteListener(view1 -> {
            mTabView.setTab2Selected();
            didChangeFilterType();
        });
        mTabView.getTab3().getRippleView().setOnRippleCompleteListener(view1 -> {
            mTabView.setTab3Selected();
            didChangeFilterType();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "resume");
        // While offline nothing is requested, and the list keeps what it already shows.
        if (DApplication.isNetworkConnected()) {
            getTransactionHistoryAtResume();
        }
    }

    /********************************************************************************************************
     *
     * Helper methods
     *
     ********************************************************************************************************/

    private void createFiltersIfNeeds() {
        // Rebuilds the defaults when the list is null or empty, so the dialog never opens with no
        // options.
        if (mFilters == null || mFilters.size() == 0) {
            mFilters = FilterData.createHistoryFilters(getContext());
        }
    }

    /**
     * Returns the keyword of the last selected filter, or "" when no filter is selected or the
     * filters were never built.
     */
    private String getCurrentFilterType() {
        String type = "";
        if (mFilters != null) {
            for (FilterData filter : mFilters) {
                if (filter.isSelected()) {
                    type = filter.getFilterKeyword();
                }
            }
        }
        return type;
    }

    /**
     * Maps tab 2 to "income" and tab 3 to "outcome"; tab 1 and any other state give "".
     */
    private String getCurrentTabType() {
        if (mTabView.isTab2Selected()) {
            return "income";
        } else if (mTabView.isTab3Selected()) {
            return "outcome";
        }
        return "";
    }

    private void didChangeFilterType() {
        mListView.clearViewsForReloadData();
        getTransactionHistory(1);
    }

    private void getTransactionHistoryAtResume() {
        // Requests page 1 only if no adapter exists yet or it is empty; returning from a detail
        // screen to a loaded list triggers no reload.
        boolean needsRequest = (mAdapter == null || mAdapter.isEmpty());
        if (needsRequest) {
            getTransactionHistory(1);
        }
    }

    private void getTransactionHistory(int page) {
        // Page 1 clears the list and shows progress. The null check covers calls made before
        // onCreateView has assigned mListView.
        if (page == 1 && mListView != null) {
            mListView.clearViewsForReloadData();
            mListView.displayProgress();
        }

        String url = NetworkRequest.getUserTransactionHistory(getCurrentTabType(), getCurrentFilterType(), page);
        LogUtils.d(TAG, "Url -> " + url);
        DataNetworkDirectRequest.requestGet(mContext, url, new DataNetworkDirectRequest.RequestAPIListener() {
            @Override
            public void onSuccess(String response) {
                List<TransactionData> transactions = AppParser.parseTransactionList(response);
                // The page captured here is the one this response belongs to, so a late response
                // for page 2 is still handled as page 2.
                updateTransactionList(transactions, page);
            }

            @Override
            public void onError(String errorCode, String message) {
                LogUtils.d("HistoryList", "Load history error -> " + message);
                // The error is passed on as a null list, which updateTransactionList treats as a
                // failed load.
                updateTransactionList(null, page);
            }
        });
    }

    private void updateTransactionList(List<TransactionData> transactions, int page) {
        // Null means the request failed: the last page is marked for reload and the empty-state
        // action stays visible. Any non-null list, even an empty one, hides that action.
        if (transactions == null) {
            mListView.setNeedsReloadLastPage();
            mListView.hideEmptyAction(false);
        } else {
            mListView.hideEmptyAction(true);
        }

        if (page == 0) {
            mAdapter = new HistoryListAdapter(getContext(), transactions, mItemListener);
            mListView.setAdapter(mAdapter);
        } else {
            // For page 1 and later, a non-empty result creates the adapter if none exists yet, or
            // is otherwise passed to mAdapter.update. An empty or null result only refreshes the
            // views, e.g. page 3 returning 0 items changes no data.
            if (transactions != null && transactions.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = new HistoryListAdapter(getContext(), transactions, mItemListener);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.update(transactions);
                    mListView.refreshViews();
                }
            } else {
                mListView.refreshViews();
            }
        }
    }

    /********************************************************************************************************
     *
     * Listeners
     *
     ********************************************************************************************************/

    private BaseRecycleViewAdapter.OnItemListener<TransactionData> mItemListener = (transaction, position) -> {
        // Taps on null items are ignored; otherwise the transaction opens in its detail screen.
        if (transaction != null) {
            AppRoute.openTransactionDetailActivity(mContext, transaction);
        }
    };

}
