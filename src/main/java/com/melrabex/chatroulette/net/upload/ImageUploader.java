package com.melrabex.chatroulette.net.upload;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.structs.InfoPost;
import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.velbetro.sayhi.AppConfig;

/**
 * The info posts' store calls: a post's picture is saved as a pair of Parse files (large, small)
 * and a post as a Parse object; the callbacks get 0 and the result, or 1 and the error text.
 */
public class ImageUploader {

    private static boolean parseReady;

    /** Parse is set up once, at the first info-post screen, on the app's Parse address. */
    public static synchronized void ensureParse(Context context) {
        if (!parseReady) {
            Parse.initialize(new Parse.Configuration.Builder(context.getApplicationContext())
                    .applicationId("sayhi")
                    .server(AppConfig.server("https://parse.chatapp.example/parse/"))
                    .build());
            // posts and replies are written by the store's anonymous user of this device (their ACL)
            ParseUser.enableAutomaticUser();
            parseReady = true;
        }
    }

    public ImageUploader(Activity activity) {
        ensureParse(activity);
    }

    /** Saves the large and the small copy; the result is {large, small}. */
    public void uploadImages(byte[] big, byte[] small, final ResultCallback callback) {
        final ParseFile large = new ParseFile("l.jpg", big);
        final ParseFile preview = new ParseFile("s.jpg", small);
        large.saveInBackground().continueWithTask(t -> {
            if (t.isFaulted()) {
                return t;
            }
            return preview.saveInBackground();
        }).continueWith(t -> {
            if (t.isFaulted()) {
                callback.onResult(1, String.valueOf(t.getError().getMessage()));
            } else {
                callback.onResult(0, new ParseFile[]{large, preview});
            }
            return null;
        });
    }

    /** The same upload with the small copy first, as the newer screens pass it. */
    public void uploadImage(byte[] small, byte[] big, final ResultCallback callback) {
        uploadImages(big, small, callback);
    }

    /** Saves a post; the result is the post with the id the store gave it. */
    public void publish(final InfoPost post, final ResultCallback callback) {
        final ParseObject obj;
        try {
            obj = post.toParseObject();
        } catch (Exception e) {
            app.util.Logger.logError("ImageUploader", "ERROR in publish", e);
            callback.onResult(1, null);
            return;
        }
        obj.saveInBackground().continueWith(t -> {
            if (t.isFaulted()) {
                callback.onResult(1, String.valueOf(t.getError().getMessage()));
            } else {
                post.objectId = obj.getObjectId();
                callback.onResult(0, post);
            }
            return null;
        });
    }
}
