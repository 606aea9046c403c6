/*
 * Runs on a background executor: it requests the plugin list for the logged-in user and the
 * current city, and stores three optional image URLs in the static MoreFragment.avatarUrls. It
 * shares that array with MoreAdapter.loadBannerImages, which allocates it before submitting this
 * task. When at least one slot is filled, it posts a ConfigLoadedRunnable back to the UI thread to
 * draw them. Failures are logged, not thrown.
 */
package com.velbetro.sayhi.chatview;

import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.request.GetPluginListRequest;
import app.util.Logger;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServiceStub;

import org.json.JSONObject;

class ConfigLoader implements Runnable {
    final MoreFragment.MoreAdapter adapter;
    final AppCompatActivity activity;
    final ImageView firstView;
    final ImageView secondView;
    final ImageView thirdView;

    ConfigLoader(MoreFragment.MoreAdapter adapter, AppCompatActivity activity,  ImageView iv_1, ImageView iv_2, ImageView iv_3) {
        this.adapter = adapter;
        this.activity = activity;
        this.firstView = iv_1;
        this.secondView = iv_2;
        this.thirdView = iv_3;
    }

    @Override
    public void run() {
        try {
            // The location may not be known yet; in that case the request carries a null city
            // title.
            final MyLocation city = RouletteService.currentLocation;
            final GetPluginListRequest rq = new GetPluginListRequest(
                    activity, ServiceStub.hiNo, city == null ? null : city.title, 0, -1L, false);
            // A blocking network call. It runs on the ServiceStub.executor thread that
            // loadBannerImages submits this task to, never on the UI thread.
            final JSONObject jo = rq.getResult().postJson(rq.getUrl(), true);
            jo.toString();
            // getInt throws if "r" is missing; the catch below logs that. Only status 0 fills the
            // slots, and any other value is logged while the array keeps the entries it had.
            final var response = jo.getInt("r");
            switch (response) {
                case 0 -> {
                    // All three slots follow one rule. A missing key gives null, and a value
                    // ending in either listed suffix is also set to null. So slot 0 is null both
                    // when "k" is absent and when its value ends in "a-u_f".
                    if (!jo.has("k"))
                        MoreFragment.avatarUrls[0] = null;
                    else {
                        var vkname = jo.getString("k");
                        if (vkname.endsWith("a-u_f") || vkname.endsWith("a-f_m"))
                            vkname = null;
                        MoreFragment.avatarUrls[0] = vkname;
                    }
                    if (!jo.has("plk")) {
                        MoreFragment.avatarUrls[1] = null;
                    } else {
                        var vk = jo.getString("plk");
                        if (vk.endsWith("a-u_f") || vk.endsWith("a-f_m"))
                            vk = null;
                        MoreFragment.avatarUrls[1] = vk;
                    }
                    if (!jo.has("img")) MoreFragment.avatarUrls[2] = null;
                    else {
                        var vk = jo.getString("img");
                        if (vk.endsWith("a-u_f") || vk.endsWith("a-f_m"))
                            vk = null;
                        MoreFragment.avatarUrls[2] = vk;
                    }

                    final String[] avatarUrls = MoreFragment.avatarUrls;
                    // Posts only if some slot is non-null. When all three are null the views stay
                    // as they are, and the array stays allocated, so later unforced
                    // loadBannerImages calls do not fetch again.
                    if ((avatarUrls[0] != null) || (avatarUrls[1] != null) || (avatarUrls[2] != null)) {
                        activity.runOnUiThread(new ConfigLoadedRunnable(this));
                    }
                }
                default -> Log.e("MoreFrag", "ERROR ge result:" + response);
            }
        } catch (Exception e) {
            // Covers network and JSON failures alike. Any slots already written before the failure
            // remain in avatarUrls.
            Logger.logError("MoreFrag", e);
        }
    }
}
