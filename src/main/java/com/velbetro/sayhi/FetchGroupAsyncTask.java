package com.velbetro.sayhi;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import app.request.group.GroupNewsRequest;
import app.ui.widget.ObjectCallback;

/**
 * Loads a group's news off the main thread for IMWrap.fetchGroupAsync and hands the callback the
 * code and, on 0, the news entries as strings (one JSON object each).
 */
final class FetchGroupAsyncTask implements Runnable {
    private final IMWrap owner;
    private final String groupId;
    private final ObjectCallback callback;

    FetchGroupAsyncTask(IMWrap owner, String groupId, ObjectCallback callback) {
        this.owner = owner;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void run() {
        final GroupNewsRequest request = new GroupNewsRequest(ServiceStub.hiNo, groupId);
        final int sc = request.execute();
        List<String> news = null;
        if (sc == 0) {
            news = new ArrayList<>();
            final JSONArray d = request.response.optJSONArray("d");
            for (int i = 0; d != null && i < d.length(); i++) {
                news.add(d.optString(i));
            }
        }
        callback.onItem(sc, news);
    }
}
