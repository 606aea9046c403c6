/*
 * Shows another user's profile screen. onCreate resolves a user id from an intent extra or from
 * the last path segment of an opened link, and uses a locally known profile when one exists.
 * Otherwise it starts a background load whose callback reaches onProfileLoaded. Once a profile
 * exists, setupViews wires the avatar, chat and like controls, and applyProfile fills in likes,
 * the user's local time, hobby tags and block state. The fields profile, stats and relation are
 * shared by click handling and menu creation, and a receiver registered from onStart to onStop
 * shows text carried by a fixed broadcast action.
 */
package live.alohanow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velbetro.sayhi.moxi_app.R;

import common.utils.AppUtils;

import ed.DownloadManager;
import ed.LoadProfileTask;
import ed.UserActionTask;

import fd.ActivityHelper;

import ge.ResultCallback;

import hd.ThemeHelper;

import id.NetworkHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import jd.BitmapCache;

import locale.LanguageHelper;

import lh.LikeTask;

import live.aha.n.SwipeActionBarActivity;

import oh.AppData;
import oh.AvatarLoadCallback;
import oh.BuddyHelper;
import oh.LikeCallback;
import oh.MainThreadEvent;
import oh.ProfileManager;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.TagAdapter;

import sh.ProfileDetail;
import sh.UserProfile;

import vf.WindowHelper;

/**
 * Acts as its own click listener, so every control wired in setupViews goes through onClick, which
 * branches on the view id.
 */
