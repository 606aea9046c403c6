package b.d.a.c.request;

import android.content.Context;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServiceStub;

import app.request.JsonRequest;
import app.ui.widget.ObjectCallback;

/**
 * Calls the server's photo functions for the signed-in user: a like of one photo. The answer
 * code (0 for done) reaches the callback on a worker thread.
 */
public class ParseFunctionCaller {

    public static final ParseFunctionCaller INSTANCE = new ParseFunctionCaller(null);

    public static final ParseFunctionCaller instance = INSTANCE;

    private final Context context;

    public ParseFunctionCaller(Context context) {
        this.context = context;
    }

    /** Likes the photo; the callback gets the server's code and the photo id. */
    public void callFunction(Context caller, final String photoId, final ObjectCallback callback) {
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                final int code = new LikePhotoRequest(photoId).execute();
                callback.onItem(code, photoId);
            }
        });
    }

    /** The like request ("sop", gt "lkp"): the photo id under "k", for the session's user. */
    static class LikePhotoRequest extends JsonRequest {

        LikePhotoRequest(String photoId) {
            super(true, true);
            client.putString("gt", "lkp");
            client.putString("k", photoId);
        }

        @Override
        protected String getUrl() {
            return AppConfig.siteUrl + "sop";
        }
    }
}
