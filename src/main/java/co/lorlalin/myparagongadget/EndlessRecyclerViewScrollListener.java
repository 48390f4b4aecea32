package co.lorlalin.myparagongadget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for lists that load page after page. When the last visible row comes within
 * VISIBLE_THRESHOLD rows of the end it asks for the next page through onLoadMore, once; it asks
 * again only after the list has grown. resetState starts over for a list that is loaded anew.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows may still be below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE_INDEX = 0;

    private LinearLayoutManager mLayoutManager;

    private int currentPage = STARTING_PAGE_INDEX;
    /**
     * The item count seen when the last page was asked for (or when the list was first seen).
     */
    private int previousTotalItemCount = 0;
    /**
     * True while waiting for rows: at the start (the first page is loaded by the owner) and after
     * each onLoadMore until the item count grows.
     */
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        // The list got shorter, so it was replaced: count from the start again, ready to ask for
        // the next page unless it is empty.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The rows asked for have arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Near the end and not already waiting: ask for the next page.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Called when the list is about to be reloaded from its first page.
     */
    public void resetState() {
        this.currentPage = STARTING_PAGE_INDEX;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    /**
     * Loads the next page. page counts the pages asked for since the last reset, starting at 1;
     * totalItemsCount is the number of rows in the list at the time.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
