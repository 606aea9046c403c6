package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.structs.Contest;
import com.velbetro.sayhi.R;

/**
 * The running contests (ShowContestListActivity.contests): banner and title; a tap opens the contest.
 */
final class ShowContestListAdapter extends RecyclerView.Adapter<ShowContestListAdapter.Holder> {
    private final Activity activity;
    private final SwipeRefreshLayout.OnRefreshListener refreshListener;

    ShowContestListAdapter(Activity activity, SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.activity = activity;
        this.refreshListener = refreshListener;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView banner;
        final TextView title;

        Holder(View v) {
            super(v);
            banner = v.findViewById(R.id.iv_banner);
            title = v.findViewById(R.id.tv_title);
        }
    }

    @Override
    public int getItemCount() {
        return ShowContestListActivity.contests == null ? 0 : ShowContestListActivity.contests.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder h = new Holder(activity.getLayoutInflater().inflate(R.layout.show_contest_list_item, parent, false));
        h.itemView.setOnClickListener(v -> {
            final int position = h.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            activity.startActivity(new Intent(activity, ShowContestActivity.class)
                    .putExtra("chrl.dt", ShowContestListActivity.contests.get(position).toJson()));
        });
        return h;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Contest contest = ShowContestListActivity.contests.get(position);
        holder.title.setText(contest.title);
        contest.loadBanner(activity, holder.banner, true);
    }
}
