package roomui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.voice.RoomController;

import java.util.List;

/** The joined room's chat: "name: text" lines, and lines for gifts, arrivals and departures. */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;

    public MessageAdapter(Activity activity) {
        this.activity = activity;
    }

    private List<RoomController.Message> messages() {
        return RoomController.getInstance(activity, false).getMessages();
    }

    @Override
    public int getItemCount() {
        return messages().size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TextView tv = new TextView(activity);
        tv.setTextColor(0xFFFFFFFF);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(tv) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RoomController.Message m = messages().get(position);
        final String name = RoomController.lookupMember(m.uid).getName();
        final int res;
        switch (m.type) {
            case "g": res = io.agora.chatroom.R.string.ch_msg_gift; break;
            case "j": res = io.agora.chatroom.R.string.ch_msg_joined; break;
            case "l": res = io.agora.chatroom.R.string.ch_msg_left; break;
            default: res = io.agora.chatroom.R.string.ch_msg_text;
        }
        ((TextView) holder.itemView).setText(activity.getString(res, name, m.text));
    }
}