public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener {

    public final static int defaultMode = 0;

    private View rootView;

    protected String userKey;
    protected UserProfile profile;
    /**
     * Relation code read from the chrl.dt8 extra, 0 when absent. On the chat button, 4 does
     * nothing, 5 runs an unblock, 3 and 7 close the screen, and any other value opens chat.
     * applyProfile switches it to 5 when the detail reports a block.
     */
    protected int relation;
    /**
     * The last applied detail; it stays null until applyProfile runs, so like handling checks it
     * before reading liked or likes.
     */
    protected ProfileDetail stats;
    private Menu menu;

    protected Button chatButton;
    protected Toolbar toolbar;
    private ImageView avatarView;
    protected TextView likesView;

    /**
     * Builds the filter that onStart registers; relation holds 0 only until onCreate reads the
     * intent.
     */
    public ProfileOthersNewActivity() {
        relation = 0;
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("chrl.aem");
        filter = intentfilter;
    }

    private final IntentFilter filter;
    /**
     * Shows the chrl.dt2 string unless the chrl.dt extra is present and equals 555; a missing code
     * reads as -1 and is shown. Any exception, such as one from a broadcast with no action, is
     * printed instead of thrown.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("chrl.aem")) {
                    intent.getIntExtra("chrl.dt", -1);
                    ProfileOthersNewActivity activity = ProfileOthersNewActivity.this;
                    try {
                        // code 555 is not shown to the user
                        if (!intent.hasExtra("chrl.dt") || intent.getIntExtra("chrl.dt", -1) != 555) {
                            AppUtils.showText(activity, intent.getStringExtra("chrl.dt2"));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Routes a like result code. Code 0 marks the detail liked, raises the shown count (for
     * example 41 becomes 42) and posts a liked event. Codes 103 and 19235 show connection
     * messages, and any other code shows raw "ERROR:" text. When no detail has loaded, the count
     * is left alone but the event still fires.
     */
    public static void handleLikeResult(ProfileOthersNewActivity profileOthersNewActivity, int i) {
        try {
            if (i == 0) {
                ProfileDetail stats = profileOthersNewActivity.stats;
                if (stats != null) {
                    stats.liked = true;
                    stats.likes += 1L;
                    profileOthersNewActivity.likesView.setText(String.valueOf(stats.likes));
                }
                MainThreadEvent.notifyLiked(profileOthersNewActivity);
            } else if (i == 103){
                Snackbar.D((View) profileOthersNewActivity.rootView, (int) R.string.error_not_connected, Snackbar.LENGTH_LONG).G();
            } else if (i == 19235) {
                Snackbar.D((View) profileOthersNewActivity.rootView, (int) R.string.error_network_not_available, Snackbar.LENGTH_LONG).G();
            } else {
                Snackbar.C(0, profileOthersNewActivity.rootView, "ERROR:" + i).G();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Keeps a profile found locally and only adopts the loaded one when none exists, because
     * setupViews reads profile and must run before applyProfile uses the views it prepares.
     */
    public static void onProfileLoaded(ProfileOthersNewActivity profileOthersNewActivity, ProfileDetail result) {
        try {
            if (profileOthersNewActivity.profile == null) {
                profileOthersNewActivity.profile = result.getProfile();
            }
            profileOthersNewActivity.setupViews(profileOthersNewActivity);
            profileOthersNewActivity.applyProfile(result);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reloads the network avatar without first showing a placeholder or cached bitmap.
     */
    public static void refreshAvatar(ProfileOthersNewActivity profileOthersNewActivity) {
        try {
            profileOthersNewActivity.loadAvatar(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Requires profile to be non-null. A banned or restricted profile gets no chat button at all,
     * so none of the relation-based chat handling can be reached.
     */
    private void setupViews(Activity activity) {
        updateTitle();
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        loadAvatar(true);
        avatarView.setOnClickListener(this);
        Button button = chatButton;
        if (profile.isBanned() || profile.isRestricted()) {
            button.setVisibility(View.GONE);
        } else {
            // Only relation 5 relabels the button as unblock; every other relation keeps the text
            // from the layout.
            if (relation != 4 && relation == 5) {
                button.setText((int) R.string.ctx_unblock);
            }
            ThemeHelper.styleButton(button);
            button.setOnClickListener(this);
            BuddyHelper.setupChatLayout(this, findViewById(R.id.layout_chat));
        }
        findViewById(R.id.bt_like).setOnClickListener(this);
        // Makes the avatar square by setting its height to the screen width, so a screen 1080 px
        // wide gives an image 1080 px tall.
        View view = (ImageView) findViewById(R.id.iv_avatar);
        int width = AppUtils.getScreenWidth(activity);
        ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
        layoutparams.height = width;
        view.setLayoutParams(layoutparams);
    }

    /**
     * With flag true, a missing avatar shows the default drawable and returns. Otherwise a bitmap
     * cached under the avatar name, or failing that under the user id, is shown at once. Unless it
     * returned early, both modes then request the network image through UserProfile.loadImage.
     */
    private void loadAvatar(boolean flag) {
        String s = profile.avatar;
        if (flag) {
            if (s == null || s.length() == 0) {
                avatarView.setImageDrawable(ThemeHelper.getDrawable(this, R.drawable.avatar_unknown_default_large));
                return;
            }
            Bitmap bitmap = BitmapCache.get(s);
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap1 = BitmapCache.get(profile.id);
                if (bitmap1 != null) {
                    avatarView.setImageBitmap(bitmap1);
                }
            }
        }
        String s1;
        // For ids that pass isValidUserId, the large variant is requested by appending "_l", so
        // "abc" becomes "abc_l". Otherwise everything up to the first underscore is replaced by
        // "urpo_", so "x_123" becomes "urpo_123". A name without an underscore is used unchanged.
        if (AppUtils.isValidUserId(profile.id)) {
            s1 = (new StringBuilder()).append(s).append("_l").toString();
        } else {
            int i = s.indexOf("_");
            if (i != -1) {
                s = (new StringBuilder()).append("urpo_").append(s.substring(i + 1)).toString();
            }
            s1 = s;
        }
        UserProfile.loadImage(this, ProfileManager.getInstance(), avatarView, s1, -1, new AvatarLoadCallback(this), false);
    }

    /**
     * Runs LanguageHelper.apply right after the base context is attached, before any resources are
     * loaded for the screen.
     */
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        LanguageHelper.apply(this);
    }

    protected final void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        // Only request 154 with RESULT_OK opens the chat and closes this profile.
        if (i == 154 && j == RESULT_OK) {
            MainThreadEvent.startChat(this, profile);
            finish();
        }
    }

    /**
     * Chat clicks follow the relation rules kept on the relation field.
     */
    public void onClick(View view) {
        int k = view.getId();
        if (k == R.id.iv_avatar) {
        } else if (k == R.id.bt_start_chat) {
            int l1 = relation;
            if (l1 != 4) {
                if (l1 == 5) {
                    ProfileManager.getInstance();
                    Activity activity = this;
                    String s = profile.id;
                    // The unblock runs as UserActionTask action 2 on the shared executor, and its
                    // outcome goes to a ResultCallback built with the same code.
                    ResultCallback unblockCallback = new ResultCallback(this, 2);
                    AppData.executor.execute(new UserActionTask(2, activity, s, unblockCallback));
                } else if (l1 != 3 && l1 != 7) {
                    MainThreadEvent.startChat(this, profile);
                } else {
                    ActivityHelper.close(this);
                }
            }
        } else if (k == R.id.bt_video_call || k == R.id.bt_audio_call) {
        } else if (k == R.id.bt_like) {
            // A like is refused locally only once stats say it was given; before any detail loads,
            // the request is still sent.
            if (stats != null && stats.liked) {
                AppUtils.showToast(R.string.already_liked, this);
            } else {
                Activity activity1 = this;
                String s1 = profile.id;
                LikeCallback likeCallback = new LikeCallback(0, this);
                // Without network no task runs; the callback gets 19235 at once, the same code
                // handleLikeResult treats as network unavailable.
                if (!AppUtils.isNetworkAvailable(activity1)) {
                    likeCallback.onUpdate(19235, null);
                } else {
                    AppData.executor.execute(new LikeTask(activity1, s1, true, likeCallback));
                }
            }
        }
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WindowHelper.applyWindowFlags(this);
        Intent intent = getIntent();
        relation = intent.getIntExtra("chrl.dt8", 0);
        // The chat button, toolbar and likes view are looked up before the profile is known,
        // because setupViews and applyProfile both rely on them.
        rootView = ThemeHelper.inflateContent(this, R.layout.profile_others_aloha);
        chatButton = (Button) findViewById(R.id.bt_start_chat);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        likesView = (TextView) findViewById(R.id.tv_likes);
        if (!intent.hasExtra("chrl.dt")) {
            // opened from a profile link: the last path segment is the user id
            String s = null;
            try {
                Uri uri = intent.getData();
                if (uri != null && uri.toString().length() > 0) {
                    String s5 = uri.toString();
                    if (s5.startsWith("http://profiles.example/p") || s5.startsWith("https://profiles.example/p")) {
                        // Drops a trailing slash so lastIndexOf finds the segment before it. An id
                        // that fails isValidUserId leaves the key null, and the screen then ends
                        // with an error toast.
                        if (s5.endsWith("/")) {
                            s5 = s5.substring(0, s5.length() - 1);
                        }
                        String s6 = s5.substring(s5.lastIndexOf("/") + 1);
                        if (AppUtils.isValidUserId(s6)) {
                            s = s6;
                        }
                    }
                }
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
            userKey = s;
            if (userKey == null || userKey.length() == 0) {
                AppUtils.showToast(R.string.error_try_later, this);
                finish();
                return;
            }
            // A local miss here leaves profile null, and the network load below covers it.
            ProfileManager.getInstance();
            UserProfile found = ProfileManager.getProfile(this, userKey);
            if (found != null) {
                profile = found;
            }
        } else {
            String s2 = intent.getStringExtra("chrl.dt");
            userKey = s2;
            // With the extra present, the profile comes straight from ProfileManager and may be
            // null, in which case it is loaded below.
            profile = ProfileManager.getProfile(this, userKey);
        }

        if (profile != null) {
            setupViews(this);
        } else {
            String s2 = userKey;
            ProfileLoadCallback callback = new ProfileLoadCallback(this);
            // When checkConnection returns false, no load starts and the screen stays without
            // profile views.
            if (!NetworkHelper.checkConnection((Activity)this, callback))
                return;
            AppData.executor.execute(new LoadProfileTask(this, s2, callback));
        }
    }

    /**
     * For relation 4, a calling activity whose class name ends in AddBuddyActivity gets no items.
     * Any exception, including one from having no calling activity, falls back to the superclass
     * without inflating anything or storing the menu.
     */
    public final boolean onCreateOptionsMenu(Menu menu1) {
        try {
            if (relation == 4 && getCallingActivity().getShortClassName().endsWith("AddBuddyActivity")) {
                return super.onCreateOptionsMenu(menu1);
            }
            if (relation == 1) {
                getMenuInflater().inflate(R.menu.profile_others_report, menu1);
            } else {
                getMenuInflater().inflate(R.menu.profile_others_report, menu1);
            }
            menu = menu1;
            return super.onCreateOptionsMenu(menu1);
        } catch (Exception exception3) {
            return super.onCreateOptionsMenu(menu1);
        }
    }

    protected final void onDestroy() {
        super.onDestroy();
    }

    public final boolean onKeyDown(int i, KeyEvent keyevent) {
        return super.onKeyDown(i, keyevent);
    }

    /**
     * Home closes through ActivityHelper. Report only shows a notice and still passes the item on
     * to the superclass.
     */
    public final boolean onOptionsItemSelected(MenuItem menuitem) {
        int i = menuitem.getItemId();
        if (i == android.R.id.home) {
            ActivityHelper.close(this);
            return true;
        }
        if (i == R.id.action_report) {
            AppUtils.showNotice(R.string.abuse_submitted, this);
        }
        return super.onOptionsItemSelected(menuitem);
    }

    /**
     * Registration here pairs with unregistration in onStop, so the receiver only shows messages
     * while the screen is visible. The exported flag lets broadcasts from outside the app reach
     * it.
     */
    protected final void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, refreshReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    protected final void onStop() {
        super.onStop();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Requires profile to be non-null, because the avatar comparison reads the old avatar. A
     * changed avatar evicts the bitmap cached under the user id before the image is reloaded.
     */
    protected final void applyProfile(ProfileDetail result) {
        stats = result;
        boolean avatarChanged = !profile.avatar.equals(result.getProfile().avatar);
        profile = result.getProfile();
        if (avatarChanged) {
            BitmapCache.bitmaps.remove(profile.id);
            loadAvatar(false);
        }
        updateTitle();
        // Stores the fresh profile in the in-memory map and through BuddyHelper.saveProfile.
        AppData.profiles.put(profile.id, profile);
        getContentResolver();
        BuddyHelper.saveProfile(profile);
        loadAvatar(true);
        // Reports RESULT_OK to the caller once a detail has been applied.
        setResult(RESULT_OK, new Intent());
        ((FloatingActionButton) findViewById(R.id.bt_like)).C();
        likesView.setText(String.valueOf(result.likes));
        likesView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        // "hh" is 12-hour and "a" adds the AM/PM marker, e.g. "02:05 PM".
        DateFormat dateformat = new SimpleDateFormat("hh:mm a");
        // the time zone offset is stored in half-hour units
        SimpleTimeZone simpletimezone = new SimpleTimeZone(stats.timeZone * 0x1b7740, "UTC");
        // The subtitle shows the current time in the user's zone, not the device's.
        dateformat.setTimeZone(simpletimezone);
        Date date = new Date();
        TextView textview = (TextView) toolbar.findViewById(R.id.tv_sub_title);
        textview.setText(dateformat.format(date));
        // Picks the icon from the hour in that zone: before 6 or after 18 shows the evening image,
        // and 6 through 18 the noon image, so 18:45 still counts as noon and 19:00 as evening.
        int i = Calendar.getInstance(simpletimezone).get(Calendar.HOUR_OF_DAY);
        int tz = R.drawable.weather_noon;
        if (i < 6 || i > 18)
            tz = R.drawable.weather_evening;
        textview.setCompoundDrawablesWithIntrinsicBounds(tz, 0, 0, 0);
        // Tags arrive as JSON holding an array "d" of indexes into getTagNames, so {"d":[0,3]}
        // yields the first and fourth names. An empty string, a missing "d" or an empty array
        // leaves tags null. Any parse or index error is printed and also leaves tags null, since
        // tags is assigned only after the loop.
        String[] tags = null;
        String s = result.tags;
        try {
            if (s.length() != 0) {
                JSONObject jsonobject = new JSONObject(s);
                if (jsonobject.has("d")) {
                    JSONArray jsonarray = jsonobject.getJSONArray("d");
                    int j = jsonarray.length();
                    if (j != 0) {
                        int[] ai = ProfileDetail.getTagNames();
                        String[] as = new String[j];
                        int k = 0;
                        while(true) {
                            if (k >= j)
                                break;
                            as[k] = getString(ai[jsonarray.getInt(k)]);
                            k++;
                        }
                        tags = as;
                    }
                }
            }
        } catch (Exception tag) {
            tag.printStackTrace();
        }
        if (tags != null) {
            // The tag list is inflated from its stub on first use and found directly afterwards.
            // When there are no tags, an already shown list is kept and its adapter's y() is
            // called.
            Object obj = findViewById(R.id.list_hobby_tag);
            if (obj == null)
                obj = (RecyclerView)((ViewStub)findViewById(R.id.stub_hobby_tag)).inflate();
            else
                obj = (RecyclerView)obj;
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(AppUtils.getScreenWidth(this));

            ItemClickListener ic = new ItemClickListener(tags, new Paint(), this, new Rect());
            gridlayoutmanager.c2(ic);
            ((RecyclerView) obj).M0(gridlayoutmanager);
            ((RecyclerView)obj).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            ((RecyclerView) obj).J0(new TagAdapter(this, tags));
        }
        else
        {
            Object obj = findViewById(R.id.list_hobby_tag);
            if (obj != null)
                ((TagAdapter)((RecyclerView) obj).Q()).y();
        }
        // A blocked result forces relation 5, so later chat clicks run the unblock action.
        if (result.isBlocked()) {
            if (relation != 5) {
                relation = 5;
                chatButton.setText((int) R.string.ctx_unblock);
            }
        }
    }

    /**
     * Sets an empty title through k0() so the toolbar's own title view carries the name. Banned
     * profiles show a fixed label instead, and the method returns before touching the view text
     * while no profile exists.
     */
    public final void updateTitle() {
        k0().C("");
        TextView nameview = toolbar.findViewById(R.id.tv_title);
        if (profile == null)
            return;
        if (profile.isBanned()) {
            nameview.setText(R.string.account_banned);
        }
        else {
            nameview.setText(profile.getDisplayName(this));
        }
        DownloadManager.decorateTitle(this, nameview, profile.getTitleInfo(), true, false);
    }

}
