/*
 * Fetches a user's contacts as Buddy items from the "sop" endpoint. The constructor packs its
 * fields into one query string, passes it through LoginReq.encryptPayload and sends the result as
 * "ed"; getResultCode performs the fetch and returns the server's "r" code.
 */
package app.request;

import app.util.Logger;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network request that fetches a contacts list from the background servers
 * as {@link Buddy} items.
 */
public class GetContactsRequest extends ListRequest {

    /**
     * Constructs a new {@code GetContactsRequest}.
     *
     * @param userNo whose contacts to get
     */
    public GetContactsRequest(String userNo, boolean requestDetails)
    {
        super(true);
        client.putString("gt", "get_contacts");
        // Built as h=<userNo>[&d=1]&vts=<offset>. For example, user 42 with details and an offset
        // of 300 gives h=42&d=1&vts=300.
        StringBuilder sb = new StringBuilder();
        sb.append("h").append("=").append(userNo);
        if(requestDetails) {
            sb.append("&");
            sb.append("d").append("=").append("1");
        }
        sb.append("&");
        sb.append("vts").append("=").append(IMWrap.getInstance().getServerTimeOffset());
        client.putString("ed", LoginReq.encryptPayload(sb.toString()));
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }

    @Override
    protected Object parseItem(JSONObject json) throws JSONException {
        return Buddy.fromJson(json);
    }


    public int getResultCode() {
        try {
            // Returns 103 with no network call when a session is required but none is set.
            if(BaseRequest.sessionId==null&&sessionRequired) {
                return 103;
            }

            response = client.fetchJson(getUrl(),true);

            return response.getInt("r");
        }
        catch(Exception e) {
            Logger.logClassError(GetContactsRequest.class, "ERROR in getJSONResult()", e);
        }
        // 888 covers any failure, including a fetch error or a response with no "r".
        return 888;
    }

}
