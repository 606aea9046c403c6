package app.request;

import app.util.Logger;
import com.melrabex.chatroulette.structs.EventData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Network request that retrieves a list of {@link EventData} items.
 */
public class ListFetchRequest extends ListRequest {

    private final String listKey;
    /**
     * Static and shared by all instances. It is updated from each successful response's "ts" and
     * sent with the next request.
     */
    private static long lastSyncTime;

    /**
     * Constructs a new {@link ListFetchRequest} for the background IM server.
     *
     * @param listId value sent as "l"
     * @param listKey base URL of the request
     */
    public ListFetchRequest(final String listId, final String listKey)
    {
        super(true);
        this.listKey = listKey;
        client.putString("l", listId);
        // Zero means no sync has happened yet, so "ts" is left out.
        if(lastSyncTime>0) {
            client.putLong("ts", lastSyncTime);
        }
    }

    public static void setLastSyncTime(long stamp) {
        lastSyncTime = stamp;
    }

    @Override
    protected String getUrl() {
        // listKey is used as a base URL, so the final URL is listKey followed by "e".
        return listKey + "e";
    }

    @Override
    protected Object parseItem(JSONObject json)
    {
        return EventData.wrap(json);
    }

    /**
     * Gets the label that comes with the list.
     *
     * @return the label for this list
     */
    public String getLabel() {
        try {
            return response.getString("l");
        } catch (Exception ignore) {
        }
        return "";
    }

    @Override
    public int execute()
    {
        try {
            // Returns 103 without any network call when a required session is missing. Returns 888
            // for a null iterator or any exception.
            if (BaseRequest.sessionId == null && sessionRequired) {
                return 103;
            }
            response = client.fetchJson(getUrl(), true);
            final int rc = response.getInt("r");
            if (rc!=0) {
                return rc;
            }
            // The sync time only advances once "r" is 0, so a failed fetch keeps the previous
            // value.
            if (response.has("ts")) {
                lastSyncTime = response.getLong("ts");
            }
            final ArrayList<EventData> listItems = items;

            final Iterator<EventData> it = iterator();
            if (it == null) {
                return 888;
            }
            while (it.hasNext()) {
                final EventData item = it.next();
                // Null items are skipped rather than added.
                if (item != null) {
                    listItems.add(item);
                }
            }
            return 0;

        } catch (Exception e) {
            Logger.logClassError(ListFetchRequest.class, "ERROR in getJSONResult()", e);
            return 888;
        }
    }
}
