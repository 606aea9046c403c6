/*
 * Runs a one-to-one video match screen. Once the bluetooth and microphone permissions are settled,
 * initPager builds a vertical pager whose adapter recycles its page views. Selecting a page moves
 * the single remote and local video views onto it, and the first selection also starts the session
 * and the call. Local broadcasts, received only between onResume and onPause, feed profile
 * updates, refusals, point changes, channel closes and gifts into the current session; those
 * carrying a channel id are checked against it. flipState holds a timer and state that decide what
 * back presses and flip clicks do. handleChannelEvent turns channel and peer failures into a move
 * to the next page on the UI thread.
 */
package live.alohanow;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.moxi_app.R;

import common.utils.AppUtils;
import common.utils.NavigationUtils;

import core.AppConfig;
import core.BlockList;
import core.DownloadManager;
import core.FlipUtils;
import core.StatsHelper;

import account.AccountManager;

import cache.BitmapCache;

import locale.LanguageHelper;

import actions.DelayedAction;
import actions.DialogClickListener;
import actions.ReportCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

import live.alohanow.customview.RelaxAnimView;

import offscroll.VerticalViewPager;

import match.AutoNextRunnable;
import match.AvatarCallback;
import match.DialogDismissListener;
import match.FlipState;
import match.MainThreadEvent;
import match.OpenSettingsListener;
import match.PageTransformer;
import match.PermissionResultCallback;
import match.ProfileHelper;
import match.WindowInsetsHandler;

import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

import call.CallHost;

import report.ReportUtils;

import model.GiftInfo;
import model.HobbyOptions;
import model.ShareContent;
import model.UserProfile;

import ui.CircleBitmapDrawable;
import common.customview.CustomAlertBuilder;

import support.PermissionHelper;
import helper.WindowHelper;

/**
 * Hosts the flip-to-match screen: a vertical pager of pages, with one shared pair of remote and
 * local video views moved onto whichever page is selected. The aha version of the screen
 * (live.aha.n.MatchFlipActivityApp) builds on it through the protected steps.
 */
public class MatchFlipActivity extends AppCompatActivity implements CallHost {

    public static final int GIFT_EFFECT = 0;

    /**
     * Created in initPager, which runs only after the microphone is granted, so methods that read
     * the pager such as autoNext and showProfile assume initPager has already run.
     */
    private VerticalViewPager viewPager;
    /**
     * Owns the page views and their theme colors by position; the rest of the screen finds the
     * current page through getPageView and getPageStats with the pager's current item.
     */
    protected MatchFlipActivity.MatchPagerAdapter pagerAdapter;
    /**
     * Inflated once, on the first selection that takes the placement path, and later only moved
     * between pages by bindPage; null until then.
     */
    protected View localVideoView;
    protected View remoteVideoView;

    /**
     * Made on first use in onMatchUpdated, then reused for every later share.
     */
    protected PermissionHelper permissionHelper;
    /**
     * Set by setupViews, passed to every call made by createFlipController, and released in
     * releaseResources when the activity is destroyed; it stays null if creation failed.
     */
    private EglBase eglBase;
    /**
     * A new instance is made by each initPager run and cleared by each startSession; its state and
     * remaining milliseconds drive handleBack, onFlipClicked, showProfile and autoNext.
     */
    private FlipState flipState;
    protected Button pointsButton;
    protected FrameLayout commentsContainer;

