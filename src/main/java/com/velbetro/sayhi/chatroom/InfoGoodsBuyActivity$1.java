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
final class InfoGoodsBuyActivity$1 extends ResponseCallback {

        final InfoGoodsBuyActivity activity;



        InfoGoodsBuyActivity$1(InfoGoodsBuyActivity activity) {

            super();

            this.activity = activity;
        }

        @Override
        public final void onResponse(int i, String s) {

            ChatMedia.dismissProgressDialog();
            if (i == 0) {
                try {
                    final JSONObject json = new JSONObject(s);
                    
                    final ArrayList<Place> places = new ArrayList<Place>();
                    // Holds "" rather than null when the response has no token, so after any
                    // successful search nextPageToken is non-null.
                    String token = "";
                    
                    if(json.has("next_page_token")) {
                        token = json
                                .getString("next_page_token");
                    }
                    

                    activity.nextPageToken = token;

                    final JSONArray results = json
                            .getJSONArray("results");
                    
                    final int len = results.length();
                    
                    
                    // The response code parameter is reused as the loop index; it is not read
                    // again after the check above.
                    for (i=0;i<len;i++) {
                      try {

                        // A result missing geometry, location, lat, lng, name or id throws, and
                        // only that entry is skipped.
                        JSONObject o = results
                                .getJSONObject(i);
                        
                        JSONObject geometry = o
                                .getJSONObject("geometry");
                        JSONObject loc = geometry
                                .getJSONObject("location");
                        
                        double lat = loc.getDouble("lat");
                        double lng = loc.getDouble("lng");
                        
                        

                        Place l = new Place(
                                lat,
                                lng,
                                o.getString("name"),
                                o.getString("id"));
                        places.add(l);
                      } catch (Exception e) {
                          // incomplete entry, skip it
                      }

                    }
                    
                    // Posted with runOnUiThread so the dialog is shown on the UI thread, whichever
                    // thread delivers the response.
                    activity.runOnUiThread(new InfoGoodsBuyActivity$1$1(this, places));

                } catch (Exception e) {
                    // malformed response, nothing to show
                }
            }
        }
    }
