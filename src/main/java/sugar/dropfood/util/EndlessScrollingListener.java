package sugar.dropfood.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page when the list scrolls within visibleThreshold items of its
 * end. It won't fire again until the item count grows past previousTotal.
 */
public abstract class EndlessScrollingListener extends RecyclerView.OnScrollListener {
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    private int currentPage = 1;

    private RecyclerView.LayoutManager mLinearLayoutManager;

    public EndlessScrollingListener(RecyclerView.LayoutManager pLinearLayoutManager) {
        this.mLinearLayoutManager = pLinearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        // The cast requires a LinearLayoutManager or a subclass of it; any other layout manager
        // throws ClassCastException.
        firstVisibleItem = ((LinearLayoutManager) mLinearLayoutManager).findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 6 visible and the first visible at 9, 14 <= 14 triggers the next
        // page.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            currentPage++;

            onLoadMore(currentPage);

            loading = true;
        }
    }

    /**
     * The loading flag is left alone. Once the list has any items, they count as growth past 0 and
     * loading is enabled again.
     */
    public void reset() {
        previousTotal = 0;
        currentPage = 1;
    }

    public abstract void onLoadMore(int pPage);

    /**
     * Steps the page back so the next onLoadMore asks for the same page again. The page never
     * drops below 1.
     */
    public void setNeedsReloadLastPage() {
        if (currentPage > 1)
            currentPage--;
    }

    public void setCurrentPage(int pPage) {
        currentPage = pPage;
    }
}
