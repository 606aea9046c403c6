package b.d.a.c.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

/**
 * Sets my visibility ("sop", gt "vis"): "on" 0 shows me offline, "hide" 1 hides me from the
 * nearby list. The reply's "d" is my new privacy flag word.
 */
public class UpdateVisibilityRequest extends JsonRequest {

    public UpdateVisibilityRequest(String hino, boolean online, boolean hide) {
        super(true, true);
        client.putString("gt", "vis");
        client.putString("h", hino);
        client.putString("on", online ? "1" : "0");
        client.putString("hide", hide ? "1" : "0");
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }

    /** Sends the request; the reply's code. */
    public int send() {
        return execute();
    }
}
