/*
 * Posts a request through the shared client and turns the JSON reply into an int status: the
 * reply's "r" field on success, 103 when a session is needed but none is set, 128 when no reply
 * object comes back, and 888 on any exception. The reply is kept in response, so getTimestamp can
 * read "ts" after a call. executeWithFallback uses the retrying post and, when the host is unknown
 * for a URL under AppConfig.siteUrl, switches siteUrl to a fallback server and tries once more.
 */
package app.request;

import java.net.UnknownHostException;

import org.json.JSONObject;

import app.util.Logger;
import com.velbetro.sayhi.AppConfig;

abstract public class JsonRequest extends BaseRequest{
    private final boolean encrypted;

    public JsonRequest(boolean sessionRequired, boolean encrypted) {
        super(sessionRequired);
        this.encrypted = encrypted;
    }

    public long getTimestamp() {
        try{
            // Returns 0 when execute has not run yet, no reply came back, or the reply has no
            // "ts".
            return this.response.getLong("ts");
        }catch(Exception e){
            return 0;
        }
    }

    protected JSONObject sendRequest(){
        return this.client.postJson(this.getUrl(), this.encrypted);
    }

    public int execute() {
        try {
            // check if system is ready (e.g., SessionId set)
            if (sessionRequired && BaseRequest.sessionId == null) {
                return 103;
            }
            // The reply is stored before "r" is read, so it stays available to callers even when a
            // missing "r" leads to 888.
            JSONObject res = this.response = this.sendRequest();
            if (res == null) {
                return 128;
            }
            return res.getInt("r");

        } catch (Exception e) {
            Logger.error(this.getClass(), "ERROR in getJSONResult()", e);
            return 888;
        }
    }
    
    public int executeWithFallback(int timeoutMillis) {
        try {
            if (this.sessionRequired && BaseRequest.sessionId == null) {
                return 103;
            }
            JSONObject res = this.response = this.client.postJsonWithRetry(this.getUrl(), this.encrypted, timeoutMillis);
            if (res == null) {
                return 128;
            }
            return res.getInt("r");
        } catch (UnknownHostException e) {
            // DNS failed on the primary domain — retry with the fallback host
            if (this.getUrl().startsWith(AppConfig.siteUrl)) {
                // siteUrl is static, so every later request also sees the fallback host; getUrl is
                // called again afterwards for the retry.
                AppConfig.siteUrl = AppConfig.server("http://r.chatapp.example/");
                try {
                    JSONObject res = this.response = this.client.postJsonWithRetry(this.getUrl(), this.encrypted, timeoutMillis);
                    if (res == null) return 128;
                    return res.getInt("r");
                } catch (Exception e2) {
                    Logger.error("IRequest", e2);
                    return 888;
                }
            }
            // URLs outside siteUrl get no retry.
            return 888;
        } catch (Exception e) {
            Logger.error(this.getClass(), "ERROR in getJSONResult()", e);
            return 888;
        }
    }
}
