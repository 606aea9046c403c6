package com.velbetro.sayhi.chatroom;

import android.widget.SeekBar;

/**
 * Dragging the playing row's bar moves the music there and keeps that point as the row's start.
 */
final class MusicSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final ShowMusicListActivity.MusicAdapter adapter;

    MusicSeekBarListener(ShowMusicListActivity.MusicAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) ShowMusicListActivity.MusicAdapter.seekFromBar(adapter, seekBar, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
