package com.velbetro.sayhi.chatroom;

import android.os.Handler;
import android.os.Looper;

import com.velbetro.sayhi.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.request.HttpHelper;
import model.MusicItem;

/**
 * Executor work for the show upload's music panel: action 4 loads the music the resource host offers
 * (title "t" and address "u" of each) and, on the UI thread, lists it after the panel's two fixed rows.
 * Without an answer the list stays unloaded.
 */
final class MusicListLoader implements Runnable {
    private final ShowUploadConfigureActivity.MusicListAdapter adapter;
    private final int action;

    MusicListLoader(ShowUploadConfigureActivity.MusicListAdapter adapter, int action) {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 4) {
            return;
        }
        try {
            final JSONArray music = new HttpHelper().getJsonArray(AppConfig.resourceUrl + "music/list", false);
            final ArrayList<MusicItem> list = new ArrayList<>();
            for (int i = 0; i < music.length(); i++) {
                final JSONObject o = music.getJSONObject(i);
                list.add(new MusicItem(o.getString("t"), o.getString("u")));
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                ShowUploadConfigureActivity.setMusicList(list);
                adapter.notifyDataSetChanged();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
