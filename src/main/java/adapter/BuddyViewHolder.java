package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A holder for a cell that is one view. */
public class BuddyViewHolder extends RecyclerView.ViewHolder {
    public BuddyViewHolder(View itemView) {
        super(itemView);
    }
}
