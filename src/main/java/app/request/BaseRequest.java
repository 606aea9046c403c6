package app.request;

import android.util.Log;

import org.json.JSONObject;

public abstract class BaseRequest {
    public static String sessionId;
    public static long lastRequestTime;
    public static long requestCount;

    protected final HttpHelper client = new HttpHelper();
    protected final boolean sessionRequired;
    public JSONObject response;

    protected abstract String getUrl();
    /** Sends the request (blocking) and returns the reply's "r" code, or a local code (103, 128, 888). */
    public abstract int execute();
    protected BaseRequest(boolean sessionRequired){
        this.sessionRequired = sessionRequired;
        if (sessionRequired) {
            if (sessionId != null) {
                // send the session id as "s" param
                client.put("s", sessionId);
            } else {
                Log.e("IRequest", "ERROR!!! sessionId shouldn't be null here!!!!!!!!!!!");
            }
        }

    }
    public String getToken(){
        return this.client.token;
    }
}
