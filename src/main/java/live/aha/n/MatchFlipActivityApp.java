/*
 * Drives a swipeable video-match screen on top of MatchFlipActivity. setupViews obtains the shared
 * EGL context, createFlipController hands it and the session to a GameState, and releaseResources
 * frees it. As pages change, onPageSelected inflates the remote and local video views on first use
 * and starts the session once. bindPage then moves both views into the selected page and tints
 * them. Incoming gifts are parsed and routed through onMatchUpdated to the share flow, and the
 * result of request 736 adds points and refreshes the points button.
 */
package live.aha.n;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.velbetro.sayhi.moxi_app.R;

import core.AppConfig;
import core.DownloadManager;
import common.utils.NavigationUtils;
import common.utils.AppUtils;
import core.DismissListener;
import core.FlipUtils;
import dialog.ThemedDialog;
import live.alohanow.GameState;
import live.alohanow.MatchFlipActivity;
import live.alohanow.MatchSession;
import locale.LanguageHelper;
import match.PermissionResultCallback;
import model.GiftInfo;
import model.ShareContent;
import support.PermissionHelper;

import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

/**
 * Activity for flipping videos (match) MoxiApp; the flip screen of live.alohanow with the aha app's
 * points dialog, gifts and page binding.
 */
public class MatchFlipActivityApp extends MatchFlipActivity {

    /**
     * Default for the intent extras read in handleActivityResult, so a missing extra reads as zero
     * and adds nothing.
     */
    public static final int NO_FLAG = 0;
    /**
     * Set in setupViews, passed into GameState by createFlipController and released in
     * releaseResources, so the controller only gets a non-null context if setupViews ran first.
     */
    private EglBase eglBase;
    /** When set, leaving the app keeps the flip going. */
    private boolean autoNextEnabled;

    /**
     * Builds a dialog that explains the gender preference and a cost of 8 points per use. It
     * cannot be cancelled, so the buy-points action button is the way forward, and DismissListener
     * reacts when it closes.
     */
    @Override
    protected final void prepareMatch() {
        String title = getString(R.string.title_not_enough_points);
        String message = getString(R.string.gender_preference_explain) + "\n\n" + getString(R.string.points_each_time, String.valueOf(8));

        ThemedDialog builder = new ThemedDialog(this, 1);
        builder.setIcon(R.drawable.img_points_big);
        builder.applyStyle();
        builder.setTitleText(title);
        builder.setMessageText(message);
        Dialog aDlg = builder.showDialog();
        builder.setActionButton(R.string.buy_points, new ActionClickListener(2, this, aDlg));
        aDlg.setCancelable(false);
        aDlg.setOnDismissListener(new DismissListener(this));
    }

    @Override
    protected final GameState createFlipController(Intent intent) {
        return new GameState(this, intent, session, eglBase);
    }

    @Override
    protected final MatchSession createSession() {
        return new MatchSession(this);
    }

