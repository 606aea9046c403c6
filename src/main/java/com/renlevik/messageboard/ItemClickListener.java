package com.renlevik.messageboard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import wd.Message2;

/** A message picked on a board: its page opens with what the list already holds (request 101). */
final class ItemClickListener implements AdapterView.OnItemClickListener {

    private final MessageListActivity activity;

    ItemClickListener(MessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the "more" button below the messages is a row too
        if (position < 0 || position >= activity.messages.size()) {
            return;
        }
        Message2 m = activity.messages.get(position);
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra("chrl.dt", position);
        intent.putExtra("nfmm", false);
        intent.putExtra("mid", m.id);
        intent.putExtra("avt", m.avatar);
        intent.putExtra("name", m.userName);
        intent.putExtra("hn", m.authorId);
        intent.putExtra("gen", m.gender);
        intent.putExtra("db", m.birthday);
        intent.putExtra("dp", m.posted);
        intent.putExtra("rly", m.replyCount);
        intent.putExtra("type", m.type);
        intent.putExtra("lry", m.lastReply);
        intent.putExtra("ttl", m.title);
        intent.putExtra("ctt", m.content);
        intent.putExtra("pic", m.picture);
        intent.putExtra("lc", m.location);
        activity.startActivityForResult(intent, 101);
    }
}
