/*
 * Lets the user compose a goods-for-sale post, like the buy screen but with up to four images. For
 * each image chosen from camera or gallery, a worker thread saves it, reads its full and thumbnail
 * files and uploads them. Runnables on the UI thread meanwhile add the image view and later apply
 * the upload result, storing the uploaded files in CategoryStore.uploadedImages under the image
 * path. imagePaths is the shared list of added images: addImagePath grows it, a 1232 result
 * removes from it, and publishing sends it in the InfoPost. Location picking runs through
 * PlaceSearchCallback, ShowPlacesRunnable and PlaceChoiceListener into the location field.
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

import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.net.upload.ImageUploader;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.parse.ParseFile;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ChatMedia;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ResponseCallback;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.UserSession;

import common.utils.ActivityUtils;
import common.utils.LogUtils;
import common.utils.PermissionUtils;
import common.utils.Place;
import common.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoGoodsSellActivity extends SwipeActionBarActivity implements
        View.OnClickListener {

    private String                   category        = null;
    /**
     * Paths of added images, null until the first one; kept to four by the add_image check in
     * onClick and by hiding that button in AddImageViewRunnable.
     */
    private List<String>             imagePaths      = null;

    /**
     * Package-visible so UploadPickedImageRunnable can call uploadImage on it;
     * CategoryStore.publish also receives it.
     */
    ImageUploader publishListener;

    String                           nextPageToken   = null;
    Place               location        = null;
    /**
     * Package-visible because AddImageViewRunnable and ApplyUploadResultRunnable switch its
     * progress indicator.
     */
    CategoryStore        emojiPanel;
    private ToggleButton toggleNeedNew;
    private ToggleButton toggleBarterOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        publishListener = new ImageUploader(this);

        ThemeUtils.setContentLayout(this, R.layout.info_goods_sell);
        getSupportActionBar().setIcon(R.drawable.info_goods_sell);

        
        findViewById(R.id.tv_category).setOnClickListener(this);
        findViewById(R.id.tv_location).setOnClickListener(this);
        
        
        View btnAddImage = findViewById(R.id.add_image);
        btnAddImage.setOnClickListener(this);
        

        
        ThemeUtils.styleButton(this, btnAddImage);
        

        
        toggleNeedNew = (ToggleButton) findViewById(R.id.toggle_need_new);
        toggleBarterOk = (ToggleButton) findViewById(R.id.toggle_barter_ok);
        

        emojiPanel = new CategoryStore();
        emojiPanel.init(this,
                findViewById(R.id.bt_emoji), (EditText) findViewById(R.id.et_title), (EditText) findViewById(R.id.et_description), (ViewGroup) findViewById(R.id.layout_smiley));
    }

    
    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions,
        final int[] grantResults) {
        // Grant results are only forwarded to PermissionUtils; nothing in this class reacts to
        // them directly.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    
    @Override
    public void onClick(View view) {
        
        Object tag = view.getTag();
        // A String tag is read as an image path under AppConfig.picDir. Such views are handled
        // before the id checks and return here whether or not the file exists.
        if (tag != null && tag instanceof String) {
        
            String path = (String) view.getTag();
            // picDir and the tag are joined by plain concatenation, so the tag is a name relative
            // to that directory; if the file is gone, the tap does nothing.
            if (new File(AppConfig.picDir + path).exists()) {   
                // open the added image if its file is still there
                ChatMedia.showImage(this, path, 0L, "", true); 
            }
            return;
        }
        
        final int id = view.getId();
        if (id == R.id.add_image) {
            /*
             * add image
             */

            emojiPanel.hideInput(this);
            //if not added too many..
            if (imagePaths == null || imagePaths.size() < 4) {
                // A null list counts as zero images; at four images the source dialog is not shown
                // and the tap does nothing.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.hint_upload_real_avatar)
                        .setItems(R.array.select_media,
                                new PhotoSourceListener(this));
                builder.create().show();

            }

        } else  if (id == R.id.tv_category) {
            emojiPanel.hideInput(this);
            // The third argument is 0 here and 1 on the buy screen; the 1513 branch of
            // onActivityResult reads the index into the same info_goods_type array.
            ChatMedia.chooseFromList(this, R.array.info_goods_type, 0);
        } else if (id == R.id.tv_location) {
            // choose location
            emojiPanel.hideInput(this);
            UserSession.getInstance();
            ChatMedia.chooseLocation(this, UserSession.getLastLocation());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1513) {
            if (resultCode == RESULT_OK) {
                int i = data.getIntExtra("chrl.dt", -1);
                // The index from chrl.dt selects the category text, e.g. index 0 gives the first
                // array entry, shown in the label as well.
                category = getResources().getStringArray(R.array.info_goods_type)[i];
                ((TextView) findViewById(R.id.tv_category)).setText(category);

            }

        } else if (requestCode == 1235) {
            if (resultCode == RESULT_OK) {

                final double lat = data.getDoubleExtra("chrl.dt", -1);
                final double lon = data.getDoubleExtra("chrl.dt2", -1);

                // a new pick starts a fresh search, not the last search's next page
                nextPageToken = null;
                // PlaceSearchCallback handles the reply and replaces nextPageToken.
                UserSession.getInstance().searchPlaces(this, lat, lon,
                        nextPageToken, new PlaceSearchCallback(this));
            }

        } else if (requestCode == 1231) {

            
            if (resultCode == RESULT_OK) {

                // Saving and reading the image files happens on this new thread; the runnable
                // posts each UI step back with runOnUiThread.
                new Thread(new UploadPickedImageRunnable(this, data)).start();
            }

        } else if (requestCode == 1232) {
            if (resultCode == RESULT_OK) {

                // The removed image's file name comes in chrl.dt2 and is dropped from
                // CategoryStore and from imagePaths; a name not in the list leaves the list
                // unchanged.
                String fileName = data.getStringExtra("chrl.dt2");
                CategoryStore.removeImage(this, fileName);
                if (imagePaths != null) {
                    int index = imagePaths.indexOf(fileName);
                    if (index != -1) { // not in List...-1
                        imagePaths.remove(index);
                    }
                }
            }
        }
    }

    

    /*
     * Adds a picked image path; the list is sent along when the post is
     * published. Returns the number of images added so far.
     */
    public final int addImagePath(String picpath) {
        // Created lazily, so a post made before any image is added sends null; e.g. three picks
        // make the call return 3, and the fourth returns 4, which AddImageViewRunnable uses to
        // hide the add button.
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        imagePaths.add(picpath);
        return imagePaths.size();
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
            // Same four checks in the same order as the buy screen; each failure shows a toast and
            // publishes nothing.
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
                            final String price = ((EditText) findViewById(R.id.et_price))
                                    .getText().toString();

                            // Progress is turned on only after every check has passed, just before
                            // publish is called.
                            emojiPanel.setProgressVisible(this,true);
                            
                            final boolean notifyNew = ((ToggleButton) findViewById(R.id.toggle_notify_new)).isChecked();
                            
                            // Kind 0 with imagePaths attached, which is null if no image was ever
                            // added; each toggle becomes 1L when checked and 0L otherwise.
                            InfoPost info = new InfoPost(
                                    0,
                                    title, detail, category,
                                    price, barter_ok ? 1L : 0L,
                                            need_new ? 1L : 0L, location,
                                            UserSession.getInstance().getMyUserId(), imagePaths, notifyNew);
                            

                            CategoryStore.publish(
                                    this, info, publishListener);
                        }
                    }
                } else {
                    AppUtils.showToast(this, R.string.error_choose_location_first);
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open emoji panel and consumes the key; otherwise the
                // default back handling runs.
                if (emojiPanel.isEmojiShown()) {
                    emojiPanel.hideEmoji();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    private static final class PhotoSourceListener implements DialogInterface.OnClickListener {

        final InfoGoodsSellActivity activity;

        PhotoSourceListener(InfoGoodsSellActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Item 0 of select_media takes a photo; any other item calls pickPhoto.
            if (which == 0) {
                ChatMedia.takePhoto(this.activity);
            } else {
                ChatMedia.pickPhoto(this.activity);
            }
        }
    }

    /**
     * Unlike the buy screen, entries are not parsed in their own try: one entry missing geometry,
     * location, lat, lng, name or id throws out of the loop, and the whole reply falls to the
     * catch, which shows the same locate_error toast as an empty result.
     */
    private static final class PlaceSearchCallback extends ResponseCallback {

        final InfoGoodsSellActivity activity;



        PlaceSearchCallback(InfoGoodsSellActivity activity) {

            super();

            this.activity = activity;
        }

        @Override
        public final void onResponse(int i, String s) {

            // Dismissed for every status; a non-zero status shows nothing else.
            ChatMedia.dismissProgressDialog();
            if (i == 0) {
                try {
                    JSONObject json = new JSONObject(s);
                    ArrayList<Place> places = new ArrayList<Place>();
                    String tk = "";

                    if (json.has("next_page_token")) {
                        tk = json.getString("next_page_token");
                    }

                    // Stored before the results array is read, so it survives a reply whose
                    // results are missing or malformed.
                    this.activity.nextPageToken = tk;
                    JSONArray arr = json.getJSONArray("results");
                    int len = arr.length();

                    // The status parameter i is reused as the loop index once its check is done.
                    i = 0;

                    for (; i < len; i++) {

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
                    
                    this.activity.runOnUiThread(
                                new ShowPlacesRunnable(this, places));
                } catch (Exception ex) {
                    // malformed response, show it as an empty result
                    this.activity.runOnUiThread(
                                new ShowPlacesRunnable(this, new ArrayList<Place>()));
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
                // An empty list, from no results or a malformed reply, shows locate_error instead
                // of an empty dialog.
                if (size > 0) {

                    String[] s = new String[size];

                    int i = 0;

                    for (; i < s.length; i++) {
                        s[i] = ((Place) (this.places.get(i))).name;
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.outer.activity);

                    builder.setTitle(R.string.choose_location).setItems(s, new PlaceChoiceListener(this));
                    builder.create().show();
                } else {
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
            // which is the tapped item's position in the list the names came from; the chosen
            // place replaces any earlier one and its name fills the label.
            this.parent.outer.activity.location = (Place) this.parent.places.get(which);
            ((TextView) this.parent.outer.activity.findViewById(R.id.tv_location)).setText(
                    this.parent.outer.activity.location.name);
        }
    }

    /**
     * Runs on the worker thread started from onActivityResult and keeps the result intent so the
     * picked image can be saved from it.
     */
    private static final class UploadPickedImageRunnable implements Runnable {

        final InfoGoodsSellActivity activity;
        final Intent            intent;

        UploadPickedImageRunnable(InfoGoodsSellActivity activity,
                Intent data) {
            super();
            this.activity = activity;
            this.intent = data;
        }

        @Override
        public final void run() {

            try {
                // A null path means nothing was saved; then no view is added and no upload starts.
                final String path = AppUtils.saveSelectedImage(activity, intent,
                        true);
                if (path != null) {
                    // Queued on the UI thread; this thread goes on reading files and starting the
                    // upload without waiting for it.
                    activity.runOnUiThread(
                            new AddImageViewRunnable(this, path));
                    // read image file
                    byte[] thumb = AppUtils.readFileFully(new File(ProtocolParser.getPicSmallFilePath(path)));
                    // Two files are read: the thumbnail from getPicSmallFilePath(path),
                    // and the image from AppConfig.picDir plus path. Both are
                    // sent in one upload.
                    byte[] my_r_image = AppUtils.readFileFully(new File(AppConfig.picDir + (
                            path)));

                    activity.publishListener.uploadImage(my_r_image,
                            thumb, new ImageUploadCallback(this, path));
                }
            } catch (Exception ex) {

                // Any failure while saving, reading or starting the upload is only logged; the
                // user sees no message from here.
                LogUtils.logException("InfoGoodsSell",ex);
            }
        }
        
    }

    /**
     * UI-thread step that records the new path and shows its image view.
     */
    private static final class AddImageViewRunnable implements Runnable {

        final UploadPickedImageRunnable outer;
        final String path;

        AddImageViewRunnable(UploadPickedImageRunnable outer, String path) {
            super();
            this.outer = outer;
            this.path = path;
        }

        @Override
        public final void run() {
            // The list size after adding decides the button: it hides exactly when the fourth
            // image is added, while sizes 1 to 3 leave it visible.
            if (outer.activity.addImagePath(path) == 4) {
                outer.activity.findViewById(
                        R.id.add_image).setVisibility(View.GONE);
            }

            CategoryStore.addImageView(outer.activity, path, outer.activity);
            // Progress stays on while the upload runs.
            // ApplyUploadResultRunnable turns it off on success or
            // failure.
            outer.activity.emojiPanel.setProgressVisible(outer.activity, true);
        }
    }

    /**
     * Forwards every uploader callback, with its status and result, to the UI thread, since
     * applying a result touches views.
     */
    private static final class ImageUploadCallback implements ResultCallback {

        final UploadPickedImageRunnable outer;
        /**
         * Path of the image this upload belongs to, used as the key in uploadedImages.
         */
        final String path;

        ImageUploadCallback(UploadPickedImageRunnable outer, String path) {
            super();
            this.outer = outer;
            this.path = path;
        }

        @Override
        public final void onResult(int statusCode, Object result) {
            outer.activity.runOnUiThread(new ApplyUploadResultRunnable(this, statusCode, result));

        }
    }

    private static final class ApplyUploadResultRunnable implements Runnable {

        final ImageUploadCallback outer;
        final int statusCode;
        final Object result;

        ApplyUploadResultRunnable(ImageUploadCallback outer, int statusCode, Object result) {
            super();
            this.outer = outer;
            this.statusCode = statusCode;
            this.result = result;
        }

        @Override
        public final void run() {
            try {
                // Status 0 means the upload is done. The result is
                // stored as ParseFile[] under this image's path before
                // onImageUploaded is called. Status 886 carries an
                // Integer and changes nothing.
                if (statusCode == 0) {
                    // upload done, keep the uploaded files for this image
                    CategoryStore.uploadedImages.put(outer.path,
                            (ParseFile[]) result);
                    CategoryStore.onImageUploaded(outer.outer.activity,
                            outer.path);
                    outer.outer.activity.emojiPanel.setProgressVisible(outer.outer.activity,
                            false);
                } else if (statusCode == 886) {

                    // upload progress, not shown
                    ((Integer) result).intValue();

                } else {

                    // upload failed
                    if (result != null && result instanceof String) {

                        // A String result is shown as the failure message; any other result falls
                        // back to msg_status_send_failed.
                        AppUtils.showToast(outer.outer.activity, (String) result);
                    } else {

                        AppUtils.showToast(outer.outer.activity, R.string.msg_status_send_failed);
                    }

                    // Progress is turned off for either kind of failure message, as it is on
                    // success.
                    outer.outer.activity.emojiPanel.setProgressVisible(outer.outer.activity, false);
                }
            } catch (Exception ex) {
                // the activity may already be gone
            }
        }

    }
}
