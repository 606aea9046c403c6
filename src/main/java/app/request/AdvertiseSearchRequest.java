package app.request;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches via the "advs" action and tracks the newest and oldest "ts" seen across the parsed
 * items.
 */
public class AdvertiseSearchRequest extends ListRequest {
    private long maxTimestamp;
    private long minTimestamp;

    /**
     * Constructs a new {@code AdvertiseSearchRequest}.
     * @param hiNo Hi number of requesting user
     * @param offset offset where this set of results should start
     * @param category advertising category to query
     * @param what the string that the user queries
     * @param genderId int value of gender
     * @param ageMin youngest age limit to query
     * @param ageMax oldest age limit to query
     * @param syncTime value sent as "ls"
     * @param customKeys  the list of keys
     * @param customValues   the list of values
     */
    public AdvertiseSearchRequest(String hiNo, long offset, String category, String what, int genderId, int ageMin, int ageMax, long syncTime, List<String> customKeys, List<String> customValues)
    {
        super(true);
        client.putString("gt", "advs");
        client.putString("h", hiNo);
        client.putString("c", category);
        client.putInt("g", genderId);
        client.putLong("of", offset);
        // Ages become birth-time bounds in milliseconds. A minimum of 18 or below sends no "f",
        // and a maximum of 80 or above sends no "t".
        if(ageMin>18) {
            // 31536000000 ms is 365 days, and ageMin/4 adds leap days. For example, age 20
            // subtracts 20 such years plus 5 days.
            final long birth = System.currentTimeMillis() - ageMin*31536000000L - ageMin/4*86400000L;
            client.putString("f",String.valueOf(birth));
        }
        if(ageMax<80) {
            // The bound uses ageMax+1 years, so users aged ageMax are included. For example, 30
            // gives now minus 31 years of 365 days plus 7 leap days.
            final long birth = System.currentTimeMillis() - (ageMax+1)*31536000000L - (ageMax+1)/4*86400000L;
            client.putString("t",String.valueOf(birth));
        }

        client.putLong("ls", syncTime);
        try {
            if (what != null && what.length() > 0) {
                client.putString("i", URLEncoder.encode(what, "UTF-8"));
            }
            if (customKeys!=null && customKeys.size()>0) {
                final int size = customKeys.size();
                for(int i=0;i<size;i++) {
                    // customValues must have at least as many entries as customKeys. Each value is
                    // encoded and sent under its own key.
                    client.putString(customKeys.get(i), URLEncoder.encode(customValues.get(i), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException ignore) {
        }
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }

    @Override
    protected Object parseItem(JSONObject json) throws JSONException {
        final long tst = json.getLong("ts");

        // Zero means unset, so the first parsed item initialises both bounds.
        if(tst>maxTimestamp||maxTimestamp==0) {
            maxTimestamp = tst;
        }
        if(tst<minTimestamp||minTimestamp==0) {
            minTimestamp = tst;
        }

        return Buddy.fromJson(json);
    }

    public long getMaxTimestamp() {
        // Adds BaseRequest.lastRequestTime to the raw value. For example, ts 500 and
        // lastRequestTime 1000 give 1500.
        return maxTimestamp+BaseRequest.lastRequestTime;
    }

    public long getMinTimestamp() {
        return minTimestamp+BaseRequest.lastRequestTime;
    }

    /**
     * @return the "pts" value of the response, or -1 if missing
     */
    public int getPoints() {
        try {
            return response.getInt("pts");
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * @return the "du" value of the response, or 0 if missing
     */
    public int getDuration() {
        try {
            return response.getInt("du");
        }
        catch (Exception e) {
            return 0;
        }
    }
}
