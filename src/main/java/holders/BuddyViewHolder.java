package holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a buddy/group list; payload is what the row's binder needs (its views' holder or a
 * placeholder picture).
 */
public class BuddyViewHolder extends RecyclerView.ViewHolder {

    public Object payload;

    public BuddyViewHolder(View itemView) {
        super(itemView);
    }
}
