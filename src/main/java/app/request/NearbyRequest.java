package app.request;

import android.content.Context;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.RouletteService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyRequest extends ListRequest {
    /**
     * Static paging state shared by all instances; clear() resets it before a fresh search.
     */
    private static long totalReceived;
    private static long lastBuddyId;

    /**
     * Constructs a search query for retrieving a list of nearby {@link Buddy} objects.
     *
     * @param ctx current application Context
     * @param maxMeters greatest distance to search or {@code -1} for unbounded
     * @param duration value sent as "du"
     * @param infoTypes value sent as "ii"
     */
    public NearbyRequest(final Context ctx, final int maxMeters, final int duration, final int infoTypes)
    {
        super(true);

        if (maxMeters==-1) {
            // An unbounded search pages by lastBuddyId instead of by the received count.
            client.putString("dmax", "-1.0");
            client.putLong("of", lastBuddyId);
        }
        else {
            // Converts metres to degrees at about 111300 m per degree. For example, 5000 gives
            // about 0.0449.
            client.putFloat("dmax", maxMeters/111300.0f);
            MyLocation loc = RouletteService.currentLocation;
            // Falls back to the stored last location. With no location at all, "lc" is omitted and
            // paging uses lastBuddyId.
            if (loc==null||loc.isUnset()) {
                loc = AppPrefs.getLastLocation(ctx);
                if (loc==null||loc.isUnset()) {
                    client.putLong("of", lastBuddyId);
                }
                else {
                    client.putString("lc", loc.toString());
                    client.putLong("of", totalReceived);
                }
            }
            else {
                client.putString("lc", loc.toString());
                client.putLong("of", totalReceived);
            }
        }
        client.putInt("du", duration);
        client.putInt("ii", infoTypes);
    }

    /**
     * Resets the paging offsets.
     */
    public static void clear() {
        lastBuddyId = totalReceived = 0;
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "fn";
    }

    @Override
    protected Object parseItem(final JSONObject obj) throws JSONException {
        return Buddy.fromJson(obj);
    }

    /**
     * Gets the list of {@link Buddy} objects resulting from this request.
     *
     * @return list of buddies that was received from the server
     */
    @Override
    public ArrayList<Buddy> getItems() {
        ArrayList<Buddy> buddies = this.items;
        if (buddies !=null) {
            int size = buddies.size();
            if (size>0) {
                // Each call adds the list size again and records the last item's last-seen value
                // for the next request's "of".
                totalReceived += size;
                lastBuddyId = buddies.get(buddies.size() - 1).getLastSeen();
            }
        }
        return buddies;
    }
}
