package b.d.a.c.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

/**
 * What my account is bound to ("sop", gt "gbd", kind "d": 1 the email, else the phone): the
 * reply's "d".
 */
public class GetBindRequest extends JsonRequest {

    public GetBindRequest(String hino, int kind) {
        super(true, true);
        client.putString("gt", "gbd");
        client.putString("h", hino);
        client.putString("d", String.valueOf(kind));
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }

    /** The bound address of the last reply; "" when none. */
    public String getEmail() {
        return response == null ? "" : response.optString("d", "");
    }
}
