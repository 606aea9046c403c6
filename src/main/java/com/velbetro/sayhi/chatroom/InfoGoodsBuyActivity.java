/*
 * Lets the user compose a wanted-to-buy goods post: pick a category from a string array, pick a
 * place near a chosen point, type a title, description and price, set toggles, then publish.
 * Picking a location is a chain of steps. onActivityResult starts a place search, and
 * PlaceSearchCallback parses the JSON reply into Place objects. ShowPlacesRunnable then lists
 * their names in a dialog on the UI thread, and PlaceChoiceListener writes the picked Place into
 * the activity's location field and label. The publish action reads the category and location
 * fields set by these steps, so both must be chosen before a post is built.
 */
package com.velbetro.sayhi.chatroom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrabex.chatroulette.net.upload.ImageUploader;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.ChatMedia;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ResponseCallback;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.UserSession;

import common.utils.ActivityUtils;
import common.utils.Place;
import common.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the category and location labels; the nested classes are
 * static and reach the activity through an explicit field rather than an implicit outer reference.
 */
public class InfoGoodsBuyActivity extends SwipeActionBarActivity implements
        View.OnClickListener {

    /**
     * Chosen category text, null until a category result arrives; publishing is refused while it
     * is null.
     */
    private String category = null;
    private ToggleButton toggleNeedNew;
    private ToggleButton toggleBarterOk;
    /**
     * Created in onCreate and passed to CategoryStore.publish as the listener for the publish
     * call.
     */
    private ImageUploader publishListener;
    /**
     * Despite its name this is a CategoryStore: init binds it to the emoji button, the title and
     * description fields and the smiley layout, and it is also used to hide the soft input and to
     * check or close the emoji panel.
     */
    private CategoryStore emojiPanel;

    /**
     * Page token from the last place search. The search callback sets it, to "" when the response
     * has none; a new search from the location chooser starts without one.
     */
    String nextPageToken = null;

    /**
     * Place picked in the search dialog; only PlaceChoiceListener sets it, and publishing needs it
     * non-null.
     */
    Place location = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        publishListener = new ImageUploader(this);

        ThemeUtils.setContentLayout(this, R.layout.info_goods_buy);
        getSupportActionBar().setIcon(R.drawable.info_goods_buy);

        findViewById(R.id.tv_category).setOnClickListener(this);
        findViewById(R.id.tv_location).setOnClickListener(this);

        toggleNeedNew = (ToggleButton) findViewById(R.id.toggle_need_new);
        toggleBarterOk = (ToggleButton) findViewById(R.id.toggle_barter_ok);

        emojiPanel
                = new CategoryStore();
        // Must run after setContentLayout, since every view it receives is looked up in that
        // layout.
        emojiPanel.init(this,
                findViewById(R.id.bt_emoji), (EditText) findViewById(R.id.et_title), (EditText) findViewById(R.id.et_description),
                (ViewGroup) findViewById(R.id.layout_smiley));
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tv_category) {
            emojiPanel.hideInput(this);
            ChatMedia.chooseFromList(this, R.array.info_goods_type, 1);

        } else if (id == R.id.tv_location) {
            // choose location
            emojiPanel.hideInput(this);
            // The returned instance is not used; getLastLocation is called statically on the next
            // line.
            UserSession.getInstance();
            ChatMedia.chooseLocation(this, UserSession.getLastLocation());

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1513) {
            if (resultCode == RESULT_OK) {
                // The chosen index comes in the chrl.dt extra and indexes the same info_goods_type
                // array that onClick passes to chooseFromList; for example index 2 gives the third
                // entry, which becomes both the field value and the label text.
                int i = data.getIntExtra("chrl.dt", -1);
                category = getResources().getStringArray(R.array.info_goods_type)[i];
                ((TextView) findViewById(R.id.tv_category)).setText(category);
            }
        } else if (requestCode == 1235) {
            if (resultCode == RESULT_OK) {

                // Coordinates come in chrl.dt and chrl.dt2; -1 is only the default used when an
                // extra is absent.
                final double lat = data.getDoubleExtra("chrl.dt", -1);
                final double lon = data.getDoubleExtra("chrl.dt2", -1);

                nextPageToken = null;
                // The reply is handled by PlaceSearchCallback, which also replaces nextPageToken.
                UserSession.getInstance().searchPlaces(this, lat, lon,
                        nextPageToken, new PlaceSearchCallback(this));
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater =getMenuInflater(); 
        inflater.inflate(R.menu.info_publish, menu);
        ThemeUtils.tintMenuIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityUtils.finishActivity(this, false);
            return true;
        } else if (id == R.id.action_publish) {
            // Checks run in a fixed order (category, location, title, description) and stop at the
            // first failure with a toast; nothing is published until all four pass.
            if (category == null) {
                AppUtils.showToast(this, R.string.error_need_category);
            } else {
                if (location != null) {
                    final String title = ((EditText) findViewById(R.id.et_title))
                            .getText().toString().trim();
                    if (title.length() == 0) {
                        AppUtils.showToast(this, R.string.error_empty_title);
                    } else {

                        final String detail = ((EditText) findViewById(R.id.et_description))
                                .getText().toString().trim();
                        if (detail.length() == 0) {
                            AppUtils.showToast(this, R.string.error_empty_detail);
                        } else {
                            final boolean barter_ok = toggleBarterOk
                                    .isChecked();
                            final boolean need_new = toggleNeedNew
                                    .isChecked();
                            // Price is taken as typed, untrimmed, and is not validated, so it may
                            // be empty.
                            final String price = ((EditText) findViewById(R.id.et_price))
                                    .getText().toString();
                            
                            
                            final boolean notifyNew = ((ToggleButton) findViewById(R.id.toggle_notify_new)).isChecked();
                            
                            // The first argument is 1 here, where the sell screen passes 0, and no
                            // image list is sent; each toggle becomes 1L when checked and 0L
                            // otherwise.
                            InfoPost info = new InfoPost(1,
                                    title, detail, category,
                                    price, barter_ok ? 1L : 0L,
                                            need_new ? 1L : 0L, location,
                                            UserSession.getInstance().getMyUserId(), null, notifyNew);
                            
                        
                            CategoryStore.publish(
                                    this, info, publishListener);
                            
                        }
                    }
                } else {
                    AppUtils.showToast(this, R.string.error_choose_location_first);
                }
            }
            // The publish action is consumed whether a post was sent or a validation toast was
            // shown.
            return true;
        } else {
            return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open emoji panel and consumes the key; only when the panel
                // is closed does the default back handling run.
                if (emojiPanel.isEmojiShown()) {
                    emojiPanel.hideEmoji();
                    return true;
                } else {
                    break;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static and holding the activity explicitly; all UI work on the parsed reply is posted with
     * runOnUiThread rather than done in onResponse.
     */
    private static final class PlaceSearchCallback extends ResponseCallback {

        final InfoGoodsBuyActivity activity;



        PlaceSearchCallback(InfoGoodsBuyActivity activity) {

            super();

            this.activity = activity;
        }

        @Override
        public final void onResponse(int i, String s) {

            // The progress dialog is dismissed for every status; a non-zero status shows nothing
            // else.
            ChatMedia.dismissProgressDialog();
            if (i == 0) {
                try {
                    final JSONObject json = new JSONObject(s);
                    
                    final ArrayList<Place> places = new ArrayList<Place>();
                    String token = "";
                    
                    if(json.has("next_page_token")) {
                        token = json
                                .getString("next_page_token");
                    }
                    

                    // Set before the results array is read, so the token is kept even if that read
                    // throws into the outer catch, which shows neither dialog nor toast.
                    activity.nextPageToken = token;

                    final JSONArray results = json
                            .getJSONArray("results");
                    
                    final int len = results.length();
                    
                    
                    // The status parameter i is reused as the loop index; its value is not needed
                    // after the check above.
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
                    
                    // Posted even when every entry was skipped; the empty list then leads to the
                    // locate_error toast.
                    activity.runOnUiThread(new ShowPlacesRunnable(this, places));

                } catch (Exception e) {
                    // malformed response, nothing to show
                }
            }
        }
    }

    /**
     * Runs on the UI thread; PlaceChoiceListener indexes the same places list, so a dialog
     * position always matches a list index.
     */
    private static final class ShowPlacesRunnable implements Runnable {

        final PlaceSearchCallback outer;

        final ArrayList places;



        ShowPlacesRunnable(PlaceSearchCallback outer,  ArrayList places) {
            super();
            this.outer = outer;
            this.places = places;
        }


        @Override
        public final void run() {

            try {
                int size = this.places.size();
                if (size > 0) {

                    // Names are copied in list order, e.g. three places give a three-item dialog
                    // whose item 1 is places.get(1).
                    String[] s = new String[size];

                    int i = 0;

                    for (; i < s.length; i++) {
                        s[i] = ((Place) (this.places.get(i))).name;
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.outer.activity);

                    builder.setTitle(R.string.choose_location).setItems(s, new PlaceChoiceListener(this));
                    builder.create().show();
                } else {
                    // An empty list, from no results or from all entries being skipped, shows
                    // locate_error instead of an empty dialog.
                    AppUtils.showToast(this.outer.activity, R.string.locate_error);
                }
            } catch (Exception ex) {
                // the activity may already be gone
            }
        }
    }

    private static final class PlaceChoiceListener implements DialogInterface.OnClickListener {

        final ShowPlacesRunnable parent;

        PlaceChoiceListener(ShowPlacesRunnable parent) {
            super();
            this.parent = parent;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // which is the tapped item's position and indexes the list the names came from; the
            // chosen place replaces any earlier one, and its name replaces the label text.
            this.parent.outer.activity.location = (Place) this.parent.places.get(which);
            ((TextView) this.parent.outer.activity.findViewById(R.id.tv_location)).setText(
                    this.parent.outer.activity.location.name);
        }

    }
}
