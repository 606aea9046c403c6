/*
 * Requests a visitor list through the "sop" endpoint with action "gvl", a country and the offset
 * cur, parsing each item as a Buddy.
 */
package app.request;

import android.content.Context;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.RouletteService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitorsRequest extends ListRequest {
    public GetVisitorsRequest(final Context context, final int cur) {
        super(true);
        // The live RouletteService location is preferred, the last location saved in AppPrefs is
        // the fallback, and "US" is used when neither gives a non-empty title.
        MyLocation c = RouletteService.currentLocation;
        if (c == null) {
            c = AppPrefs.getLastLocation(context);
        }
        String country = c == null || c.title == null || c.title.length() == 0
                ? "US" : c.title;
        client.putString("c", country);
        client.putInt("of", cur);
        client.putString("gt", "gvl");
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }

    @Override
    protected Object parseItem(JSONObject o) throws JSONException {
        return Buddy.fromJson(o);
    }

}
