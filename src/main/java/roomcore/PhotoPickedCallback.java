package roomcore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dorraro.voice.BaseChatRoomActivity;

import java.io.InputStream;

/**
 * The picked room avatar. No crop screen is served with the app, so the picked picture goes on as the crop
 * result would: its address and its size, which the room screen checks.
 */
public final class PhotoPickedCallback implements ActivityResultCallback<Uri> {
    private final BaseChatRoomActivity activity;

    public PhotoPickedCallback(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Uri uri) {
        if (uri == null) {
            return;
        }
        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Intent data = new Intent().putExtra("com.yalantis.ucrop.OutputUri", uri)
                .putExtra("com.yalantis.ucrop.ImageWidth", o.outWidth)
                .putExtra("com.yalantis.ucrop.ImageHeight", o.outHeight);
        BaseChatRoomActivity.onCropResult(activity, new ActivityResult(Activity.RESULT_OK, data));
    }
}
