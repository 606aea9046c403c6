/*
 * Static entry points for the China-only services. Alipay and WeChat payments run as tasks on
 * ServiceStub.executor, Weibo login goes through one shared SsoHandler, the Weibo uid lookup goes
 * through IMWrap, and coordinates are reverse-geocoded through the Baidu geocoder. fetchUrl and
 * readStream are the HTTP GET helpers the payment tasks share: they return the body as text, or
 * null on a network error. showPayUnavailable is how the payment tasks report a missing or
 * unusable order, moved onto the UI thread.
 */
package common.china;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.ObjectCallback;

import com.melrabex.chatroulette.structs.MyLocation;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServiceStub;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ChinaServices {

    /**
     * Created by the first loginWeibo call and kept for all later ones.
     */
    public static SsoHandler resultHandler;

    /** A pending Weibo flow that takes the next activity result; null while none is pending. */
    public static WeiboResultHandler weiboApi;

    /** Takes the activity result of a pending Weibo flow (callers of two versions use both names). */
    public abstract static class WeiboResultHandler {
        public abstract void onActivityResult(int requestCode, int resultCode, android.content.Intent data);

        public void handleResult(int requestCode, int resultCode, android.content.Intent data) {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Blocks until the whole body is read, so callers run it off the UI thread. It returns null on
     * a malformed URL or an I/O error, including an HTTP error status, since getInputStream then
     * throws.
     */
    static String fetchUrl(String url) {
        try {
            final URL url2 = new URL(url);
            final HttpURLConnection connect = (HttpURLConnection) url2.openConnection();
            try {
                connect.setRequestMethod("GET");
                return readStream(connect.getInputStream());
            } finally {
                // disconnect sits in finally so the connection is released even when reading
                // throws.
                connect.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the stream as UTF-8 in chunks of 1024 chars until read returns -1, and in every case
     * closes the reader, which also closes the stream.
     */
    private static String readStream(InputStream in) throws IOException {
        final char[] cbuf = new char[1024];
        final StringBuilder builder = new StringBuilder();
        final Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            int read;
            while ((read = reader.read(cbuf)) >= 0) {
                builder.append(cbuf, 0, read);
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }

    /**
     * Runs the blocking geocode on a new thread and passes the result, which may be null, to
     * callback.onItem with index 0 on that thread, not on the UI thread.
     */
    public static void locateAsync(final double lat, final double lng, final ObjectCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MyLocation loc = reverseGeocode(lat, lng);
                callback.onItem(0, loc);
            }
        }).start();
    }

    /**
     * Returns null on any network or JSON failure, or when status isn't "OK". A missing province
     * or city becomes an empty string, e.g. an addressComponent with only a province gives
     * MyLocation(lat, lng, "CN", province, "").
     */
    public static MyLocation reverseGeocode(double lat, double lng) {
        try {
            // String.valueOf keeps the decimal point whatever the locale, which a %f format would
            // not; the Baidu URL is then passed through AppConfig.server.
            final URL url2 = new URL(AppConfig.server(
                    String.format(
                            "http://api.map.baidu.com/geocoder?location=%s,%s&coord_type=wgs84ll&output=json&src=SayHi",
                            String.valueOf(lat),
                            String.valueOf(lng)
                    ))
            );
            final HttpURLConnection connect = (HttpURLConnection) url2.openConnection();
            final StringBuilder builder = new StringBuilder();
            try {
                connect.setRequestMethod("GET");
                builder.append(readStream(connect.getInputStream()));
            } finally {
                connect.disconnect();
            }


            // getString and getJSONObject throw JSONException on missing keys, which ends in the
            // null return.
            final JSONObject resposne = new JSONObject(builder.toString());
            final String status = resposne.getString("status");
            if (status.equals("OK")){
                final JSONObject resultObject = resposne.getJSONObject("result");
                final JSONObject addressComponent = resultObject.getJSONObject("addressComponent");
                return new MyLocation(lat, lng, "CN",
                        addressComponent.has("province")? addressComponent.getString("province"):"",
                        addressComponent.has("city")?addressComponent.getString("city"):""
                        );
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return null;
    }
    /**
     * Once IMWrap answers, the callback opens the user's Weibo page or shows an error toast.
     */
    public static void fetchWeiboUid(AppCompatActivity activity, final String userHiNo) {
        final WeiboLoginCallback weChatLoginCallback = new WeiboLoginCallback(activity);
        IMWrap.getInstance().obtainWeibo(activity, userHiNo, weChatLoginCallback);
    }

    /** No order could be had for a payment: the store's dialog 2 says paying is not available (nothing was charged). */
    static void showPayUnavailable(final AppCompatActivity activity) {
        // showDialog must run on the UI thread, and the callers are worker threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showDialog(2);
            }
        });
    }

    /**
     * Returns at once; the order fetch and the SDK call happen on the executor.
     */
    public static void payAlipay(AppCompatActivity activity, String orderId) {
        ServiceStub.executor.execute(new AlipayTask(orderId, activity));
    }

    public static void payWeChat(AppCompatActivity activity, String orderId) {
        ServiceStub.executor.execute(new WeChatPayTask(orderId, activity));
    }

    public static void loginWeibo(AppCompatActivity activity){
        // The Weibo auth handler is created once and reused
        if (resultHandler == null) {
            // AuthInfo takes the app key, the redirect URL and the requested scope.
            final AuthInfo info = new AuthInfo(
                    activity.getApplicationContext(),
                    "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html",
                    "email"
            );
            resultHandler = new SsoHandler(activity, info);
        }
        // ChinaAuthCallback receives the authorization outcome for this activity.
        resultHandler.authorize(new ChinaAuthCallback(activity));
    }
}
