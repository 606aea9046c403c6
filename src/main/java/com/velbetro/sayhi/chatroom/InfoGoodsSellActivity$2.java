package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.ChatMedia;
import com.velbetro.sayhi.ResponseCallback;

import common.utils.Place;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles place-search results. Any code other than 0 is dropped without a message, but the
 * progress dialog is dismissed first in every case.
 */
final class InfoGoodsSellActivity$2 extends ResponseCallback {

        final InfoGoodsSellActivity activity;



        InfoGoodsSellActivity$2(InfoGoodsSellActivity activity) {

            super();

            this.activity = activity;
        }

        @Override
        public final void onResponse(int i, String s) {

            ChatMedia.dismissProgressDialog();
            if (i == 0) {
                try {
                    JSONObject json = new JSONObject(s);
                    ArrayList<Place> places = new ArrayList<Place>();
                    // Holds "" rather than null when the response has no token, so after a
                    // successful search nextPageToken is non-null.
                    String tk = "";

                    if (json.has("next_page_token")) {
                        tk = json.getString("next_page_token");
                    }

                    this.activity.nextPageToken = tk;
                    JSONArray arr = json.getJSONArray("results");
                    int len = arr.length();

                    i = 0;

                    for (; i < len; i++) {

                        // A result missing geometry, location, lat, lng, name or id throws, and
                        // the whole list is discarded.
                        JSONObject o = arr.getJSONObject(i);

                        JSONObject geometry = o.getJSONObject("geometry");
                        JSONObject loc = geometry.getJSONObject("location");
                        
                        double lat = loc.getDouble("lat");
                        double lng = loc.getDouble("lng");
                        

                        Place place = new Place(
                                lat,
                                lng, o.getString("name"),
                                o.getString("id"));

                        places.add(place);
                    }
                    
                    // Posted with runOnUiThread so the dialog is shown on the UI thread, whichever
                    // thread delivers the response.
                    this.activity.runOnUiThread(
                                new InfoGoodsSellActivity$2$1(this, places));
                } catch (Exception ex) {
                    // malformed response, show it as an empty result
                    this.activity.runOnUiThread(
                                new InfoGoodsSellActivity$2$1(this, new ArrayList<Place>()));
                }
            }
        }
    }
