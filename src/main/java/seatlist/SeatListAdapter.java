package seatlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** The voice rooms' seat cells (layout_item_seat). */
public final class SeatListAdapter {
    private SeatListAdapter() {
    }

    /** One seat: the holder's avatar (or the join icon), the muted badge and the holder's name. */
    public static class SeatViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon, badge;
        public final TextView name;

        public SeatViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(io.agora.chatroom.R.id.iv_avatar);
            badge = itemView.findViewById(io.agora.chatroom.R.id.iv_badge);
            name = itemView.findViewById(io.agora.chatroom.R.id.tv_name);
        }
    }
}
