package app.adapter;

import android.view.View;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import common.customview.AmazingListViewNew;
import common.customview.TaggedViewHolder;

/**
 * Base for sectioned lists; subclasses supply the section-to-position mapping and header updates.
 */
public abstract class IndexedListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * Defaults to a single column.
     */
    protected int columnCount = 1;
    protected boolean loading = false;

    /** Sections are drawn only while enabled. */
    protected boolean sectionsEnabled;

    public void setSectionsEnabled(boolean enabled) {
        sectionsEnabled = enabled;
    }

    /** Redraws every row after the data changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void resetState(){
        loading = false;
        if(listener != null){
            // Fails fast if the listener is not an AmazingListViewNew.
            AmazingListViewNew amazingListView = (AmazingListViewNew)listener;
        }
    }

    @Override
    public abstract int getPositionForSection(int section);

    @Override
    public abstract int getSectionForPosition(int position);

    /**
     * Updates the section header view for the given items.
     */
    public abstract void updateSectionHeader(View headerView,
                                             int currentSelectedItem, int nextSelectedItem);
    /**
     * Null until setListener is called.
     */
    SectionListener listener;

    public interface SectionListener {
    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

}
