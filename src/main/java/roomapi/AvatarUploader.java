package roomapi;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.dorraro.voice.RoomController;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import callback.ResultCallback;

/**
 * Uploads a new room avatar (blocking, on the executor): the picture goes with the room's "avatar" action and
 * the callback gets the code and the stored file's name. The upload counts as an active task meanwhile.
 */
public final class AvatarUploader {
    private AvatarUploader() {
    }

    public static void upload(Context context, Uri uri, ResultCallback cb, String roomId) {
        final RoomController controller = RoomController.getInstance(context, false);
        final long task = System.nanoTime();
        controller.setTask(task, true);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            final JSONObject reply = RoomApi.call("avatar", "k", roomId,
                    "img", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            final int code = reply.optInt("r", 888);
            final JSONObject d = reply.optJSONObject("d");
            cb.onUpdate(code, d == null ? null : d.optString("a"));
        } catch (Exception e) {
            cb.onUpdate(888, null);
        } finally {
            controller.setTask(task, false);
        }
    }
}
