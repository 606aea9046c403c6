package j4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;

/**
 * A music row of the show upload's music panel: its play/pause icon, its title and the progress
 * shown while its file downloads.
 */
public final class MusicViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final View downloadProgress;

    public MusicViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.iv);
        title = itemView.findViewById(R.id.tv_title);
        downloadProgress = itemView.findViewById(R.id.pb_download);
    }
}