    /**
     * The current call, replaced on every startSession; null before the first, which is why
     * onPause, onResume and hangUp check it.
     */
    protected GameState rtcManager;
    protected MatchSession session;
    private StatsHelper statsHelper;
    /**
     * The comments list, made on first need by the chat button or addMessage; after that it is
     * only shown, hidden or cleared, never rebuilt.
     */
    protected RecyclerView recyclerView = null;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the screen is
     * paused are never seen.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // flipState hears every status update, even one for another channel; only a broadcast
            // for the current channel replaces the profile, hobbies and points. A missing points
            // extra gives -1, which showProfile treats as no points to show.
            if ("bdy.s.up".equals(action)) {

                final MatchSession session = MatchFlipActivity.this.session;
                if (session == null) return;
                flipState.onStatusUpdate();
                final String channelId = intent.getStringExtra("chrl.dt");
                if (!channelId.equals(session.getChannelId())) {
                    return;
                }
                final UserProfile profile = ProfileHelper.parseProfile(MatchFlipActivity.this, intent.getStringExtra("chrl.dt2"));
                session.setProfile(profile);
                final int[] hobbies;
                // Without the hobbies extra, null tells showProfile to leave the hobby list as it
                // is.
                if (intent.hasExtra("chrl.dt4")) {
                    hobbies = intent.getIntArrayExtra("chrl.dt4");
                } else {
                    hobbies = null;
                }
                final long points = intent.getLongExtra("chrl.dt5", -1L);
                final boolean isFree = intent.getBooleanExtra("chrl.dt6", false);
                if (session != null) session.setMatchInfo(points, isFree);
                showProfile(profile, hobbies, points);
            } else if (action.equals("aha.friend.oflncel")) {
                final MatchSession session = MatchFlipActivity.this.session;
                if (session == null) return;

                final String channelId = intent.getStringExtra("chrl.dt");
                if (!channelId.equals(session.getChannelId())) {
                    return;
                }
                final int errorCode = intent.getIntExtra("chrl.dt2", 0);
                if (errorCode == 0) {
                    AppUtils.showErrorRes(R.string.error_pick_by_others, MatchFlipActivity.this);
                } else if (errorCode == 1) {
                    AppUtils.showErrorRes(R.string.error_hang_by_remote, MatchFlipActivity.this);
                }
            } else if (action.equals("aha.ptschngd")) {
                // The total comes from the shared AppConfig.points, not from the broadcast.
                final TextView pointsButton = MatchFlipActivity.this.pointsButton;
                if (pointsButton != null) {
                    pointsButton.setText(String.valueOf(AppConfig.points));
                }
            } else if (action.equals("aha.rmex")) {
                if (session == null) return;
                final String cid = intent.getStringExtra("chrl.dt");
                // The current channel went away; it is handled as event 0, a channel close, which
                // ends in a move to the next page.
                if (session.getChannelId() != null && session.getChannelId().equals(cid)) {
                    MatchFlipActivity.this.handleChannelEvent(0, null);
                }
            } else if ("aha.gift.receive".equals(action)) {
                onGiftReceived(intent.getStringExtra("chrl.dt"));
            }
        }
    };

    /** A gift the partner sent ("aha.gift.receive"). */
    public void onGiftReceived(final String s) {
        // Any failure while parsing or showing the gift, such as malformed JSON, is printed and
        // dropped, so a bad broadcast never reaches the receiver's caller.
        try {
            final GiftInfo giftInfo = GiftInfo.parse(MatchFlipActivity.this, new JSONObject(s));
            // Passing true makes onMatchUpdated also append the gift to the comments once it is
            // shown.
            onMatchUpdated(giftInfo.content, true);
            if (giftInfo.count > 0 && giftInfo.amount > 0) {
                int effect = GIFT_EFFECT;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by the constructor; its actions must match the branches of actionReceiver, since an
     * action missing here is never delivered.
     */
    private final IntentFilter actionFilter = new IntentFilter();

    /**
     * The filter is built once at construction so each onResume can register with the same one.
     */
    public MatchFlipActivity() {
        actionFilter.addAction("bdy.s.up");
        actionFilter.addAction("aha.friend.oflncel");
        actionFilter.addAction("aha.ptschngd");
        actionFilter.addAction("aha.rmex");
        actionFilter.addAction("aha.gift.receive");
    }

    /**
     * Shows the avatar only when flipState is not in state 1 and imageUrl is still the current
     * profile's, so an answer for an earlier profile is dropped. It looks in the memory cache
     * first, then in a file named by the URL under AppConfig.cacheDir, which it decodes and
     * caches, and otherwise asks UserProfile.loadAvatar to fetch it with an AvatarCallback. On
     * either local hit the round avatar appears and the logo animation is stopped and hidden.
     */
    private void loadAvatar(final String imageUrl, final ImageView iv, final ViewGroup vg) {
        Bitmap bitmap;
        if (flipState.getState() == 1) return;
        final UserProfile up = session.currentProfile;
        if (up == null) return;
        if (!imageUrl.equals(up.avatarUrl)) return;
        bitmap = BitmapCache.get(imageUrl);
        if (bitmap != null) {
            iv.setImageDrawable(new CircleBitmapDrawable(bitmap));
            iv.setVisibility(View.VISIBLE);
            RelaxAnimView view = vg.findViewById(R.id.logo_anim_view);
            view.setScene(null);
            view.setVisibility(View.INVISIBLE);
        } else {
            final File f = new File(AppConfig.cacheDir, imageUrl);
            if (f.exists()) {
                BufferedInputStream bi = null;
                final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                try {
                    bi = new BufferedInputStream(new FileInputStream(f));
                    // A file that fails to decode yields null and leaves the page untouched; any
                    // exception is swallowed, so the page keeps its placeholder.
                    bitmap = BitmapFactory.decodeStream(bi);
                    try {
                        bi.close();
                    } catch (Exception e) {
                    }
                    // Nulled after closing so the finally block does not close the stream a second
                    // time.
                    bi = null;
                    if (bitmap != null) {
                        BitmapCache.put(imageUrl, bitmap);
                        iv.setImageDrawable(new CircleBitmapDrawable(bitmap));
                        iv.setVisibility(View.VISIBLE);
                        RelaxAnimView view = vg.findViewById(R.id.logo_anim_view);
                        view.setScene(null);
                        view.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (bi != null) bi.close();
                        bytesOut.close();
                    } catch (Exception e) {
                    }
                }
            } else {
                UserProfile.loadAvatar(MatchFlipActivity.this, ProfileHelper.getAvatarDir(),
                        iv, imageUrl, 2,
                        new AvatarCallback(this, imageUrl, iv, vg), true);
            }
        }
    }

    /**
     * Any exception from loadAvatar, such as a null URL or a page without the logo view, is
     * printed instead of thrown.
     */
    public static void loadAvatarSafely(final MatchFlipActivity activity, final String imageUrl, final ImageView iv, final ViewGroup vg) {
        try {
            activity.loadAvatar(imageUrl, iv, vg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only selection matters here; it passes the page's stored theme colors, which are null for a
     * position the adapter has not built.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerAdapter != null) {
                MatchFlipActivity.this.onPageSelected(position, pagerAdapter.getPageStats(position));
            }
        }

        @Override
        public void onPageScrolled(int arg1, float arg0, int arg2) {
        }
    };


    /**
     * The page at position was selected; page_views are its theme colors. Pages after 0 with a current
     * profile and a local stream turn video off, clear the comments and restart playback. Otherwise the
     * shared video views are placed onto the selected page.
     */
    protected void onPageSelected(final int position, final int[] page_views) {
        // The restart path needs a page after 0, a current profile and a local stream; page 0 or
        // no profile goes to the placement branch, and a profile without a local stream does
        // nothing but the refresh.
        if (position > 0 && session != null && session.currentProfile != null) {
            if (rtcManager.localStream != null) {
                rtcManager.setVideoEnabled(false);
                if (recyclerView != null) {
                    ((MatchSession.CommentAdapter) recyclerView.getAdapter()).clear();
                    recyclerView.setVisibility(View.INVISIBLE);
                }
                session.stopPlayback();
                session.startPlayback();
            }
        } else {
            // The first pass through here inflates both shared views onto this page, starts the
            // session from the launching intent and attaches the call's views, so session and
            // rtcManager exist only after it.
            final ViewGroup vg = pagerAdapter.getPageView(position);
            if (vg == null) return;
            if (remoteVideoView == null) {
                remoteVideoView = getLayoutInflater().inflate(R.layout.include_remote_video_layout, null, false);
                // Index 0 keeps the remote video under the page's own content; the local view is
                // added last and marked as media overlay so its surface draws above the remote
                // one.
                vg.addView(remoteVideoView, 0);
            }
            if (localVideoView == null) {
                localVideoView = getLayoutInflater().inflate(R.layout.include_local_video_layout, null, false);
                vg.addView(localVideoView, vg.getChildCount());
                ((AHASurfaceViewRenderer) localVideoView.findViewById(R.id.local_video_view)).setZOrderMediaOverlay(true);
                startSession(getIntent());
                rtcManager.attachVideoViews(vg);
            }

            // bindPage moves the views here if they sit on another page; page_views[0], the page
            // background, then also fills both renderers' black frames so blank video matches the
            // page.
            bindPage(vg, page_views[0]);
            if (rtcManager != null) {
                rtcManager.updateVideoLayout(vg);
            }

            ((AHASurfaceViewRenderer) localVideoView.findViewById(R.id.local_video_view)).setBlackScreenColor(page_views[0]);
            ((AHASurfaceViewRenderer) remoteVideoView.findViewById(R.id.remote_video_view)).setBlackScreenColor(page_views[0]);
        }

        FlipUtils.refresh(this);
    }

    /**
     * Fills the current page's avatar, name, hobby and points fields. In flipState state 1 it only
     * hands a new profile to the session and, for a host, hides all of those fields. In any other
     * state it shows the name with nickname and badge, the avatar (or a default one for a non-host
     * whose profile has no avatar URL), the hobby list when given, and the points when zero or
     * more.
     */
    private void showProfile(final UserProfile up, final int[] hobby, final long points) {
        final ViewGroup pageView = pagerAdapter.getPageView(viewPager.getCurrentItem());
        ImageView iv = pageView.findViewById(R.id.iv_big_icon);
        TextView tv = pageView.findViewById(R.id.tv_big_name);
        TextView hobbyTextView = pageView.findViewById(R.id.tv_big_zan);

        if (flipState.getState() == 1) {
            if (up != null) {
                final MatchSession session = this.session;
                session.updateProfile(up);
            }
            if (session.isHost) {
                iv.setImageDrawable(null);
                iv.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.GONE);
                pageView.findViewById(R.id.tv_big_hobby).setVisibility(View.GONE);
                hobbyTextView.setVisibility(View.GONE);
            }
        } else {
            if (up != null) {
                tv.setText(up.getDisplayName(this));
                String avatarUrl = up.avatarUrl;
                if (avatarUrl != null && avatarUrl.length() > 0) {
                    loadAvatar(avatarUrl, iv, pageView);
                } else {
                    if (session != null && !session.isHost) {
                        iv.setImageResource(R.drawable.avatar_unknown_default);
                        iv.setVisibility(View.VISIBLE);
                        RelaxAnimView view = pageView.findViewById(R.id.logo_anim_view);
                        view.setScene(null);
                        view.setVisibility(View.INVISIBLE);
                    }

                }

                DownloadManager.showNickname(this, tv, up.getNickname(), true, false);
                DownloadManager.showBadge(this, up.isVip(), up.getLevel(), tv, false);

            } else {
                DownloadManager.showBadge(this, false, 0, tv, false);
            }
            tv.setVisibility(View.VISIBLE);

            if (hobby != null && hobby.length > 0) {
                final TextView hobbyView = pageView.findViewById(R.id.tv_big_hobby);
                final StringBuilder sb = new StringBuilder();
                // Each hobby value is an index into HobbyOptions.getHobbyResIds and must lie
                // within it; for example {0, 2} lists the first and third hobby strings, one per
                // line.
                final int[] hobbyResIds = HobbyOptions.getHobbyResIds();
                final String[] allHobbys = new String[hobbyResIds.length];
                for (int i = 0; i < hobbyResIds.length; i++) {
                    allHobbys[i] = getString(hobbyResIds[i]);
                }
                for (int i : hobby) {
                    sb.append(allHobbys[i]).append("\n");
                }
                hobbyView.setText(sb.toString());

                hobbyView.setVisibility(View.VISIBLE);
            }
            // The -1 used by onMatched and by broadcasts without points leaves the points field as
            // it was.
            if (points >= 0) {
                hobbyTextView.setText(String.valueOf(points));
                hobbyTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Reached only once the microphone is granted: from onCreate, the 997 result, the 566
     * permission result or checkAudioPermission. setupViews may finish the activity when no EGL
     * context can be made, and then nothing else is built. The listener is added before MatchTask
     * with code 2 is posted, so anything that task sets runs after the pager's first layout pass
     * with the listener in place.
     */
    private void initPager() {
        statsHelper = new StatsHelper(this);
        setupViews();
        if (isFinishing()) {
            return;
        }
        flipState = new FlipState();
        viewPager = findViewById(R.id.vp);
        pagerAdapter = new MatchPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        commentsContainer = findViewById(R.id.comments_container);
        // the buttons a match shows: Exit leaves as back does, Report reports the match, Chat shows or
        // hides the match's messages (the comments list, made here when none came yet)
        findViewById(R.id.bt_exit).setOnClickListener(v -> {
            hangUp();
            finish();
        });
        // false marks a report from the button rather than from a skip.
        findViewById(R.id.bt_report).setOnClickListener(v -> reportMatch(false));
        findViewById(R.id.bt_chat).setOnClickListener(v -> {
            // The first press only creates the list; every later press toggles its visibility.
            if (recyclerView == null) {
                recyclerView = session.createCommentsRecycler();
            } else {
                recyclerView.setVisibility(recyclerView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
        pointsButton = findViewById(R.id.bt_points);
        if (pointsButton != null) {
            pointsButton.setText(String.valueOf(AppConfig.points));
        }
        viewPager.setPageTransformer(new PageTransformer(this));
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.post(new MatchTask(this, 2));
    }

    /** Makes the EGL context the video views share; without it the screen closes. */
    protected void setupViews() {
        try {
            eglBase = EglBase.create();
        } catch (NoSuchFieldError e) {
            try {
                AppUtils.showText(this, "Please try later");
                finish();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Request 997 re-checks the microphone on return: still denied asks again with 566,
        // granted builds the pager.
        if (requestCode == 997) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 566);
            } else {
                initPager();
            }
        } else if (!handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The points shop's answer (736); false for a request this screen didn't make. */
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // finishOnLeave is set back to true whatever the result, and a cancelled shop still counts
        // as handled. Only a positive count from chrl.dt is added, with the long from chrl.dt2,
        // and the button then shows the new total.
        if (requestCode == 736) {
            finishOnLeave = true;
            if (resultCode != RESULT_OK) return true;
            final int points = data.getIntExtra("chrl.dt", 0);
            if (points > 0) {
                final long adblockedDate = data.getLongExtra("chrl.dt2", 0);
                AppConfig.addPoints(this, points, adblockedDate);
                final TextView pointsButton = this.pointsButton;
                if (pointsButton != null) {
                    pointsButton.setText(String.valueOf(AppConfig.points));
                }
            }
            return true;
        }
        return false;
    }

    /** The match queue answered that the user lacks the points a match needs (120): here, as any refusal, it ends the screen. */
    protected void prepareMatch() {
        handleChannelEvent(2, "aloha match refused: 120");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        LanguageHelper.wrap(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        WindowHelper.applyWindowStyle(this);
        // The content draws behind the system bars; WindowInsetsHandler receives the insets for
        // the top bar and bottom placeholder.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_match_flip_aloha);

        View transparentView = findViewById(R.id.layout_total);
        View topView = findViewById(R.id.layout_topbar);
        View bottomView = findViewById(R.id.bottom_place_holder);

        ViewCompat.setOnApplyWindowInsetsListener(transparentView, new WindowInsetsHandler(topView, bottomView));

        // Android 12 and newer grant BLUETOOTH_CONNECT at runtime; older versions go straight to
        // the microphone check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
            // ask for the bluetooth permission first; the callback continues with the audio permission
            androidx.activity.result.contract.ActivityResultContracts.RequestPermission contract = new androidx.activity.result.contract.ActivityResultContracts.RequestPermission();
            registerForActivityResult(contract, new PermissionResultCallback(MatchFlipActivity.this)).launch(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            // Without the microphone the pager is not built here; onRequestPermissionsResult
            // builds it once request 566 is granted.
            int permissionCheck = ContextCompat.checkSelfPermission(MatchFlipActivity.this,
                    Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 566);
            } else {
                initPager();
            }
        }
        NavigationUtils.setupWindow(this, new NavigationCallback(this), 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Skipped when setupViews could not create the context.
     */
    protected void releaseResources() {
        if (eglBase != null) {
            eglBase.release();
        }
    }

    /**
     * Time of the first press of a pending quit pair; 0 means none pending. It is reset on a
     * match, at call end and on quitting.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // back presses follow handleBack's rules while a session runs
        if (!handleBack(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it consumed the press and false only without a session. A running
     * countdown is cancelled first; a current partner found blocked in list 2 ends the screen;
     * then the timer decides. With time remaining, state 0 or no profile quits at once, otherwise
     * a second press within 6000 ms quits. With zero or less remaining, no profile quits and a
     * profile only shows how long to wait.
     */
    public static boolean handleBack(final MatchFlipActivity mfa) {
        if (mfa.session == null) {
            return false;
        }
        if (mfa.session.countdown != null && mfa.session.countdown.isRunning()) {
            mfa.session.countdown.cancel();
            return true;
        }
        final UserProfile profile = mfa.session.currentProfile;
        if (profile != null) {
            final ContentResolver cr = mfa.getContentResolver();
            if (BlockList.forUser(AccountManager.getInstance().getUserId()).isBlocked(2, profile.userId)) {
                mfa.hangUp();
                mfa.finish();
                return true;
            }
        }
        final long remain = mfa.flipState.getRemainingMs();
        final int currentState = mfa.flipState.getState();
        if (remain > 0) {
            if (currentState == 0) {
                mfa.hangUp();
                mfa.finish();
            } else {
                if (profile == null) {
                    mfa.lastBackPressTime = 0;
                    mfa.hangUp();
                    mfa.finish();
                } else {
                    // a second back press within 6 seconds quits
                    final long currentTimeMillis = System.currentTimeMillis();
                    // For example, presses at t and t + 5000 quit, while t + 7000 only starts a
                    // new wait.
                    if (currentTimeMillis - mfa.lastBackPressTime < 6000) {
                        mfa.lastBackPressTime = 0;
                        mfa.hangUp();
                        mfa.finish();
                    } else {
                        mfa.lastBackPressTime = currentTimeMillis;
                        AppUtils.showToastRes(R.string.press_again_to_quit, mfa);
                    }
                }
            }
        } else {
            if (profile == null) {
                mfa.hangUp();
                mfa.finish();
            } else {
                if (currentState == 1) {
                    // State 1 also records the time, so if the timer then has time left, a press
                    // within 6000 ms quits.
                    mfa.lastBackPressTime = System.currentTimeMillis();
                    // The wait is (-remain / 1000) + 1 seconds: remain -2500 gives 2 + 1, shown as
                    // 3.
                    AppUtils.showToast(mfa, mfa.getString(R.string.wait_for_seconds, String.valueOf((int) (-remain / 1000) + 1)));
                } else {
                    AppUtils.showToast(mfa, mfa.getString(R.string.wait_for_seconds, String.valueOf((int) (-remain / 1000) + 1)));
                }
            }
        }
        return true;
    }

    /**
     * When true, leaving the app hangs up and finishes; handleActivityResult sets it back to true
     * on the points shop result.
     */
    public boolean finishOnLeave = true;


    @Override
    protected void onPause() {
        // The call's resumed flag follows the activity: false from onPause, true from onResume.
        if (rtcManager != null) rtcManager.resumed = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rtcManager != null) rtcManager.resumed = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, actionFilter);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        // Leaving while the microphone is still denied keeps the screen alive; onUserLeave runs
        // only once it is granted.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        onUserLeave();
    }

    /** The user left the app (home key) with the microphone granted. */
    protected void onUserLeave() {
        if (finishOnLeave) {
            hangUp();
            finish();
        }
    }

    /**
     * Without a session the content is dropped; otherwise the comments list is made on first use
     * and the content appended to its adapter.
     */
    public static void addMessage(final MatchFlipActivity mfa, final ShareContent content) {
        final MatchSession session = mfa.session;
        if (session != null) {
            if (mfa.recyclerView == null) {
                mfa.recyclerView = session.createCommentsRecycler();
            }
            ((MatchSession.CommentAdapter) mfa.recyclerView.getAdapter()).addComment(content);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 566 is this screen's microphone request; a grant with RECORD_AUDIO first builds the
        // pager. On denial, if the system still lets the app ask, an explanation dialog asks again
        // through RecordAudioRationaleListener; otherwise a dialog that cannot be cancelled offers
        // settings or cancel.
        if (requestCode == 566) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && permissions != null
                    && permissions.length > 0
                    && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                initPager();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    CustomAlertBuilder builder = new CustomAlertBuilder(this, 1);
                    builder.setTitle(R.string.notice)
                            .setMessage(R.string.permission_record_audio_explain)
                            .setPositiveButton(R.string.ok, new RecordAudioRationaleListener(this))
                            .show();
                    return;
                }

                final String msg = getString(R.string.permission_record_audio_set_in_settings);

                CustomAlertBuilder builder = new CustomAlertBuilder(this, 0);
                builder.setTitle(R.string.notice)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, new OpenSettingsListener(this))
                        .setNegativeButton(R.string.cancel, new live.alohanow.SettingsCancelListener(this))
                        .setCancelable(false).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Moves the shared video views onto vg when they sit elsewhere: remote first in the child
     * order so it lies underneath, local last so it lies on top. Both views must already be
     * inflated and have a parent, which onPageSelected sets up before any call reaches here.
     */
    protected void bindPage(final ViewGroup vg, final int background) {
        final View remoteVideoView = this.remoteVideoView;
        final View localVideoView = this.localVideoView;
        if (remoteVideoView.getParent() != vg) {
            final ViewGroup p = (ViewGroup) remoteVideoView.getParent();
            p.removeView(remoteVideoView);
            vg.addView(remoteVideoView, 0);
        }
        if (localVideoView.getParent() != vg) {
            final ViewGroup p = (ViewGroup) localVideoView.getParent();
            p.removeView(localVideoView);
            vg.addView(localVideoView, vg.getChildCount());
        }
        remoteVideoView.findViewById(R.id.remote_video_view).setBackgroundColor(background);
        localVideoView.findViewById(R.id.local_video_view).setBackgroundColor(background);
    }

    /**
     * Gives the pager 1999 pages built from one layout. Live page views and their theme colors are
     * kept by position; a destroyed page's view goes to a recycle list and is reset to the waiting
     * text when reused, then given fresh theme colors.
     */
    public static final class MatchPagerAdapter extends PagerAdapter {
        private final LayoutInflater inflater;
        private final AppCompatActivity mfa;
        private final SparseArray<ViewGroup> pageViews;
        private final LinkedList<ViewGroup> recycledViews;
        private final SparseArray<int[]> pageStats;

        public MatchPagerAdapter(final AppCompatActivity a) {
            inflater = LayoutInflater.from(a);
            mfa = a;
            pageViews = new SparseArray<ViewGroup>();
            recycledViews = new LinkedList<ViewGroup>();
            pageStats = new SparseArray<int[]>();
            new Thread(new MatchTask(this, 3)).start();
        }

        /**
         * Runs NotifyTask with code 1 on the activity's UI thread, so it can be called from any
         * thread.
         */
        public static void notifyDataSetChanged(final MatchFlipActivity.MatchPagerAdapter mpa) {
            mpa.mfa.runOnUiThread(new NotifyTask(mpa, 1));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            final ViewGroup vg = pageViews.get(position);
            if (vg != null) {
                pageViews.remove(position);
                recycledViews.add(vg);
            }
            pageStats.remove(position);
        }


        @Override
        public int getCount() {
            return 1999;
        }

        public ViewGroup getPageView(int position) {
            return pageViews.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AppCompatActivity mfa = this.mfa;
            ViewGroup v = pageViews.get(position);

            if (v == null) {
                if (recycledViews.size() > 0) {
                    final ViewGroup rv = recycledViews.removeFirst();
                    v = rv;

                    rv.findViewById(R.id.iv_big_icon).setVisibility(View.INVISIBLE);
                    TextView tv = rv.findViewById(R.id.tv_big_name);
                    try {
                        tv.setText(R.string.looking_for_new_buddy);
                    } catch (Resources.NotFoundException e) {
                    }
                    tv.setCompoundDrawablesRelative(null, null, null, null);
                    tv.setVisibility(View.VISIBLE);
                    try {
                        rv.findViewById(R.id.tv_big_hobby).setVisibility(View.GONE);
                        rv.findViewById(R.id.tv_big_zan).setVisibility(View.GONE);
                    } catch (Resources.NotFoundException nfe) {
                        nfe.printStackTrace();
                    }
                } else {
                    try {
                        v = (ViewGroup) inflater.inflate(R.layout.list_camera_match_aloha, container, false);
                    } catch (Resources.NotFoundException e) {
                        try {
                            AppUtils.showErrorRes(com.velbetro.sayhi.R.string.error_try_later, mfa);
                            mfa.finish();
                        } catch (Exception ex) {
                        }
                        return v;
                    }
                }
                // Every new or recycled view gets new theme colors: index 0 fills the background
                // and index 3 colors the three text fields; the array is kept for getPageStats.
                MainThreadEvent.applyLayout(mfa, v);
                int[] bg = MainThreadEvent.getThemeColors();
                v.setBackgroundColor(bg[0]);
                ((TextView) v.findViewById(R.id.tv_big_name)).setTextColor(bg[3]);
                ((TextView) v.findViewById(R.id.tv_big_hobby)).setTextColor(bg[3]);
                ((TextView) v.findViewById(R.id.tv_big_zan)).setTextColor(bg[3]);
                pageStats.put(position, bg);
                pageViews.put(position, v);
            }
            container.addView(v);
            return v;
        }

        public int[] getPageStats(int position) {
            return pageStats.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onCallEnded() {
        flipState.reset();
        lastBackPressTime = 0;
    }

    @Override
    public void onMatched() {
        final View layout_bottom = findViewById(R.id.layout_bottom);
        layout_bottom.setVisibility(View.VISIBLE);
        layout_bottom.startAnimation(AnimationUtils.loadAnimation(MatchFlipActivity.this, android.R.anim.fade_in));
        flipState.start();
        showProfile(session.currentProfile, null, -1L);

        findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_chat).setVisibility(View.VISIBLE);
        if (!session.isHost) {
            final ViewGroup vg = pagerAdapter.getPageView(viewPager.getCurrentItem());
            final Chronometer chr = vg.findViewById(R.id.audio_timer);
            chr.setBase(SystemClock.elapsedRealtime());
            chr.setVisibility(View.VISIBLE);
            chr.start();
            final MatchFlipActivity activity = MatchFlipActivity.this;

            MainThreadEvent.applyLayout(activity, vg);
        }

        final MatchSession session = MatchFlipActivity.this.session;

        final View report = findViewById(R.id.bt_report);
        if (session.isHost) {
            report.post(new DelayedAction(6, report, MatchFlipActivity.this));
        } else {
            report.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        lastBackPressTime = 0;
    }

    public void addCallListener(GameState.FrameResolutionTask l) {
        rtcManager.addListener(l);
    }

    /**
     * Does nothing without a channel id. The video time counts whole seconds since pausedAt plus
     * one: pausedAt 4200 ms ago gives 4 + 1 = 5. pausedAt is then zeroed so the same span is not
     * counted again; without it the time is 0.
     */
    public void reportMatch(boolean isBySkip) {
        final MatchSession session = MatchFlipActivity.this.session;
        final int reason = session.reason;
        final String channelId = session.getChannelId();
        if (channelId == null || channelId.length() == 0) {
            return;
        }
        final int videoTimeSec;

        if (session.pausedAt > 0) {
            videoTimeSec = (int) ((System.currentTimeMillis() - session.pausedAt) / 1000 + 1);
            session.pausedAt = 0;
        } else {
            videoTimeSec = 0;
        }
        ReportCallback callback = new ReportCallback(2, MatchFlipActivity.this, isBySkip, false);
        ReportUtils.reportMatch(this, channelId, videoTimeSec, isBySkip, callback);
    }


    /**
     * Returns false only when time remains but the state is not 1 or the session cannot flip. With
     * time remaining in state 1 it asks in a dialog whether to look for a new partner, and OK goes
     * to DialogClickListener with code 1. With zero or less remaining, state 1 shows the seconds
     * until flipping (remain -800 gives 0 + 1 = 1), and any other state asks the user to wait.
     */
    public static boolean onFlipClicked(final MatchFlipActivity mfa) {
        final long remain = mfa.flipState.getRemainingMs();
        final int currentState = mfa.flipState.getState();
        if (remain > 0) {
            if (currentState != 1 || !mfa.session.canFlip()) {
                return false;
            }
            final CustomAlertBuilder builder = new CustomAlertBuilder(mfa, 0);
            builder.applyDefaultStyle().setIcon(com.velbetro.sayhi.R.drawable.img_gender_filter_big)
                    .setTitle(R.string.title_select_action)
                    .setCancelable(true)
                    .setMessage(R.string.looking_for_new_buddy_ask);

            final androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mfa.getString(R.string.ok),
                    new DialogClickListener(1, mfa, dialog));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mfa.getString(R.string.cancel), new DialogDismissListener(dialog));
            dialog.show();
        } else if (currentState == 1) {
            AppUtils.showToast(mfa, mfa.getString(R.string.flip_in_secs, String.valueOf((int) (-remain / 1000) + 1)));
        } else {
            AppUtils.showToastRes(R.string.please_wait, mfa);
        }
        return true;
    }

    /**
     * For event 2 with a message: an error not about joining this channel ends the screen, unless
     * it concerns leaving or messaging this channel, which is ignored. A join error ends the
     * screen only in flipState state 0. Every other case moves to the next page, animated only for
     * event 6.
     */
    public static void autoNext(final MatchFlipActivity activity, final int event, final String msg) {
        if (event == 2 && msg != null) {
            if (msg.indexOf("/join/" + activity.getChannelId()) == -1) {
                // errors on leaving or messaging the current channel do not end the session
                if (msg.indexOf("/leave/" + activity.getChannelId()) != -1 || msg.indexOf("/message/" + activity.getChannelId()) != -1) {
                    return;
                }
                AppUtils.showToastRes(R.string.error_try_later, activity);
                activity.hangUp();
                activity.finish();
                return;
            }
            if (activity.flipState.getState() == 0) {
                AppUtils.showToastRes(R.string.error_try_later, activity);
                activity.hangUp();
                activity.finish();
                return;
            }
        }
        final int next = activity.viewPager.getCurrentItem() + 1;
        if (event == 6) {
            activity.viewPager.setCurrentItem(next);
        } else {
            activity.viewPager.setCurrentItem(next, false);
        }
    }

    /**
     * Clears flipState and makes a new session, then a call built on it, so the order of those two
     * steps matters. When the intent carries chrl.dt, its profile, hobbies and points are shown;
     * points default to 0 here, so they are always displayed. The points button is bound to the
     * session. On a page other than 0 the shared views move onto the current page and the call
     * attaches to it there.
     */
    public void startSession(final Intent intent) {
        flipState.clear();
        this.session = createSession();
        rtcManager = createFlipController(intent);
        if (intent.hasExtra("chrl.dt")) {
            final UserProfile up = ProfileHelper.parseProfile(MatchFlipActivity.this, intent.getStringExtra("chrl.dt"));
            session.setProfile(up);
            final int[] hobby;
            if (intent.hasExtra("chrl.dt4")) {
                hobby = intent.getIntArrayExtra("chrl.dt4");
            } else {
                hobby = null;
            }
            final long points = intent.getLongExtra("chrl.dt5", 0L);
            final boolean isFree = intent.getBooleanExtra("chrl.dt6", false);
            session.setMatchInfo(points, isFree);
            showProfile(up, hobby, points);
        }
        pointsButton.setOnClickListener(session);
        if (viewPager.getCurrentItem() != 0) {
            final ViewGroup vg = pagerAdapter.getPageView(viewPager.getCurrentItem());
            final int background = pagerAdapter.getPageStats(viewPager.getCurrentItem())[0];
            bindPage(vg, background);

            rtcManager.attachVideoViews(vg);
        }
    }

    /** The run of the screen a new call starts with. */
    protected MatchSession createSession() {
        return new MatchSession(MatchFlipActivity.this);
    }

    /** The new call, on the session createSession made. */
    protected GameState createFlipController(final Intent intent) {
        return new GameState(MatchFlipActivity.this, intent, session, eglBase);
    }

    /** Shows what was shared (a gift) over the video; a gift also goes into the comments. */
    public void onMatchUpdated(final ShareContent content, final boolean isGift) {
        // The helper is made and initialized on the first share and reused afterwards.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(MatchFlipActivity.this, MatchFlipActivity.this.getPackageName());
            permissionHelper.initialize();
        }
        DownloadManager.Callback callback = null;
        // Only gifts get a callback, which appends the content to the comments list.
        if (isGift) {
            callback = () -> addMessage(MatchFlipActivity.this, content);
        }
        DownloadManager.showShare(this, commentsContainer, permissionHelper, content.getShareUrl(), callback);
    }

    /**
     * Writes the points into the current page's points field without changing its visibility; a
     * missing page or field is printed and ignored.
     */
    public void updatePoints(final long points) {
        try {
            TextView hobbyTextView = pagerAdapter.getPageView(viewPager.getCurrentItem()).findViewById(R.id.tv_big_zan);
            hobbyTextView.setText(String.valueOf(points));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getChannelId() {
        final MatchSession session = this.session;
        if (session != null) {
            return session.getChannelId();
        } else {
            return null;
        }
    }

    public final FlipState getMatchTimer() {
        return flipState;
    }

    @Override
    public final GameState getCallManager() {
        return this.rtcManager;
    }

    /**
     * Turns event codes 0 to 5 into a log text, with a default for any other code, and hands the
     * event to AutoNextRunnable on the UI thread, so it may be called from any thread.
     */
    public final void handleChannelEvent(final int event, final String msg) {
        String eventLog = "auto next with not expected";
        if (event == 0) {
            eventLog = "auto next by channel close...";
        } else if (event == 5) {
            eventLog = "report";
        } else if (event == 1) {
            eventLog = "auto next by event...";
        } else if (event == 2) {
            eventLog = "auto next by channel error..." + msg;
        } else if (event == 3) {
            eventLog = "auto next by peer connection error..." + msg;
        } else if (event == 4) {
            eventLog = "auto next by peer ice disconnected..." + msg;
        }
        runOnUiThread(new AutoNextRunnable(this, event, msg, eventLog));
    }

    /**
     * Releases the current call if there is one; session and rtcManager keep their references.
     */
    public final void hangUp() {
        if (rtcManager != null) {
            rtcManager.release();
        }
    }

    /**
     * Replays the selection of page 0 through the listener, which reads page 0's stored colors.
     */
    public static void notifyPageSelected(final MatchFlipActivity activity) {
        activity.pageChangeListener.onPageSelected(0);
    }

    public static void goNextAndDismiss(final MatchFlipActivity activity, final androidx.appcompat.app.AlertDialog dialog) {
        // Moves to the next page with animation before closing the dialog.
        final int current = activity.viewPager.getCurrentItem();
        activity.viewPager.setCurrentItem(current + 1, true);
        dialog.dismiss();
    }

    /**
     * The same check as onCreate's microphone branch: ask with request 566, or build the pager
     * when it is already granted.
     */
    public static void checkAudioPermission(final MatchFlipActivity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 566);
        } else {
            activity.initPager();
        }
    }
}
