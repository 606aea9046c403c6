package com.velbetro.sayhi.profile;

import com.velbetro.sayhi.AppConfig;

import base.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the mask catalog ("0mask/masks.json" on the site: a list of {"n" name, "p" price, "b"
 * buddy}) off the UI thread into MaskCatalog.cachedMasks (action 0); the listener gets 0, or 888
 * when it can't be had.
 */
final class MaskLoadTask implements Runnable {

    private final ResultCallback listener;

    MaskLoadTask(int action, ProfileMaskSelectActivity activity, ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.siteUrl + "0mask/masks.json").openConnection();
            final StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
                for (String l; (l = in.readLine()) != null; ) {
                    sb.append(l);
                }
            }
            final JSONArray arr = new JSONArray(sb.toString());
            final ArrayList<MaskCatalog.MaskItem> masks = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                final JSONObject o = arr.getJSONObject(i);
                masks.add(new MaskCatalog.MaskItem(o.getString("n"), o.optInt("p", 0), o.optString("b", null)));
            }
            MaskCatalog.cachedMasks = masks;
            listener.onUpdate(0, null);
        } catch (Exception e) {
            // a failed load leaves no empty catalog behind, so the next open tries again
            MaskCatalog.cachedMasks = null;
            listener.onUpdate(888, null);
        }
    }
}
