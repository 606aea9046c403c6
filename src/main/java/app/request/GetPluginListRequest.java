/*
 * Requests a plugin list from "gpl", filling the form with the plugin name, gender, app version
 * code, country, device language, ServiceStub gender and a Logger key, then builds each returned
 * item as a PluginItem using the stored context and extra flag. getResult hands back the
 * HttpHelper itself rather than parsed items.
 */
package app.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServiceStub;

import app.util.Logger;

import java.util.Locale;

import org.json.JSONObject;

public class GetPluginListRequest extends ListRequest {

    private final Context context;
    private boolean mExtra;

    public GetPluginListRequest(final Context context, final String plugin, final String country, final int gender,
                                final long lastTs, final boolean extra) {
        super(true);
        this.context = context;
        mExtra = extra;

        client.putInt("type", 0);

        client.putString("h", plugin);
        // The gender argument is sent as "of", while "g" later carries ServiceStub.gender.
        client.putInt("of", gender);

        // If the package cannot be found, "vn" is left out.
        try {
            client.putInt("vn", context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (final PackageManager.NameNotFoundException ignore) {
        }
        String country2 = country;

        if (country2 == null || country2.length() == 0) {
            country2 = "US";
        }
        client.putString("c", country2);
        // A failure in this block is logged and skips the rest of it, but "gt" is still set
        // afterwards.
        try {
            final String lan = Locale.getDefault().getLanguage();
            if (lan != null) {
                client.putString("lan", lan);
            } else {
                client.putString("lan", "en");
            }
            client.putInt("g", ServiceStub.gender);
            client.putInt("k", Logger.getKey());
        } catch (final Exception ignore) {
            Logger.warn("GetPluginListReq", ignore);
        }

        client.putLong("gt", lastTs);
    }

    @Override
    public String getUrl() {
        return AppConfig.siteUrl + "gpl";
    }

    @Override
    protected Object parseItem(final JSONObject o) {
        return PluginItem.fromJson(context, o, mExtra);
    }

    public HttpHelper getResult() {
        return client;
    }

}
