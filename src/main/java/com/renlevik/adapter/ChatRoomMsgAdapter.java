package com.renlevik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.ChatRoomMsg;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceBridge;

import common.utils.AppUtils;

import java.util.ArrayList;

/**
 * The chat room's message log (the drawer): one line per event, "name: text" for texts, a word for
 * stamps, gifts, actions, clips, arrivals and departures.
 */
public class ChatRoomMsgAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ChatRoomMsg> messages = new ArrayList<>();

    public ChatRoomMsgAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Adds an event to the log; returns its position. */
    public int addMessage(ChatRoomMsg msg) {
        messages.add(msg);
        notifyDataSetChanged();
        return messages.size() - 1;
    }

    public ChatRoomMsg getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView tv = convertView instanceof TextView ? (TextView) convertView
                : (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        final ChatRoomMsg m = messages.get(position);
        final Buddy b = m.getBuddy() != null ? m.getBuddy() : ServiceBridge.findBuddy(activity, m.getFrom());
        final String name = b != null ? b.getName() : m.getFrom();
        final CharSequence what;
        switch (m.getType()) {
            case "n":
                what = m.getContent().startsWith("W://") ? activity.getString(R.string.plugin_animation)
                        : AppUtils.formatText(activity, m.getContent());
                break;
            case "ng":
                what = activity.getString(R.string.send_gift);
                break;
            case "na":
                what = activity.getString(R.string.chatroom_action);
                break;
            case "nr":
                what = "\u25B6";
                break;
            case "ne":
                what = "+";
                break;
            case "nl":
                what = "-";
                break;
            default:
                what = m.getContent();
        }
        tv.setText(name + ": " + what);
        return tv;
    }
}
