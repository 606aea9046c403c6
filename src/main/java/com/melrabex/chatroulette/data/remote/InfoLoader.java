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
