/*
 * Builds an event post from a form (category, location, date and time, title, description, images
 * and two visibility toggles) and hands it to CategoryStore.publish when the publish menu item is
 * chosen. Clicks on the form open dialogs or other screens, and their results come back through
 * onActivityResult. That method sets the category, searches places near a picked coordinate and
 * offers them in a list, or saves and uploads a picked image on a background thread. The fields
 * category, location, eventTime and imagePaths carry these choices across the callbacks until
 * publish reads them into one InfoPost.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.net.upload.ImageUploader;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.parse.ParseFile;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ChatMedia;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.PlacesCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.UserSession;

import common.utils.ActivityUtils;
import common.utils.AppUtils;
import common.utils.LogUtils;
import common.utils.PermissionUtils;
import common.utils.Place;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoEventsActivity extends SwipeActionBarActivity implements View.OnClickListener {
    /**
     * Created once in onCreate and used twice: for each image upload in onActivityResult and as
     * the uploader passed to CategoryStore.publish.
     */
    ImageUploader uploader;
    private ViewGroup timeLayout;
    /**
     * Milliseconds since the epoch. It stays 0 until a date and time no earlier than the moment of
     * picking are chosen, and publish sends whatever value it holds.
     */
    long eventTime = 0;
    /**
     * These two flags are cleared before each date and time dialog pair. Each is set by the first
     * callback of its dialog, so any later callback from the same dialog returns early.
     */
    boolean dateSelected = false;
    boolean timeSelected = false;
    private ToggleButton publicToggle;
    private ToggleButton replyPublicToggle;
    private String category;
    /**
     * Holds the next_page_token of the last place search, or "" when the response had none. It is
     * cleared to null before each new search.
     */
    String nextPageToken = null;
    /**
     * Stays null until a place is chosen from the search list, and publish refuses to run while it
     * is null.
     */
    Place location = null;
    CategoryStore helper;
    /**
     * Created lazily by addImage, so it is null until the first image is added. It is passed to
     * InfoPost as is, possibly null.
     */
    private List<String> imagePaths = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The uploader is built before the layout so it already exists when any image result
        // arrives.
        uploader = new ImageUploader(this);
        final View root = ThemeUtils.setContentLayout(this, R.layout.info_events);

        final ActionBar bar = getSupportActionBar();
        bar.setIcon(R.drawable.group_activity);

        bar.setTitle(R.string.info_events);
        timeLayout = (ViewGroup) root.findViewById(R.id.layout_time);
        timeLayout.setOnClickListener(this);
        findViewById(R.id.tv_category).setOnClickListener(this);
        findViewById(R.id.tv_location).setOnClickListener(this);
        View add = findViewById(R.id.add_image);
        add.setOnClickListener(this);
        ThemeUtils.styleButton(this, add);

        publicToggle = (ToggleButton) findViewById(R.id.toggle_public);
        // The toggle switches the action bar between styles 3 and 2. The same two values become
        // the post type at publish and the preselected entry in the category chooser.
        publicToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    CategoryStore.updateActionBar(bar, 3);
                } else {
                    CategoryStore.updateActionBar(bar, 2);
                }
            }
        });

        replyPublicToggle = (ToggleButton) findViewById(R.id.toggle_reply_public);
        helper = new CategoryStore();
        // The helper wires the emoji button and smiley panel to the title and description fields.
        // It also provides hideKeyboard, setBusy and the emoji panel checks used below.
        helper.init(this, findViewById(R.id.bt_emoji), (EditText) findViewById(R.id.et_title),
                (EditText) findViewById(R.id.et_description), (ViewGroup) findViewById(R.id.layout_smiley));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_publish, menu);
        ThemeUtils.tintMenuIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The publish checks run in a fixed order: category, location, title, then description.
        // The first one missing shows its own toast and stops there.
        final int id = item.getItemId();
        if (id == android.R.id.home) {

            ActivityUtils.goBack(this, false);

            return true;

        } else if (id == R.id.action_publish) {
            if (category == null) {
                AppUtils.showToast(this, R.string.error_need_category);
            } else if (location == null) {
                AppUtils.showToast(this, R.string.error_choose_location_first);
            } else {

                final String title = ((EditText) findViewById(R.id.et_title)).getText().toString().trim();

                if (title.length() == 0) {
                    AppUtils.showToast(this, R.string.error_empty_title);
                } else {
                    final String detail = ((EditText) findViewById(R.id.et_description)).getText().toString().trim();
                    if (detail.length() == 0) {
                        AppUtils.showToast(this, R.string.error_empty_detail);
                    } else {

                        // The busy state is switched on before the publish call.
                        helper.setBusy(this, true);
                        // The post type is 3 when the public toggle is checked and 2 otherwise.
                        // The reply flag is sent as 0L when reply-public is checked and 1L
                        // otherwise.
                        CategoryStore.publish(this,
                                new InfoPost(publicToggle.isChecked() ? 3 : 2,
                                        title,
                                        detail,
                                        category,
                                        "",
                                        replyPublicToggle.isChecked() ? 0L : 1L,
                                        eventTime,
                                        location,
                                        UserSession.getInstance().getCurrentUserId(), imagePaths, true),
                                uploader);
                    }
                }
            }
            // The item counts as handled whether the post was sent or a check failed.
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(final View view) {

        // Views tagged with a String are image thumbnails, and the tag is a path relative to
        // AppConfig.picDir. Every other click is dispatched by view id.
        if (view.getTag() != null && view.getTag() instanceof String) {
            final String imagePath = (String) view.getTag();
            final File fullFile = new File(AppConfig.picDir + imagePath);
            // A thumbnail whose file no longer exists under picDir opens nothing.
            if (fullFile.exists()) {

                ChatMedia.showImage(this, imagePath, 0L, "", true);
            }

        } else {
            final int vid = view.getId();
            if (vid == R.id.add_image) {

                helper.hideKeyboard(this);

                // The media choice opens only below four images. After the fourth is added, the
                // add button is also hidden in onActivityResult.
                if (imagePaths == null || imagePaths.size() < 4) {
                    new AlertDialog.Builder(this).setTitle(R.string.hint_upload_real_avatar)
                            .setItems(R.array.select_media, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 of select_media takes a photo; any other item picks
                                    // an existing one.
                                    if (which == 0) {
                                        ChatMedia.takePhoto(InfoEventsActivity.this);
                                    } else {
                                        ChatMedia.pickPhoto(InfoEventsActivity.this);
                                    }
                                }
                            }).create().show();
                }
            } else if (vid == R.id.layout_time) {
                helper.hideKeyboard(this);
                timeSelected = false;
                dateSelected = false;
                final Calendar cd = Calendar.getInstance();
                // The date dialog opens on tomorrow: now plus 86,400,000 ms, which is one day.
                cd.setTimeInMillis(System.currentTimeMillis() + 86400000L);
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                if (dateSelected) {
                                    return;
                                }
                                dateSelected = true;
                                final Calendar cd1 = Calendar.getInstance();
                                // The hour, minute, second and millisecond are zeroed so that
                                // timeInMillis is midnight of the picked day. The time dialog then
                                // adds the picked hour and minute to it.
                                cd1.set(Calendar.HOUR_OF_DAY, 0);
                                cd1.set(Calendar.MINUTE, 0);
                                cd1.set(Calendar.SECOND, 0);
                                cd1.set(Calendar.MILLISECOND, 0);
                                cd1.set(Calendar.YEAR, year);
                                cd1.set(Calendar.MONTH, month);
                                cd1.set(Calendar.DAY_OF_MONTH, day);
                                // Midnight of the picked day in the local time zone; the time
                                // callback closes over it.
                                final long timeInMillis = cd1.getTimeInMillis();

                                final TimePickerDialog mDialog = new TimePickerDialog(
                                        InfoEventsActivity.this,
                                        new TimePickerDialog.OnTimeSetListener() {

                                            @Override
                                            public void onTimeSet(TimePicker timePicker, int hourOfDay,
                                                    int minute) {
                                                if (timeSelected) {
                                                    return;
                                                }
                                                timeSelected = true;
                                                // Example: picking 14:30 adds 14 × 3,600,000 + 30 ×
                                                // 60,000 = 52,200,000 ms to that midnight.
                                                final long dt = timeInMillis + hourOfDay * 3600000
                                                        + minute * 60000;
                                                // A time already in the past shows a notice and
                                                // leaves eventTime and its label unchanged.
                                                if (dt < System.currentTimeMillis()) {
                                                    AppUtils.showNotice(InfoEventsActivity.this, R.string.error_invalid);
                                                } else {
                                                    eventTime = dt;
                                                    String dateStr = AppUtils.formatDateTime(InfoEventsActivity.this,
                                                            eventTime);
                                                    // In this branch the clicked view is layout_time,
                                                    // and its second child is the label that shows the
                                                    // formatted date.
                                                    TextView tv = (TextView) ((ViewGroup) view)
                                                            .getChildAt(1);
                                                    tv.setText(dateStr);
                                                }

                                            }
                                        }, 9, 0, true);
                                mDialog.show();

                            }
                        }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            } else if (vid == R.id.tv_category) {

                helper.hideKeyboard(this);

                // The preselected category index follows the public toggle, matching the value it
                // sets on the action bar.
                final int selection = publicToggle.isChecked() ? 3 : 2;

                ChatMedia.chooseCategory(this, R.array.info_events_type, selection);
            } else if (vid == R.id.tv_location) {
                helper.hideKeyboard(this);

                // The location picker starts from the session's last known location.
                ChatMedia.pickLocation(this, UserSession.getInstance().getLastLocation());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final android.content.Intent data) {
        if (requestCode == 1513) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned position indexes into the same info_events_type array that was
                // passed to chooseCategory, so the stored category is that array's text.
                final int position = data.getIntExtra("chrl.dt", -1);
                String[] categoryValues = this.getResources().getStringArray(R.array.info_events_type);
                category = categoryValues[position];
                TextView tv = (TextView) findViewById(R.id.tv_category);
                tv.setText(category);
            }
        } else if (requestCode == 1235) {
            if (resultCode == Activity.RESULT_OK) {
                // The coordinate picked on the map screen comes back as two double extras.
                final double lat = data.getDoubleExtra("chrl.dt", -1);
                final double lon = data.getDoubleExtra("chrl.dt2", -1);
                getClass();
                new StringBuilder("new lat:").append(lat).append(" new lon:").append(lon);
                // A new pick starts a fresh search, so the stored page token is cleared first.
                nextPageToken = null;
                UserSession.getInstance().searchPlaces(this, lat, lon, nextPageToken, new PlacesCallback() {

                    @Override
                    public void onPlacesLoaded(final int res, final String response) {

                        // The progress display is dismissed before the result code is checked, so
                        // it closes on failure too. Only res 0 is parsed; any other result shows
                        // nothing further.
                        ChatMedia.dismissProgress();

                        if (res == 0) {
                            try {

                                JSONObject jObject = new JSONObject(response);

                                new StringBuilder("json to String:").append(jObject.toString());
                                final ArrayList<Place> places = new ArrayList<Place>();
                                // This local shadows the field. When the response has no
                                // next_page_token, the field becomes "" rather than null.
                                String nextPageToken = "";
                                if (jObject.has("next_page_token")) {
                                    nextPageToken = jObject.getString("next_page_token");
                                }
                                InfoEventsActivity.this.nextPageToken = nextPageToken;
                                // Each result needs geometry.location.lat, lng, name and id to
                                // become a Place.
                                JSONArray placeObjList = jObject.getJSONArray("results");
                                int nn = placeObjList.length();
                                for (int i = 0; i < nn; ++i) {
                                    try {
                                        JSONObject placeObj = placeObjList.getJSONObject(i);

                                        JSONObject pos = placeObj.getJSONObject("geometry").getJSONObject("location");
                                        double lat = pos.getDouble("lat");
                                        double lng = pos.getDouble("lng");
                                        String name = placeObj.getString("name");
                                        String uuId = placeObj.getString("id");
                                        places.add(new Place(lat, lng, name, uuId));
                                    } catch (Exception e) {
                                        // an entry missing a field is skipped, not the whole list
                                    }
                                }

                                // The dialog work is posted to the UI thread, so it runs there
                                // whichever thread delivers the places callback.
                                InfoEventsActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            int n = places.size();
                                            if (n > 0) {

                                                String[] nameList = new String[n];
                                                for (int i = 0; i < n; ++i) {
                                                    nameList[i] = places.get(i).name;
                                                }
                                                AlertDialog dialog = new AlertDialog.Builder(InfoEventsActivity.this)
                                                        .setTitle(R.string.choose_location)
                                                        .setItems(nameList, new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The dialog lists names in the same order as
                                                                // places, so which indexes the matching Place
                                                                // directly.
                                                                location = places.get(which);
                                                                TextView textView = ((TextView) findViewById(R.id.tv_location));
                                                                textView.setText(location.name);
                                                            }
                                                        }).create();
                                                dialog.show();
                                            } else {
                                                // A search that parsed but yielded no usable place
                                                // shows the locate error toast.
                                                AppUtils.showToast(InfoEventsActivity.this, R.string.locate_error);
                                            }
                                        } catch (Exception e) {
                                            getClass();
                                        }
                                    }
                                });

                            } catch (Exception exp) {
                                getClass();
                            }
                        }
                    }
                });

            }

        } else if (requestCode == 1231) {

            if (resultCode == Activity.RESULT_OK) {
                // Saving the picked image and reading its bytes run on a new thread. Only view
                // changes and upload results are posted back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The returned path is relative to AppConfig.picDir, as used for the
                            // full file below and for thumbnail tags in onClick.
                            final String imagePath = AppUtils.saveSelectedImage(InfoEventsActivity.this, data, true);
                            if (imagePath != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // addImage returns the new count. At 4 the add button is
                                        // hidden, matching the limit checked in onClick.
                                        int count = addImage(imagePath);
                                        if (count == 4) {
                                            findViewById(R.id.add_image).setVisibility(View.GONE);
                                        }
                                        // The thumbnail is given this activity as its click
                                        // listener, so tapping it reaches the tagged-view branch
                                        // of onClick.
                                        CategoryStore.addImageView(InfoEventsActivity.this, imagePath, InfoEventsActivity.this);
                                        // Busy stays on until the upload result arrives. It is
                                        // cleared on success and on generic failure, and result
                                        // 886 leaves it as it is.
                                        helper.setBusy(InfoEventsActivity.this, true);
                                    }
                                });
                                // The full image and its small preview are both read into memory
                                // and sent together in one upload.
                                final byte[] fullBytes = AppUtils.readFileFully(new File(AppConfig.picDir + imagePath));
                                final byte[] previewBytes = AppUtils.readFileFully(new File(ProtocolParser.getPicSmallFilePath(imagePath)));
                                uploader.uploadImage(previewBytes, fullBytes,
                                        new ResultCallback() {

                                            @Override
                                            public void onResult(final int res, final Object result) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (res == 0) {
                                                                // The uploaded files are stored in the static map
                                                                // under the same relative path that imagePaths
                                                                // holds, so publish can match them.
                                                                CategoryStore.uploadedImages.put(imagePath, (ParseFile[]) result);
                                                                CategoryStore.onImageUploaded(InfoEventsActivity.this, imagePath);
                                                                helper.setBusy(InfoEventsActivity.this, false);
                                                            } else if (res == 886) {
                                                                int errId = ((Integer) result).intValue();
                                                            } else {
                                                                // A String result is shown as the error text itself;
                                                                // anything else shows the generic send-failed toast.
                                                                if (result == null || !(result instanceof String)) {
                                                                    AppUtils.showToast(InfoEventsActivity.this, R.string.msg_status_send_failed);
                                                                } else {
                                                                    AppUtils.showToastText(InfoEventsActivity.this, (String) result);
                                                                }
                                                                helper.setBusy(InfoEventsActivity.this, false);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                            }

                                        });
                            }
                        } catch (Exception exp) {
                            LogUtils.error("InfoeventsAct", exp);
                        }
                    }
                }).start();
            }
        } else if (requestCode == 1232) {

            if (resultCode == Activity.RESULT_OK) {

                // The removed image's path comes back in the chrl.dt2 extra, and it is dropped
                // from CategoryStore's views before the local list.
                final String fileFull = data.getStringExtra("chrl.dt2");

                CategoryStore.removeImage(this, fileFull);

                if (imagePaths != null) {
                    final int n = imagePaths.indexOf(fileFull);
                    if (n != -1) {
                        // Only the first matching entry is removed, since indexOf finds the
                        // earliest occurrence.
                        imagePaths.remove(n);
                    }
                }
            }

        }
    }

    /**
     * Appends the path and returns the new size, so the caller can compare it with the four-image
     * limit.
     */
    public final int addImage(String imagePath) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        imagePaths.add(imagePath);
        return imagePaths.size();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the emoji panel is showing, back closes it and consumes the key. Otherwise the case
        // falls through to default and back goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (helper.isEmojiPanelShown()) {
                    helper.hideEmojiPanel();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Every permission result is passed to PermissionUtils along with this activity.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
