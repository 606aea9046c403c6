package widgets;

import android.view.View;

import com.velbetro.sayhi.chatroom.ShowViewActivity;

import callback.ResultCallback;

/** The comment was posted (data, the finished request): the show viewer lists it on the UI thread. */
public final class CommentPostCallback implements ResultCallback {
    private final ShowViewActivity activity;
    private final String content;
    private final String replyId;
    private final View button;

    public CommentPostCallback(ShowViewActivity activity, String content, String replyId, View button, int kind) {
        this.activity = activity;
        this.content = content;
        this.replyId = replyId;
        this.button = button;
    }

    @Override
    public void onUpdate(int code, Object data) {
        activity.runOnUiThread(() -> ShowViewActivity.onCommentPosted(activity, data, content, replyId, button));
    }
}
