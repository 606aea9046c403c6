package je;

import android.app.Activity;

import com.melrabex.chatroulette.request.chatroom.SetCommentsRequest;
import com.velbetro.sayhi.chatroom.ShowWrap;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * Executor work of the show upload: the clip (in the cache folder) goes up through the shows' own
 * upload (its picture, then UploadShowRequest with the price and the length in seconds; shown with the
 * author unless anonymous), after which the new show leads my uploads. A show whose comments are off
 * is then set so. The listener hears the upload's code and reply; the title and the push of replies
 * stay with the caller, as no request of this version carries them.
 */
public final class UploadShowTask implements Runnable {
    private final ShowWrap service;
    private final String videoName;
    private final Activity activity;
    private final int price;
    private final int seconds;
    private final boolean anonymous;
    private final boolean commentOn;
    private final ResultCallback listener;

    public UploadShowTask(ShowWrap service, String videoName, Activity activity, int price, int seconds,
                          boolean anonymous, String title, boolean commentOn, boolean pushReplies,
                          ResultCallback listener) {
        this.service = service;
        this.videoName = videoName;
        this.activity = activity;
        this.price = price;
        this.seconds = seconds;
        this.anonymous = anonymous;
        this.commentOn = commentOn;
        this.listener = listener;
    }

    @Override
    public void run() {
        service.uploadShowItem(activity, videoName, price, seconds, !anonymous, null, false, false, (code, data) -> {
            if (code == 0 && !commentOn) {
                try {
                    new SetCommentsRequest(((JSONObject) data).getString("k"), false).getJSONResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listener.onUpdate(code, data);
        });
    }
}
