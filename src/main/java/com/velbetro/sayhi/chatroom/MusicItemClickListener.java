package com.velbetro.sayhi.chatroom;

import android.view.View;

/**
 * A tap on a music row plays it (or stops it when it is playing) and selects it.
 */
final class MusicItemClickListener implements View.OnClickListener {
    private final ShowMusicListActivity.MusicAdapter adapter;
    private final ShowMusicListActivity.MusicViewHolder holder;

    MusicItemClickListener(ShowMusicListActivity.MusicAdapter adapter, ShowMusicListActivity.MusicViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ShowMusicListActivity.MusicAdapter.playItem(adapter, holder);
    }
}
