package roomapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velbetro.sayhi.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

import app.request.JsonRequest;
import callback.ResultCallback;

/**
 * The voice rooms' requests to the site (AppConfig.siteUrl + "vr", the action in "gt"): a blocking call, and
 * the same run on the executor with its code and reply handed to a callback.
 */
public final class RoomApi {

    private RoomApi() {
    }

    /** One "vr" request; text values are URL-encoded as the site expects. */
    static final class Call extends JsonRequest {
        Call(String gt, Object... kv) {
            super(true, false);
            client.putString("gt", gt);
            for (int i = 0; i + 1 < kv.length; i += 2) {
                final Object v = kv[i + 1];
                if (v == null) {
                    continue;
                }
                try {
                    client.putString((String) kv[i], v instanceof String
                            ? URLEncoder.encode((String) v, "UTF-8") : String.valueOf(v));
                } catch (Exception e) {
                    client.putString((String) kv[i], String.valueOf(v));
                }
            }
        }

        @Override
        protected String getUrl() {
            return AppConfig.siteUrl + "vr";
        }
    }

    /** Sends the action and waits; the reply always holds "r", a local code (103, 128, 888) when none came. */
    public static JSONObject call(String gt, Object... kv) {
        final Call c = new Call(gt, kv);
        final int code = c.execute();
        if (c.response != null) {
            return c.response;
        }
        final JSONObject o = new JSONObject();
        try {
            o.put("r", code);
        } catch (JSONException ignored) {
        }
        return o;
    }

    /** Runs the action on the executor; the callback gets its code and reply, on the main thread if asked. */
    public static void async(final ResultCallback cb, final boolean onMain, final String gt, final Object... kv) {
        AppConfig.executor.execute(() -> {
            final JSONObject reply = call(gt, kv);
            final int code = reply.optInt("r", 888);
            if (cb == null) {
                return;
            }
            if (onMain) {
                new Handler(Looper.getMainLooper()).post(() -> cb.onUpdate(code, reply));
            } else {
                cb.onUpdate(code, reply);
            }
        });
    }

    /** Sets or, with "", clears the room's entry effect. */
    public static void setRoomEffect(Context context, ResultCallback cb, String roomId, String effect) {
        async(cb, true, "eff", "k", roomId, "e", effect);
    }
}
