/*
 * Shows one video post with its comment thread. It gets the post id from the intent or from a
 * shared link, loads the cover, then builds the list and input views once the post item is
 * available, fetching the item first if it isn't cached. Playback goes through a single
 * MediaPlayer that plays a cached file or downloads it first; paid posts are gated by an access
 * check, by points or by a daily free unlock. Comments live in static per-post caches shared
 * across instances; pages are loaded on AppConfig.executor and handed back to the UI thread. The
 * list's first row is the cover over the video surface, the second the header, and the rest are
 * comments; the static handle* methods receive results from callback classes.
 */
package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.ServiceStub;


import common.customview.CustomAlertBuilder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.request.ListRequest;
import com.melrabex.chatroulette.request.chatroom.CommentListRequest;
import com.melrabex.chatroulette.request.chatroom.CommentPostRequest;
import com.melrabex.chatroulette.request.chatroom.LikeRequest;
import com.melrabex.chatroulette.request.chatroom.ReportAbuseRequest;
import com.melrabex.chatroulette.request.chatroom.SetCommentsRequest;
import com.melrabex.chatroulette.request.chatroom.ShowActionRequest;
import com.melrabex.chatroulette.structs.Buddy;
import com.google.android.material.snackbar.Snackbar;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatUtils;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.GuestMenuListener;
import com.velbetro.sayhi.ImageUrls;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ToggleCommentsTask;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.viewhelper.SmileyPanelHelper;

import common.customview.CustomEditText;

import widgets.CommentPostCallback;

import tasks.ShowLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * One click handler serves the cover row and the like, unlock, tip list, more, smiley and send
 * views, dispatched by view id in onClick.
 */
