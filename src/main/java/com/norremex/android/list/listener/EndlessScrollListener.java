/*
 * Calls onLoadMore with a rising page number when a downward scroll nears the end of the loaded
 * items. The loading flag and previousTotal keep another page from being requested until the
 * adapter's item count has grown past its last recorded value.
 */
package com.norremex.android.list.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
    public static String TAG = "EndlessScrollListener";

    private int previousTotal = 0;
    private boolean loading = true;

    private int visibleThreshold = 0;
    private int currentPage = 0;
 
    LinearLayoutManager layoutManager;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    public EndlessScrollListener(LinearLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    /**
     * Sets currentPage back to 0, so the next request is page 1. Passing loading as false lets the
     * very next qualifying downward scroll make that request.
     */
    public void reset(int previousTotal, boolean loading)
    {
        this.previousTotal = previousTotal;
        this.loading = loading;

        currentPage = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        // Runs only on downward scrolls. Despite their names, the three fields hold the attached
        // child count, the adapter item count and the first visible position.
        if (dy > 0){
            totalItemCount = recyclerView.getChildCount();
            firstVisibleItem = layoutManager.getItemCount();
            visibleItemCount = layoutManager.findFirstVisibleItemPosition();

            // An item count above previousTotal means the last requested page has arrived, which
            // re-arms the trigger below.
            if (loading && firstVisibleItem > previousTotal){
                loading = false;
                previousTotal = firstVisibleItem;
            }

            // Example with threshold 0: 20 items, 5 attached children and a first visible position
            // of 15 give 15 <= 15, so page currentPage + 1 is requested.
            if (!loading && (firstVisibleItem - totalItemCount) <= (visibleItemCount + visibleThreshold)){
                currentPage ++;
                onLoadMore(currentPage);
                loading = true;
            }
        }
    }
    public abstract void onLoadMore(int page);

}
