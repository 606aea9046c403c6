/*
 * Shows another user's profile with an avatar, like count, local time, hobby tags and a chat or
 * unblock button. onCreate reads the profile id from an extra or from a profile link. It uses a
 * locally stored profile when one exists and otherwise sends a ProfileRequest on
 * DownloadManager.executor. setupViews builds the views, and applyProfileInfo fills in the like
 * details, caches the profile and sets RESULT_OK. Likes go through LikeTask, and handleLikeResult
 * maps their status codes to the count or a snackbar. A receiver registered in onStart and
 * unregistered in onStop turns chrl.aem broadcasts into a points dialog or a toast.
 */
package live.aha.n;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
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

import base.DownloadManager;
import common.utils.AppUtils;
import core.AvatarLoadListener;
import core.ChatLauncher;
import core.FlipAnimator;
import core.FlipConfig;
import core.MatchCache;
import core.MatchManager;
import core.MatchRepository;
import core.ProfileCallback;
import core.ProfileRequest;
import dialog.AlertBuilder;
import hobby.HobbyAdapter;
import imagecache.BitmapCache;
import like.LikeTask;
import locale.LanguageHelper;
import model.HobbyCatalog;
import model.MatchInfo;
import navigation.UpNavigator;
import network.ConnectionChecker;
import support.WindowHelper;
import theme.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for managing another user's profile.
 */
