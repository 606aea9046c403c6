package handlers;

import android.app.Activity;

import base.ResultCallback;
import common.customview.MyEditText;

/**
 * What MyEditText does with an image the keyboard commits: SendImageRequest saves it for the
 * screen (activity) and hands the saved file name to the callback, which sends it.
 */
public final class ImageContentHandler implements MyEditText.ContentCallback {
    public final Activity activity;
    public final ResultCallback callback;

    public ImageContentHandler(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