public class ShowViewActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Remaining free daily unlocks, keyed by an eight-digit yyyyMMdd string. It is created lazily
     * on the first unlock tap when daily unlocks are enabled, and it is static, so every instance
     * shares it.
     */
    private static HashMap<String, Integer> dailyUnlockCounts;
    /**
     * Ids of comments whose like has been sent or is in flight. add() rejects a duplicate, which
     * blocks repeat likes; a failed request removes the id again; rows whose id is in this set
     * draw the own-like icon.
     */
    private static final HashSet<String> likingIds = new HashSet<>();
    /**
     * Ticks ProgressTask every 20 ms during playback. startPlayback replaces it and onDestroy
     * cancels it.
     */
    private Timer progressTimer;
    private LinearLayoutManager layoutManager;
    private MediaPlayer mediaPlayer;
    private View rootView;
    private RecyclerView recyclerView;
    private Button unlockButton;
    private ProgressBar progressBar;
    /**
     * Blocks overlapping comment loads. It is set on the worker thread and cleared only when a
     * page of 20 or more arrives for a connected user, or when the load throws, so a shorter page
     * ends paging for this page instance.
     */
    private boolean loadingComments = false;
    CommentAdapter adapter;
    private String showId;
    private SurfaceView surfaceView;
    /**
     * The comment being replied to, or null for a top-level comment; sendComment sends its id as
     * the reply id.
     */
    private model.ShowComment replyTarget;
    private SmileyPanelHelper inputHelper;
    View commentLayout;
    CustomEditText commentEdit;
    private ImageView smileyButton;
    private ImageButton sendButton;
    private View likeContainer;
    private TextView likeCount;
    private ImageView likeIcon;
    private ActivityHelper.DialogHelper permissionHelper;
    private common.utils.DanmakuController danmaku;

    private int screenWidth;
    private int screenHeight;
    /**
     * Comments per show id, with newly posted comments inserted at index 0. The adapter reads this
     * map directly.
     */
    public static HashMap<String, List<model.ShowComment>> commentCache = new HashMap<>();
    /**
     * Time of the last comment of the most recent page per show, used as the since value when
     * loading more. It is seeded to 0 whenever a show's cache entry is created by the private
     * loadComments.
     */
    private static final HashMap<String, Long> lastCommentTimes = new HashMap<>();
    /**
     * Shared refresh hook for comment loads, likes and reply lookups. Status 0 posts a
     * ListRefresher to the UI thread, but only while the list is idle and not computing layout; a
     * refresh skipped mid-scroll is covered by the idle-state rebind in setupViews.
     */
    private final callback.ResultCallback updateListener = new callback.ResultCallback() {
        @Override
        public final void onUpdate(int status, Object result) {
            if (status == 0) {
                if (recyclerView.getScrollState() == 0 && !recyclerView.isComputingLayout()) {
                    runOnUiThread(new ListRefresher(ShowViewActivity.this, 0));
                }
            }
        }
    };
    /**
     * Set by onPause when the player was running, so onResume restarts only playback that the
     * pause interrupted.
     */
    private boolean resumePlayback;
    /**
     * True once startPlayback has run for the current data source, and false after creation or
     * reset. onScrolled only restarts the player when this is set.
     */
    private boolean playerReady;
    boolean replying = false;
    /**
     * The owner's push-notification setting, from handleLikeStateInfo or a confirmed switch. -1
     * means unknown and hides that menu entry; 0 offers "on", and any other value offers "off".
     */
    private int notificationState = -1;

    // Toggle like status and update the like button
    public static void updateLike(ShowViewActivity activity, model.ShowItem item, boolean liked) {
        // liked is the state before the tap, so !liked is the new state, and the count and icon
        // below follow it.
        item.setLiked(activity, !liked);
        activity.likeCount.setText(String.valueOf(item.getLikeCount()));
        activity.likeIcon.setImageResource(!liked ? R.drawable.show_like_full : R.drawable.show_like_empty);
        if (!liked) {
            shakeView(activity.likeIcon);
            if (!item.isOwner) {
                // One-time hint. The "sSs" flag in the "rxs" preferences is written before the
                // snackbar shows, so the hint appears only on the first like of another user's
                // show.
                if (!activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("sSs", false)) {
                    activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("sSs", true).apply();
                    Snackbar snackbar = Snackbar.make(activity.rootView.findViewById(R.id.snackbar_container), activity.getString(R.string.show_share_rewards_explain_short), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.dismiss, new listeners.SnackDismissListener(snackbar, 3));
                    snackbar.getView().setOnClickListener(new com.ui.SnackShareListener(activity, activity, item, snackbar, 1));
                    theme.DeviceInfo.styleSnackbar(snackbar);
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Called once the player is ready. It restarts the progress bar and its 20 ms ticker, marks
     * the player ready for scroll-driven resume, and starts looping playback, plus the bullet
     * screen when that preference is on.
     */
    public static void startPlayback(ShowViewActivity activity, Activity context) {
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(0);
            activity.progressBar.setVisibility(View.VISIBLE);
            // Any earlier timer is cancelled first, so only one ProgressTask updates the bar.
            if (activity.progressTimer != null) {
                activity.progressTimer.cancel();
                activity.progressTimer = null;
            }
            activity.progressTimer = new Timer();
            activity.progressTimer.schedule(new ProgressTask(activity), 0, 20);
        }
        activity.playerReady = true;
        activity.mediaPlayer.setLooping(true);
        activity.mediaPlayer.start();

        if (AppPrefs.isBulletScreenOn(context)) {
            activity.danmaku.start(context);
        }
    }

    /**
     * Sends the comment on/off setting and waits for the result. On status 0 it stores the setting
     * on the item, shows a toast and updates the header row's comment button on the UI thread; any
     * other status changes nothing and shows nothing.
     */
    public static void setCommentsEnabled(Activity context, model.ShowItem item, ShowViewActivity activity, boolean enable) {

        try {
            if (new SetCommentsRequest(activity.showId, enable).getJSONResult() == 0) {
                item.commentEnabled = enable;
                common.utils.AppUtils.showToast(enable
                        ? R.string.comment_turned_on : R.string.comment_turned_off, context);

                activity.runOnUiThread(() -> {
                    try {
                        // Row 1 is the header. If it isn't laid out,
                        // findViewHolderForAdapterPosition returns null and the resulting
                        // exception is caught, so only the stored item flag changes.
                        Button butt = ((Button) activity.recyclerView.findViewHolderForAdapterPosition(1).itemView
                                .findViewById(R.id.bt_sub_comment));
                        butt.setEnabled(enable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the cover image that CoverTarget set on the surface when the reported state is 3;
     * other states leave it.
     */
    public static void handleSurfaceTransition(ShowViewActivity activity, int state) {
        if (state == 3) {
            activity.surfaceView.setBackgroundDrawable(null);
        }
    }

    /**
     * Records the new notification setting only when the server acknowledged with 0, so the More
     * menu then offers the opposite switch.
     */
    public static void handleNotificationResult(ShowViewActivity activity, int ackStatus, int newState) {
        if (ackStatus == 0) {
            try {
                activity.notificationState = newState;
                common.utils.AppUtils.showToast(R.string.action_succeed, activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 0 refreshes the tip count in header row 1 and shakes the tip icon; any other status
     * shows a send-failed toast.
     */
    public static void handleTipResult(ShowViewActivity activity, int ackStatus) {
        if (ackStatus == 0) {
            try {
                ((HeaderHolder) activity.recyclerView.findViewHolderForAdapterPosition(1)).refreshTipCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            shakeView(activity.findViewById(R.id.iv_tip));
        } else {
            common.utils.AppUtils.showToast(R.string.send_failed, activity);
        }
    }

    /**
     * Takes the result of an unlock attempt. On status 0 the lock layer goes away and the player
     * is stopped and reset, because MediaPlayer accepts a new data source only in the idle state.
     * The returned path is then appended to the thumb key to play the full video.
     */
    public static void handleUnlockFinished(int ackStatus, Activity context, model.ShowItem item,
            ShowViewActivity activity, Object result, String dateKey, boolean usedDailyUnlock) {
        ChatUtils.dismissProgress(activity);
        if (ackStatus == 0) {
            activity.setUnlocked(item, true);
            if (activity.mediaPlayer.isPlaying()) {
                activity.mediaPlayer.stop();
            }
            activity.mediaPlayer.reset();
            activity.playerReady = false;
            // A free unlock is counted only when that path was chosen, and the count never goes
            // below zero: 1 becomes 0, while 0 would give -1 and is not stored.
            if (usedDailyUnlock && dailyUnlockCounts.containsKey(dateKey)) {
                final int newCount = dailyUnlockCounts.get(dateKey) - 1;
                if (newCount >= 0) {
                    dailyUnlockCounts.put(dateKey, newCount);
                }
            }
            String path = (String) result;
            activity.playUrl(item.thumbKey + path, path);
        } else if (ackStatus == 120) {// not enough points
            common.utils.AppUtils.showToast(R.string.title_not_enough_points, context);
            ChatUtils.showBuyPoints(0, context);
        } else if (ackStatus == 19235) {
            common.utils.AppUtils.showToast(R.string.error_network_not_available, context);
        } else if (ackStatus == 232) {
            common.utils.AppUtils.showToast(R.string.show_deleted, context);
        } else {
            // Any status not handled above is shown raw, e.g. "error:500".
            common.utils.AppUtils.showToastText(context, "error:" + ackStatus);
        }
    }

    /**
     * Sends the delete action (2) and waits for the result. On success the show id is returned
     * under "chrl.dt" with RESULT_OK before finishing, so the calling activity can read which show
     * was removed.
     */
    public static void deleteShow(ShowViewActivity activity, Activity context) {
        try {
            if (new ShowActionRequest(activity.showId, 2).getJSONResult() == 0) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("chrl.dt", activity.showId);
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
                common.utils.AppUtils.showToast(
                        R.string.show_deleted,
                        context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of the video URL request. 0 plays the show id plus the returned path; 203 shows the
     * lock layer and plays the thumb key with no token; 19235 is the status loadVideo itself
     * passes when there is no network.
     */
    public static void handleVideoUrlResult(
            int ackStatus,
            Activity context,
            model.ShowItem item,
            ShowViewActivity activity,
            Object replyObj) {
        try {
            ChatUtils.dismissProgress(activity);
            if (ackStatus == 0) {
                final String path = (String) replyObj;
                activity.playUrl(activity.showId + path, path);
            } else if (ackStatus == 19235) {
                common.utils.AppUtils.showToast(
                        R.string.error_network_not_available,
                        context);
            } else if (ackStatus == 203) {
                activity.setUnlocked(item, false);
                activity.playUrl(item.thumbKey, null);
            } else {
                common.utils.AppUtils.showToastText(context, "ERROR:" + ackStatus);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the smiley panel was open and this call closed it. It returns false
     * otherwise, including before inputHelper exists.
     */
    public static boolean hideSmileyPanel(ShowViewActivity activity) {
        SmileyPanelHelper helper = activity.inputHelper;
        boolean hidden;
        if (helper != null && helper.isPanelShown()) {
            activity.inputHelper.togglePanel();
            hidden = true;
        } else {
            hidden = false;
        }
        return hidden;
    }

    /**
     * Applies a price returned by the server to the item. If the lock layer's unlock button is
     * bound, it also rewrites the button label; e.g. price 30 puts "30" into the need-points text.
     */
    public static void handleUnlockPointsAfterInfo(ShowViewActivity activity, int ackStatus, model.ShowItem item, int price) {
        try {
            ChatUtils.dismissProgress(activity);
            if (ackStatus == 0) {
                item.setPrice(price);
                if (activity.unlockButton != null) {
                    activity.unlockButton.setText(
                            activity.getString(R.string.show_need_points, String.valueOf(item.getPrice())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a fetch-by-id result. Status 0 re-reads the item from the ShowWrap cache: if it is
     * still missing, the show is treated as deleted, the main screen opens and this page finishes;
     * if it is present, the views and player are built. Any failure finishes the page, and guests
     * are sent to the main screen first.
     */
    public static void handleShowFetched(ShowViewActivity activity, int ackStatus) {
        try {
            if (ackStatus == 0) {
                final model.ShowItem item = ShowWrap.getInstance(activity).getShowItemByThumbKey(activity.showId);
                if (item == null) {
                    common.utils.AppUtils.showToast(
                            R.string.show_deleted,
                            activity);

                    try {
                        activity.startActivity(new Intent(activity, ChatrouletteNew.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.finish();
                } else {
                    activity.setupViews(item);
                    activity.preparePlayer();
                }
            } else {
                if (ackStatus == 44) {
                    common.utils.AppUtils.showToast(
                            R.string.error_try_later,
                            activity);
                }

                if (AppPrefs.isGuest(activity)) {
                    try {
                        activity.startActivity(new Intent(activity, ChatrouletteNew.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a comment post succeeds. The new comment is built from the response's "d" id and
     * "ts" time with the current user's number and avatar, inserted at index 0 so it shows first,
     * and added to COMMENT_ID_CACHE so replies to it resolve without a fetch.
     */
    public static void onCommentPosted(ShowViewActivity activity, Object result, String content, String replyId, View button) {
        try {
            JsonRequest request = (CommentPostRequest) result;
            List<model.ShowComment> list;
            if (commentCache.containsKey(activity.showId)) {
                list = commentCache.get(activity.showId);
            } else {
                list = new ArrayList<>();
                // First comment for a show with no cache entry: create and register the list so
                // the adapter's item count includes it.
                commentCache.put(activity.showId, list);
            }
            String commentId = request.response.getString("d");
            model.ShowComment comment = new model.ShowComment(commentId, content, ServiceStub.hiNo, 0,
                    request.response.getLong("ts"), ServiceStub.avatarUrl, replyId);
            list.add(0, comment);
            ShowWrap.COMMENT_ID_CACHE.put(commentId, comment);
            activity.adapter.notifyDataSetChanged();
            activity.commentEdit.setText("");
            common.utils.AppUtils.hideKeyboard(activity, activity.commentEdit);
            activity.inputHelper.hidePanel();
            ListLayoutFactory.setLayoutVisible(activity, activity.commentLayout, false);
            activity.replying = false;
            // Re-enables the send button that sendComment disabled before posting.
            button.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker-thread half of comment loading. canRead selects the request without a since time (a
     * guest read) or with one. Each comment gets a known buddy's avatar if one exists, is appended
     * on the UI thread unless already present, and is indexed by id.
     */
    public static void loadComments(ShowViewActivity activity, boolean canRead, long since,
            List<model.ShowComment> list, callback.ResultCallback callback) {
        try {
            activity.loadingComments = true;
            ListRequest<model.ShowComment> request;
            if (canRead) {
                request = new CommentListRequest(activity.showId);
            } else {
                request = new CommentListRequest(activity.showId, since);
            }
            // The private loadComments runs this method on AppConfig.executor, so the request does
            // not run on the UI thread.
            final int r = request.getJSONResult();
            int count;
            if (r == 0) {
                ArrayList<model.ShowComment> comments = request.getList();

                // cache and save
                if (comments != null && comments.size() > 0) {
                    count = comments.size();
                    for (int i = 0; i < count; i++) {
                        model.ShowComment comment = comments.get(i);
                        if (!TextUtils.isEmpty(comment.authorId)) {
                            Buddy buddy = IMWrap.getBuddy(activity, comment.authorId);
                            if (buddy != null && !TextUtils.isEmpty(buddy.getAvatar())) {
                                comment.avatar = buddy.getAvatar();
                            }
                        }
                        // The shared list is changed only on the UI thread, where the adapter
                        // reads it. indexOf relies on ShowComment equality to skip comments that
                        // are already cached.
                        activity.runOnUiThread(() -> {
                            if (list.indexOf(comment) == -1) {
                                list.add(comment);
                            }
                        });
                        ShowWrap.COMMENT_ID_CACHE.put(comment.id, comment);
                        // Only the page's last comment records its time, and that time becomes the
                        // since value for the next loadMore.
                        if (i == count - 1) {
                            lastCommentTimes.put(activity.showId, comment.time);
                        }
                    }
                } else {
                    count = 0;
                }

                // render comments
                activity.runOnUiThread(() -> {
                    // This runnable is queued after the per-comment adds, and runOnUiThread from a
                    // worker thread posts in order, so the list is complete here. Only the first
                    // page (since 0) seeds the bullet screen, and only while it is still empty.
                    if (since == 0L && activity.danmaku.getCount() == 0) {
                        activity.danmaku.setComments(list);
                        MediaPlayer player = activity.mediaPlayer;
                        if (player != null && player.isPlaying() && AppPrefs.isBulletScreenOn(activity)) {
                            activity.danmaku.start(activity);
                        }
                    }
                });
            } else {
                count = 0;
            }

            // The callback runs on this worker thread; updateListener itself moves its refresh
            // onto the UI thread.
            callback.onUpdate(r, null);

            // E.g. a page of 20 comments for a connected user clears the flag for the next page,
            // while a page of 12 leaves it set, so every later load returns at once.
            if (count > 19 && !canRead) {
                activity.loadingComments = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.loadingComments = false;
        }
    }

    /**
     * These static getters and setters give the package's callback and listener classes access to
     * this activity's private fields.
     */
    static ImageView getLikeIcon(ShowViewActivity activity) {
        return activity.likeIcon;
    }

    static View getLikeContainer(ShowViewActivity activity) {
        return activity.likeContainer;
    }

    static common.utils.DanmakuController getDanmaku(ShowViewActivity activity) {
        return activity.danmaku;
    }

    static LinearLayoutManager getLayoutManager(ShowViewActivity activity) {
        return activity.layoutManager;
    }

    static callback.ResultCallback getUpdateListener(ShowViewActivity activity) {
        return activity.updateListener;
    }

    static MediaPlayer getMediaPlayer(ShowViewActivity activity) {
        return activity.mediaPlayer;
    }

    static ProgressBar getProgressBar(ShowViewActivity activity) {
        return activity.progressBar;
    }

    static RecyclerView getRecyclerView(ShowViewActivity activity) {
        return activity.recyclerView;
    }

    static model.ShowComment getReplyTarget(ShowViewActivity activity) {
        return activity.replyTarget;
    }

    static int getScreenWidth(ShowViewActivity activity) {
        return activity.screenWidth;
    }

    static SurfaceView getSurfaceView(ShowViewActivity activity) {
        return activity.surfaceView;
    }

    static String getShowId(ShowViewActivity activity) {
        return activity.showId;
    }

    static Timer getProgressTimer(ShowViewActivity activity) {
        return activity.progressTimer;
    }

    static TextView getLikeCountView(ShowViewActivity activity) {
        return activity.likeCount;
    }

    static void setLikeIcon(ShowViewActivity activity, ImageView icon) {
        activity.likeIcon = icon;
    }

    static void setLikeContainer(ShowViewActivity activity, View view) {
        activity.likeContainer = view;
    }

    static void clearMediaPlayer(ShowViewActivity activity) {
        activity.mediaPlayer = null;
    }

    static void setProgressBar(ShowViewActivity activity, ProgressBar bar) {
        activity.progressBar = bar;
    }

    static void setReplyTarget(ShowViewActivity activity, model.ShowComment comment) {
        activity.replyTarget = comment;
    }

    static void clearProgressTimer(ShowViewActivity activity) {
        activity.progressTimer = null;
    }

    static void setLikeCountView(ShowViewActivity activity, TextView view) {
        activity.likeCount = view;
    }

    static void sendCommentFrom(ShowViewActivity activity, View view) {
        activity.sendComment(view);
    }

    static void preparePlayerFor(ShowViewActivity activity) {
        activity.preparePlayer();
    }

    /**
     * Requests the playable URL for the item on AppConfig.executor; with no network the callback
     * gets status 19235 at once instead. ownerReview and accessToken are passed unchanged to
     * VideoLoadCallback and VideoUrlTask.
     */
    static void loadVideo(
            final ShowViewActivity activity,
            final model.ShowItem item,
            final boolean ownerReview,
            final String accessToken) {

        final VideoLoadCallback callback = new VideoLoadCallback(activity, activity, item, ownerReview, accessToken);
        if (!common.utils.AppUtils.isNetworkAvailable(activity)) {
            callback.onUpdate(19235, null);
        } else {
            AppConfig.executor.execute(new shows.VideoUrlTask(item, ownerReview, accessToken, callback, activity));
        }
    }

    /**
     * Worker-thread check of today's free unlocks (action 4, keyed by the date). Status 0 stores
     * the returned "d" count, and any failure counts as 0. The result goes to handleUnlockCount on
     * the UI thread unless the activity is already finishing or destroyed.
     */
    public static void checkDailyUnlockAfterInfo(model.ShowItem item, ShowViewActivity activity, String dateKey) {
        try {
            JsonRequest request = new ShowActionRequest(dateKey, 4);
            final int r = request.getJSONResult();
            int times;
            if (r == 0) {
                times = request.response.getInt("d");
                // dailyUnlockCounts is created in onClick before this task is queued.
                dailyUnlockCounts.put(dateKey, times);
            } else {
                times = 0;
            }

            if (!activity.isFinishing() && !activity.isDestroyed()) {
                final int accessTimes = times;
                activity.runOnUiThread(() -> handleUnlockCount(activity, r, accessTimes, item, dateKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the network and connection checks, sends a comment like on the executor. likingIds.add
     * returns false for an id already sent or pending, so repeat taps do nothing.
     */
    static void likeComment(ShowViewActivity activity, ShowViewActivity context, model.ShowComment comment) {
        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            common.utils.AppUtils.showToast(R.string.error_network_not_available, context);
        } else if (!ConnectionState.isConnected()) {
            common.utils.AppUtils.showToast(R.string.error_not_connected, context);
        } else if (likingIds.add(comment.id)) {
            AppConfig.executor.execute(() -> sendCommentLike(activity, comment));
        }
    }

    /**
     * Resizes the surface, its container and the cover row when the decoded video size differs
     * from the size stored on the item. The video is fitted to the screen: the two sides are
     * compared by cross-multiplying, and the larger product marks the side that limits.
     */
    public static void adjustSurfaceSize(ShowViewActivity activity, model.ShowItem item, int videoWidth, int videoHeight) {
        // A zero dimension is skipped, which also keeps the divisions below from dividing by zero.
        if (videoWidth != 0 && videoHeight != 0 && (item.height != videoHeight || item.width != videoWidth)) {
            int height = activity.screenHeight;
            int scaledWidth = videoWidth * height;
            int width = activity.screenWidth;
            int scaledHeight = width * videoHeight;
            // Example: on a 1080x1920 screen, a 640x480 video gives 1228800 > 518400, so the width
            // stays 1080 and the height is 518400 / 640 = 810. A 480x1280 video gives 921600 <
            // 1382400, so the height stays 1920 and the width is 921600 / 1280 = 720.
            if (scaledWidth > scaledHeight) {
                height = scaledHeight / videoWidth;
            } else {
                width = scaledWidth / videoHeight;
            }

            activity.surfaceView.getHolder().setFixedSize(width, height);
            View view = activity.findViewById(R.id.surface_container);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);

            try {
                // Row 0 is the cover row. It is null when scrolled out of view, and then only the
                // surface and its container are resized.
                RecyclerView.ViewHolder cover = activity.recyclerView.findViewHolderForAdapterPosition(0);
                if (cover != null) {
                    final View coverLayout = cover.itemView;
                    ViewGroup.LayoutParams covParams = coverLayout.getLayoutParams();
                    covParams.width = width;
                    covParams.height = height;
                    coverLayout.setLayoutParams(covParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the next page; with loadMore true, the private loadComments uses lastCommentTimes
     * as the since value.
     */
    static void loadMoreComments(ShowViewActivity activity, callback.ResultCallback callback) {
        activity.loadComments(
                true,
                callback);
    }

    /**
     * Closes the smiley panel on a touch down while it is open, the same rule as the comment
     * field's own touch listener.
     */
    public static void handleSmiley(ShowViewActivity activity, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity.inputHelper.isPanelShown()) {
            activity.inputHelper.togglePanel();
        }
    }

    static HashSet<String> getLikingIds() {
        return likingIds;
    }

    /**
     * Posts the typed text as a comment, or as a reply when replyTarget is set. The button stays
     * disabled until onCommentPosted re-enables it, which prevents double sends. Empty text or a
     * missing connection returns before that, leaving the button enabled.
     */
    private void sendComment(View btn) {
        String content = commentEdit.getText().toString();
        if (content.length() == 0) {
            return;
        }
        if (!common.utils.AppUtils.isNetworkAvailable(this)) {
            common.utils.AppUtils.showToast(R.string.error_network_not_available, this);
            return;
        }
        if (!ConnectionState.isConnected()) {
            common.utils.AppUtils.showToast(R.string.error_not_connected, this);
            return;
        }
        btn.setEnabled(false);
        final String replyId = replyTarget == null ? null : replyTarget.id;
        ShowWrap.getInstance(this).showComment(
                this,
                showId,
                content,
                replyId,
                new CommentPostCallback(this, content, replyId, btn, 1));
    }

    /**
     * Chooses how to unlock once today's free-unlock count is known. A positive count offers the
     * free unlock in a dialog; zero or a failed check falls back to the paid unlock dialog.
     */
    public static void handleUnlockCount(
            ShowViewActivity activity,
            int ackStatus,
            int remaining,
            model.ShowItem item,
            String dateKey) {
        try {
            ChatUtils.dismissProgress(activity);
            if (ackStatus == 0) {
                if (remaining > 0) {
                    // if user has daily unlock remaining, ask if he/she wants to use it
                    widgets.SelectedBuddyHolder dialog = new widgets.SelectedBuddyHolder(
                            activity,
                            true,
                            remaining,
                            dateKey);
                    dialog.setOnConfirmListener(new UnlockConfirmListener(item, activity, dateKey));
                    dialog.show();
                } else {
                    activity.unlockShow(item);
                }
            } else {
                activity.unlockShow(item);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the single MediaPlayer and picks how playback starts. It returns at once if a player
     * already exists, so both the surface callback and the fetch handler can call it. Free shows
     * play directly; a cached access token of length zero takes the locked path and plays the
     * thumb key with no token; otherwise a cancelable wait dialog covers an access check whose
     * result goes to ShowDetailCallback.
     */
    private void preparePlayer() {
        if (mediaPlayer != null) {
            return;
        }
        final model.ShowItem item = ShowWrap.getInstance(this).getShowItemByThumbKey(showId);
        mediaPlayer = new MediaPlayer();
        playerReady = false;
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnInfoListener(new InfoListener(this));
        mediaPlayer.setOnPreparedListener(new PreparedListener(this, this));
        mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this, item));
        if (item.isFree()) {
            playUrl(item.thumbKey, null);
            return;
        }
        if (model.ShowItem.ACCESS_TOKENS.containsKey(item.thumbKey)
                && model.ShowItem.ACCESS_TOKENS.get(item.thumbKey).length() == 0) {
            setUnlocked(item, false);
            playUrl(item.thumbKey, null);
            return;
        }
        ChatUtils.showProgressCancelable(this, R.string.please_wait, new WaitCallback(this, 1));
        item.requestAccess(this, new widgets.ShowDetailCallback(4, this, this, item));
    }

    /**
     * Maps a buffered fraction onto the bar's secondary progress; e.g. 0.35 with a max of 100
     * gives 35. The cast expects a Float, and any failure is caught and ignored.
     */
    public static void updateBufferProgress(ShowViewActivity activity, Object progress) {
        try {
            ProgressBar bar = activity.progressBar;
            if (bar != null) {
                bar.setVisibility(View.VISIBLE);
                int secondary = (int) ((Float) progress * activity.progressBar.getMax());
                activity.progressBar.setSecondaryProgress(secondary);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the list, input bar, bullet screen and surface for a loaded item, starts the first
     * comment load, and requests the like and owner info. It runs from onCreate when the item is
     * cached, otherwise from handleShowFetched.
     */
    private void setupViews(model.ShowItem item) {
        this.commentLayout = findViewById(R.id.layout_comment);
        recyclerView = findViewById(R.id.list);
        recyclerView.addItemDecoration(new support.ListSpacingDecoration(this));
        recyclerView.setLayoutManager(layoutManager = ListLayoutFactory.createLayoutManager(false));
        this.adapter = new CommentAdapter(this);
        recyclerView.setAdapter(adapter);

        smileyButton = findViewById(R.id.bt_smiley);
        smileyButton.setOnClickListener(this);

        sendButton = findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);

        this.commentEdit = (CustomEditText) findViewById(R.id.et_comment);
        commentEdit.setListener(new ActivityCallback(this, 1));

        theme.InputTint.tint(
                null,
                smileyButton,
                sendButton,
                commentEdit);

        View surfaceContainer = findViewById(R.id.surface_container);
        danmaku = new common.utils.DanmakuController(this, (FrameLayout) surfaceContainer);

        // First load with loadMore false: a non-empty cache is reused without a request.
        loadComments(false, updateListener);

        final var smileyPanel = (ViewGroup) findViewById(R.id.tmp5);
        inputHelper = new SmileyPanelHelper(this, smileyPanel, commentEdit, false);
        // Touching the field closes an open smiley panel. Returning false does not consume the
        // touch, so the field still handles it.
        commentEdit.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && inputHelper.isPanelShown()) {
                inputHelper.togglePanel();
            }
            return false;
        });
        int height = 0;
        int width = 0;
        // Same fit-to-screen rule as adjustSurfaceSize, using the size stored on the item until
        // the decoder reports the real one; e.g. a 640x480 item on a 1080x1920 screen gives
        // 1080x810.
        if (item.width * screenHeight > screenWidth * item.height) {
            height = screenWidth * item.height / item.width;
            width = screenWidth;
        } else {
            width = item.width * screenHeight / item.height;
            height = screenHeight;
        }
        surfaceView.getHolder().setFixedSize(width, height);
        // The player follows the surface. Creation builds a player if none exists; destruction
        // releases it and clears the field, so the next creation builds a new one.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                preparePlayer();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reaching the last row asks for more comments; loadingComments makes repeated
                // calls during a load return early.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMoreComments(ShowViewActivity.this, updateListener);
                }
                // All rows are rebound once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        RecyclerView.Adapter adapter = ShowViewActivity.this.adapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mediaPlayer == null) return;
                RecyclerView.ViewHolder holder = null;
                try {
                    holder = recyclerView.findViewHolderForAdapterPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // The cover row has scrolled away, so the video container is kept scrolled by
                    // the full surface height, which moves the video out of view.
                    if (holder == null) {
                        if (surfaceContainer.getScrollY() != surfaceView.getHeight()) {
                            surfaceContainer.scrollTo(0, surfaceView.getHeight());
                        }
                        return;
                    }
                    View view = holder.itemView;
                    // collapsed is how far the cover row's top has moved above the list. Past half
                    // the row's height the video pauses: with a 600 px row, a top of -350 gives
                    // 350 > 300 and pauses, while a top of -200 resumes a ready player.
                    int collapsed = -view.getTop();
                    int height = view.getHeight();
                    if (collapsed > height * 0.5f) {
                        if (mediaPlayer.isPlaying() == true) {
                            mediaPlayer.pause();
                            danmaku.pause();
                        }
                    } else {
                        if (playerReady && mediaPlayer.isPlaying() == false) {
                            mediaPlayer.start();
                            if (AppPrefs.isBulletScreenOn(ShowViewActivity.this)) {
                                danmaku.start(ShowViewActivity.this);
                            }
                        }
                    }
                    // always adjust surface by move it up

                    surfaceContainer.scrollTo(0, collapsed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Like and owner info reach CommentsCallback by one of three paths: status 19235 when
        // there is no network, the cached liked flag for non-owners, or a ShowLoader request on
        // the executor.
        final CommentsCallback callback = new CommentsCallback(this, item);
        if (!common.utils.AppUtils.isNetworkAvailable(this)) {
            callback.onUpdate(
                    19235,
                    null);
            return;
        }

        if (!item.isOwner) {
            // not owner, get info from cache
            if (model.ShowItem.INFO_CACHE.containsKey(item.thumbKey)) {
                final Object sharedInfo = model.ShowItem.INFO_CACHE.get(item.thumbKey);
                // The cached flag is wrapped in an array, so the callback gets the same shape as a
                // fresh result, with the liked flag at index 0.
                callback.onUpdate(
                        0,
                        new Object[]{
                                sharedInfo
                        });
                return;
            }
        }
        // With network but no connection, no info is requested.
        if (ConnectionState.isConnected() == false) {
            return;
        }

        AppConfig.executor.execute(new ShowLoader(
                4,
                item,
                callback));


    }

    /**
     * Sends an abuse report for this show with the chosen reason and waits for the result. Status
     * 0 confirms; any other status asks the user to try later; exceptions are only logged.
     */
    public static void reportContent(ShowViewActivity activity, int reason, Activity context) {
        try {
            if (new ReportAbuseRequest(
                    activity.showId,
                    reason).getJSONResult() == 0) {
                common.utils.AppUtils.showToast(
                        R.string.abuse_submitted,
                        context);
            } else {
                common.utils.AppUtils.showToast(
                        R.string.error_try_later,
                        context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the lock layer. The unlock button is bound and labelled with the price only
     * the first time the layer is shown. Unlocking drops the reference, and onClick uses that
     * reference to tell whether the show is still locked.
     */
    private void setUnlocked(model.ShowItem item, boolean unlocked) {
        if (!unlocked) {
            if (unlockButton == null) {
                unlockButton = (Button) findViewById(R.id.bt_unlock);
                unlockButton.setText(getString(R.string.show_need_points, String.valueOf(item.getPrice())));
                unlockButton.setOnClickListener(this);
            }
            findViewById(R.id.layout_lock).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_lock).setVisibility(View.GONE);
            unlockButton = null;
        }
    }

    /**
     * Worker half of likeComment. Success raises the local like count and keeps the id in
     * likingIds, so the row shows the own-like icon; failure removes the id so the user can try
     * again. Both cases refresh through updateListener.
     */
    public static void sendCommentLike(ShowViewActivity activity, model.ShowComment comment) {
        try {
            if (new LikeRequest(comment.id).getJSONResult() == 0) {
                comment.likeCount++;
                activity.updateListener.onUpdate(0, null);
            } else {
                likingIds.remove(comment.id);
                activity.updateListener.onUpdate(0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            likingIds.remove(comment.id);
        }
    }

    /**
     * Paid unlock. After the sign-in gate, a confirm dialog shows the price; confirming shows a
     * progress dialog and starts loadVideo with no owner review and no token.
     */
    private void unlockShow(model.ShowItem item) {

        if (!ChatActivity.needsSignIn(this, permissionHelper, null)) {
            final widgets.SelectedBuddyHolder dialog = new widgets.SelectedBuddyHolder(
                    this,
                    true,
                    item.getPrice(),
                    null);
            dialog.setOnConfirmListener(new widgets.SelectedBuddyHolder.ConfirmListener() {
                @Override
                public final void onConfirm() {
                    ChatUtils.showProgress(R.string.please_wait, ShowViewActivity.this);
                    loadVideo(ShowViewActivity.this, item, false, null);
                }
            });
            dialog.show();
        }
    }

    /**
     * Handles download and player states. 2 removes the pending download and prepares the cached
     * file; 5 resets the progress bar; 3 and 4 remove the pending entry and hide the bar, and 3
     * also shows an error and finishes; any other state posts a StatusRunnable with the result to
     * the UI thread.
     */
    public static void handleMediaError(ShowViewActivity activity, String downloadKey, Activity context, String fileName, int state, Object result) {

        try {
            if (state != 3 && state != 4) {
                if (state == 2) {
                    common.utils.DownloadManager.pendingDownloads.remove(downloadKey);
                    if (activity.mediaPlayer != null) {
                        activity.mediaPlayer.setDataSource(AppConfig.cacheDir + fileName);
                        activity.mediaPlayer.prepareAsync();
                    }
                } else if (state == 5) {
                    if (activity.progressBar != null) {
                        activity.progressBar.setProgress(0);
                        activity.progressBar.setSecondaryProgress(0);
                        activity.progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    activity.runOnUiThread(new StatusRunnable(1, activity, result));
                }
            } else {
                common.utils.DownloadManager.pendingDownloads.remove(downloadKey);
                // Hiding the bar is best effort: progressBar stays null until the cover row has
                // been created.
                try {
                    activity.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    //Ignore all exceptions
                }
                if (state == 3) {
                    common.utils.AppUtils.showToast(R.string.error_try_later, context);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a video by key. The URL is the video base plus the key plus ".mp4", and its hashed
     * name is the cache file name. A cached file is prepared at once; otherwise DownloadManager
     * fetches it with the token and DownloadCallback takes over.
     */
    private void playUrl(String thumbKey, String token) {
        try {
            String url = AppConfig.videoBaseUrl + thumbKey + ".mp4";
            final String local = common.utils.DensityUtils.hashFileName(url);
            final File localFile = new File(AppConfig.cacheDir, local);
            if (localFile.exists()) {
                mediaPlayer.setDataSource(this, Uri.fromFile(localFile));
                mediaPlayer.prepareAsync();
            } else {
                common.utils.DownloadManager.download(this, new DownloadCallback(this, url, this, local), url, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the like and owner info array. Index 0 is the liked flag; for owners, index 1 is the
     * crystal total shown in the header and index 2 is the notification state. The liked flag is
     * cached under the show id in INFO_CACHE.
     */
    public static void handleLikeStateInfo(ShowViewActivity activity, Object realInfo, model.ShowItem item) {
        try {
            final Object[] infos = (Object[]) realInfo;
            final Boolean likedInfo = (Boolean) infos[0];
            final boolean liked = likedInfo;
            if (item.isOwner) {
                final int total = (Integer) infos[1];
                activity.notificationState = (Integer) infos[2];
                if (activity.adapter.getHeaderHolder() != null) {
                    activity.adapter.getHeaderHolder().getCrystalView().setText(String.valueOf(total));
                }
            }

            model.ShowItem.INFO_CACHE.put(activity.showId, likedInfo);
            // Only a liked state changes the icon here; otherwise the icon stays as it is.
            if (liked && activity.likeContainer != null) {
                activity.likeIcon.setImageResource(R.drawable.show_like_full);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the bullet-screen preference and applies it. When it is turned on, show is told
     * whether the video is currently playing.
     */
    private void toggleBulletScreen() {
        final boolean showScreen = AppPrefs.isBulletScreenOn(this);
        AppPrefs.setBulletScreenOn(this, !showScreen);
        if (showScreen == true) {
            danmaku.hide();
        } else {
            danmaku.show(this, mediaPlayer != null && mediaPlayer.isPlaying() ? true : false);
        }
    }

    /**
     * Handles the non-owner More menu by comparing the tapped label with the same string resources
     * used to build the menu, so the labels and the branches must stay in step.
     */
    public static void handleBulletScreen(ShowViewActivity activity, String[] items, model.ShowItem item, Activity context, int position) {

        final String btnText = items[position];
        if (btnText.equals(activity.getString(R.string.share))) {
            // share
            common.utils.ShareUtils.shareShow(activity, activity.showId, item.title);
        } else if (btnText.equals(activity.getString(R.string.report_abuse))) {
            // report abuse
            final String[] abuses = new String[]{
                    activity.getString(R.string.show_abuse_porn), // porn
                    activity.getString(R.string.show_abuse_spam), // spam
                    activity.getString(R.string.show_abuse_privacy), // privacy
                    activity.getString(R.string.show_abuse_copyright),// copyright
                    activity.getString(R.string.show_abuse_underage)};// underage
            final common.customview.CustomAlertBuilder builder = new common.customview.CustomAlertBuilder(
                    1,
                    context,
                    true);
            // select abuse reason
            builder.setTitle(R.string.report_abuse)
                    .setItems(
                            abuses,
                            new AbuseReportListener(activity, context)).show();
        } else if (btnText.equals(activity.getString(R.string.bullet_screen_on))) {
            // on
            AppPrefs.setBulletScreenOn(context, true);
            activity.danmaku.show(context, activity.mediaPlayer != null && activity.mediaPlayer.isPlaying() ? true : false);
        } else if (btnText.equals(activity.getString(R.string.bullet_screen_off))) {
            // off
            AppPrefs.setBulletScreenOn(context, false);
            activity.danmaku.hide();

        }
    }

    /**
     * UI-thread half of comment loading: it decides what to fetch, then runs the static
     * loadComments on AppConfig.executor. A guest who is not connected still reads; a signed-in
     * user who is not connected gets status 103 and no request is made.
     */
    private void loadComments(final boolean loadMore, callback.ResultCallback callback) {
        if (loadingComments) {
            return;
        }

        if (!common.utils.AppUtils.isNetworkAvailable(this)) {
            callback.onUpdate(19235, null);
            return;
        }
        final boolean canRead;
        if (!ConnectionState.isConnected()) {
            if (AppPrefs.isGuest(this)) {
                canRead = true;
            } else {
                callback.onUpdate(103, null);
                return;
            }
        } else {
            canRead = false;
        }

        List<model.ShowComment> comments;
        long stamp = 0;
        // For a show already cached, loadMore continues from the stored since time. A first load
        // reuses a non-empty list and only seeds the bullet screen; an empty cached list is
        // fetched again from 0.
        if (commentCache.containsKey(showId)) {
            comments = commentCache.get(showId);
            if (loadMore) {

                stamp = lastCommentTimes.get(showId).longValue();
            } else {
                if (comments == null || comments.size() <= 0) {
                    stamp = 0;
                } else {
                    callback.onUpdate(0, null);

                    if (danmaku.getCount() == 0) {
                        danmaku.setComments(comments);

                        if (mediaPlayer != null && mediaPlayer.isPlaying() && AppPrefs.isBulletScreenOn(this)) {
                            danmaku.start(this);
                        }
                    }
                    return;
                }
            }

        } else {
            // First visit: the shared list is created before the request, so the adapter count and
            // the worker use the same instance.
            comments = new ArrayList<model.ShowComment>();
            commentCache.put(showId, comments);
            lastCommentTimes.put(showId, 0L);
        }

        final List<model.ShowComment> list = comments;
        final long stamp2 = stamp;
        AppConfig.executor.execute(() -> loadComments(ShowViewActivity.this, canRead, stamp2, list, callback));
    }

    /**
     * Handles the owner More menu by matching the tapped label against the string resources used
     * to build it, after checking network and connection.
     */
    public static void handleOwnerMenu(ShowViewActivity activity, String[] items, model.ShowItem item, int position) {
        if (!common.utils.AppUtils.isNetworkAvailable(activity)) {
            common.utils.AppUtils.showToast(R.string.error_network_not_available, activity);
            return;
        }
        if (!ConnectionState.isConnected()) {
            common.utils.AppUtils.showToast(R.string.error_not_connected, activity);
            return;
        }
        final String btnText = items[position];
        // The anonymous and public labels share one edit call; the flag depends on which of the
        // two was tapped.
        if (btnText.equals(activity.getString(R.string.show_anonymous))
                || btnText.equals(activity.getString(R.string.show_public))) {
            // to expose or unexpose
            final boolean anonymous = btnText.equals(activity.getString(R.string.show_anonymous));
            ShowWrap.getInstance(activity).showEdit(
                    activity,
                    item.thumbKey,
                    anonymous,
                    new AnonymousEditCallback(activity, item, activity, anonymous));
        } else if (btnText.equals(activity.getString(R.string.delete))) {
            // delete
            new common.customview.CustomAlertBuilder(1, activity, false)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.show_deleted_confirm)
                    .setPositiveButton(R.string.yes, new DeleteConfirmListener(activity, activity))
                    .setNegativeButton(R.string.cancel, new widgets.DismissListener(5)).show();
        } else if (btnText.equals(activity.getString(R.string.change_price))) {
            // Price choices get a "P" suffix, e.g. 50 becomes "50P"; PriceListener receives the
            // tapped row.
            final String[] prices = new String[AppConfig.prices.length];
            for (int i = 0; i < AppConfig.prices.length; i++) {
                prices[i] = AppConfig.prices[i] + "P";
            }
            common.customview.CustomAlertBuilder builder = new common.customview.CustomAlertBuilder(
                    1,
                    activity,
                    true);
            final PriceListener priceListener = new PriceListener(activity, item, activity);
            builder.setTitle(R.string.change_price)
                    .setItems(
                            prices,
                            priceListener)
                    .show();
        } else if (btnText.equals(activity.getString(R.string.share))) {
            common.utils.ShareUtils.shareShow(activity, activity.showId, item.title);
        } else if (btnText.equals(activity.getString(R.string.comment_turn_on))
                || btnText.equals(activity.getString(R.string.comment_turn_off))) { // comment turn on, turn off
            final boolean enable = (btnText.equals(activity.getString(R.string.comment_turn_on)))
                    ? true : false;
            if (!common.utils.AppUtils.isNetworkAvailable(activity)) {
                common.utils.AppUtils.showToast(
                        R.string.error_network_not_available,
                        activity);
                return;
            }
            if (!ConnectionState.isConnected()) {
                common.utils.AppUtils.showToast(R.string.error_not_connected, activity);
                return;
            }
            // The on/off request runs on the executor through ToggleCommentsTask.
            AppConfig.executor.execute(new ToggleCommentsTask(activity, item, activity, enable));
        } else if (btnText.equals(activity.getString(R.string.show_switch_notification_on))
                || btnText.equals(activity.getString(R.string.show_switch_notification_off))) {
            // switch push message on, off
            final int enable = (btnText.equals(activity.getString(R.string.show_switch_notification_on)))
                    ? 1 : 0;
            // The notification switch sends 1 for on and 0 for off, and NotificationSwitchListener
            // gets the same value.
            ShowWrap.getInstance(activity).showEdit(
                    activity,
                    activity.showId,
                    enable,
                    true,
                    new NotificationSwitchListener(activity, enable));
        } else if (btnText.equals(activity.getString(R.string.bullet_screen_on))) {
            // on
            AppPrefs.setBulletScreenOn(activity, true);
            activity.danmaku.show(activity, activity.mediaPlayer != null && activity.mediaPlayer.isPlaying() ? true : false);
        } else if (btnText.equals(activity.getString(R.string.bullet_screen_off))) {
            // off
            AppPrefs.setBulletScreenOn(activity, false);
            activity.danmaku.hide();
        }
    }

    /**
     * Pulses a view: it scales from 1x to 2x about its centre for 300 ms, in reverse mode with 3
     * repeats. That makes 4 passes over 1200 ms, ending back at normal size.
     */
    private static void shakeView(View view) {
        final Animation shake = new ScaleAnimation(
                1.0f,
                2.0f,
                1.0f,
                2.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        shake.setDuration(300);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(3);
        view.startAnimation(shake);
    }

    /**
     * Snackbar action: shares the show and then closes the snackbar.
     */
    public static void reportSnack(ShowViewActivity activity, Activity context, model.ShowItem item, Snackbar snackbar) {
        common.utils.ShareUtils.shareShow(context, activity.showId, item.title);
        snackbar.dismiss();
    }

    /**
     * Request 994 passes a picked result to the input helper. Request 1514 inserts either a
     * special token from "chrl.dt2" or a friend id from "chrl.dt" into the comment text.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 994) {
            if (resultCode == RESULT_OK) {
                inputHelper.onPicked(data);
            }
        } else if (requestCode == 1514) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("chrl.dt2")) {

                    inputHelper.insertSpecial(data.getStringExtra("chrl.dt2"));
                    return;
                }
                final String friendId = data.getStringExtra("chrl.dt");

                inputHelper.insertText(friendId);
            }
        } else if (requestCode == 999 && resultCode == RESULT_OK) {// candy tip sent
            try {
                ((HeaderHolder) recyclerView.findViewHolderForAdapterPosition(1)).refreshTipCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final View tipView = findViewById(R.id.iv_tip);
            // post runs the shake on a later pass of the UI thread, not inside the result
            // callback.
            tipView.post(() -> shakeView(tipView));
        }
    }

    /**
     * Guests get a login prompt for every click here, before any dispatch by id.
     */
    @Override
    public void onClick(View view) {
        if (AppPrefs.isGuest(this)) {

            ChatUtils.promptLogin(this);
            return;
        }
        switch (view.getId()) {
            case R.id.show_view_layout_header:
                // A tap on the cover while the comment bar is open only closes the input.
                if (replying) {
                    common.utils.AppUtils.hideKeyboard(this, commentEdit);
                    inputHelper.hidePanel();
                    ListLayoutFactory.setLayoutVisible(
                            this,
                            commentLayout,
                            false);

                    replying = false;
                    return;
                }
                // If the show has no access token and the lock layer is visible, the tap is
                // handled as a tap on the unlock button.
                String url = null;
                if (model.ShowItem.ACCESS_TOKENS.containsKey(showId)) {
                    url = model.ShowItem.ACCESS_TOKENS.get(showId);
                }
                if (url == null || url.length() == 0) {
                    if (unlockButton != null
                            && findViewById(R.id.layout_lock).getVisibility() == View
                            .VISIBLE) {
                        onClick(findViewById(R.id.bt_unlock));
                        return;
                    }

                }
                // Otherwise, a tap on the playing video toggles the bullet screen.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    toggleBulletScreen();

                }
                return;
            case R.id.bt_like:
                model.ShowItem item = ShowWrap.getInstance(this)
                        .getShowItemByThumbKey(showId);
                item.fetchLikeState(this, new LikeCallback(2, this, item));
                return;
            case R.id.bt_unlock:
                final model.ShowItem lockedItem = ShowWrap.getInstance(this)
                        .getShowItemByThumbKey(showId);
                if (IMWrap.isDailyUnlockEnabled()) {

                    // Created on first use. The map is static, so counts persist across pages for
                    // the life of the process.
                    if (dailyUnlockCounts == null) {
                        dailyUnlockCounts = new HashMap<String, Integer>();
                    }
                    // Keyed by today's date, so on a new day the cache misses and the server is
                    // asked again.
                    final String today = new SimpleDateFormat(
                            "yyyyMMdd",
                            Locale.ENGLISH).format(Calendar.getInstance().getTime());
                    if (dailyUnlockCounts.containsKey(today)) {
                        int leftChances = dailyUnlockCounts.get(today);
                        if (leftChances > 0) {
                            final widgets.SelectedBuddyHolder coverChargeDialog = new widgets.SelectedBuddyHolder(
                                    this,
                                    true,
                                    leftChances,
                                    today);
                            coverChargeDialog.setOnConfirmListener(
                                    new UnlockConfirmListener(lockedItem, this, today));
                            coverChargeDialog.show();
                        } else {
                            unlockShow(lockedItem);
                        }
                    } else {
                        // No cached count for today: the server is asked under a cancelable wait
                        // dialog, which handleUnlockCount dismisses.
                        if (ConnectionState.isConnected() && common.utils.AppUtils.isNetworkAvailable(this)) {
                            ChatUtils.showProgressCancelable(this, R.string.please_wait, new WaitCallback(ShowViewActivity.this, 0));
                            AppConfig.executor.execute(() -> checkDailyUnlockAfterInfo(lockedItem, this, today));
                        } else {
                            common.utils.AppUtils.showToast(
                                    R.string.error_not_connected,
                                    this);
                        }
                    }
                } else {
                    unlockShow(lockedItem);
                }

                return;
            case R.id.layout_tip_list:
                item = ShowWrap.getInstance(this).getShowItemByThumbKey(showId);
                if (item == null) {
                    return;
                }
                // A non-owner with no tips recorded yet tips directly, which needs at least 5
                // crystals (a balance not loaded yet is left to the server's answer). Everyone else
                // opens the tip list for result 999, handled in onActivityResult.
                if (item.getTipCount() == 0 && !item.isOwner) {
                    final long[] crystals = ShowWrap.getInstance(this).retrieveCrystals(this, (code, data) -> {
                    });
                    if (crystals != null && crystals[0] < 5) {
                        ui.CrystalShortageDialog.show(this);
                    } else {
                        if (!ChatActivity.needsSignIn(this, permissionHelper, null)) {
                            final ActivityCallback callback = new ActivityCallback(this, 0);
                            ShowWrap.getInstance(this).showTipDialog(
                                    this,
                                    showId,
                                    callback);
                        }
                    }
                } else {
                    final Intent intTipList = new Intent(
                            this,
                            ShowTipListActivity.class);
                    intTipList.putExtra("chrl.dt", showId);
                    startActivityForResult(intTipList, 999);
                }
                return;
            case R.id.bt_more:
                item = ShowWrap.getInstance(this).getShowItemByThumbKey(showId);
                String[] menu = null;
                // The last entry offers the opposite of the current bullet-screen setting.
                var txtBulletScreen = getString(AppPrefs.isBulletScreenOn(this)
                        ? R.string.bullet_screen_off : R.string.bullet_screen_on);
                if (item.isOwner) {


                    // If the stored author id is the user's own number, the menu offers
                    // "anonymous"; otherwise it offers "public".
                    final String expose = item.getAuthorId().equals(AppPrefs.getHiNo(this))
                            ? getString(R.string.show_anonymous) : getString(R.string.show_public);
                    final String comments = item.commentEnabled
                            ? getString(R.string.comment_turn_off) : getString(R.string.comment_turn_on);
                    String notification = null;
                    // The notification entry appears only once notificationState is known.
                    if (notificationState != -1) {
                        notification = (notificationState == 0)
                                ? getString(R.string.show_switch_notification_on)
                                : getString(R.string.show_switch_notification_off);
                    }
                    // Paid shows add "change price" after "delete"; free shows never do.
                    if (item.isFree()) {
                        if (notification != null) {
                            menu = new String[]{
                                    expose,
                                    comments,
                                    getString(R.string.delete),
                                    getString(R.string.share),
                                    notification,
                                    txtBulletScreen
                            };
                        } else {
                            menu = new String[]{
                                    expose,
                                    comments,
                                    getString(R.string.delete),
                                    getString(R.string.share),
                                    txtBulletScreen
                            };
                        }

                    } else {
                        if (notification != null) {
                            menu = new String[]{
                                    expose,
                                    comments,
                                    getString(R.string.delete),
                                    getString(R.string.change_price),
                                    getString(R.string.share),
                                    notification,
                                    txtBulletScreen
                            };
                        } else {
                            menu = new String[]{
                                    expose,
                                    comments,
                                    getString(R.string.delete),
                                    getString(R.string.change_price),
                                    getString(R.string.share),
                                    txtBulletScreen
                            };
                        }


                    }
                    new common.customview.CustomAlertBuilder(
                            1,
                            this,
                            true)
                            .setItems(
                                    menu,
                                    new OwnerMenuListener(this, menu, item))
                            .show();
                } else {
                    menu = new String[]{
                            getString(R.string.share),
                            getString(R.string.report_abuse),
                            txtBulletScreen
                    };
                    final common.customview.CustomAlertBuilder ownerMenuBuilder = new common.customview.CustomAlertBuilder(
                            1,
                            this,
                            true);
                    ownerMenuBuilder.setItems(
                            menu,
                            new GuestMenuListener(
                                    this, menu, item, this)).show();

                }
                return;
            case R.id.bt_smiley:
                inputHelper.togglePanel();
                return;
            case R.id.bt_send:
                sendComment(view);
                return;
            default:
        }
    }

    /**
     * Gets the show id, starts the cover load, and either builds the views from the cached item or
     * fetches the item first.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IMWrap.getInstance();
        try {

            // If binding throws IllegalStateException, the activity is rebound instead.
            IMWrap.getInstance().bindActivity(this);
        } catch (IllegalStateException e) {
            IMWrap.getInstance().rebindActivity(this);
        }

        LayoutInflater inflater = getLayoutInflater();
        rootView = inflater.inflate(
                R.layout.show_view,
                null,
                false);
        setContentView(rootView);

        Window w = getWindow();
        // The window draws a solid black status bar instead of a translucent one.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.BLACK);
        // The screen size in pixels drives all surface and cover sizing.
        int[] whs = common.utils.DensityUtils.getScreenSize(this);
        screenWidth = whs[0];
        screenHeight = whs[1];

        final Intent intent = getIntent();
        String showId = null;
        if (intent.hasExtra("chrl.dt")) {
            showId = intent.getStringExtra("chrl.dt");
        } else {
            // opened from a shared link
            try {
                Uri data = intent.getData();
                if (data != null && data.toString().length() > 0) {
                    String urlDeepLink = data.toString();
                    // Only show links that carry a query are parsed. "id" gives the show, and an
                    // optional "f" is saved as the inviter for that show.
                    if ((urlDeepLink.indexOf("chatapp.example/show") != -1
                            || urlDeepLink.indexOf("share.chatapp.example/show") != -1)
                            && urlDeepLink.indexOf("=") != -1) {
                        Uri uri = Uri.parse(urlDeepLink);
                        showId = uri.getQueryParameter("id");
                        String inviter = uri.getQueryParameter("f");
                        if (inviter != null && inviter.length() > 0) {
                            AppPrefs.saveInviter(this, showId, inviter);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Neither the extra nor the link gave an id, so an error shows and the page closes.
        if (showId == null) {
            common.utils.AppUtils.showToast(
                    R.string.error_invalid,
                    this);
            finish();
            return;
        }
        this.showId = showId;
        surfaceView = findViewById(R.id.surface);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        String coverUrl = AppConfig.coverBaseUrl + showId;
        // The cover stays as the surface background until handleSurfaceTransition clears it.
        Glide.with(this)
                .load(coverUrl)
                .into(new CoverTarget(surfaceView));

        final model.ShowItem item = ShowWrap.getInstance(this).getShowItemByThumbKey(this.showId);
        if (item == null) {
            final ArrayList<String> showIds = new ArrayList<String>();
            showIds.add(this.showId);
            ShowWrap.getInstance(this).showFetchByIdList(
                    this,
                    showIds,
                    true,
                    new ShowFetchCallback(this));
        } else {
            setupViews(item);
        }
        this.permissionHelper = new ActivityHelper.DialogHelper(this);


        common.utils.NavigationUtils.setupWindow(
                this,
                null,
                1);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        ActivityHelper.DialogHelper helper = this.permissionHelper;
        if (helper != null) {
            helper.release();
        }
        // the progress timer's thread would outlive the page
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            if (player.isPlaying()) {
                mediaPlayer.pause();
                resumePlayback = true;
            } else {
                resumePlayback = false;
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The flag is cleared only when playback actually restarts.
        if (resumePlayback) {
            MediaPlayer player = mediaPlayer;
            if (player != null && !player.isPlaying()) {
                resumePlayback = false;
                mediaPlayer.start();
                if (AppPrefs.isBulletScreenOn(this)) {
                    danmaku.start(this);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        ShowWrap.getInstance(this).getShowItemByThumbKey(showId);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Row 1 of the list: author, title, time, like, tip and play counts, and the comment button.
     * Building it also wires the activity's like fields, so updateLike and handleLikeStateInfo
     * have views only after this row exists.
     */
    final class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView crystalView;
        private final ImageView iconView;
        private final TextView timeView;
        private final TextView titleView;
        private final ShowViewActivity activity;
        private final TextView tipCountView;

        public HeaderHolder(ShowViewActivity host, View root) {
            super(root);

            this.activity = host;
            this.iconView = (ImageView) root.findViewById(R.id.iv);
            this.titleView = (TextView) root.findViewById(R.id.tv_title);
            this.timeView = (TextView) root.findViewById(R.id.tv_time);
            iconView.setOnClickListener(this);

            likeContainer = root.findViewById(R.id.bt_like);
            likeCount = likeContainer.findViewById(R.id.tv_like);
            likeIcon = likeContainer.findViewById(R.id.iv_like);
            theme.DeviceInfo.applyRipple(likeContainer);
            likeContainer.setOnClickListener(ShowViewActivity.this);

            model.ShowItem item = ShowWrap.getInstance(host).getShowItemByThumbKey(showId);
            // The like state is fetched each time the header is built, and LikeCallback receives
            // this holder.
            item.fetchLikeState(host, new LikeCallback(0, this, item));

            View tipList = root.findViewById(R.id.layout_tip_list);
            theme.DeviceInfo.applyRipple(tipList);
            tipList.setOnClickListener(host);
            tipCountView = (TextView) root.findViewById(R.id.tv_tip_count);
            tipCountView.setText(String.valueOf(item.getTipCount()));

            final ImageView imgMore = root.findViewById(R.id.bt_more);
            theme.DeviceInfo.applyRipple(imgMore);
            imgMore.setColorFilter(
                    -13191452,
                    PorterDuff.Mode.SRC_ATOP);
            imgMore.setOnClickListener(host);

            View btnComment = (Button) root.findViewById(R.id.bt_sub_comment);
            theme.DeviceInfo.applyRipple(btnComment);
            btnComment.setOnClickListener(this);
            // If comments are disabled on the show, the button starts disabled.
            if (!item.commentEnabled) {
                btnComment.setEnabled(false);
            }

            View divider = root.findViewById(R.id.show_splitter);
            if (theme.DeviceInfo.getThemeColor() != 0) {
                theme.DeviceInfo.tintDivider(divider);
            }

            TextView tvPlayCount = root.findViewById(R.id.tv_play_count);

            long playCount = item.playCount;
            String sPlayCount;
            // Counts above 999 are shown in thousands with one truncated decimal: 1250 gives
            // "1.2k", 1999 gives "1.9k", and 3000 gives "3k".
            if (playCount > 999) {
                long thousands = playCount / 1000;
                long hundreds = (playCount % 1000) / 100;
                if (hundreds == 0) {

                    sPlayCount = thousands + "k";
                } else {

                    sPlayCount = thousands + "." + hundreds + "k";
                }
            } else {
                sPlayCount = String.valueOf(playCount);
            }


            tvPlayCount.setText(host.getString(R.string.show_video_play_count, sPlayCount));


            // Only owners see a crystal total, so crystalView stays null for everyone else.
            if (item.isOwner) {
                this.crystalView = root.findViewById(R.id.tv_crystals);
                crystalView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crystal_small, 0, 0, 0);
            }

        }

        // result of the access check before commenting
        public static void onUnlockFinished(HeaderHolder holder, int ackStatus, View view) {
            // When access is granted, the comment bar opens or the text is sent; 203 shows the
            // unlock-first toast; other statuses do nothing.
            try {
                if (ackStatus == 0) {
                    holder.onCommentButton(view);
                } else if (ackStatus == 203) {
                    common.utils.AppUtils.showToast(R.string.show_error_unlock_video_first,
                            holder.outer());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The first tap opens the comment bar for a new top-level comment. A tap while the bar is
         * open sends the text, or, if a reply was in progress, turns it back into a top-level
         * comment without sending.
         */
        private void onCommentButton(View view) {
            if (commentLayout.getVisibility() != View.VISIBLE) {
                commentLayout.setVisibility(View.VISIBLE);
                commentEdit.requestFocus();
                common.utils.AppUtils.showKeyboard(activity, commentEdit);
                replying = true;
                replyTarget = null;
            } else {
                if (replyTarget == null) {
                    sendComment(view);
                } else {

                    replyTarget = null;
                }
            }
            // The hint is reset in every case, replacing any reply hint.
            commentEdit.setHint(R.string.show_comment_hint);
        }

        public ImageView getIconView() {
            return this.iconView;
        }

        public TextView getCrystalView() {
            return this.crystalView;
        }

        public TextView getTimeView() {
            return this.timeView;
        }

        public TextView getTitleView() {
            return this.titleView;
        }

        /**
         * Reads the tip count again from the cached item.
         */
        final void refreshTipCount() {
            final var item = ShowWrap.getInstance(activity).getShowItemByThumbKey(showId);
            final var tipCount = String.valueOf(item.getTipCount());
            tipCountView.setText(tipCount);
        }

        @Override
        public void onClick(View view) {
            if (AppPrefs.isGuest(activity)) {
                ChatUtils.promptLogin(activity);
                return;
            }

            // Only the author icon and the comment button use this listener, so any click other
            // than the comment button opens the author's profile.
            if (view.getId() != R.id.bt_sub_comment) {
                common.utils.ForwardUtils.openProfile(activity,
                        ShowWrap.getInstance(activity).getShowItemByThumbKey(showId).getAuthorId());
            } else {
                final var item = ShowWrap.getInstance(activity).getShowItemByThumbKey(showId);
                // if user could comment, show comment, else need to unlock show
                if (!item.isFree() && !item.isOwner) {
                    item.requestAccess(activity, new CommentButtonCallback(this, view, 0));
                } else {
                    onCommentButton(view);
                }
            }
        }

        private ShowViewActivity outer() {
            return ShowViewActivity.this;
        }
    }

    /**
     * Adapter over commentCache for this show, with two fixed rows in front: 0 is the cover over
     * the video, 1 is the header, and 2 onward are the comments in cache order.
     */
    final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private final ShowViewActivity host;
        private HeaderHolder headerHolder;

        public CommentAdapter(ShowViewActivity activity) {
            this.inflater = activity.getLayoutInflater();
            this.host = activity;
            // Stable ids are the positions, so an id follows the row slot, not the comment in it.
            setHasStableIds(true);
        }

        @Override
        public final int getItemCount() {
            if (commentCache.containsKey(showId)) {
                // video header and title rows come before the comments
                return commentCache.get(showId).size() + 2;
            }
            return 2;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return position == 1 ? 1 : 2;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cover row has no data to bind; its size is set when it is created.
            if (position == 0) {
                return;
            }

            if (position == 1) {
                final var item = ShowWrap.getInstance(host).getShowItemByThumbKey(showId);
                final var header = ((HeaderHolder) viewHolder);
                final var title = new StringBuilder();
                final String showTitle = item.title;
                // Anonymous shows start with the anonymous label and put any title on a second
                // line.
                if (item.isAnonymous()) {
                    title.append(ShowViewActivity.this.getString(R.string.show_anonymous));
                    if (showTitle != null && showTitle.length() > 0) {
                        title.append("\n");
                        title.append(showTitle);
                    }
                } else {
                    if (showTitle != null && showTitle.length() > 0) {
                        title.append(showTitle);
                    }
                }
                header.getTitleView().setText(title.toString());
                long time = System.currentTimeMillis();
                // Relative time with one-minute resolution, e.g. "5 minutes ago".
                String timeText = DateUtils.getRelativeTimeSpanString(item.createTime, time, 60 * 1000).toString();
                header.getTimeView().setText(timeText);
                if (item.isAnonymous()) {
                    // set anonymous icon
                    header.getIconView().setImageResource(R.drawable.show_anonymous_avatar);
                } else {
                    final String avatar = item.avatar;
                    // Without a stored avatar, the picture is looked up by author id.
                    if (avatar == null || avatar.length() == 0) {
                        Glide.with(host)
                                .load(ImageUrls.avatarUrlById(0, item.getAuthorId()))
                                .circleCrop().into(header.getIconView());
                    } else {
                        Glide.with(host)
                                .load(AppConfig.avatarBaseUrl + avatar)
                                .circleCrop().into(header.getIconView());
                    }
                }
                return;
            }
            // Rows after the header map to cache index position minus 2.
            final model.ShowComment comment = commentCache.get(showId)
                    .get(position - 2);
            final CommentHolder holder = (CommentHolder) viewHolder;

            String authorId = comment.authorId;
            String s = "";
            // A comment with no author id is the show author's own. Its text is prefixed with the
            // author label, and it shows the show's avatar or the anonymous one.
            if (authorId == null || authorId.equals("")) {
                holder.getNameView().setText(app.dialog.SmileyParser.getInstance(host).addIcons(getString(R.string.show_author) + "\n" + comment.content));
                final var item = ShowWrap.getInstance(host).getShowItemByThumbKey(showId);
                if (item.isAnonymous()) {// anonymous
                    // set anonymous icon
                    holder.getAvatarView().setImageResource(R.drawable.show_anonymous_avatar);
                } else {
                    Glide.with(ShowViewActivity.this).load(ImageUrls.avatarUrl(item.avatar))
                            .circleCrop().transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(holder.getAvatarView());
                }
            } else {
                holder.getNameView().setText(app.dialog.SmileyParser.getInstance(host).addIcons(comment.content));
                Glide.with(ShowViewActivity.this).load(ImageUrls.avatarUrl(comment.avatar))
                        .circleCrop().transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(holder.getAvatarView());
            }

            holder.getZanView().setText(String.valueOf(comment.likeCount));
            // Comments in likingIds draw the own-like icon.
            if (likingIds.contains(comment.id)) {
                holder.getZanView().setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.info_zan_me, 0, 0, 0);
            } else {
                holder.getZanView().setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.info_zan_others, 0, 0, 0);
            }
            long time = TrackingInstant.now();
            holder.getTimeView().setText(
                    DateUtils.getRelativeTimeSpanString(
                            comment.time,
                            time,
                            60 * 1000).toString());
            // reply button follows whether the show accepts comments
            final var showItem = ShowWrap.getInstance(host).getShowItemByThumbKey(showId);
            holder.getReplyButton().setEnabled(showItem.commentEnabled);
            String originalId = comment.replyToId;
            if (originalId != null && originalId.length() > 0) {
                // For a reply, the quoted original comes from the id cache, or from a fetch that
                // triggers updateListener; until it arrives, the loading label shows.
                final model.ShowComment oriComment = ShowWrap.getInstance(host)
                        .showGetCommentById(
                                host,
                                originalId,
                                updateListener);
                if (oriComment == null) {
                    holder.getOriMsgView().setText(R.string.pull_to_refresh_refreshing_label);
                } else {
                    holder.getOriMsgView().setText(app.dialog.SmileyParser.getInstance(host).addIcons(oriComment.content));
                    s = oriComment.avatar;
                }

                holder.getOriMsgView().setVisibility(View.VISIBLE);
                int size = common.utils.DensityUtils.dpToPx(20, host);
                // The quoted author's avatar is scaled to 20 dp, and TitleIconTarget places it at
                // the start of the quote.
                Glide.with(ShowViewActivity.this).load(ImageUrls.avatarUrl(s))
                        .circleCrop().override(size).into(new TitleIconTarget(holder));
            } else {
                holder.getOriMsgView().setVisibility(View.GONE);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            final var host_2 = host;
            final var layoutInflater = inflater;
            if (viewType == 0) {
                final var view = layoutInflater.inflate(
                        R.layout.show_view_sub_header,
                        group,
                        false);
                final var item = ShowWrap.getInstance(host_2).getShowItemByThumbKey(showId);
                final var coverParams = view.getLayoutParams();
                coverParams.width = screenWidth;
                // Cover height keeps the item's aspect at full width; e.g. 640x480 on a 1080 px
                // screen gives 810.
                coverParams.height = item.height * screenWidth / item.width;
                view.setLayoutParams(coverParams);
                view.setOnClickListener(ShowViewActivity.this);
                final SubHeaderHolder subHeader = new SubHeaderHolder(view);
                // The cover row owns the progress bar; creating it is what makes progressBar
                // non-null.
                progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
                final ProgressBar bar = progressBar;
                final int themeColor = theme.DeviceInfo.getThemeColor();
                final int color;
                if (themeColor == 0) {
                    color = -13322524;
                } else {
                    // OR-ing in the alpha byte makes the theme color opaque.
                    color = themeColor | 0xff000000;
                }
                ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
                // Masking with 0x88ffffff keeps the color but caps alpha at 0x88, so buffered
                // progress shows as a lighter band under played progress.
                ClipDrawable secondary = new ClipDrawable(new ColorDrawable(0x88ffffff & color), 8388611, 1);
                ClipDrawable primary = new ClipDrawable(new ColorDrawable(color), 8388611, 1);
                LayerDrawable layers = new LayerDrawable(new Drawable[]{background, secondary, primary});
                // The layer ids tell ProgressBar which layer is the background, which the buffered
                // progress and which the played progress.
                layers.setId(0, android.R.id.background);
                layers.setId(1, android.R.id.secondaryProgress);
                layers.setId(2, android.R.id.progress);
                bar.setProgressDrawable(layers);
                return subHeader;
            }

            if (viewType == 1) {
                final View headerView = layoutInflater.inflate(
                        R.layout.show_view_sub_title,
                        group,
                        false);
                // The header holder is kept so handleLikeStateInfo can reach its crystal view.
                headerHolder = new HeaderHolder(host_2, headerView);
                return headerHolder;
            }

            final var view = layoutInflater.inflate(
                    R.layout.show_view_sub_comment,
                    group,
                    false);
            return new CommentHolder(view);
        }

        public HeaderHolder getHeaderHolder() {
            return headerHolder;
        }
    }

    /**
     * Comment row: the avatar and text open the author's profile, the quote opens the quoted
     * author's profile, the count likes the comment, and reply starts a reply.
     */
    final class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView zanView;
        private final TextView oriMsgView;
        private final TextView timeView;
        private final View replyButton;

        public CommentHolder(View root) {
            super(root);

            this.avatarView = root.findViewById(R.id.icon);
            this.nameView = root.findViewById(R.id.tv_content);
            this.zanView = root.findViewById(R.id.tv_zan);
            theme.DeviceInfo.applyRipple(zanView);
            this.oriMsgView = (TextView) root.findViewById(R.id.tv_ori_msg);
            this.replyButton = root.findViewById(R.id.bt_sub_reply);
            this.timeView = (TextView) root.findViewById(R.id.tv_time);
            replyButton.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            zanView.setOnClickListener(this);
            oriMsgView.setOnClickListener(this);
            nameView.setOnClickListener(this);
        }

        // result of the access check before replying
        public static void onCommentResult(CommentHolder holder, int ackStatus, model.ShowComment comment) {
            try {
                // When access is granted, the reply starts; 203 shows the unlock-first toast.
                if (ackStatus == 0) {
                    holder.replyToComment(comment);
                } else if (ackStatus == 203) {
                    common.utils.AppUtils.showToast(R.string.show_error_unlock_video_first, holder.outer());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the reply target and opens the comment bar if needed; the hint quotes the target's
         * text. sendComment then sends the target's id as the reply id.
         */
        private void replyToComment(model.ShowComment target) {
            final var activity = outer();
            final var comment = target;
            replyTarget = comment;
            if (activity.commentLayout.getVisibility() != View.VISIBLE) {
                activity.commentLayout.setVisibility(View.VISIBLE);
                activity.commentEdit.requestFocus();
                common.utils.AppUtils.showKeyboard(activity, activity.commentEdit);
                activity.replying = true;
            }
            activity.commentEdit.setHint(activity.getString(R.string.show_reply_to, replyTarget.content));
        }

        public View getReplyButton() {
            return this.replyButton;
        }

        public TextView getNameView() {
            return this.nameView;
        }

        public ImageView getAvatarView() {
            return this.avatarView;
        }

        public TextView getOriMsgView() {
            return this.oriMsgView;
        }

        public TextView getTimeView() {
            return this.timeView;
        }

        public TextView getZanView() {
            return this.zanView;
        }

        /**
         * An author-less comment belongs to the show author, so the show's author id is used
         * instead; if neither id exists, nothing opens.
         */
        private void openAuthorProfile(model.ShowComment target) {
            final var comment = target;
            if (comment == null) {
                return;
            }
            var authorId = comment.authorId;
            if (authorId == null || authorId.length() <= 0) {
                final model.ShowItem item = ShowWrap.getInstance(outer())
                        .getShowItemByThumbKey(showId);
                if (item != null && item.getAuthorId() != null) {
                    authorId = item.getAuthorId();
                } else {
                    authorId = "";
                }
            }
            if (authorId.length() > 0) {

                common.utils.ForwardUtils.openProfile(outer(), authorId);
            }
        }

        @Override
        public void onClick(View view) {
            final var activity = outer();
            if (AppPrefs.isGuest(activity)) {
                ChatUtils.promptLogin(activity);
                return;
            }
            try {
                // The clicked view's parent is taken as the row root, so every clickable view must
                // sit directly in it; subtracting 2 skips the cover and header rows.
                final var position = recyclerView.getChildAdapterPosition((View) view.getParent()) - 2;
                final model.ShowComment comment = commentCache.get(showId)
                        .get(position);
                switch (view.getId()) {
                    case R.id.icon:
                    case R.id.tv_content:
                        openAuthorProfile(comment);
                        return;

                    case R.id.tv_ori_msg:
                        // opens the profile of the original comment's author
                        String oriId = comment.replyToId;
                        if (oriId != null && oriId.length() > 0) {
                            final model.ShowComment oriComment = ShowWrap.getInstance(activity)
                                    .showGetCommentById(
                                            activity,
                                            comment.replyToId,
                                            updateListener);
                            openAuthorProfile(oriComment);
                        }
                        return;

                    case R.id.tv_zan:
                        likeComment(ShowViewActivity.this, activity, comment);
                        return;

                    case R.id.bt_sub_reply:
                        final var showItem = ShowWrap.getInstance(activity)
                                .getShowItemByThumbKey(showId);
                        // if user could comment, show comment, else need to unlock show
                        if (!showItem.isFree() && !showItem.isOwner) {
                            // On a paid show that isn't their own, users need access before they
                            // can reply; ReplyCallback receives this holder and the comment.
                            showItem.requestAccess(activity, new ReplyCallback(this, comment));
                        } else {
                            replyToComment(comment);
                        }
                        return;

                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private ShowViewActivity outer() {
            return ShowViewActivity.this;
        }
    }

    private final class SubHeaderHolder extends RecyclerView.ViewHolder {
        public SubHeaderHolder(View view) {
            super(view);
        }
    }

}