public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener {

    /**
     * Default for the chrl.dt8 extra that sets source.
     */
    public static final int NO_FLAG = 0;
    /**
     * Null until found in MatchRepository or adopted in bindProfile; applyProfileInfo replaces it
     * with the like info's profile.
     */
    protected MatchInfo profile;
    protected String profileId;
    /**
     * Null until applyProfileInfo runs. onClick reads its liked flag to refuse repeat likes, and
     * handleLikeResult increments its count.
     */
    protected HobbyCatalog likeInfo;
    protected TextView likesView;
    protected Toolbar toolbar;
    protected Button startChatButton;
    /**
     * The value 4 makes the chat button open a chat and close this screen, and 5 turns the button
     * into unblock. applyProfileInfo switches it to 5 when the profile is blocked.
     */
    protected int source = NO_FLAG;
    private ImageView avatarView;
    private Menu menu;
    private View rootView;
    /**
     * Matches only chrl.aem and is used when the receiver is registered in onStart.
     */
    private final IntentFilter actionFilter;
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            ProfileOthersNewActivity activity = ProfileOthersNewActivity.this;
            try {
                String action = intent.getAction();
                // Error code 120 opens a not-enough-points dialog with yes and no buttons. Any
                // other code shows the chrl.dt2 text as a toast, except that a chrl.dt value of
                // 555 is skipped silently.
                if (action.equals("chrl.aem")) {
                    int errorcode = intent.getIntExtra("chrl.dt", -1);
                    if (errorcode == 120) {
                        AlertBuilder okDlg = new AlertBuilder(activity, 1);
                        okDlg.setTitle(R.string.title_not_enough_points);
                        okDlg.setMessage(R.string.text_not_enough_points);
                        okDlg.setPositiveButton(R.string.yes, new ConfirmClickListener(this));
                        okDlg.setNegativeButton(R.string.no, new CancelClickListener(this));
                        okDlg.show();
                    } else {
                        try {
                            if (intent.hasExtra("chrl.dt")) {
                                int extra = intent.getIntExtra("chrl.dt", -1);
                                if (extra == 555) {
                                    return;
                                }
                            }
                            AppUtils.showToast(activity, intent
                                    .getStringExtra("chrl.dt2"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ProfileOthersNewActivity() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chrl.aem");
        actionFilter = filter;
    }

    /**
     * Handle the result of a like request.
     */
    public static void handleLikeResult(ProfileOthersNewActivity activity, int statusCode) {
        // Status 0 marks the like and bumps the shown count before the like animation, e.g. 41
        // becomes 42. Codes 103 and 19235 show connection snackbars, and 19235 is also what
        // onClick reports when offline. Any other code shows "ERROR:" plus the code, such as
        // "ERROR:500".
        try {
            if (statusCode == 0) {
                if (activity.likeInfo != null) {
                    activity.likeInfo.liked = true;
                    activity.likesView.setText(String.valueOf(++activity.likeInfo.likeCount));
                }
                FlipAnimator.onLiked(activity);
            } else if (statusCode == 103) {
                Snackbar.make(activity.rootView, R.string.error_not_connected, Snackbar.LENGTH_LONG).show();
            } else if (statusCode == 19235) {
                Snackbar.make(activity.rootView, R.string.error_network_not_available, Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.C(NO_FLAG, activity.rootView, "ERROR:" + statusCode).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reload the avatar image.
     */
    public static void reloadAvatar(ProfileOthersNewActivity activity) {
        try {
            // Passing false skips the cached preview, so only the full-size image request is made.
            activity.loadAvatar(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Apply profile information when loaded.
     */
    public static void bindProfile(ProfileOthersNewActivity activity, HobbyCatalog likeInfo) {
        try {
            // A profile found locally is kept; otherwise the loaded one is adopted first, because
            // setupViews and applyProfileInfo read profile fields.
            if (activity.profile == null) {
                activity.profile = likeInfo.getProfile();
            }
            activity.setupViews(activity);
            activity.applyProfileInfo(likeInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires profile and source to be set. Banned or disabled profiles hide the chat button.
     * Otherwise source 5 relabels the button as unblock, and the button gets styling, the click
     * listener and the chat layout.
     */
    private void setupViews(Activity activity) {
        updateTitle();

        avatarView = findViewById(R.id.iv_avatar);
        loadAvatar(true);
        avatarView.setOnClickListener(this);

        Button startChatBtn = startChatButton;
        if (profile.isBanned() || profile.isDisabled()) {
            startChatBtn.setVisibility(View.GONE);
        } else {
            if (source == 4) {
                // the button keeps its default text
            } else if (source == 5) {
                startChatBtn.setText(R.string.ctx_unblock);
            }

            ThemeHelper.styleButton(startChatBtn);

            startChatBtn.setOnClickListener(this);

            FlipConfig.applyChatLayout(this, findViewById(R.id.layout_chat));
        }

        findViewById(R.id.bt_like).setOnClickListener(this);
        ImageView imageView = findViewById(R.id.iv_avatar);
        // The avatar height is set to the screen width in pixels; a 1080-pixel wide screen gives a
        // 1080-pixel tall image.
        int size = AppUtils.getScreenWidth(activity); // make square
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = size;
        imageView.setLayoutParams(lp);
    }

    /**
     * When x is true, an empty or null URL shows the default avatar and stops. Otherwise a bitmap
     * cached under the URL, or failing that under the user id, is shown at once while the larger
     * image loads.
     */
    private void loadAvatar(boolean x) {
        String photoUrl = profile.avatarUrl;
        String iv;
        if (x) {
            String photo = photoUrl;
            if (photo == null || photo.length() == 0) {
                avatarView.setImageDrawable(ThemeHelper.getDrawable(this, R.drawable.avatar_unknown_default_large_aha));
                return;
            }
            final Bitmap b = BitmapCache.get(photo);
            if (b != null) {
                avatarView.setImageBitmap(b);
            } else {
                Bitmap bitmap = BitmapCache.get(profile.userId);
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                }
            }
        }

        // Valid user ids request the URL with "_l" appended, so "abc" becomes "abc_l". Other URLs
        // swap everything up to the first underscore for "urpo_", so "x_123" becomes "urpo_123",
        // and a URL without an underscore is used unchanged.
        if (AppUtils.isValidUserId(profile.userId)) {
            iv = photoUrl + "_l";
        } else {
            int c = photoUrl.indexOf("_");
            if (c != -1) {
                iv = "urpo_" + photoUrl.substring(c + 1);
            } else {
                iv = photoUrl;
            }
        }

        MatchInfo.loadImage(
                this, avatarView, iv,
                -1, new AvatarLoadListener(this), false
        );
    }

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        LanguageHelper.attach(this);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 154 with RESULT_OK opens the chat with this profile and closes the screen.
        if (requestCode == 154) {
            if (resultCode == RESULT_OK) {
                ChatLauncher.startChat(this, profile);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Taps on the avatar are accepted but do nothing.
        if (viewId == R.id.iv_avatar) {

        } else if (viewId == R.id.bt_start_chat) {
            // Source 4 opens the chat and closes this screen. Source 5 sends a ProfileRequest with
            // first argument 0 on the executor, with a ProfileCallback, instead of opening chat.
            // Any other source opens the chat and keeps this screen open.
            if (source == 4) {
                ChatLauncher.startChat(this, profile);
                finish();
                return;
            } else if (source == 5) {
                MatchManager.getInstance();
                String userId = profile.userId;
                ProfileCallback callback = new ProfileCallback(this);
                DownloadManager.executor.execute(new ProfileRequest(0, this, userId, callback));

                return;
            }
            ChatLauncher.startChat(this, profile);

        } else if (viewId == R.id.bt_like) {
            // A like already recorded in likeInfo only shows a toast. Before likeInfo has loaded,
            // a like can still be sent.
            if (likeInfo != null && likeInfo.liked) {
                AppUtils.showToastRes(R.string.already_liked, this);
                return;
            }
            String userId = profile.userId;
            UpdateCallback callback = new UpdateCallback(this, 1);
            // Offline, the callback receives 19235 directly, so the snackbar appears without
            // starting a LikeTask.
            if (!AppUtils.isNetworkAvailable(this)) {
                callback.onUpdate(19235, null);
            } else {
                DownloadManager.executor.execute(new LikeTask(this, userId, true, callback));
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.setup(this);

        Intent intent = getIntent();

        // Read before setupViews, which uses source to label the chat button.
        source = intent.getIntExtra("chrl.dt8", NO_FLAG);

        rootView = ThemeHelper.setContentView(this, R.layout.profile_others_aha);
        startChatButton = findViewById(R.id.bt_start_chat);
        toolbar = rootView.findViewById(R.id.toolbar);

        likesView = findViewById(R.id.tv_likes);
        {
            // The chrl.dt extra carries the profile id directly. A failed repository lookup leaves
            // profile null, so the server request below runs.
            if (intent.hasExtra("chrl.dt")) {
                profileId = intent.getStringExtra("chrl.dt");
                try {
                    profile = MatchRepository.getProfile(this, profileId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // launched from URL
                String profileId = null;
                try {
                    Uri data = intent.getData();
                    // Only links with the expected profile prefix are parsed. One trailing slash
                    // is dropped and the last path segment is taken, so a link ending in "/12345/"
                    // yields "12345". An id failing isValidUserId, or any exception, leaves the id
                    // null.
                    if (data != null && data.toString().length() > 0) {
                        String url = data.toString();
                        if (url.startsWith("http://profiles.example/p") || url.startsWith("https://profiles.example/p")) {
                            if (url.endsWith("/")) {
                                url = url.substring(0, url.length() - 1);
                            }
                            int c = url.lastIndexOf("/");
                            profileId = url.substring(c + 1);
                            if (!AppUtils.isValidUserId(profileId)) {
                                profileId = null;
                            }
                        }
                    }

                } catch (Exception e) {
                    profileId = null;
                    e.printStackTrace();
                }

                this.profileId = profileId;
                // Without a usable id there is nothing to show, so the screen toasts and finishes
                // before any view setup.
                if (profileId == null || profileId.length() == 0) {
                    AppUtils.showToastRes(R.string.error_try_later, this);
                    finish();
                    return;
                }
                MatchManager.getInstance();
                try {
                    profile = MatchRepository.getProfile(this, profileId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // load profile from server
            if (profile != null) {
                // A locally stored profile is shown at once, without like details.
                setupViews(this);
            } else {
                try {
                    String userId = profileId;
                    LoadCallback callback = new LoadCallback(this);
                    // The request is sent only when ConnectionChecker.check returns true, and
                    // LoadCallback receives the result.
                    if (ConnectionChecker.check(this, callback)) {
                        DownloadManager.executor.execute(new ProfileRequest(1, this, userId, callback));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            if (source == 1) {
                inflater.inflate(R.menu.profile_others_report, menu);
            } else {
                inflater.inflate(R.menu.profile_others_report, menu);
            }
            this.menu = menu;
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final boolean onKeyDown(final int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            UpNavigator.navigateUp(this);
            return true;
        } else if (id == R.id.action_report) {
            AppUtils.showMessage(R.string.abuse_submitted, this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Paired with onStop, so broadcasts arrive only while the activity is started.
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app.
        ContextCompat.registerReceiver(this, actionReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(actionReceiver);
    }

    /*
     * Apply profile/like information into view
     */
    protected final void applyProfileInfo(HobbyCatalog likeInfo) {
        this.likeInfo = likeInfo;

        // Must be computed before profile is replaced, so profile has to be non-null here. When
        // the URL changed, the user-id-keyed bitmap is evicted so the stale picture is not reused,
        // and the full image reloads.
        boolean isAvatarChanged = !profile.avatarUrl.equals(likeInfo.getProfile().avatarUrl);
        profile = likeInfo.getProfile();
        if (isAvatarChanged) {
            BitmapCache.bitmaps.remove(profile.userId);
            loadAvatar(false);
        }

        updateTitle();

        final MatchInfo info = profile;
        // The fresh profile is cached by user id in MatchCache and also handed to FlipConfig.
        MatchCache.profiles.put(info.userId, info);

        ContentResolver cr = getContentResolver();
        FlipConfig.updateProfile(profile);

        loadAvatar(true);

        // The launching activity receives RESULT_OK once profile details have been applied.
        Intent data = new Intent();
        setResult(RESULT_OK, data);

        ((FloatingActionButton) findViewById(R.id.bt_like)).C();

        likesView.setText(String.valueOf(likeInfo.likeCount));
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        likesView.startAnimation(anim);

        // "hh" is 12-hour and "a" adds the AM/PM marker, e.g. "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        // The offset counts half hours, since it is multiplied by 30 minutes in milliseconds. An
        // offset of 11 gives 19,800,000 ms, which is UTC+5:30.
        SimpleTimeZone stz = new SimpleTimeZone(likeInfo.timezoneOffset * 30 * 60 * 1000, "UTC");
        sdf.setTimeZone(stz);
        Date dd = new Date();

        TextView txLocalTime = toolbar.findViewById(R.id.tv_sub_title);
        txLocalTime.setText(sdf.format(dd));

        Calendar calendar = Calendar.getInstance(stz);
        int currentHour = (calendar.get(Calendar.HOUR_OF_DAY));
        int dhr = R.drawable.weather_noon;
        // Hours 6 through 18 inclusive get the noon icon. For example, 18:59 still shows noon,
        // while 19:00 and 05:59 show the evening icon.
        if (!(currentHour >= 6 && currentHour <= 18)) {
            dhr = R.drawable.weather_evening;
        }

        txLocalTime.setCompoundDrawablesWithIntrinsicBounds(dhr, 0, 0, 0);

        String[] hobbies = null;
        // The "d" array holds indices into HobbyCatalog.getHobbyResIds(), so [0,3] yields the
        // strings for ids[0] and ids[3]. An empty string, a missing "d", an empty array or any
        // parse error leaves hobbies null.
        try {
            String s = likeInfo.hobbiesJson;
            if (s.length() != 0) {
                JSONObject bj = new JSONObject(s);
                if (bj.has("d")) {
                    JSONArray ja = bj.getJSONArray("d");
                    int l = ja.length();
                    if (l != 0) {
                        int[] ids = HobbyCatalog.getHobbyResIds();
                        String[] names = new String[l];
                        for (int i = 0; i < l; i++) {

                            names[i] = getString(ids[ja.getInt(i)]);
                        }
                        hobbies = names;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hobbies != null) {
            RecyclerView recyclerView = findViewById(R.id.list_hobby_tag);
            // The list starts inside a ViewStub that is inflated on first use; after that, the
            // inflated list is found directly by id.
            if (recyclerView == null) {
                ViewStub stub = findViewById(R.id.stub_hobby_tag);
                recyclerView = (RecyclerView) stub.inflate();
            }
            // The span count equals the screen width in pixels, and the decoration, built from the
            // hobby names, supplies each item's span size.
            GridLayoutManager layoutManager = new GridLayoutManager(this, AppUtils.getScreenWidth(this));
            Rect padding = new Rect();
            Paint burn = new Paint();
            HobbyDecoration decoration = new HobbyDecoration(hobbies, burn, this, padding);
            layoutManager.setSpanSizeLookup(decoration);
            recyclerView.setLayoutManager(layoutManager);
            Animation aa = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            recyclerView.startAnimation(aa);
            recyclerView.setAdapter(new HobbyAdapter(this, hobbies));
        } else {
            RecyclerView recyclerView = findViewById(R.id.list_hobby_tag);
            // With no hobbies, the adapter of an existing list is released; if the list was never
            // inflated, nothing happens.
            if (recyclerView != null) { // release memory
                HobbyAdapter adapter = (HobbyAdapter) recyclerView.getAdapter();
                adapter.release();
            }
        }

        // A blocked profile switches source to 5 and relabels the button, so the next chat click
        // takes the unblock path.
        if (likeInfo.isBlocked()) {
            if (source != 5) {
                source = 5;
                startChatButton.setText(R.string.ctx_unblock);
            }
        }
    }

    /**
     * Returns early, leaving the title text as it was, while no profile is loaded. Banned accounts
     * show a banned label instead of the display name, and the title is then decorated using the
     * profile's level.
     */
    public final void updateTitle() {
        TextView txtTitle;
        getSupportActionBar().C("");
        txtTitle = toolbar.findViewById(R.id.tv_title);
        // the profile may not be loaded yet
        if (profile == null) return;
        if (profile.isBanned()) {
            txtTitle.setText(R.string.account_banned);
        } else {
            txtTitle.setText(profile.getDisplayName(this));
        }

        DownloadManager.decorateName(this, txtTitle, profile.getLevel(), true, false);
    }
}
