package roomui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorraro.voice.RoomController;
import com.melrabex.chatroulette.structs.Buddy;

import ae.RoomListItem;
import roommodel.SeatInfo;
import roommodel.SeatManager;
import seatlist.SeatListAdapter;

/** The joined room's seats: each holder's avatar and name, a join icon on an open seat, a lock on a closed one. */
public class SeatAdapter extends RecyclerView.Adapter<SeatListAdapter.SeatViewHolder> {

    /** Told of a tap on a seat (seat null: empty and open). */
    public interface SeatListener {
        void onSeatClicked(View view, int index, SeatInfo seat);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private SeatListener listener;

    public SeatAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setListener(SeatListener listener) {
        this.listener = listener;
    }

    private SeatManager seats() {
        return RoomController.getInstance(activity, false).getSeatManager();
    }

    /** Rebinds the user's seat (a changed name or avatar; mute state when not just the profile). */
    public void updateUser(String uid, boolean profileOnly) {
        final int i = seats().indexOf(uid);
        if (i != -1) {
            notifyItemChanged(i);
        }
    }

    @Override
    public int getItemCount() {
        return seats().size();
    }

    @NonNull
    @Override
    public SeatListAdapter.SeatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final SeatListAdapter.SeatViewHolder h = new SeatListAdapter.SeatViewHolder(
                inflater.inflate(io.agora.chatroom.R.layout.layout_item_seat, parent, false));
        h.itemView.setOnClickListener(v -> {
            final int pos = h.getAdapterPosition();
            if (pos >= 0 && listener != null) {
                listener.onSeatClicked(v, pos, seats().get(pos));
            }
        });
        return h;
    }

    @Override
    public void onBindViewHolder(@NonNull SeatListAdapter.SeatViewHolder h, int position) {
        final SeatInfo seat = seats().get(position);
        if (seat == null || seat.isEmpty()) {
            Glide.with(activity).clear(h.icon);
            h.icon.setImageResource(seat == null ? io.agora.chatroom.R.drawable.ic_join
                    : io.agora.chatroom.R.drawable.ic_room_lock);
            h.badge.setVisibility(View.GONE);
            h.name.setText(String.valueOf(position + 1));
            return;
        }
        final Buddy b = RoomController.lookupMember(seat.getUserId());
        h.name.setText(b.getName());
        final String avatar = b.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            Glide.with(activity).clear(h.icon);
            h.icon.setImageResource(com.velbetro.sayhi.R.drawable.ic_launcher);
        } else {
            Glide.with(activity).load(RoomListItem.avatarUrl(avatar)).apply(RequestOptions.circleCropTransform())
                    .into(h.icon);
        }
        h.badge.setVisibility(seat.isMuted() ? View.VISIBLE : View.GONE);
    }
}
