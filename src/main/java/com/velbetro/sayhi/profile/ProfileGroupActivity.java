/*
 * Shows a group's profile screen, built from a Group passed in the launch intent, and lets the
 * user chat, join, and open the member list, the location, the news list and the pending-member
 * photos. onCreate binds the views and calls refreshView once with the parcelled group. It then
 * asks IMWrap.createGroup for fresh data and calls refreshView again when that returns code 0.
 * refreshView fills every section from the current group field; the group avatar, owner avatar and
 * member avatar downloads call back off the UI thread and post their redraws with runOnUiThread. A
 * broadcast receiver, registered only between onStart and onStop, reloads the pending-member photo
 * strip, and results from launched screens reload the group from IMWrap.
 */
package com.velbetro.sayhi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.Logger;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.GroupNewsListActivity;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ITaskCallbackGroup;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.chatview.ChatRecordController;
import com.velbetro.sayhi.chatview.GroupMenuHelper;
import com.velbetro.sayhi.chatview.ViewHelper;
import common.customview.AvatarView;
import common.customview.PressStateDrawable;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class ProfileGroupActivity extends SwipeActionBarActivity
        implements View.OnClickListener {

    /**
     * Display mode read from the intent extra "chrl.dt2" (default 6). Value 5 is treated like
     * membership: the button just closes the screen, and the status row opens the news list.
     */
    private int mode;

    private ImageView bkgImage;
    /**
     * Static, so every instance shares it and it outlives this activity. onCreate reads it to pick
     * the themed layout, and refreshView compares it with the group's photo URL to avoid reloading
     * the same background.
     */
    private static String backgroundKey = "";
    private Button chatOrJoinButton;
    private TextView memberCountView;
    private ViewGroup memberListLayout;
    private Group group;
    private Menu menu;
    private int launchSource;
    private TextView statusView;
    /**
     * Package-private so that AvatarRedrawTask can redraw into it.
     */
    ImageView avatarView;

    private IMWrap manager;

    private ViewGroup photoListLayout;

    /**
     * Called when a member avatar download finishes. On success it reloads the first min(8, n)
     * image keys into memberListLayout's children and clears the rest; for example, 5 keys fill
     * slots 0-4 and empty slots 5-7. It passes itself again as the callback, and any exception is
     * silently dropped.
     */
    private ITaskCallback.Stub memberAvatarCallback = new ITaskCallback.Stub() {
        @SuppressWarnings("boxing")
        @Override
        public void notifyTask(int errorCode, final String message) {
            if (errorCode == 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            final List<String> hinoAvatar = group.getImages();

                            final int size = Math.min(8, hinoAvatar.size());
                            int i = 0;
                            while (i < size) {
                                Buddy.loadAvatar(ProfileGroupActivity.this, manager, (ImageView) memberListLayout.getChildAt(i), hinoAvatar.get(i),
                                        -1, memberAvatarCallback);
                                i++;
                            }
                            while (i < 8) {
                                ((ImageView) memberListLayout.getChildAt(i)).setImageDrawable(null);
                                i++;
                            }
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1236, 1238 and 1244 are handled the same way: only RESULT_OK reloads the group,
        // and any other result or request code changes nothing. Request 1238 is the news list
        // started from the status row.
        switch (requestCode) {
            case 1236:
                if (resultCode == RESULT_OK) {
                    reloadGroup();
                }
                break;
            case 1238:
                if (resultCode == RESULT_OK) {
                    reloadGroup();
                }
                break;
            case 1244:
                if (resultCode == RESULT_OK) {
                    reloadGroup();
                }
                break;
        }
    }

    /**
     * Looks the group up again by its group id through IMWrap and, if found, replaces the field
     * and redraws. A null lookup keeps the old group and skips the redraw.
     */
    private void reloadGroup() {
        final Group gp = IMWrap.getInstance().getGroupByName(this, this.group.getGroupId());
        if (gp != null) {
            group = gp;
            refreshView();
        }
    }

    /**
     * Reloads the pending-member photo strip when the "chrl.ropv" broadcast arrives. Any
     * exception, including one from an intent with no action, is swallowed.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction()
                        .equals("chrl.ropv")) {
                    loadPhotos();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Fills up to eight slots of photoListLayout with images named by the group's pending-member
     * keys; for example, 3 keys fill slots 0-2 and hide slots 3-7. Each bitmap is looked up first
     * in ServiceStub's cache under its temp file name. On a miss it is decoded from
     * AppConfig.cacheDir plus the key and then cached. A missing file starts an async fetch
     * instead, and that slot stays as it was until a later call.
     */
    private void loadPhotos() {
        final ViewGroup layout = photoListLayout;
        final List<String> PHOTOS = group.getPendingMembers();
        final int SIZE = Math.min(PHOTOS.size(), 8);


        for (int i = 0; i < SIZE; ++i) {
            final String KEY = PHOTOS.get(i);
            final String PATH = AppConfig.cacheDir + KEY;
            final String TEMP_FILE = ProtocolParser.makeTempFileName(KEY);
            BufferedInputStream bi = null;
            // Final copy of the index so the click listener can capture it; the photo viewer opens
            // at this position within the full key list.
            final int I = i;
            try {
                Bitmap bmp = ServiceStub.getCachedBitmap(TEMP_FILE);
                if (bmp == null) {
                    bi = new BufferedInputStream(new FileInputStream(new File(PATH)));
                    bmp = BitmapFactory.decodeStream(bi);
                    // Only a successful decode is cached, so a file that fails to decode is tried
                    // again on the next call.
                    if (bmp != null) ServiceStub.cacheBitmap(TEMP_FILE, bmp);
                }
                // A null bitmap leaves the slot's image, visibility and listener as they were.
                if (bmp != null) {
                    final ImageView iv = (ImageView) layout.getChildAt(i);
                    iv.setImageDrawable(new PressStateDrawable(new AvatarView(ProfileGroupActivity.this, bmp, false, -1)));
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openPhotoView(ProfileGroupActivity.this, I, PHOTOS, false, "gp-phl", true, null);
                        }
                    });


                }
            } catch (FileNotFoundException ignore) {
                // local file missing: fetch it from the server
                IMWrap.getInstance().fetchPluginIconAsync(this, "gp-phs", KEY, null);
            } finally {
                // Closes the stream whether decoding succeeded or threw. On a cache hit the stream
                // was never opened, and bi is still null.
                if (bi != null) {
                    try {
                        bi.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        // Hides the unused slots; the layout is expected to hold eight ImageView children.
        for (int i = SIZE; i < 8; ++i) {
            ((ImageView) layout.getChildAt(i)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_chat_or_join: {
                // Mode 5 turns the button into a plain close.
                if (mode == 5) {
                    finish();
                    return;
                }
                // Membership is decided by finding the user's own id in the member list. Members
                // open the chat and this screen closes; others go to the join flow.
                if (group.getMembers().contains(manager.getMyHiNo())) {
                    Navigator.openGroupChat(ProfileGroupActivity.this, group);
                    finish();
                } else {
                    ActivityHelper.joinGroup(ProfileGroupActivity.this, group);
                }
            }
            break;
            case R.id.iv_avatar: {

                // With no image name there is nothing to enlarge, so the click is ignored.
                if (group.getImageName() == null || group.getImageName().length() <= 0)
                    return;
                // The large view opens only if the image drawable is available or its file exists
                // in the cache dir. The image name is stored in the static ViewHelper.emptyText
                // just before, because the call itself takes only the clicked view.
                if (group.getImageDrawable(this) != null) {
                    ViewHelper.emptyText = group.getImageName();
                    Navigator.openLargeAvatar(this, v);
                } else {
                    try {
                        final File FP = new File(AppConfig.cacheDir, group.getImageName());
                        if (FP.exists()) {
                            ViewHelper.emptyText = group.getImageName();
                            Navigator.openLargeAvatar(ProfileGroupActivity.this, v);
                        }
                    } catch (Exception e) {
                        Logger.error("ProfileGroupAct", "ERROR!", e);
                    }
                }
            }
            break;
            case R.id.layout_member_list: {
                ActivityHelper.openGroupMembers(ProfileGroupActivity.this, group);
            }
            break;
            case R.id.layout_address: {
                final MyLocation location = group.getLocation();
                // An unset location is treated like no location, and the click does nothing.
                if (location != null && !location.isUnset()) {
                    ActivityHelper.viewLocation(this, location);
                }
            }
            break;
            case R.id.tv_status: {
                // Members, or mode 5, open the news list for request 1238, which reloads the group
                // on RESULT_OK. Everyone else gets the group popup menu.
                if (mode == 5 || group.getMembers().contains(manager.getMyHiNo())) {
                    final Intent intent = new Intent(this, GroupNewsListActivity.class);
                    intent.putExtra("chrl.dt", (Parcelable) group);
                    startActivityForResult(intent, 1238);
                } else {
                    GroupMenuHelper.showGroupMenu(this, v, group, false);
                }
            }
            break;
        }
    }

    /**
     * Redraws every section from the group field and needs the views bound in onCreate. Everything
     * runs inside one try, so an exception at any step is logged and skips all later steps.
     */
    public void refreshView() {
        try {
            final Group g = group;
            getSupportActionBar().setTitle(g.getName());
            getSupportActionBar().setSubtitle(g.getLocationInfo());

            if (mode == 5 || group.getMembers().contains(manager.getMyHiNo())) {
                chatOrJoinButton.setText(this.getString(R.string.group_start_chat));
            } else {
                chatOrJoinButton.setText(this.getString(R.string.group_apply_to_join));
            }

            // The hash of the location text tags the avatar view and is handed to AvatarCallback.
            // A successful download then redraws the avatar on the UI thread.
            final int CODE = g.getLocationInfo().hashCode();
            avatarView.setTag(CODE);
            g.showImage(this, avatarView, new AvatarCallback(this, g, CODE));


            // GROUP CUSTOM ID
            ((TextView) findViewById(R.id.tv_group_id)).setText(this.group.getGroupId());

            // GROUP LEVEL ICON
            final TextView tvLevel = findViewById(R.id.tv_group_level);
            final Drawable topDrawable = this.group.getLevelIcon(this);
            AppUtils.setCompoundDrawablesCompat(tvLevel, topDrawable, null, null, null);

            // GROUP ADDRESS ROW
            final TextView tvAddr = findViewById(R.id.tv_group_address);
            final Drawable rightDrawable = ThemeUtils.getDrawableOrNull(this, R.drawable.arrow_right);
            AppUtils.setCompoundDrawablesCompat(tvAddr, null, null, rightDrawable, null);
            tvAddr.setText(this.group.getLocationInfo());

            // MAKE ADDRESS ROW CLICKABLE
            final View addrLayout = findViewById(R.id.layout_address);
            ThemeUtils.applyTintToView(addrLayout);
            addrLayout.setOnClickListener(this);

            // GROUP CREATION DATE
            ((TextView) findViewById(R.id.tv_creation_date)).setText(this.group.getRelativeCreatedTime());

            // GROUP DESCRIPTION
            ((TextView) findViewById(R.id.tv_group_description)).setText(group.getDescription());

            //group member count

            memberCountView.setText(this.getString(R.string.group_member_list, String.valueOf(this.group.getMemberCount()), String.valueOf(this.group.getCapacity())));

            // Owner, status and member avatars are filled only when the group has members;
            // otherwise those views keep what they showed before.
            if (g.hasMembers()) {
                final Buddy owner = this.group.getOwner();
                final TextView tvGroupOwner = findViewById(R.id.tv_group_owner);
                if (owner != null) {
                    tvGroupOwner.setText(owner.getAccountName());

                    // The owner avatar at size 35 is used if it is already available. Otherwise it
                    // is fetched, and on success the drawable is built on the callback's thread
                    // while only the view update, with the arrow, is posted to the UI thread.
                    final Drawable drawable = owner.getAvatarDrawable(ProfileGroupActivity.this, 35);
                    if (drawable != null) {
                        AppUtils.setCompoundDrawablesCompat(tvGroupOwner, drawable, null, ThemeUtils.getDrawableOrNull(this, R.drawable.arrow_right), null);
                    } else {
                        manager.fetchUserIcon(this, owner.getAvatar(), new ITaskCallback.Stub() {
                            @Override
                            public void notifyTask(int errorCode, String fullPath) {
                                if (errorCode == 0) {
                                    final Drawable d = owner.getAvatarDrawable(ProfileGroupActivity.this, 35);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                final Drawable arrow = ThemeUtils.getDrawableOrNull(ProfileGroupActivity.this, R.drawable.arrow_right);
                                                AppUtils.setCompoundDrawablesCompat(tvGroupOwner, d, null, arrow, null);
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                ((View) tvGroupOwner.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openBuddyProfile(ProfileGroupActivity.this, owner);
                    }
                });
                final TextView status = statusView;

                status.setText(g.getUpdateOrDefault(this));
                // A status time selects the activity icon, and its absence selects the
                // announcement icon; both variants end with the right arrow.
                if (g.hasStatusTime()) {
                    AppUtils.setCompoundDrawablesCompat(status, ThemeUtils.getThemedDrawable(this, R.drawable.group_activity), null, ThemeUtils.getDrawableOrNull(this, R.drawable.arrow_right), null);
                } else {
                    AppUtils.setCompoundDrawablesCompat(status, ThemeUtils.getThemedDrawable(this, R.drawable.group_announcement), null, ThemeUtils.getDrawableOrNull(this, R.drawable.arrow_right), null);
                }

                // Same fill as memberAvatarCallback: up to eight member avatars, with leftover
                // slots cleared and that callback redrawing when a download completes.
                final List<String> hinoAvatar = group.getImages();
                final int size = Math.min(8, hinoAvatar.size());
                int i;
                for (i = 0; i < size; ++i) {
                    Buddy.loadAvatar(this, manager, (ImageView) memberListLayout.getChildAt(i), hinoAvatar.get(i), -1, memberAvatarCallback);
                }
                for (; i < 8; ++i) {
                    ((ImageView) memberListLayout.getChildAt(i)).setImageDrawable(null);
                }
            }

            loadPhotos();//refresh member pending request photos

            // Configure group menu
            ChatRecordController.setupGroupMenu(this, menu, group, false);


            // The background reloads only when the group's photo URL differs from the static
            // backgroundKey. An empty URL always reloads with "" and the group location. Each load
            // stores its returned key in backgroundKey.
            final String backName = g.getPhotoUrl();
            if (backName.length() > 0) {
                if (!backName.equals(backgroundKey)) {
                    backgroundKey = ActivityHelper.loadProfileBackground(this, backName, group != null ? group.getLocation() : null, bkgImage);
                }
            } else {
                backgroundKey = ActivityHelper.loadProfileBackground(this, "", group != null ? group.getLocation() : null, bkgImage);
            }

        } catch (Exception e) {
            Logger.error(getClass(), "ERROR in refreshView", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        manager = IMWrap.getInstance();

        // Extract intent data
        final Intent INTENT = getIntent();
        // Intent extras are the parcelled group under "chrl.dt", the mode under "chrl.dt2"
        // (default 6) and the launch source under "chrl.dt9" (default 0). The themed layout
        // inflated next depends on whether backgroundKey, left over from an earlier instance, is
        // non-empty.
        group = INTENT.getParcelableExtra("chrl.dt");
        mode = INTENT.getIntExtra("chrl.dt2", 6);
        launchSource = INTENT.getIntExtra("chrl.dt9", 0);

        // Apply theme
        final View LAYOUT = ThemeUtils.inflateAndApplyTheme(this, R.layout.profile_group_new, true, backgroundKey != null && backgroundKey.length() > 0);

        // Tint UI elements
        ThemeUtils.applyTintToView(((TextView) LAYOUT.findViewById(R.id.tv_status)));
        ThemeUtils.applySpinnerTint(((ViewGroup) LAYOUT.findViewById(R.id.layout_group_owner)));

        bkgImage = (ImageView) findViewById(R.id.iv_bkg);

        // Start/Chat button
        final Button chatOrJoinView = (Button) LAYOUT.findViewById(R.id.bt_chat_or_join);
        ThemeUtils.applyDarkBackground(chatOrJoinView);
        chatOrJoinView.setOnClickListener(this);
        ActivityHelper.animateViewIn(this, chatOrJoinView);
        chatOrJoinButton = chatOrJoinView;

        // Member list section
        memberCountView = (TextView) findViewById(R.id.tv_group_member);
        final ViewGroup ML = (ViewGroup) findViewById(R.id.layout_member_list);
        ThemeUtils.applySpinnerTint(ML);
        memberListLayout = ML;
        // The member row opens the full member list when clicked, and refreshView fills its eight
        // avatar children.
        memberListLayout.setOnClickListener(this);
        final ImageView avatar = (ImageView) findViewById(R.id.iv_avatar);
        avatar.setOnClickListener(this);
        avatarView = avatar;
        photoListLayout = (ViewGroup) findViewById(R.id.layout_photo_list);

        ThemeUtils.applyAvatarBackground(this, avatar);


        ThemeUtils.applyTintToView((TextView) findViewById(R.id.tv_status));
        statusView = (TextView) findViewById(R.id.tv_status);
        // statusView, avatarView, memberListLayout, photoListLayout and chatOrJoinButton must all
        // be assigned before refreshView runs below; otherwise its try block stops at the first
        // null view.
        statusView.setOnClickListener(this);

        // Populate view with group data
        refreshView();

        bkgImage = (ImageView) findViewById(R.id.iv_bkg);
        // Loads the background from the current static key and the group location, then stores the
        // returned key.
        backgroundKey = ActivityHelper.loadProfileBackground(this, backgroundKey, group == null ? null : group.getLocation(), bkgImage);
        ThemeUtils.applyBackgroundToViews(
                (ScrollView) findViewById(R.id.layout_scroll),
                new int[]{R.id.splitter_1, R.id.splitter_2, R.id.splitter_3, R.id.splitter_4});
        // Each bringToFront moves that view to the top of its parent's drawing order; the toolbar,
        // the status row and the avatar are raised after the background image.
        bkgImage.bringToFront();
        ((Toolbar) findViewById(R.id.toolbar)).bringToFront();//keep it on top
        ThemeUtils.setViewBackgroundColor(findViewById(R.id.mask_for_layout_trans));
        statusView.bringToFront();//make sure it is not buried
        ThemeUtils.applyBackgroundAlpha(findViewById(R.id.iv_splitter), false);
        avatarView.bringToFront();
        // Requests fresh group data. The callback merges any returned group into the current one
        // off the UI thread. Then, on the UI thread, it refreshes on code 0, shows the server
        // message on code 195 if that message is non-empty, and for any other code logs it and
        // shows a try-later toast.
        IMWrap.getInstance().createGroup(this, group, new ITaskCallbackGroup.Stub() {
            @Override
            public void notifyGroup(int errorCode, Group owner, final String errorMessage) {
                if (owner != null) {
                    group.updateFrom(owner);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            switch (errorCode) {
                                case 0: {
                                    refreshView();
                                }
                                break;
                                case 195: {
                                    if (errorMessage != null && errorMessage.length() > 0)
                                        AppUtils.showLongMessage(ProfileGroupActivity.this, errorMessage);
                                }
                                break;
                                default: {
                                    Log.e("ProfileGroupAct", "ERROR code:" + errorCode);
                                    AppUtils.showShortToast(ProfileGroupActivity.this, R.string.error_try_later);
                                }
                                break;
                            }
                        } catch (Exception e) {
                            Logger.error(getClass(), "ERROR in update", e);
                        }
                    }
                });
            }

            @Override
            public void notifyGroups(int errorCode, List<Group> owner, String errorMessage) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profile_group, menu);
        ThemeUtils.tintMenuIcons(menu);
        // Kept so that refreshView can set up the group menu again after a reload.
        this.menu = menu;

        if (group != null) {
            ChatRecordController.setupGroupMenu(this, menu, group, false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ChatRecordController handles group menu items first, and anything it declines goes to
        // the superclass.
        if (ChatRecordController.handleGroupMenuItem(this, item, group, false)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so photo refresh broadcasts are handled only
        // while the activity is started.
        registerReceiver(refreshReceiver, refreshFilter);
    }

    /**
     * Built in the constructor, so it is ready before the first onStart, and it matches only the
     * "chrl.ropv" action.
     */
    private final IntentFilter refreshFilter;

    public ProfileGroupActivity() {
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("chrl.ropv");
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(refreshReceiver);
    }

}
