package app.request;

import android.util.Log;

public abstract class BaseRequest {
    public static String sessionId;
    public static long lastRequestTime;
    public static long requestCount;

    protected final HttpHelper client = new HttpHelper();
    protected final boolean sessionRequired;

    protected abstract String getUrl();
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
