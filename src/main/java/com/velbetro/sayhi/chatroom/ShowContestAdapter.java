package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.ContestEntry;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

/**
 * The entries of the contest on screen, in the order their ids were loaded (ShowContestActivity.contestIds).
 */
final class ShowContestAdapter extends RecyclerView.Adapter<ContestEntryViewHolder> {
    private final Activity activity;
    private final View.OnClickListener listener;

    ShowContestAdapter(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ShowContestActivity.contestIds == null ? 0 : ShowContestActivity.contestIds.size();
    }

    @Override
    public ContestEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = activity.getLayoutInflater().inflate(R.layout.show_contest_item, parent, false);
        v.setOnClickListener(listener);
        return new ContestEntryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContestEntryViewHolder holder, int position) {
        final ContestEntry entry = ContestHelper.entries.get(ShowContestActivity.contestIds.get(position));
        holder.titleView.setText(entry.title);
        model.ShowItem.loadThumbnail(activity, holder.contentView, entry.id, AppConfig.thumbPrefix, 5);
    }
}
