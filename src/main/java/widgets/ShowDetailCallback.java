package widgets;

import android.app.Activity;

import com.velbetro.sayhi.chatroom.ShowViewActivity;

import callback.ResultCallback;
import model.ShowItem;

/** The access check of a show being opened (0 and the video path, or 203 locked), for the viewer. */
public final class ShowDetailCallback implements ResultCallback {
    private final ShowViewActivity activity;
    private final Activity context;
    private final ShowItem item;

    public ShowDetailCallback(int kind, ShowViewActivity activity, Activity context, ShowItem item) {
        this.activity = activity;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onUpdate(int code, Object data) {
        ShowViewActivity.handleVideoUrlResult(code, context, item, activity, data);
    }
}