    /**
     * Any malformed JSON or gift parse failure is printed and the gift is dropped; otherwise its
     * share content is handled as a clicked update.
     */
    @Override
    public final void onGiftReceived(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            this.onMatchUpdated(GiftInfo.parse(this, jo).content, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The PermissionHelper is created and initialized once, then reused. A MatchUpdateCallback is
     * passed only for clicked updates, so a gift's share is followed up while other shares get no
     * callback.
     */
    @Override
    public final void onMatchUpdated(ShareContent matchUpdate, boolean isClicked) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this, getPackageName());
            permissionHelper.initialize();
        }
        MatchUpdateCallback matchCallback = isClicked ? new MatchUpdateCallback(this, matchUpdate) : null;
        DownloadManager.showShare(this, commentsContainer, permissionHelper, matchUpdate.getShareUrl(), matchCallback);
    }

    /**
     * The remote view goes to index 0 so it sits behind the page's content, and the local view is
     * appended last so it draws on top. Views already under this parent are left alone, so
     * repeated calls do not reorder them.
     */
    @Override
    protected final void bindPage(ViewGroup parent, int color) {
        if (remoteVideoView.getParent() != parent) {
            ((ViewGroup) remoteVideoView.getParent()).removeView(remoteVideoView);
            parent.addView(remoteVideoView, 0);
        }

        if (localVideoView.getParent() != parent) {
            ((ViewGroup) localVideoView.getParent()).removeView(localVideoView);
            parent.addView(localVideoView, parent.getChildCount());
        }

        remoteVideoView.findViewById(R.id.remote_video_view).setBackgroundColor(color);
        localVideoView.findViewById(R.id.local_video_view).setBackgroundColor(color);
    }

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LanguageHelper.attach(this);
    }

    /**
     * Only request 736 is consumed here; other codes return false for other handlers.
     * finishOnLeave is set whatever the result, so leaving the app afterwards ends the call.
     */
    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 736) {
            finishOnLeave = true;
            if (resultCode == RESULT_OK) {
                // With 0 or missing points nothing changes; for example, 50 points adds 50 along
                // with the vipuntil value, and the button then shows the updated AppConfig.points.
                int vippoints = data.getIntExtra("chrl.dt", NO_FLAG);
                if (vippoints > 0) {
                    long vipuntil = data.getLongExtra("chrl.dt2", NO_FLAG);
                    AppConfig.addPoints(MatchFlipActivityApp.this, vippoints, vipuntil);
                    if (pointsButton != null) {
                        pointsButton.setText(String.valueOf(AppConfig.points));
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected final void setupViews() {
        // A NoSuchFieldError during setup shows a retry message and finishes the activity; errors
        // raised while doing so are ignored.
        try {
            eglBase = org.webrtc.SharedEglBase.get();
            NavigationUtils.setupWindow(this, new PermissionResultCallback(this), 3);
            getSupportFragmentManager().setFragmentResultListener("ahahintDlg", this, new UpdateCallback(this, 0));
        } catch (NoSuchFieldError tryCatch) {
            try {
                AppUtils.showText(this, "Please try later");
                finish();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected final void releaseResources() {
        eglBase.release();
    }

    @Override
    protected final void onUserLeave() {
        // Hangs up and closes only when auto-next is off and finishOnLeave is set.
        if (!autoNextEnabled && finishOnLeave) {
            hangUp();
            finish();
        }
    }

    @Override
    protected final void onPageSelected(int position, int[] colors) {
        FlipUtils.refresh(this);
        // On pages after the first, once a profile and local stream exist, local video is paused,
        // comments are cleared and hidden, and playback restarts; the method then returns without
        // rebinding views.
        if (position > 0 && session != null && session.currentProfile != null) {
            GameState sessionChannel = rtcManager;
            if (sessionChannel.localStream != null) {
                rtcManager.setVideoEnabled(false);
                if (recyclerView != null) {
                    ((MatchSession.CommentAdapter) recyclerView.getAdapter()).clear();
                    recyclerView.setVisibility(View.INVISIBLE);
                }
                session.stopPlayback();
                session.startPlayback();
            }
            return;
        }

        ViewGroup parent = pagerAdapter.getPageView(position);
        if (parent == null) {
            return;
        }

        if (remoteVideoView == null) {
            try {
                remoteVideoView = getLayoutInflater().inflate(R.layout.include_remote_video_layout, null, false);
            } catch (Resources.NotFoundException f) {
                // A missing layout resource finishes the activity with an error toast instead of
                // continuing without a remote view.
                try {
                    finish();
                    AppUtils.showToastRes(com.velbetro.sayhi.R.string.error_try_later,
                            this);
                } catch (Exception e) {
                }
                return;
            }
            parent.addView(remoteVideoView, 0);
        }

        if (localVideoView == null) {
            // Created only once, and the session starts only on that first creation.
            // setZOrderMediaOverlay keeps the local surface above the remote one.
            localVideoView = getLayoutInflater().inflate(R.layout.include_local_video_layout, null, false);
            parent.addView(localVideoView, parent.getChildCount());
            ((AHASurfaceViewRenderer) localVideoView.findViewById(R.id.local_video_view)).setZOrderMediaOverlay(true);
            startSession(getIntent());
            if (position == 0 && rtcManager.localStream == null) {
                rtcManager.attachVideoViews(parent);
            }
        }

        bindPage(parent, colors[0]);
        if (rtcManager != null) {
            rtcManager.updateVideoLayout(parent);
        }

        ((AHASurfaceViewRenderer) localVideoView.findViewById(R.id.local_video_view)).setBlackScreenColor(colors[0]);
        ((AHASurfaceViewRenderer) remoteVideoView.findViewById(R.id.remote_video_view)).setBlackScreenColor(colors[0]);
    }
}
