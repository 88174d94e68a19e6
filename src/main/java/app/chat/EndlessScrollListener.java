package app.chat;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView Scroll Listener that implements the "infinite scroll" pattern.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotalItemCount;
    private boolean loading;
    private int visibleThreshold;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    private int currentPage;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        init();
    }

    /**
     * Loading starts true, so nothing fires until the first batch makes the item count exceed 0.
     * The first onLoadMore call receives page 2.
     */
    public void init() {
        this.previousTotalItemCount = 0;
        this.loading = true;
        this.visibleThreshold = 5;
        this.currentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
// Get the total number of items and the first visible item from the LayoutManager
        this.visibleItemCount = view.getChildCount();
        this.totalItemCount = this.layoutManager.getItemCount();
        this.firstVisibleItem = this.layoutManager.findFirstVisibleItemPosition();
        // A pending load is finished once the item count has grown
        if (this.loading) {
            // A load that adds no items leaves loading set, so no further onLoadMore fires until
            // the count grows.
            if (this.totalItemCount > this.previousTotalItemCount) {
                this.loading = false;
                this.previousTotalItemCount = this.totalItemCount;
            }
        }
// Determine if we need to load more items
        if(!this.loading && this.firstVisibleItem < 2) {
                this.currentPage++;
                this.onLoadMore(this.currentPage);
                this.loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
