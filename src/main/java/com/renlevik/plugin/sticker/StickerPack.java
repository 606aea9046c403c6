package com.renlevik.plugin.sticker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A sticker pack as its config.json describes it (the sticker-pack contents format). */
public class StickerPack {

    public String identifier;
    public String name;
    public String publisher;
    public String trayIconFile;
    public String androidPlayStoreLink;
    public String iosAppDownloadLink;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public String imageDataVersion;
    public boolean whatsappWillNotCacheStickers;
    public boolean animatedStickerPack;
    private final List<Sticker> stickers = new ArrayList<>();

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** Reads a pack; identifier and name are required, the rest default to empty. */
    public static StickerPack fromJson(JSONObject json) throws JSONException {
        StickerPack sp = new StickerPack();
        sp.identifier = json.getString("identifier");
        sp.name = json.getString("name");
        sp.publisher = json.optString("publisher");
        sp.trayIconFile = json.optString("tray_image_file");
        sp.androidPlayStoreLink = json.optString("android_play_store_link");
        sp.iosAppDownloadLink = json.optString("ios_app_store_link");
        sp.publisherEmail = json.optString("publisher_email");
        sp.publisherWebsite = json.optString("publisher_website");
        sp.privacyPolicyWebsite = json.optString("privacy_policy_website");
        sp.licenseAgreementWebsite = json.optString("license_agreement_website");
        sp.imageDataVersion = json.optString("image_data_version", "1");
        sp.whatsappWillNotCacheStickers = json.optBoolean("avoid_cache", false);
        sp.animatedStickerPack = json.optBoolean("animated_sticker_pack", false);
        JSONArray list = json.optJSONArray("stickers");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            JSONArray e = s.optJSONArray("emojis");
            String[] emojis = new String[e == null ? 0 : e.length()];
            for (int j = 0; j < emojis.length; j++) emojis[j] = e.getString(j);
            sp.stickers.add(new Sticker(s.getString("image_file"), emojis));
        }
        return sp;
    }
}
