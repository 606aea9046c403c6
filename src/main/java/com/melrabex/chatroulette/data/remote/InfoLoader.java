package com.melrabex.chatroulette.data.remote;

import android.app.Activity;

import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.InfoReply;
import com.parse.ParseQuery;

/**
 * Loads one info post or reply by its object id from the Parse store; the callback gets 0 and the
 * item, or 1 and null.
 */
public class InfoLoader {

    /** The screen the rows belong to; the Parse callbacks already arrive on its UI thread. */
    public InfoLoader(Activity activity) {
        com.melrabex.chatroulette.net.upload.ImageUploader.ensureParse(activity);
    }

    /** The signed-in user's posts, newest first; the callback gets 0 and the list, or 1. */
    public void loadMyPosts(int skip, int limit, final ResultCallback callback) {
        ParseQuery.getQuery("Post").whereEqualTo("h", com.velbetro.sayhi.IMWrap.getInstance().getMyId())
                .orderByDescending("createdAt").setSkip(skip).setLimit(limit).findInBackground((list, e) -> {
            if (e != null || list == null) {
                callback.onResult(1, null);
                return;
            }
            final java.util.ArrayList<InfoPost> posts = new java.util.ArrayList<>();
            for (com.parse.ParseObject o : list) {
                posts.add(InfoPost.fromParseObject(o));
            }
            callback.onResult(0, posts);
        });
    }

    /** The signed-in user's replies, newest first. */
    public void loadMyReplies(int skip, int limit, final ResultCallback callback) {
        ParseQuery.getQuery("Reply").whereEqualTo("h", com.velbetro.sayhi.IMWrap.getInstance().getMyId())
                .orderByDescending("createdAt").setSkip(skip).setLimit(limit).findInBackground((list, e) -> {
            if (e != null || list == null) {
                callback.onResult(1, null);
                return;
            }
            final java.util.ArrayList<InfoReply> replies = new java.util.ArrayList<>();
            for (com.parse.ParseObject o : list) {
                replies.add(InfoReply.fromParseObject(o));
            }
            callback.onResult(0, replies);
        });
    }

    /**
     * Saves a reply; the reply gets the id the store gave it. The answer comes on the UI thread
     * (the save's task is continued there rather than through a SaveCallback).
     */
    public void sendReply(final InfoReply reply, final ResultCallback callback) {
        final com.parse.ParseObject obj = reply.toParseObject();
        obj.saveInBackground().continueWith(t -> {
            if (t.isFaulted()) {
                callback.onResult(1, t.getError().getMessage());
            } else {
                reply.id = obj.getObjectId();
                callback.onResult(0, reply);
            }
            return null;
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    public void deletePost(final InfoPost post, final ResultCallback callback) {
        post.toParseObject().deleteInBackground().continueWith(t -> {
            callback.onResult(t.isFaulted() ? 1 : 0, post);
            return null;
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    public void loadReply(String replyId, final ResultCallback callback) {
        ParseQuery.getQuery("Reply").getInBackground(replyId, (object, e) -> {
            if (e == null && object != null) {
                callback.onResult(0, InfoReply.fromParseObject(object));
            } else {
                callback.onResult(1, null);
            }
        });
    }

    public void loadPost(String postId, final ResultCallback callback) {
        ParseQuery.getQuery("Post").getInBackground(postId, (object, e) -> {
            if (e == null && object != null) {
                callback.onResult(0, InfoPost.fromParseObject(object));
            } else {
                callback.onResult(1, null);
            }
        });
    }
}
