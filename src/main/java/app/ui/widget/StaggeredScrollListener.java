package app.ui.widget;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A scroll listener that watches a {@link RecyclerView} backed by a
 * {@link StaggeredGridLayoutManager} and triggers a pagination callback
 * when the last item is reached.
 *
 * <p>Subclasses override {@link #loadMore()} to fetch the
 * next page of data.</p>
 */
public class StaggeredScrollListener extends RecyclerView.OnScrollListener {

    /** Current scroll state; 0 means idle. */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /** Reusable buffer for querying last visible positions from the layout manager. */
    private int[] lastPositions;

    /** The highest adapter position among the last visible items in a staggered grid. */
    private int lastMaxPosition;

    /**
     * Called by the RecyclerView when the scroll state changes.
     * Triggers {@link #loadMore()} when the list comes to rest at the last item.
     *
     * @param recyclerView the RecyclerView that changed its scroll state
     * @param newState     the new scroll state
     */
    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        // Only staggered grids are handled. With any other layout manager, scrollState is left
        // unchanged and nothing happens.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof StaggeredGridLayoutManager)) return;
        scrollState = newState;
        final int itemCount = layoutManager.getChildCount();
        final int lastMaxIndex = layoutManager.getItemCount() - 1;
        // Nothing happens while itemCount is zero or less, or while the list is not idle.
        if (itemCount <= 0 || scrollState != RecyclerView.SCROLL_STATE_IDLE) return;
        // The check uses >= rather than ==, so a recorded position beyond lastMaxIndex still
        // triggers loadMore.
        if (lastMaxPosition >= lastMaxIndex) {
            loadMore();
        }
    }

    /**
     * Called by the RecyclerView after every scroll. Tracks the highest
     * visible position so that {@link #onScrollStateChanged} can detect when the
     * end of the data set has been reached.
     *
     * @param recyclerView the RecyclerView being scrolled
     * @param dx           horizontal scroll delta in pixels
     * @param dy           vertical scroll delta in pixels
     */
    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager sgl = (StaggeredGridLayoutManager) layoutManager;
            if (lastPositions==null || lastPositions.length != sgl.getSpanCount()) {
                // Created on the first scroll callback, or when the span count changes, and reused
                // afterwards, so no array is allocated per scroll.
                lastPositions = new int[sgl.getSpanCount()];
            }
            sgl.findLastVisibleItemPositions(lastPositions);
            // Spans end at different positions, so the largest entry is kept. For example, {17,
            // 19, 18, 16} gives 19.
            int maxPos = lastPositions[0];
            for (int p : lastPositions) {
                if (p>maxPos) maxPos=p;
            }
            lastMaxPosition = maxPos;
        }
    }

    /**
     * Called when the user has scrolled to the bottom of the list.
     * Subclasses should fetch the next page of data.
     */
    public void loadMore() {
        throw new NullPointerException();
    }

}
