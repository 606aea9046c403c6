package com.velbetro.sayhi.chatroom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;

/**
 * One contest entry in the grid: the show's picture (redrawn when the grid stops) and its title.
 */
final class ContestEntryViewHolder extends RecyclerView.ViewHolder {
    final ImageView contentView;
    final TextView titleView;

    ContestEntryViewHolder(View v) {
        super(v);
        contentView = v.findViewById(R.id.iv);
        titleView = v.findViewById(R.id.tv_title);
    }
}
