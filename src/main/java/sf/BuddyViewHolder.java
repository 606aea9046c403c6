package sf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row holding one person's views (buddyView, set by the adapter that builds it).
 */
public class BuddyViewHolder extends RecyclerView.ViewHolder {

    public Object buddyView;

    public BuddyViewHolder(View itemView) {
        super(itemView);
    }
}
