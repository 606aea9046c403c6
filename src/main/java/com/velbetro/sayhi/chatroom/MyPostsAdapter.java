package com.velbetro.sayhi.chatroom;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.InfoReply;
import com.velbetro.sayhi.AppData;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of "my posts": the user's posts (title, reply count) or replies (text, time), loaded a
 * page of ten at a time into AppData.
 */
final class MyPostsAdapter extends BaseAdapter {

    private static final int PAGE = 10;
    final InfoMyPostsActivity activity;
    private boolean loading;

    MyPostsAdapter(InfoMyPostsActivity activity, Context context) {
        this.activity = activity;
        if (AppData.myPosts == null) {
            loadPosts(true);
        }
    }

    private List<?> items() {
        return activity.showPosts ? AppData.myPosts : AppData.myReplies;
    }

    @Override
    public int getCount() {
        final List<?> l = items();
        return l == null ? 0 : l.size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        final TextView first = v.findViewById(android.R.id.text1);
        final TextView second = v.findViewById(android.R.id.text2);
        final Object item = getItem(position);
        if (item instanceof InfoPost) {
            final InfoPost p = (InfoPost) item;
            first.setText(p.title);
            second.setText(String.valueOf(p.replyCount));
        } else {
            final InfoReply r = (InfoReply) item;
            first.setText(r.content);
            second.setText(DateUtils.getRelativeTimeSpanString(r.time));
        }
        return v;
    }

    /** refresh starts again from the first page; otherwise the next page is added. */
    void loadPosts(final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        final int skip = refresh || AppData.myPosts == null ? 0 : AppData.myPosts.size();
        activity.loader.loadMyPosts(skip, PAGE, new ResultCallback() {
            @Override
            public void onResult(int code, Object result) {
                activity.runOnUiThread(() -> {
                    loading = false;
                    activity.swipeRefresh.setRefreshing(false);
                    if (code != 0) {
                        return;
                    }
                    @SuppressWarnings("unchecked") final ArrayList<InfoPost> page = (ArrayList<InfoPost>) result;
                    if (refresh || AppData.myPosts == null) {
                        AppData.myPosts = new ArrayList<>();
                    }
                    AppData.myPosts.addAll(page);
                    activity.createPostButton.setVisibility(
                            activity.showPosts && AppData.myPosts.isEmpty() ? View.VISIBLE : View.GONE);
                    notifyDataSetChanged();
                });
            }
        });
    }

    void loadReplies(final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        final int skip = refresh || AppData.myReplies == null ? 0 : AppData.myReplies.size();
        activity.loader.loadMyReplies(skip, PAGE, new ResultCallback() {
            @Override
            public void onResult(int code, Object result) {
                activity.runOnUiThread(() -> {
                    loading = false;
                    activity.swipeRefresh.setRefreshing(false);
                    if (code != 0) {
                        return;
                    }
                    @SuppressWarnings("unchecked") final ArrayList<InfoReply> page = (ArrayList<InfoReply>) result;
                    if (refresh || AppData.myReplies == null) {
                        AppData.myReplies = new ArrayList<>();
                    }
                    AppData.myReplies.addAll(page);
                    notifyDataSetChanged();
                });
            }
        });
    }

    /** A deleted post leaves the list; a failure says so. */
    static final class DeletePostCallback implements ResultCallback {
        final MyPostsAdapter adapter;
        final InfoPost post;

        DeletePostCallback(MyPostsAdapter adapter, InfoPost post) {
            this.adapter = adapter;
            this.post = post;
        }

        @Override
        public void onResult(int code, Object result) {
            adapter.activity.runOnUiThread(() -> {
                adapter.activity.swipeRefresh.setRefreshing(false);
                if (code == 0) {
                    if (AppData.myPosts != null) {
                        AppData.myPosts.remove(post);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    AppUtils.showToast(adapter.activity, R.string.msg_status_send_failed);
                }
            });
        }
    }
}
