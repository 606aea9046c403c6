/*
 * RecyclerView that paints a sticky section header over its list, taking the header content from
 * an IndexedListAdapter. Each scroll and layout pass finds the first visible position and calls
 * updateStickyHeader. That method decides whether the header is hidden, pinned at the top, or
 * pushed up by the last item of a section, then asks the adapter to fill it. The header view is
 * measured and laid out here but drawn in dispatchDraw after the children, so it sits above them.
 * The scroll and layout paths cast the layout manager to LinearLayoutManager.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.IndexedListAdapter;

public class AmazingListViewNew extends RecyclerView implements IndexedListAdapter.SectionListener {

    /**
     * Header states computed on each update; only headerVisible persists between calls.
     */
    private static final int HEADER_GONE = 0;
    private static final int HEADER_VISIBLE = 1;
    private static final int HEADER_PUSHED_UP = 2;
    
    private IndexedListAdapter sectionAdapter;
    private View stickyHeader;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public AmazingListViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Only an IndexedListAdapter is accepted, since section lookups and header filling come
        // from it; anything else throws IllegalArgumentException.
        if (!(adapter instanceof IndexedListAdapter)) {
            throw new IllegalArgumentException(AmazingListViewNew.class.getSimpleName() +
                    " must use adapter of type " + IndexedListAdapter.class.getSimpleName());
        }
        // Detaches the previous adapter's listener and the scroll listener before wiring up the
        // new adapter.
        if (sectionAdapter != null) {
            sectionAdapter.setListener(null);
            setOnScrollListener(null);
        }
        sectionAdapter = (IndexedListAdapter) adapter;
        sectionAdapter.setListener(this);
        setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Every scroll, however small, recomputes the header from the first visible
                // position.
                final int position = ((LinearLayoutManager) AmazingListViewNew.this.getLayoutManager()).findFirstVisibleItemPosition();
                updateStickyHeader(position);
			}
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerview, int i) {
			}
		});
        super.setAdapter(adapter);
    }

    /**
     * Without a sticky header this does nothing. A negative position, or an empty adapter, hides
     * the header.
     */
    public void updateStickyHeader(int firstVisibleItem) {
        if (stickyHeader == null) {
            return;
        }
        int type;
        if (firstVisibleItem >= 0 && sectionAdapter.getItemCount() != 0) {
            // Example: with sections starting at positions 0 and 5, first visible item 4 is in
            // section 0 and the next section starts at 5. Since 4 == 5 - 1, the header is pushed
            // up. A result of -1 leaves the header pinned.
            int nextSectionPosition = sectionAdapter.getPositionForSection(
                    sectionAdapter.getSectionForPosition(firstVisibleItem) + 1);
            // the last item of a section pushes the header up
            if (nextSectionPosition != -1 && firstVisibleItem == nextSectionPosition - 1) {
                type = HEADER_PUSHED_UP;
            } else {
                type = HEADER_VISIBLE;
            }
        } else {
            type = HEADER_GONE;
        }
        if (type != HEADER_GONE) {
            switch (type) {
                case HEADER_VISIBLE: {
                    // Passes the first visible position and full alpha 255 to the adapter.
                    sectionAdapter.updateSectionHeader(stickyHeader, firstVisibleItem, 255);
                    if (stickyHeader.getTop() != 0) {
                        // Move the sticky header back to the top
                        stickyHeader.layout(0, 0, headerWidth, headerHeight);
                    }
                    headerVisible = true;
                    break;
                }
                case HEADER_PUSHED_UP: {
                    // Child 0 is the first visible row, the last row of its section; its bottom is
                    // where the next section's first row begins.
                    View firstView = getChildAt(0);
                    // With no child laid out yet, headerVisible keeps its previous value.
                    if (firstView != null) {
                        int bottom = firstView.getBottom();
                        int itemHeight = stickyHeader.getHeight();
                        int top;
                        int alpha;
                        // Example: a header height of 50 and a first-row bottom of 30 give top -20
                        // and alpha 255*30/50 = 153. The header therefore slides up and fades as
                        // the row leaves.
                        if (bottom < itemHeight) {
                            top = (bottom - itemHeight);
                            alpha = ((255 * (top+itemHeight)) / itemHeight);
                        } else {
                            top = 0;
                            alpha = 255;
                        }
                        sectionAdapter.updateSectionHeader(stickyHeader, firstVisibleItem, alpha);
                        // Lays the header out again only when its offset has changed.
                        if (stickyHeader.getTop() != top) {
                            stickyHeader.layout(0, top, headerWidth, top + headerHeight);
                        }
                        headerVisible = true;
                    }
                    break;
                }
            }
        } else {
            headerVisible = false;
        }
    }

    /**
     * Setting a header turns off fading edges, and null hides it. requestLayout triggers onMeasure
     * and onLayout, which size and place the header.
     */
    public void setStickyHeader(View v) {
        stickyHeader = v;
        if (v != null) {
            setFadingEdgeLength(0);
        } else {
            headerVisible = false;
        }
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draws the header after the rows so it covers them. stickyHeader is non-null here,
        // because headerVisible is only set while a header exists and clearing the header also
        // clears the flag.
        if (headerVisible) {
            drawChild(canvas, stickyHeader, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After the rows are placed, the header is reset to the top and then re-evaluated for the
        // current first visible position.
        super.onLayout(changed, left, top, right, bottom);
        if (stickyHeader != null) {
            // Move the sticky header back to the top
            stickyHeader.layout(0, 0, headerWidth, headerHeight);
            updateStickyHeader(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (stickyHeader != null) {
            // The header is measured with the list's own specs, and its size is cached for the
            // layout calls in updateStickyHeader and onLayout.
            measureChild(stickyHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = stickyHeader.getMeasuredWidth();
            headerHeight = stickyHeader.getMeasuredHeight();
        }
    }
}
