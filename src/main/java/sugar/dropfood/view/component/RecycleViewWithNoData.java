/*
 * Wraps a RecyclerView together with a progress bar and an empty-list view, and shows one of the
 * three at a time. The view starts in the loading state. setAdapter and refreshViews hide the
 * spinner and then show either the list or the empty view, based on the adapter's item count.
 * clearViewsForReloadData empties the adapter, resets the endless-scroll listener and goes back to
 * loading. The adapter and scroll listener are kept as fields so that these resets and page
 * reloads can reach them.
 */
package sugar.dropfood.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sugar.dropfood.R;
import sugar.dropfood.util.EndlessScrollingListener;
import sugar.dropfood.view.adapter.BaseRecycleViewAdapter;

public class RecycleViewWithNoData extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private EmptyListView mEmptyView;
    private ProgressBar mProgressBar;

    private Context mContext;
    private EndlessScrollingListener mScrollingListener;
    private BaseRecycleViewAdapter mAdapter;

    /**
     * When false, a list with zero items shows neither the empty view nor the list, only blank
     * space.
     */
    private boolean canShowEmptyView = true;

    public RecycleViewWithNoData(Context context) {
        super(context);
        init(context);
    }

    public RecycleViewWithNoData(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecycleViewWithNoData(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // *********************************************************************************************
    // PUBLIC METHODS
    // *********************************************************************************************

    public void init(Context context) {
        // mContext must be set first because createLayoutManager builds the layout manager from
        // it.
        mContext = context;

        final View mainView = inflate(context, R.layout.view_recycle_view_with_nodata, this);
        mRecyclerView = mainView.findViewById(R.id.view_recycle_view_with_nodata_list);
        mRecyclerView.setLayoutManager(createLayoutManager());

        mEmptyView = mainView.findViewById(R.id.view_recycle_view_with_nodata_empty);
        // Starts the empty view with no action button title or handler, until setEmptyAction
        // supplies them.
        mEmptyView.setAction(null, null);

        mProgressBar = mainView.findViewById(R.id.view_recycle_view_with_nodata_progress);
        displayProgress();
    }

    // Display loading image
    public void displayProgress(){
        // Both the empty view and the list are hidden, so only the spinner is visible until a
        // count is shown.
        mProgressBar.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    // Hide loading image
    public void hideProgress(){
        mProgressBar.setVisibility(View.GONE);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Zero items hides the list and shows the empty view only if canShowEmptyView allows it. Any
     * positive count shows the list and hides the empty view.
     */
    public void displayEmptyMessage(int itemCount) {
        hideProgress();
        if (itemCount == 0) {
            if(canShowEmptyView){
                mEmptyView.setVisibility(View.VISIBLE);
            }else{
                mEmptyView.setVisibility(View.GONE);
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void setRecycleViewPadding(float left, float top, float right, float bottom) {
        // Converts dp values to pixels, adding 0.5 so that the int cast rounds to the nearest
        // value. For example, 7dp at density 1.5 gives 10.5 + 0.5 = 11px.
        float scale = getResources().getDisplayMetrics().density;
        mRecyclerView.setPadding(
                (int) (left * scale + 0.5f),
                (int) (top * scale + 0.5f),
                (int) (right * scale + 0.5f),
                (int) (bottom * scale + 0.5f)
        );
    }

    /**
     * Each call registers the given listener on the list, and the field keeps only the latest one
     * for reset and reload calls.
     */
    public void setLoadMoreListener(final EndlessScrollingListener scrollingListener){
        mScrollingListener = scrollingListener;
        mRecyclerView.addOnScrollListener(mScrollingListener);
    }

    public void setNeedsReloadLastPage(){
        if(mScrollingListener != null){
            mScrollingListener.setNeedsReloadLastPage();
        }
    }

    /**
     * The adapter is cleared and the scroll listener reset before the spinner returns, so paging
     * starts again from the beginning on the next load.
     */
    public void clearViewsForReloadData(){
        if(mAdapter != null){
            mAdapter.clear();
        }
        if(mScrollingListener != null){
            mScrollingListener.reset();
        }
        displayProgress();
    }

    // If list is not empty, recall this function in order to hide the progressbar
    public void refreshViews(){
        hideProgress();
        // Without an adapter the spinner is hidden, but the visibility of the list and the empty
        // view is left as it was.
        if(mAdapter != null){
            displayEmptyMessage(mAdapter.getItemCount());
        }
    }

    /**
     * The adapter must be non-null, because its item count is read right away. The visibility is
     * decided from that count before the adapter is attached.
     */
    public void setAdapter(BaseRecycleViewAdapter adapter){
        hideProgress();
        mAdapter = adapter;
        displayEmptyMessage(mAdapter.getItemCount());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public RecyclerView getList(){
        return mRecyclerView;
    }

    public void setCanShowEmptyView(boolean canShow){
        canShowEmptyView = canShow;
    }

    public void setMessage(String msg){
        mEmptyView.setMessage(msg);
    }

    public void setMessage(int msgId){
        mEmptyView.setMessage(msgId);
    }

    public void hideEmptyImage(boolean isHide){
        mEmptyView.hideImage(isHide);
    }

    public void setImage(int resId){
        mEmptyView.setImage(resId);
    }

    public void setEmptyAction(String title, OnClickListener onClickListener){
        mEmptyView.setAction(title, onClickListener);
    }

    public void hideEmptyAction(boolean isHidden){
        mEmptyView.hideActionButton(isHidden);
    }
}
