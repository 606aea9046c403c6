/*
 * Implements the binder interface IIMService.Stub for the chat service. Each incoming call checks
 * network and session, runs its server request on the shared cached thread pool, and reports back
 * through ITaskCallback objects, notifier events and Intent broadcasts. Session state lives in
 * static fields so that static send helpers and other classes can read it: the session id sits in
 * BaseRequest, and the hi number, points, profile and caches sit here. Calls made while logged out
 * are queued as Executable tasks; the three login paths share one loggingIn flag, fill in the
 * session state on success, then run the queue and start event delivery through afterLoginSync.
 * Events arrive either over WsEventManager or through the fetchEventsLoop polling loop, chosen by
 * notNormalUser.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Log;

import androidx.collection.LruCache;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.GiftReceived;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.MyProfile;

import app.ui.widget.Executable;
import app.ui.widget.ObjectCallback;
import app.ui.widget.TimestampSource;
import app.util.Logger;
import app.request.BaseRequest;
import app.request.JsonRequest;
import app.request.BrrRequest;
import app.request.GetRoomsRequest;
import app.request.ListFetchRequest;
import app.request.ListRequest;
import app.request.LoginReq;
import app.request.LoginRequest;
import app.request.RegisterReq;
import app.request.StampRequest;
import app.request.SetOptionsRequest;
import app.request.SgRequest;
import app.request.SignUpReq;
import app.request.SignedRequest;
import app.request.UpdateLocationRequest;
import app.request.account.BindEmailRequest;
import app.request.account.ChatSetStore;
import app.request.account.VerifyEmailRequest;
import app.group.request.CreateGroupRequest;
import app.group.request.GroupHandleRequest;
import app.group.request.GroupInfoRequest;
import app.group.request.GroupMemberAddRequest;
import app.group.request.GroupSearchNearbyRequest;
import app.group.request.GroupSendRecorderRequest;
import app.group.request.GroupSendVideoRequest;
import app.group.request.GroupTextRequest;
import app.group.request.GroupSendPicRequest;
import app.group.request.KickFromGroupRequest;
import app.group.request.NewGroupRequest;
import app.request.misc.LocationRequest;
import app.net.upload.DeletePhotoRequest;
import app.net.upload.S3Provider;
import app.net.upload.SendPicRequest;
import app.net.upload.SendRecorderRequest;
import app.net.upload.SendVideoRequest;
import app.net.upload.UploadPhotoRequest;
import app.net.upload.UploadVerificationPhotoRequest;
import common.utils.AppUtils;
import common.utils.BuddyFinder;
import common.utils.LocationUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance serves the bound service, but most state is static. Constructing a second instance
 * replaces the static notifier that every static helper below broadcasts through.
 */
public class ServiceStub extends IIMService.Stub {
    /**
     * A cached pool creates threads as needed and reuses idle ones. Every background request in
     * this class and every drained pending task runs here, with no ordering between tasks, so two
     * submitted sends may reach the server in either order.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Assigned by the constructor. The static helpers (handleSendResult paths, updateBuddyAvatar,
     * sendPointsRequest) call it without a null check, so a stub must exist before any of them
     * runs.
     */
    public static EventNotifier notifier;

    /**
     * Cursor sent with each ListFetchRequest in the polling loop. Every login replaces it with the
     * response's getFetchURL value, and each successful poll replaces it with the response label,
     * so the next poll continues from there.
     */
    private static String listKey = "";
    /**
     * The signed-in account's number, used as sender id in nearly every request and as the key for
     * its own photo list in groupMembers. It is reset to "" by disconnect, by result code 126 and
     * by a first-try login with a null id.
     */
    public static String hiNo = "";
    public static String displayName = "";

    /**
     * These account values are copied from the last login or registration response, and each later
     * login overwrites them. Between logins, the send paths keep points in step with the "pts"
     * value that the server returns.
     */
    public static int gender;
    public static int interestIn;
    public static int points;
    public static int level;
    public static long score;
    public static long userType;
    /**
     * The peer of the open one-to-one chat. getCurrentBuddyId reads it for the sends in
     * updateSettings, setPrivacy, markRead and verifyAndResend. setHideLocation sets it back to
     * null in every branch.
     */
    public static Buddy currentBuddy = null;
    public static Group currentGroup = null;
    /**
     * Stays null until loadChatSet fills it after a login. disconnect empties it and sets it back
     * to null, so the next login creates a fresh set.
     */
    public static Set<String> chatSet = null;

    /**
     * Concurrent because loadBuddy and getBuddy run on both binder and pool threads. Keys are hi
     * numbers. Entries are loaded from the database on a miss, and the map is emptied by
     * disconnect.
     */
    public static final ConcurrentHashMap<String, Buddy> buddyCache = new ConcurrentHashMap<String, Buddy>();

    /**
     * For the own hiNo key, this holds the photo links that uploadPhoto appends and removeFriend
     * removes. Other keys are not written in this class. The plain HashMap is shared by pool
     * threads.
     */
    public static final HashMap<String, List<String>> groupMembers = new HashMap<String, List<String>>();
    public static List<GiftReceived> giftsReceived = null;
    public final static HashMap<String, List<Gift>> giftCache = new HashMap<String, List<Gift>>();

    /**
     * May be null at any time. Every writer in this class checks for null first and persists
     * changes through AppPrefs.saveMyProfile.
     */
    public static MyProfile myProfile = null;
    /**
     * Changed only through setCurrentChatId, which broadcasts "chrl.scc" when the value changes.
     * Each login sets it from the response's getStatusMsg.
     */
    public static String currentChatId = "";
    /**
     * Set from the login response when it carries an icon. It goes into the own Buddy snapshot
     * built by updateBuddyAvatar and into UploadVerificationPhotoRequest.
     */
    public static String avatarUrl = "";

    // synchronized: binder threads queue tasks while the login thread runs and clears them
    static final List<Executable> pendingTasks = Collections.synchronizedList(new ArrayList<Executable>());
    /**
     * groupList stays null until getGroupList first runs. After that it holds the saved list until
     * the server list replaces it. updateGroupAdmin copies admin changes into the matching entries
     * of both groupList and groupMap.
     */
    public static List<Group> groupList = null;
    public static final HashMap<String, Group> groupMap = new HashMap<String, Group>();

    /**
     * The maximum size is counted in kilobytes: one eighth of the heap limit. For example,
     * maxMemory of 268435456 bytes gives 268435456 / 1024 / 8 = 32768 KB. Keys are hi numbers;
     * values are decoded avatars.
     */
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)
    ) {
        // size in kilobytes
        @Override
        protected int sizeOf(String k, Bitmap b) {
            // height × rowBytes is the bitmap's byte count, and the shift by 10 divides by 1024,
            // rounding down, to match the kilobyte limit. A 200×200 bitmap with 800 row bytes
            // gives 160000 >> 10 = 156 KB. A bitmap under 1024 bytes counts as 0.
            return b.getHeight() * b.getRowBytes() >> 10;
        }
    };
    /**
     * The idle value for statusCode; getStatusCode returns it whenever no registration is running
     * or waiting.
     */
    public static int unsetValue = -1;

    /**
     * Shared in-flight set for three downloaders. fetchUserIcon keys it by hi number, addFriend by
     * target file name, and downloadFile by path. While a key is present, a new call with that key
     * returns at once and never calls its callback.
     */
    public final static HashSet<String> loadingIcons = new HashSet<String>();

    /**
     * Null until the first successful login in this process. Each login path computes
     * firstRegister from it before starting and sets it on success. Later logins therefore skip
     * updateRecentChats and loadChatSet and add the reconnect extras to the "ac.l.s" broadcast.
     */
    private static String recentChatsToken = null;

    /**
     * A two-entry array: index 0 is an audio file and index 1 a picture. uploadPendingFiles
     * renames and uploads them after login, and disconnect sets the array to null.
     */
    public static File[] chatFiles = null;

    String pendingUserId;
    String pendingMessage;
    String pendingGroupId;
    long pendingTime;

    /**
     * Both values come from the login response. The polling loop sends requests to fetchEventsUrl,
     * and WsEventManager.connect receives fetchEventsIp.
     */
    String fetchEventsUrl = "";
    private String fetchEventsIp = "";

    /**
     * True when the login's session id equals the one AppPrefs already holds. When false, the new
     * id is saved.
     */
    public boolean sessionValid = false;

    /**
     * Callers waiting for a location. add appends and onLocationUpdate takes entries from the head
     * with pop, so they run in the order they were queued.
     */
    final LinkedList<LocationCallback> locationCallbacks = new LinkedList<LocationCallback>();

    /**
     * Set to 3 while loadUserInfo's registration runs or while sendMessage waits for a location;
     * otherwise holds unsetValue. Clients read it through getStatusCode.
     */
    int statusCode = unsetValue;

    /**
     * Shared by reportAbuse, updateProfile and signUp. It is set before their network check and
     * cleared on every exit. A login request that arrives while one is running is dropped, and on
     * a first try its callback is queued instead.
     */
    private boolean loggingIn = false;

    /**
     * Used only when notNormalUser is true. It receives this stub so it can call back into it.
     */
    final WsEventManager eventManager = new WsEventManager(this);

    /**
     * True while a polling loop runs. Each successful login sets it to false before
     * afterLoginSync, so a loop that ended with the flag still set cannot block the new one.
     */
    boolean fetchingEvents = false;
    /**
     * Starts true and is replaced by every login response. It selects the WsEventManager
     * connection (true) or the HTTP polling loop (false) in fetchEventsLoop, afterLoginSync and
     * the already-logged-in branch of each login method.
     */
    boolean notNormalUser = true;
    /**
     * Generation counter for the polling loop. Each new loop increments it, and an older loop that
     * sees its own id below the counter exits without touching fetchingEvents or rescheduling.
     */
    private int fetchLoopId = 0;
    /**
     * In-memory copy of files read by loadAvatar. A name mapped to null marks a download in
     * progress: containsKey then returns true, so callers get null and no second download starts.
     * disconnect does not empty it.
     */
    private final HashMap<String, byte[]> fileCache = new HashMap<String, byte[]>();
    /**
     * Names for which fetchGiftLarge has queued a download whose worker has not started yet.
     */
    private final HashSet<String> loadingLargeGifts = new HashSet<String>();
    /**
     * Allows one syncContacts request at a time. Calls made while it is true return without a
     * callback or broadcast.
     */
    private boolean syncingProfile = false;
    /**
     * Cache for getFriendList. Results are reused for 360000 ms (6 minutes) while raiseRank is not
     * -1. setOnlineState resets raiseRankTime and raiseRank after a successful BrrRequest so that
     * the next call fetches again.
     */
    private int raisePoints = 100;
    private long raiseRankTime = 0L;
    private int raiseRank = -1;
    /**
     * Pages from getGroupMembers, appended in arrival order. Later calls are answered from memory
     * while their offset falls inside it.
     */
    private ArrayList<Group> nearbyGroups = null;
    /**
     * Set inside the getGroupMembers worker. While it is true, new page requests return without a
     * callback.
     */
    private boolean fetchingNearby = false;
    /**
     * getBlockedList sets it before calling loadGroupList, and later calls return at once while it
     * is true.
     */
    private boolean loadingGroups = false;

    /**
     * The same object as context. The constructor casts it, so building the stub with any other
     * Context type throws ClassCastException.
     */
    final RouletteService service;
    // The service as a plain Context, for the tasks and requests that take one
    final Context context;
    /**
     * Used by ActivityHelper for every message and recent-row insert or status change in this
     * class.
     */
    final ContentResolver resolver;

    /**
     * Message 1 schedules the event polling loop. Message 2 is posted by sendMessage 16000 ms
     * ahead and removed by onLocationUpdate once a location with a city arrives.
     */
    final ServiceHandler handler;

    /**
     * Carries the group side: sending results, history pulls, group list loads and processing of
     * polled events.
     */
    final GroupEventHandler groupEventHandler;

    /** Hands the tasks queued until the login to the executor and empties the queue. */
    static void runPendingTasks() {
        // Iterating a Collections.synchronizedList requires holding its lock by hand. Holding it
        // across both the loop and the clear also means no task can be added in between and then
        // wiped without running.
        synchronized (pendingTasks) {
            for (final Executable task : pendingTasks) {
                // Each task gets its own Runnable on the pool, so a slow or throwing task does not
                // delay or stop the rest.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.execute();
                    }
                });
            }
            // Cleared inside the same lock after everything has been submitted. Tasks added after
            // the lock is released wait for the next successful login.
            pendingTasks.clear();
        }
    }

    /**
     * File names containing "__" were produced before the hi number was known. Here the hi number
     * is inserted, for example "voice__17.amr" with hiNo "1234" becomes "voice_1234_17.amr". The
     * files are copied into the cache directory and uploaded. Every login path calls this after
     * setting hiNo. The check looks only at the audio name, but both entries are renamed.
     */
    static void uploadPendingFiles(ServiceStub stub) {
        if (chatFiles != null && chatFiles[0].getName().indexOf("__") > -1) {
            try {
                final String audioPath = chatFiles[0].getName().replace("__", "_" + hiNo + "_");
                final String picPath = chatFiles[1].getName().replace("__", "_" + hiNo + "_");
                final File fa = new File(AppConfig.cacheDir, audioPath);
                final File fp = new File(AppConfig.cacheDir, picPath);
                AppUtils.copyFile(chatFiles[0], fa);
                AppUtils.copyFile(chatFiles[1], fp);
                // The originals are deleted and the array is pointed at the renamed copies. A
                // later call then finds no "__" and does nothing, so the same pair is not uploaded
                // twice.
                chatFiles[0].delete();
                chatFiles[1].delete();
                chatFiles[0] = fa;
                chatFiles[1] = fp;
                // picPath, now carrying the hi number, serves both as the upload key and as the
                // GroupSyncCallback's key. The two files go in audio-then-picture order.
                IMWrap.getInstance()
                        .uploadPhotoAndSave(
                                stub.service,
                                picPath,
                                chatFiles[0],
                                chatFiles[1],
                                new GroupSyncCallback(stub, picPath)
                        );
            } catch (Exception ex) {
                // Any failure is only logged. If copying failed part way, the array may already
                // hold one renamed file.
                Logger.error("RouletteServiceStub", ex);
            }
        }
    }

    /**
     * Sets the calling thread's context class loader to the loader of this class, so class lookups
     * through the context loader on that thread find the app's classes.
     */
    public ServiceStub(Context context) {
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        service = (RouletteService) context;
        this.context = context;
        resolver = context.getContentResolver();

        // Replaces the static notifier for every user, since static helpers read the field rather
        // than an instance.
        notifier = new EventNotifier(context);
        handler = new ServiceHandler(this);

        // Built last because it takes the notifier assigned just above.
        groupEventHandler = new GroupEventHandler(service, this, notifier);
    }

    /**
     * Maps the result code of a one-to-one send to the recent row identified by rcpt and
     * recentKey. Only code 0 returns true, and callers read "pts" and update points only then. Any
     * exception, such as a null buddy from getBuddy on code 98, is swallowed and returns false;
     * the row update that came before it has already run.
     */
    final boolean handleSendResult(int resultCode, String rcpt, long recentKey) {
        try {

            if (resultCode == 0) {
                // On success, the row is marked through markRecentBlocked and "chrl.sdrs" is
                // broadcast with the recipient in "chrl.dt2".
                ActivityHelper.markRecentBlocked(resolver, rcpt, recentKey);
                Intent intent = new Intent("chrl.sdrs");
                intent.putExtra("chrl.dt2", rcpt);
                service.sendBroadcast(intent);
                return true;
            }

            // Code 98 marks the row with status 4, the value every failing branch writes. It sets
            // the buddy's level to 5 unless AppConfig.isPremiumLevel accepts the current level,
            // broadcasts the changed buddy, then sends "chrl.sdfver" limited to the app package.
            if (resultCode == 98) {
                ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
                Buddy buddy = getBuddy(service, rcpt);
                if (!AppConfig.isPremiumLevel(buddy.getLevel())) {
                    buddy.setLevel(5);
                    ServiceStub.notifier.broadcastBuddyUpdate(buddy);
                }
                Intent intent = new Intent("chrl.sdfver");
                intent.setPackage("com.velbetro.sayhi");
                intent.putExtra("chrl.dt", rcpt);
                service.sendBroadcast(intent);
                return false;
            }
            // Code 120 broadcasts an event with an empty message before marking the row.
            // handleErrorCode's 120 case, by contrast, adds text.
            if (resultCode == 120) {
                notifier.broadcastEvent(resultCode, "");
                ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
                return false;
            }

            // Codes 44 and 101 both start a relogin with no callback. The message stays at status
            // 4 and is not resent here.
            if (resultCode == 44) {
                ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
                relogin(null);
                return false;
            }
            if (resultCode == 101) {
                ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
                relogin(null);
                return false;
            }
            // Codes 122 and 123 each broadcast their own string resource before marking the row.
            if (resultCode == 122) {
                notifier.broadcastEvent(resultCode, service.getString(R.string.error_size_exceed));
                ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
                return false;
            }
            if (resultCode == 123) {
                notifier.broadcastEvent(resultCode, service.getString(R.string.error_daily_limit_reached));
                ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
                return false;
            }
            // Any other code, including the 159 that the send helpers pass after an exception,
            // marks the row with status 4 and broadcasts nothing.
            ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
        } catch (Exception ignored) { }
        return false;
    }

    /**
     * For the own number, this refreshes the avatar cache and sends out a full own-profile Buddy.
     * For anyone else, it re-broadcasts the known Buddy so listeners reload its icon.
     */
    public static void updateBuddyAvatar(Context context, String hiNo, byte[] data) {
        if (ServiceStub.hiNo != null && ServiceStub.hiNo.equals(hiNo)) {
            if (data != null) {
                // decodeByteArray returns null for undecodable bytes, and cacheBitmap ignores
                // null. cacheBitmap also keeps an existing entry, so a new own avatar reaches the
                // cache only after removeCachedBitmap.
                cacheBitmap(hiNo, BitmapFactory.decodeByteArray(data, 0, data.length));
            }
            context.sendBroadcast(new Intent("chrl.mavd"));

            // The snapshot is built from the static fields with the current time as update time. A
            // null chat id becomes "" so receivers never see null.
            Buddy me = new Buddy(ServiceStub.hiNo, ServiceStub.displayName, ServiceStub.gender);
            me.setUpdateTime(System.currentTimeMillis());
            me.setAvatarUrl(ServiceStub.avatarUrl);
            me.setLevel(ServiceStub.level);
            me.setLocation(RouletteService.currentLocation);
            me.points = ServiceStub.points;
            me.setScore(ServiceStub.score);
            me.setUserType(ServiceStub.userType);
            me.setChatId(currentChatId != null ? currentChatId : "");
            notifier.broadcastBuddyUpdate(me);
            return;
        }

        // Looks in the cache and then the database. If neither knows the number, nothing is
        // broadcast.
        Buddy buddy = loadBuddy(context.getContentResolver(), hiNo, true);
        if (buddy == null) {
            buddy = buddyCache.get(hiNo);
        }
        if (buddy != null) {
            notifier.broadcastBuddyUpdate(buddy);
        }
    }

    /**
     * Sends a picture on the calling thread; callers submit it to the executor. A first result of
     * 98 leads to one SignedRequest and, if that is accepted, one resend. All other results go to
     * handleSendResult, and on success the "pts" value in the response updates points.
     */
    static void sendPicInThread(
            ServiceStub stub,
            String picPath,
            final long recentKey,
            String rcpt,
            final boolean firstTry,
            boolean ignoreRes,
            boolean isPm
    ) {
        try {

            BaseRequest req = new SendPicRequest(
                    stub.service, hiNo, rcpt, picPath, recentKey, firstTry, isPm
            );

            final int resultCode = req.execute();
            if (resultCode == 98 && !ignoreRes) {
                // The type argument 0 matches the type that verifyAndResend treats as resendable.
                SignedRequest signed = new SignedRequest(0, rcpt);
                // When the signed request is accepted, its points are stored and the timestamp is
                // saved whatever firstTry is. The picture is then sent once more; that resend's
                // "pts" value is not read.
                if (stub.handleResultNotify(signed.execute())) {
                    points = signed.getPointsLeft();
                    if (ServiceStub.myProfile != null) {
                        if (ServiceStub.myProfile.getPoints() != points) {
                            ServiceStub.myProfile.setPoints(points);
                            AppPrefs.saveMyProfile(stub.service, ServiceStub.myProfile);
                        }
                    }
                    AppPrefs.saveTimestamp(stub.service, rcpt);
                    stub.handleSendResult(
                            new SendPicRequest(
                                    stub.service, hiNo, rcpt, picPath, recentKey, firstTry, isPm
                            ).execute(), rcpt, recentKey
                    );
                    return;
                }
                // A rejected signed request has already been broadcast or has started a relogin
                // inside handleResultNotify; here only the row is marked with status 4.
                ActivityHelper.updateRecentMyself(stub.resolver, rcpt, (short) 4, recentKey);
                return;
            }

            if (stub.handleSendResult(resultCode, rcpt, recentKey)) {
                int pointsLeft;
                try {
                    // A missing or unreadable "pts" gives -1, which skips the update. For example,
                    // {"pts":40} sets points to 40, saves the profile if it held another value,
                    // and broadcasts "chrl.pcd".
                    if (req.response.has("pts")) {
                        pointsLeft = req.response.getInt("pts");
                    } else {
                        pointsLeft = -1;
                    }
                } catch (Exception ignored) {
                    pointsLeft = -1;
                }

                // Only the first attempt saves the per-recipient timestamp, so retries do not move
                // it.
                if (firstTry) {
                    AppPrefs.saveTimestamp(stub.service, rcpt);
                }
                if (pointsLeft > -1) {
                    points = pointsLeft;
                    if (ServiceStub.myProfile != null) {
                        if (ServiceStub.myProfile.getPoints() != points) {
                            ServiceStub.myProfile.setPoints(points);
                            AppPrefs.saveMyProfile(stub.service, ServiceStub.myProfile);
                        }
                    }

                    Intent intent = new Intent("chrl.pcd");
                    stub.service.sendBroadcast(intent);
                }
            }

        } catch (Exception ex) {
            // Code 159 reaches handleSendResult's default branch, which marks the row with status
            // 4.
            Logger.error("RouletteServiceStub", "ERROR in _sendPicInthread", ex);
            stub.handleSendResult(159, rcpt, recentKey);
        }
    }

    /**
     * Broadcasts "chrl.scc" only when the id changes, so two logins that return the same id send
     * it once. A null id throws NullPointerException at equals.
     */
    public static void setCurrentChatId(Context context, String id) {
        if (id.equals(currentChatId)) {
            return;
        }
        currentChatId = id;
        context.sendBroadcast(new Intent("chrl.scc"));
    }

    /**
     * Follows the same order as sendPicInThread but also reports to the callback. The callback
     * receives the raw code of the last request made, whether or not it succeeded.
     */
    static void sendVideoClipInThread(
            ServiceStub stub,
            String rcpt,
            int dur,
            String path,
            final boolean firstTry,
            boolean ignoreRes,
            long recentKey,
            boolean isPm,
            ITaskCallback callback
    ) {
        try {
            BaseRequest request = new SendVideoRequest(
                    stub.service, hiNo, rcpt, dur, recentKey, path, firstTry, isPm
            );
            int resultCode = request.execute();
            // Every code except 98 goes straight to handleSendResult. With ignoreRes true, 98 does
            // too, which marks the row with status 4.
            if (resultCode != 98 || ignoreRes) {

                if (stub.handleSendResult(resultCode, rcpt, recentKey)) {

                    int pointsLeft;
                    try {
                        if (request.response.has("pts")) {
                            pointsLeft = request.response.getInt("pts");
                        } else {
                            pointsLeft = -1;
                        }
                    } catch (Exception ignored) {
                        pointsLeft = -1;
                    }

                    if (firstTry) {
                        AppPrefs.saveTimestamp(stub.service, rcpt);
                    }

                    if (pointsLeft > -1) {
                        points = pointsLeft;
                        if (myProfile != null) {
                            if (myProfile.getPoints() != points) {
                                myProfile.setPoints(points);
                                AppPrefs.saveMyProfile(stub.service, myProfile);
                            }
                        }
                        Intent intent = new Intent("chrl.pcd");
                        stub.service.sendBroadcast(intent);
                    }
                }
                // The callback is notified outside any inner try. A RemoteException here lands in
                // the outer catch, which then sends the 195 error callback.
                callback.notifyTask(resultCode, null);
                return;
            }
            SignedRequest signed = new SignedRequest(0, rcpt);
            int signRes = signed.execute();
            // When the signed request is rejected, the callback receives that request's code
            // rather than the original send's 98.
            if (!stub.handleResultNotify(signRes)) {
                ActivityHelper.updateRecentMyself(stub.resolver, rcpt, (short) 4, recentKey);
                callback.notifyTask(signRes, null);
                return;
            }

            // Points are taken from the signed request, and the profile is saved only when the
            // value differs.
            points = signed.getPointsLeft();
            if (myProfile != null) {
                if (myProfile.getPoints() != points) {
                    myProfile.setPoints(points);
                    AppPrefs.saveMyProfile(stub.service, myProfile);
                }
            }
            AppPrefs.saveTimestamp(stub.service, rcpt);

            // A single resend. Its code goes both to handleSendResult and to the callback.
            resultCode = new SendVideoRequest(
                    stub.service, hiNo, rcpt, dur, recentKey, path, firstTry, isPm
            ).execute();

            stub.handleSendResult(resultCode, rcpt, recentKey);
            callback.notifyTask(resultCode, null);

        } catch (Exception ex) {
            Logger.error("RouletteServiceStub", "ERROR in sndVideoClipInThread", ex);
            // Any exception becomes a 195 callback whose text depends on whether a network is
            // available.
            sendErrorCallback(stub.service, callback);
        }
    }

    /**
     * With load false the lookup is cache-only. A database hit is cached under the Buddy's own
     * getHiNo value rather than the argument.
     */
    public static Buddy loadBuddy(ContentResolver resolver, String hiNo, boolean load) {
        Buddy buddy;
        if ((buddy = buddyCache.get(hiNo)) != null) {
            return buddy;
        }
        if (load) {
            if ((buddy = ActivityHelper.loadDatabaseBuddy(resolver, hiNo)) != null) {
                buddyCache.put(buddy.getHiNo(), buddy);
                return buddy;
            }
        }
        return null;
    }

    /**
     * Sends location-based data at most once per 86400000 ms (24 hours), and only while a current
     * location is known. Because sendFp defaults to 0, the first run on a device always passes,
     * for example curT - 0 > 86400000.
     */
    static void updateRecentChats(ServiceStub stub)
            throws PackageManager.NameNotFoundException, UnsupportedEncodingException {
        long curT = System.currentTimeMillis(),
                sendFp = stub.service.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).getLong("sendFp", 0L);
        if (RouletteService.currentLocation != null && (curT - sendFp) > 86400000L) {
            Context context = stub.service;
            try {
                // The new time is stored before the request runs, so a failing request is not
                // retried until the next day. apply writes asynchronously, and errors are ignored.
                context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().putLong("sendFp", curT).apply();
            } catch (Exception ignored) {
            }
            // The request carries the previous send time (0 on the first run), not curT.
            LocationRequest req = new LocationRequest(
                    stub.service, RouletteService.currentLocation, ServiceStub.hiNo,
                    gender, sendFp
            );

            // ListFetchTask runs the request on the pool and receives curT.
            executor.execute(new ListFetchTask(stub, req, curT));
        }
    }

    /**
     * Needs both a network and a session, and acts only when the set is null or empty. Login calls
     * it only on the first login of the process, and only when the set is null.
     */
    static void loadChatSet(ServiceStub stub) {
        if (AppUtils.isNetworkAvailable(stub.service) && isLoggedIn()) {
            if (chatSet == null || chatSet.size() <= 0) {
                try {
                    Object store = ChatSetStore.instance;
                    // the blocked set of this sign-in: the device stores no block list and the server's is
                    // not read back, so it starts empty; IMWrap.setBlocked adds and removes the blocks made here
                    chatSet = Collections.synchronizedSet(new HashSet<String>());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a voice recording on the calling thread. Code 555 updates the buddy's distance and
     * skips the callback. Code 98 without ignoreRes runs one SignedRequest and, if that is
     * accepted, one resend. Every other code goes through handleSendResult and reaches the
     * callback.
     */
    static void sendPointsRequest(
            ServiceStub stub,
            int duration,
            String path,
            long sendKey,
            String rcpt,
            boolean firstTry,
            boolean ignoreRes,
            boolean isPm,
            ITaskCallback callback
    ) {
        BaseRequest req = new SendRecorderRequest(
                stub.service, hiNo, rcpt, duration, path, sendKey, firstTry, isPm
        );
        int resultCode = req.execute();
        // Code 555 marks the row failed and reads distance "d" from the response. It updates the
        // stored buddy unless that buddy hides its distance or already has the value, then
        // broadcasts 555 with the distance as text, for example "1200".
        if (resultCode == 555) {
            try {
                ActivityHelper.updateRecentMyself(stub.resolver, rcpt, (short) 4, sendKey);
                long dist2 = req.response.getLong("d");
                Buddy buddy = IMWrap.getInstance().getBuddyByHiNo(stub.service, rcpt);
                if (buddy != null && !buddy.isDistanceHidden() && buddy.getDistance() != dist2) {
                    buddy.setDistance(dist2);
                    ActivityHelper.refreshBuddy(stub.service.getContentResolver(), buddy);
                }
                notifier.broadcastEvent(resultCode, "" + dist2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (resultCode == 98 && !ignoreRes) {
            SignedRequest signed = new SignedRequest(0, rcpt);
            int signRes = signed.execute();
            // When the signed request itself returns 555, the distance is read from the first
            // send's response, req.
            if (signRes == 555) {
                try {
                    ActivityHelper.updateRecentMyself(stub.resolver, rcpt, (short) 4, sendKey);
                    long dist2 = req.response.getLong("d");
                    Buddy buddy = IMWrap.getInstance().getBuddyByHiNo(stub.service, rcpt);
                    if (buddy != null && !buddy.isDistanceHidden() && buddy.getDistance() != dist2) {
                        buddy.setDistance(dist2);
                        ActivityHelper.refreshBuddy(stub.service.getContentResolver(), buddy);
                    }
                    notifier.broadcastEvent(signRes, "" + dist2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // On acceptance, points and the timestamp are updated only when the signed request
            // reports a value above -1.
            if (stub.handleResultNotify(signRes)) {
                int pointsLeft = signed.getPointsLeft();
                if (pointsLeft > -1) {
                    points = pointsLeft;
                    if (ServiceStub.myProfile != null) {
                        if (ServiceStub.myProfile.getPoints() != points) {
                            ServiceStub.myProfile.setPoints(points);
                            AppPrefs.saveMyProfile(stub.service, ServiceStub.myProfile);
                        }
                    }
                    AppPrefs.saveTimestamp(stub.service, rcpt);
                }

                // The resend is handled like the first send. 555 updates the distance; any other
                // code goes to handleSendResult. The callback then gets the resend's code.
                BaseRequest retry = new SendRecorderRequest(
                        stub.service, hiNo, rcpt, duration, path, sendKey, firstTry, isPm
                );
                resultCode = retry.execute();
                if (resultCode == 555) {
                    try {
                        ActivityHelper.updateRecentMyself(stub.resolver, rcpt, (short) 4, sendKey);
                        long dist2 = retry.response.getLong("d");
                        Buddy buddy = IMWrap.getInstance().getBuddyByHiNo(stub.service, rcpt);
                        if (buddy != null && !buddy.isDistanceHidden() && buddy.getDistance() != dist2) {
                            buddy.setDistance(dist2);
                            ActivityHelper.refreshBuddy(stub.service.getContentResolver(), buddy);
                        }
                        notifier.broadcastEvent(resultCode, "" + dist2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    stub.handleSendResult(resultCode, rcpt, sendKey);
                }
                try {
                    callback.notifyTask(resultCode, null);
                } catch (Exception ignored) { }
                return;
            }
            // A rejected signed request marks the row and passes the signed request's code to the
            // callback.
            ActivityHelper.updateRecentMyself(stub.resolver, rcpt, (short) 4, sendKey);
            try {
                callback.notifyTask(signRes, null);
            } catch (Exception ignored) { }
            return;
        }

        if (stub.handleSendResult(resultCode, rcpt, sendKey)) {
            int pointsLeft;
            try {
                if (req.response.has("pts")) {
                    pointsLeft = req.response.getInt("pts");
                } else {
                    pointsLeft = -1;
                }
            } catch (Exception ignored) {
                pointsLeft = -1;
            }

            // As in the other send helpers, only the first attempt stores the recipient timestamp.
            if (firstTry) {
                AppPrefs.saveTimestamp(stub.service, rcpt);
            }

            if (pointsLeft > -1) {
                points = pointsLeft;
                if (ServiceStub.myProfile != null) {
                    if (ServiceStub.myProfile.getPoints() != points) {
                        ServiceStub.myProfile.setPoints(points);
                        AppPrefs.saveMyProfile(stub.service, ServiceStub.myProfile);
                    }
                }
                Intent intent = new Intent("chrl.pcd");
                stub.service.sendBroadcast(intent);
            }
        }
        // RemoteException from a client that has gone away is ignored, since the send itself is
        // already done.
        try {
            callback.notifyTask(resultCode, null);
        } catch (Exception ignored) { }
    }

    /**
     * The first bitmap stored for a key wins, and null bitmaps are ignored.
     */
    public static void cacheBitmap(String hiNo, Bitmap bmpAvatar) {
        Bitmap bitmapInCache = bitmapCache.get(hiNo);
        if (bitmapInCache == null && bmpAvatar != null) {
            bitmapCache.put(hiNo, bmpAvatar);
        }
    }

    public static Bitmap getCachedBitmap(String hiNo) {
        return bitmapCache.get(hiNo);
    }

    /**
     * Returns null when neither the cache nor the database knows the number.
     */
    public static Buddy getBuddy(Context context, String hiNo) {
        if (buddyCache.containsKey(hiNo)) {
            return buddyCache.get(hiNo);
        }
        return loadBuddy(context.getContentResolver(), hiNo, true);
    }

    /**
     * Login state is judged only by a non-null session id. Successful logins set it; relogin,
     * disconnect and failed logins set it back to null.
     */
    public static boolean isLoggedIn() {
        return BaseRequest.sessionId != null;
    }

    public static void removeCachedBitmap(String hiNo) {
        bitmapCache.remove(hiNo);
    }

    /**
     * Always reports code 195. The text tells whether the network is missing or whether the caller
     * should try later.
     */
    public static void sendErrorCallback(Context context, ITaskCallback callback) {
        try {
            if (!AppUtils.isNetworkAvailable(context)) {
                callback.notifyTask(
                        195,
                        context.getString(R.string.error_network_not_available)
                );
            } else {
                callback.notifyTask(
                        195,
                        context.getString(R.string.error_try_later)
                );
            }
        } catch (RemoteException ignored) { }
    }

    /**
     * u serves both as the download key and as the file name inside the cache directory. An empty
     * or null u, or a null hi number, is ignored.
     */
    public static void fetchUserIcon(final Context context, final String hiNo, final String u) {
        if (u == null || u.length() == 0 || hiNo == null) {
            return;
        }
        // Calls for a number already downloading return at once. The key is added inside the
        // worker, not here.
        if (loadingIcons.contains(hiNo)) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        executor.execute(
                new Runnable() {

                    @Override
                    public void run() {
                        ServiceStub.loadingIcons.add(hiNo);
                        String logParam = "RouletteServiceStub";
                        try {
                            // A null or empty download is logged and ends the attempt, with no
                            // broadcast.
                            byte[] data = androidx.core.app.DownloadHelper.fetchStoredFile(u);
                            if (data == null || data.length <= 0) {
                                Log.e(logParam, "ERROR in get data is null!!!");
                                loadingIcons.remove(hiNo);
                                return;
                            }
                            File file = new File(AppConfig.cacheDir, u);
                            // Compares canonical paths, so a name such as "../x" that resolves
                            // outside the cache directory is refused.
                            if (!isWithinDir(new File(AppConfig.cacheDir, ""), file)) {
                                Log.e(logParam, "ERROR in icon path!!!");
                                loadingIcons.remove(hiNo);
                                return;
                            }
                            // FileOutputStream truncates an existing file, so a newer download
                            // overwrites the old icon.
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(file));
                            try {
                                bos.write(data);
                            } finally {
                                bos.close();
                            }

                            // The broadcast comes after the file is written, so listeners that
                            // reload the icon find the new bytes.
                            updateBuddyAvatar(context, hiNo, data);

                        } catch (Exception e1) {
                            Logger.error("RouletteServiceStub",
                                    "ERROR in _fetchUserIcon", e1);
                        }
                        // Runs after success and after a caught exception. The early-return paths
                        // above remove the key themselves.
                        ServiceStub.loadingIcons.remove(hiNo);
                    }
                }
        );
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator is appended so that a sibling
     * such as "/data/cache2/a" does not match the base "/data/cache". IOException from
     * canonicalisation goes to the caller.
     */
    private static boolean isWithinDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Registers a new account through RegisterReq on the pool. statusCode reads 3 for the whole
     * attempt and returns to unsetValue afterwards.
     */
    private void loadUserInfo(final String username, final String password, final String token,
                              final String hiNumber, final int type, final int version,
                              final MyLocation loc, final long key
    ) {
        executor.execute(
                new Runnable () {
                    @Override
                    public void run() {
                        statusCode = 3;
                        try {
                            RegisterReq req = new RegisterReq(service, username, password, token, hiNumber, type, version, loc, key);
                            // Going through handleResultNotify means a failure code is broadcast
                            // or starts a relogin.
                            if (handleResultNotify(req.execute())) {
                                String newHiNo;
                                try {
                                    // Each field is parsed on its own with a default: "h" null,
                                    // "pts" -1, "ii" 0, "j" -1, "ut" 0, "g" 0. A missing "h" sets
                                    // hiNo to null, which the save and the broadcast below then
                                    // carry.
                                    newHiNo = req.response.getString("h");
                                } catch (Exception e) {
                                    Logger.error("IRequest", "ERROR in getHiNo!!!", e);
                                    newHiNo = null;
                                }
                                hiNo = newHiNo;

                                int pointsLeft;
                                try {
                                    pointsLeft = req.response.getInt("pts");
                                } catch (Exception e) {
                                    Logger.error("IRequest", "ERROR in getPointsLeft!!", e);
                                    pointsLeft = -1;
                                }
                                points = pointsLeft;

                                int interest;
                                try {
                                    interest = req.response.getInt("ii");
                                } catch (Exception e) {
                                    Log.e("IRequest", "ERROR in getInterestIn()");
                                    interest = 0;
                                }
                                interestIn = interest;

                                long scores;
                                try {
                                    scores = req.response.getLong("j");
                                } catch (Exception e) {
                                    Logger.error("IRequest", "ERROR in getScores", e);
                                    scores = -1L;
                                }
                                score = scores;

                                long newUserType;
                                try {
                                    newUserType = req.response.getLong("ut");
                                } catch (Exception e) {
                                    Logger.error("IRequest", "ERROR in getUserType", e);
                                    newUserType = 0L;
                                }
                                userType = newUserType;

                                int newGender = 0;
                                try {
                                    newGender = req.response.getInt("g");
                                } catch (Exception ignored) {
                                }
                                gender = newGender;

                                // The number is saved before "chrl.arr" is broadcast. The
                                // broadcast is limited to the app package and carries the new
                                // number, the type, the username and the requested hi number.
                                ActivityHelper.saveMyHiNo(service, hiNo);
                                Intent intent = new Intent("chrl.arr");
                                intent.putExtra("chrl.dt", hiNo);
                                intent.putExtra("chrl.dt2", type);
                                intent.putExtra("chrl.dt3", username);
                                intent.putExtra("chrl.dt4", hiNumber);
                                intent.setPackage("com.velbetro.sayhi");
                                service.sendBroadcast(intent);
                            }
                        } catch (UnsupportedEncodingException ignored) {
                        }

                        statusCode = unsetValue;

                    }
                }
        );
    }

    /**
     * The variant that always broadcasts, for user-facing failures.
     */
    public boolean handleResultNotify(int resCode) {
        return handleErrorCode(resCode, true);
    }

    /**
     * Returns true only for code 0. Some side effects happen even with notify false: codes 44, 101
     * and 129 start a relogin, 126 wipes saved login data and hiNo, and 119 wipes saved login
     * data. notify only controls the broadcasts.
     */
    public boolean handleErrorCode(int resCode, boolean notify) {
        if (resCode == 0) {
            return true;
        }

        try {
            switch (resCode) {
                case 44:
                    relogin(null);
                    break;
                case 126:
                    Log.e("RouletteServiceStub", "login differ hino by device will clear data!");
                    AppPrefs.clearOnLogout(service);
                    ServiceStub.hiNo = "";
                    if (notify) {
                        notifier.broadcastEvent(resCode, "Please relaunch app");
                    }
                    break;
                case 129:
                    Log.e("RouletteServiceStub", "WRONG_FETCH_URL so reconnect...");
                    relogin(null);
                    break;
                case 193:
                    if (notify) {
                        notifier.broadcastEvent(
                                resCode,
                                service.getString(R.string.error_wrong_captcha)
                        );
                    }
                    break;
                case 1450:
                    if (notify) {
                        notifier.broadcastEvent(
                                resCode,
                                service.getString(R.string.bind_phone_first)
                        );
                    }
                    break;
                case 101:
                    relogin(null);
                    break;
                case 102:
                    Log.e("RouletteServiceStub", "ERROR no user for hino!");
                    if (notify) {
                        notifier.broadcastEvent(resCode, "ERROR no user for hino");
                    }
                    break;
                case 103:
                    if (notify) {
                        notifier.broadcastEvent(resCode, "ERROR not connected");
                    }
                    break;
                case 119:
                    Log.e("RouletteServiceStub", "login verification failed!");
                    AppPrefs.clearOnLogout(service);
                    if (notify) {
                        notifier.broadcastEvent(
                                resCode, service.getString(R.string.verification_failed));
                    }
                    break;
                case 120:
                    if (notify) {
                        notifier.broadcastEvent(resCode, "ERROR not enough points");
                    }
                    break;
                case 121:
                    if (notify) {
                        notifier.broadcastEvent(resCode, "ERROR in");
                    }
                    break;
                case 122:
                    if (notify) {
                        notifier.broadcastEvent(resCode, "ERROR max limit reached");
                    }
                    break;
                default:
                    if (notify) {
                        notifier.broadcastEvent(resCode, "ERROR result code : " + resCode);
                    }
                    break;
            }
        } catch (Exception ex) {
            Logger.error("RouletteServiceStub", ex);
        }
        return false;
    }

    /**
     * A fallback callback is also called when a location fix fails, receiving the invalid
     * location. Non-fallback callbacks only ever see a valid location with a city.
     */
    interface LocationCallback {
        void onLocationReady(MyLocation loc);

        boolean isFallback();
    }

    /**
     * Handles every new location fix. A valid fix with a city becomes the current location, is
     * sent to the server when needed, and completes all waiting callbacks. An invalid fix is
     * offered only to fallback callbacks, after which every waiting callback is dropped.
     */
    void onLocationUpdate(final MyLocation loc) {
        long updateTime = AppPrefs.getUpdateTime(service);
        // 10800000 ms is 3 hours. A forced update sends the location even when it has not moved.
        final boolean forceUpdate = System.currentTimeMillis() - updateTime > 10800000L;
        // A valid fix whose city is empty returns at the final return. It neither stores the fix
        // nor touches the callbacks.
        if (loc != null && !loc.isInvalid()) {
            String city = loc.city;
            if (city != null && city.length() != 0) {
                // Removes the 16-second timeout that sendMessage posts, because a usable location
                // has arrived.
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                }
                MyLocation current = RouletteService.currentLocation;
                // For example, a move of 150 m gives true. A move of 50 m gives false if the last
                // send is under 3 hours old and the location is not hidden. While hidden, every
                // fix is sent.
                boolean needUpdate = current == null || current.isInvalid()
                        || LocationUtils.distanceMeters(RouletteService.currentLocation, loc) > 100
                        || forceUpdate || RouletteService.locationHidden;
                // Stored before the request and the callbacks, so they all read the new value.
                RouletteService.currentLocation = loc;
                if (isLoggedIn() && needUpdate) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            BaseRequest req = new UpdateLocationRequest(service, loc, true, forceUpdate);
                            // Errors are handled without broadcasts. The update time is saved only
                            // when a forced update succeeds.
                            if (handleErrorCode(req.execute(), false) && forceUpdate) {
                                AppPrefs.saveUpdateTime(service, System.currentTimeMillis());
                            }
                        }
                    });
                }
                try {
                    // pop drains the list in queue order. If a callback throws, draining stops and
                    // the remaining ones stay queued for the next fix.
                    while (!locationCallbacks.isEmpty()) {
                        locationCallbacks.pop().onLocationReady(loc);
                    }
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", e);
                }
            }
            return;
        }
        Log.e("RouletteServiceStub", "got location failed!!!!!! the lat & lon got is -1!!!!!!");
        // Only fallback callbacks run, and they receive the invalid location. The clear at the end
        // drops the others without calling them.
        for (LocationCallback callback : locationCallbacks) {
            if (callback.isFallback()) {
                callback.onLocationReady(loc);
            }
        }
        // Even an invalid location is sent once the last update is over 3 hours old. The update
        // time is saved whatever the result code.
        if (forceUpdate) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseRequest req = new UpdateLocationRequest(service, loc, true, forceUpdate);
                        handleErrorCode(req.execute(), false);
                        AppPrefs.saveUpdateTime(service, System.currentTimeMillis());
                    } catch (Exception e) {
                        Logger.error("RouletteServiceStub", e);
                    }
                }
            });
        }
        locationCallbacks.clear();
    }

    /**
     * Drops the session and starts a fresh login through whichever path the saved login type uses.
     * The callback is told 0 only after that login succeeds.
     */
    @Override
    public void relogin(final ITaskCallback callback) throws RemoteException {
        // Clearing the session first makes isLoggedIn false, so the login method below proceeds
        // instead of answering "already logged in".
        BaseRequest.sessionId = null;
        if (callback != null) {
            Executable task = new Executable() {
                @Override
                public void execute() {
                    try {
                        callback.notifyTask(0, null);
                    } catch (Exception e) {
                        Logger.error("RouletteServiceStub", e);
                    }
                }
            };
            // Queued, not called directly. runPendingTasks runs it after a successful login, and
            // if the login fails it waits for the next successful one.
            pendingTasks.add(task);
        }
        // Type 1 logs in through signUp, types 6 and 7 through updateProfile with the stored
        // third-party name and id, and every other type through reportAbuse. Each is called with
        // firstTry false, so the null-id data wipe in those methods cannot trigger.
        int loginType = AppPrefs.getLoginType(service);
        if (loginType != 1) {
            if (loginType != 6 && loginType != 7) {
                // a hi-number account keeps no e-mail: its login id is the hi number, as connectWithStoredCredentials sends it
                reportAbuse(AppPrefs.getPassword(service), AppPrefs.getHiNo(service), false, null, null);
            } else {
                String name = AppPrefs.getFbName(service);
                String uid = AppPrefs.getFbId(service);
                try {
                    updateProfile(loginType, name, uid, false, null, null, null, null, 0, null, null, null, null, null, null, 0L);
                } catch (Exception ex) {
                    Logger.error("RouletteServiceStub", ex);
                }
            }
        } else {
            signUp(true, AppPrefs.getPassword(service), AppPrefs.getHiNo(service), false, null, null);
        }
    }

    /**
     * Sends profile option key/value pairs with SetOptionsRequest and mirrors them into the local
     * profile on success.
     */
    @Override
    public void syncContacts(
            final List<String> keys,
            final List<String> vals,
            final ITaskCallback callback
    ) {
        if (!isNetworkAvailable()) {
            return;
        }
        // keys and vals are parallel lists and must be non-empty and the same size. Anything else
        // is ignored without a callback.
        if (keys == null || vals == null || keys.size() == 0 || keys.size() != vals.size()) {
            return;
        }
        if (syncingProfile) {
            return;
        }
        syncingProfile = true;
        executor.execute(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            SetOptionsRequest req = new SetOptionsRequest(hiNo, keys, vals);

                            if (handleErrorCode(req.execute(), false)) {
                                // The key "n" also carries the display name. It is stored as the
                                // profile nickname and saved through saveDisplayName with -1L.
                                if (keys.indexOf("n") != -1) {
                                    String newDisplayName = vals.get(keys.indexOf("n"));
                                    if (ServiceStub.myProfile != null) {
                                        ServiceStub.myProfile.setNickname(newDisplayName);
                                    }
                                    AppPrefs.saveDisplayName(
                                            service,
                                            newDisplayName,
                                            -1L
                                    );
                                }

                                // Every pair, "n" included, is written into the profile through
                                // setField, which is then saved.
                                if (myProfile != null) {
                                    for (int j = 0, m = keys.size(); j < m; j++) {
                                        myProfile.setField(keys.get(j), vals.get(j));
                                    }
                                    AppPrefs.saveMyProfile(service, myProfile);
                                }

                                // With no callback, the result goes out as "chrl.pcd" with
                                // "chrl.dt" true.
                                if (callback == null) {
                                    Intent intent = new Intent("chrl.pcd");
                                    intent.putExtra("chrl.dt", true);
                                    service.sendBroadcast(intent);
                                } else {
                                    callback.notifyTask(0, null);
                                }

                            }
                            // The flag is also released when the server returns a non-zero code;
                            // the catch releases it after an exception.
                            syncingProfile = false;
                        } catch (Exception e) {
                            Log.e("RouletteServiceStub", "ERROR in update profileNew!!");
                            notifier.broadcastAlert(R.string.error_invalid);
                            syncingProfile = false;
                        }
                    }
                }
        );
    }

    /**
     * Returns "rank,points" from GetRoomsRequest through the callback, for example "3,120". A
     * successful answer is reused for 6 minutes.
     */
    @Override
    public void getFriendList(final ITaskCallback callback) {
        if (!(isLoggedIn() && isNetworkOnline())) {
            sendErrorCallback(service, callback);
            return;
        }
        // 360000 ms is 6 minutes. A cached rank of -1 never counts as a hit.
        if (System.currentTimeMillis() - raiseRankTime < 360000L && raiseRank != -1) {
            try {
                callback.notifyTask(0, raiseRank + "," + raisePoints);
            } catch (Exception ignored) { }
            return;
        }

        executor.execute(
                new Runnable() {

                    @Override
                    public void run() {
                        BaseRequest req;
                        int resCode;
                        int pointsLeft;
                        int rank;
                        try {
                            req = new GetRoomsRequest(
                                    hiNo, RouletteService.currentLocation, gender
                            );
                            resCode = req.execute();
                            // Defaults used when the response lacks the fields: 100 points and
                            // rank -1.
                            pointsLeft = 100;
                            rank = -1;
                            // Only a 0 result fills the cache, with the same defaults for missing
                            // fields.
                            if (resCode == 0) {
                                int newPoints = 100;
                                try {
                                    newPoints = req.response.getInt("pts");
                                } catch (Exception ignored) { }
                                raisePoints = newPoints;
                                raiseRankTime = System.currentTimeMillis();
                                int newRank = -1;
                                try {
                                    newRank = req.response.getInt("d");
                                } catch (Exception ignored) { }
                                raiseRank = newRank;
                            }
                        } catch (Exception e) {
                            Logger.error("RouletteServiceStub", "ERROR in getRaiseRnk", e);
                            try {
                                callback.notifyTask(128, null);
                            } catch (Exception ignored) { }
                            return;
                        }
                        // Read again for any result code, so a failure still passes along any
                        // server values and otherwise sends "-1,100".
                        try {
                            try {
                                rank = req.response.getInt("d");
                            } catch (Exception ignored) { }
                            try {
                                pointsLeft = req.response.getInt("pts");
                            } catch (Exception ignored) { }
                            callback.notifyTask(resCode, rank + "," + pointsLeft);
                        } catch (Exception ignored) { }
                    }
                }
        );
    }

    /**
     * Logs out locally and empties the per-account caches. groupList, groupMap, recentChatsToken
     * and the event connection are left as they are, so the next login in this process is not
     * treated as a first one.
     */
    @Override
    public void disconnect() {
        pendingTasks.clear();
        locationCallbacks.clear();
        BuddyFinder.getInstance(service).reset();
        ServiceStub.hiNo = "";
        if (chatSet != null) {
            chatSet.clear();
            chatSet = null;
        }
        buddyCache.clear();

        if (giftsReceived != null) {
            giftsReceived.clear();
        }

        groupMembers.clear();
        giftCache.clear();
        BaseRequest.sessionId = null;
        myProfile = null;
        chatFiles = null;
        // LruCache trims until its size is at most the given value. Since size cannot go below 0,
        // passing -1 evicts every bitmap.
        bitmapCache.trimToSize(-1);
    }

    /**
     * Sets the status of the group whose id equals cmd. If the group list has not been loaded, it
     * is loaded first and the change applied in its callback.
     */
    @Override
    public void reportUser(final String cmd, final int blockId) {
        if (groupList != null) {
            for (Group g : groupList) {
                if (g.getId().equals(cmd)) {
                    g.setStatus(blockId);
                    break;
                }
            }
            return;
        }
        try {
            // getGroupList first replaces groupList with the saved list, then with the server
            // list. The callback below therefore applies the status to the server list.
            getGroupList(
                    new ITaskCallbackGroup.Stub() {

                        @Override
                        public void notifyGroups(int resCode, List<Group> list, String msg) {
                            if (resCode != 0) {
                                return;
                            }
                            if (groupList != null) {
                                for (Group g : groupList) {
                                    if (g.getId().equals(cmd)) {
                                        g.setStatus(blockId);
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void notifyGroup(int resCode, Group group, String msg) {
                        }

                    }
            );
        } catch (Exception e) {
            Logger.error("RouletteServiceStub", e);
        }
    }

    /**
     * Runs the pull at once when there is both a session and a network. Otherwise it is queued,
     * including when logged in but offline, and runs only after the next successful login.
     */
    @Override
    public void fetchHistory(final String cmd, final int type, final ITaskCallbackListGroupMsg callback,
                             final boolean asDialog, final long recentKey, final long pullKey, final boolean goOldest
    ) throws RemoteException {
        if (isLoggedIn() && isNetworkOnline()) {
            groupEventHandler.pullGroupMsgs(cmd, type, callback, asDialog, recentKey, pullKey, goOldest);
        } else {
            pendingTasks.add(
                    new Executable() {
                        @Override
                        public void execute() {
                            try {
                                groupEventHandler.pullGroupMsgs(cmd, type, callback, asDialog, recentKey, pullKey, goOldest);
                            } catch (Exception ex) {
                                Logger.error("RouletteServiceStub", ex);
                            }
                        }
                    }
            );
        }

    }

    /**
     * Sends a picture link to group cmd. The local row is inserted with status 5 before any check,
     * so the message shows even when it cannot be sent; without a network it is switched to status
     * 4.
     */
    @Override
    public void fetchGroupMessages(final String cmd, final String msg, final ITaskCallbackGroupMsg callback) {
        // The link form from makePicLink is what is stored locally, while the raw msg is what is
        // sent.
        final String content = ProtocolParser.makePicLink(msg);

        final long recentKey = ActivityHelper.insertMessage(
                resolver, cmd, hiNo, content, (short) 5, -1L);
        // isNetworkAvailable also broadcasts the network alert.
        if (!isNetworkAvailable()) {
            ActivityHelper.updateMessageStatus(
                    resolver, cmd, hiNo, (short) 4, recentKey
            );
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonRequest req = new GroupSendPicRequest(cmd, hiNo, msg);
                        groupEventHandler.handleSendResult(req.execute(), cmd, ServiceStub.hiNo, recentKey, content,
                                callback, req
                        );
                    } catch (Exception ex) {
                        // Any failure while sending reaches the callback as 159 with the generic
                        // invalid-error text.
                        try {
                            callback.onGroupMessage(159, service.getString(R.string.error_invalid), null);
                        } catch (Exception ignored) {}
                    }
                }
            });
        } else {
            // Queued tasks keep the row key, so the already inserted row is updated once the login
            // completes.
            GroupMessageTask task = new GroupMessageTask(this, cmd, msg, recentKey, content, callback);
            pendingTasks.add(task);
        }
    }

    /**
     * Sends a voice recording to the current one-to-one peer. The row is added first and marked
     * with status 4 when offline.
     */
    @Override
    public void updateSettings(final int duration, final String path, final boolean firstTry,
                               final boolean ignoreRes, final boolean isPm,
                               final ITaskCallback callback
    ) {
        // The peer is read now, so a chat switched before the queued task runs still goes to this
        // recipient. With no open chat the recipient is "".
        final String userId = getCurrentBuddyId();
        final long sendKey = ActivityHelper.addSystemMessage(
                resolver, userId, ProtocolParser.buildRecorderLink(path, duration)
        );
        if (!isNetworkAvailable()) {
            ActivityHelper.updateRecentMyself(resolver, userId, (short) 4, sendKey);
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendPointsRequest(
                            ServiceStub.this, duration, path, sendKey,
                            userId, firstTry, ignoreRes, isPm, callback
                    );
                }
            });
        } else {
            SendRequestTask task = new SendRequestTask(
                    this, duration, path, sendKey, userId, firstTry, ignoreRes, isPm, callback
            );
            pendingTasks.add(task);
        }
    }

    /**
     * Removes member cmd from the group through KickFromGroupRequest. The local Group changes only
     * after the server accepts.
     */
    @Override
    public void updateGroup(final Group group, final String cmd, final ITaskCallbackGroup callback) {
        if (!(isLoggedIn() && isNetworkOnline())) {
            notifyGroupError(callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int resCode = new KickFromGroupRequest(group, cmd, hiNo).execute();
                    if (resCode == 0) {
                        group.removeMember(cmd);
                        callback.notifyGroup(resCode, group, null);
                    } else {
                        // Any non-zero code sends a null group and the generic invalid-error text.
                        callback.notifyGroup(resCode, null, service.getString(R.string.error_invalid));
                    }
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in gpGetNsLst", e);
                    notifyGroupError(callback);
                }
            }
        });
    }

    /**
     * Sends NewGroupRequest with the message and the second argument. Codes 1013 and 1414 get
     * their own texts and any other failure gets try-later.
     */
    @Override
    public void changePassword(final String msg, final String toald, final ITaskCallback callback) {
        if (!(isLoggedIn() && isNetworkOnline())) {
            sendErrorCallback(service, callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int resCode = new NewGroupRequest(hiNo, msg, toald).execute();
                    if (resCode == 0) {
                        callback.notifyTask(resCode, null);
                    } else if (resCode == 1013) {
                        callback.notifyTask(resCode, service.getString(R.string.error_msg_too_long));
                    } else if (resCode == 1414) {
                        callback.notifyTask(resCode, service.getString(R.string.error_daily_limit_reached));
                    } else {
                        callback.notifyTask(resCode, service.getString(R.string.error_try_later));
                    }
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in grpAppl", e);
                    sendErrorCallback(service, callback);
                }
            }
        });
    }

    /**
     * Downloads a stored file, addressed by userID and username, into the picture directory under
     * the name cmd. An empty name, a download already running for cmd, or no network returns
     * without a callback.
     */
    @Override
    public void addFriend(String userID, String username, final String cmd,
                          final ITaskCallback callback) {
        if (cmd == null || cmd.length() == 0) {
            return;
        }
        if (loadingIcons.contains(cmd)) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(service)) {
            return;
        }
        final String rUser = userID, rPass = username;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadingIcons.add(cmd);
                String logParam = "RouletteServiceStub";
                try {
                    byte[] data = androidx.core.app.DownloadHelper.fetchBucketFile(rUser, rPass);
                    if (data == null || data.length <= 0) {
                        Log.e(logParam, "ERROR in get data is null!!!");
                        loadingIcons.remove(cmd);
                        return;
                    }
                    File file = new File(AppConfig.picDir, cmd);
                    // Refuses names that resolve outside the picture directory, as fetchUserIcon
                    // does for the cache directory.
                    if (!isWithinDir(new File(AppConfig.picDir, ""), file)) {
                        Log.e(logParam, "ERROR in pic path!!!");
                        loadingIcons.remove(cmd);
                        return;
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(file)
                    );
                    try {
                        bos.write(data);
                    } finally {
                        bos.close();
                    }
                    // The callback runs only after the file is written and receives cmd. Every
                    // failure path ends without a callback.
                    loadingIcons.remove(cmd);
                } catch (Exception e1) {
                    Logger.error(logParam, "ERROR in _fetchUserIcon", e1);
                    loadingIcons.remove(cmd);
                    return;
                }
                try {
                    callback.notifyTask(0, cmd);
                } catch (Exception ignored) { }
            }
        });
    }

    /**
     * Same flow as addFriend, but path is used as the full target file name and is also the
     * in-flight key and the callback value.
     */
    @Override
    public void downloadFile(String userID, String username, final String path,
                             final ITaskCallback callback) {
        if (path == null || path.length() == 0) {
            return;
        }
        if (loadingIcons.contains(path)) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(service)) {
            return;
        }
        final String rUser = userID, rPass = username;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadingIcons.add(path);
                String logParam = "RouletteServiceStub";
                try {
                    byte[] data = androidx.core.app.DownloadHelper.fetchBucketFile(rUser, rPass);
                    if (data == null || data.length <= 0) {
                        Log.e(logParam, "ERROR in get data is null!!!");
                        loadingIcons.remove(path);
                        return;
                    }
                    // The path is taken as given, so the caller chooses the directory.
                    File file = new File(path);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(file)
                    );
                    try {
                        bos.write(data);
                    } finally {
                        bos.close();
                    }
                    loadingIcons.remove(path);
                } catch (Exception e1) {
                    Logger.error(logParam, "ERROR in _fetchUserIcon", e1);
                    loadingIcons.remove(path);
                    return;
                }
                try {
                    callback.notifyTask(0, path);
                } catch (Exception ignored) { }
            }
        });
    }

    /**
     * Sends a picture to the current one-to-one peer through sendPicInThread, or queues a
     * NotifyTask with the same arguments until login.
     */
    @Override
    public void setPrivacy(final String data, final boolean firstTry, final boolean ignoreRes,
                           final boolean isPm
    ) {
        final String userId = getCurrentBuddyId();
        final long sendKey = ActivityHelper.addSystemMessage(
                resolver, userId, ProtocolParser.makePicLink(data)
        );
        if (!isNetworkAvailable()) {
            ActivityHelper.updateRecentMyself(
                    resolver, userId, (short) 4, sendKey
            );
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendPicInThread(
                            ServiceStub.this, data, sendKey,
                            userId, firstTry, ignoreRes, isPm
                    );
                }
            });
        } else {
            NotifyTask task = new NotifyTask(this, data, sendKey, userId, firstTry, ignoreRes, isPm);
            pendingTasks.add(task);
        }
    }

    /**
     * Sends BindEmailRequest. Success goes to the callback and to "chrl.veremsent"; failures are
     * reported only by broadcasting "chrl.acsm" with a message, never through the callback.
     */
    @Override
    public void sendFriendRequest(final String email, final String msg,
                                  final ITaskCallback callback) {
        if (!isNetworkAvailable()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String errMsg;
                int resCode = new BindEmailRequest(email, msg, hiNo).execute();
                if (resCode == 0) {
                    try {
                        callback.notifyTask(0, "");
                    } catch (Exception ex) {
                        Logger.error("RouletteServiceStub", "ERROR bind email", ex);
                    }
                    // The fixed flag is ORed into the local score at once. The next login replaces
                    // score with the server's value.
                    score |= 0x800000000L;
                    Intent intent = new Intent("chrl.veremsent");
                    service.sendBroadcast(intent);
                    return;
                }

                // Codes 121 and 130 both map to the already-verified text.
                if (resCode == 121) {
                    errMsg = service.getString(R.string.error_already_verified);
                } else if (resCode == 154) {
                    errMsg = service.getString(R.string.error_email_exist);
                } else if (resCode == 122) {
                    errMsg = service.getString(R.string.error_daily_limit_reached);
                } else if (resCode == 130) {
                    errMsg = service.getString(R.string.error_already_verified);
                } else {
                    errMsg = service.getString(R.string.error_send_failed);
                }

                Intent intent = new Intent("chrl.acsm");
                intent.putExtra("chrl.dt", errMsg);
                service.sendBroadcast(intent);
            }
        });
    }

    /**
     * Sends VerifyEmailRequest. Success broadcasts "chrl.veremsent" before telling the callback,
     * and failures only broadcast "chrl.acsm" with a message.
     */
    @Override
    public void acceptFriendRequest(final String userId, final String step,
                                    final ITaskCallback callback) {
        if (!isNetworkAvailable()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String errMsg;
                int resCode = new VerifyEmailRequest(userId, step, hiNo).execute();
                if (resCode == 0) {
                    Intent intent = new Intent("chrl.veremsent");
                    service.sendBroadcast(intent);
                    try {
                        callback.notifyTask(0, null);
                    } catch (Exception ignored) {
                    }
                } else {
                    if (resCode == 121) {
                        errMsg = service.getString(R.string.error_already_verified);
                    } else if (resCode == 154) {
                        errMsg = service.getString(R.string.error_email_exist);
                    } else if (resCode == 130) {
                        errMsg = service.getString(R.string.error_already_verified);
                    } else {
                        errMsg = service.getString(R.string.error_send_failed);
                    }

                    Intent intent = new Intent("chrl.acsm");
                    intent.putExtra("chrl.dt", errMsg);
                    service.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Synchronous: returns bytes from memory or from the app's private file storage. For a missing
     * file, it starts a background download and returns null; once the file is stored, "chrl.gba"
     * carrying the name tells listeners to call again.
     */
    @Override
    public byte[] loadAvatar(final String name) {
        // A name mapped to null is a download in progress, so this returns null without starting
        // another.
        if (fileCache.containsKey(name)) {
            return fileCache.get(name);
        }
        FileInputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = service.openFileInput(name);
            bos = new ByteArrayOutputStream();
            // Reads in 256-byte chunks until read returns -1.
            byte buffer[] = new byte[256];
            int len;
            while ((len = in.read(buffer)) > -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            byte[] res = bos.toByteArray();
            // Each name read once stays in memory for the life of the stub.
            fileCache.put(name, res);
            in.close();
            bos.close();

            return res;
        } catch (FileNotFoundException fnfe) {
            // Offline, the missing file is simply reported as null, with no download queued for
            // later.
            if (!AppUtils.isNetworkAvailable(service)) {
                return null;
            }
            // not cached locally yet, download it in the background
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // The null marker goes in before the download, so concurrent calls stop at the
                    // containsKey check.
                    fileCache.put(name, null);
                    try {
                        byte[] data = androidx.core.app.DownloadHelper.fetchStoredFile(name);
                        if (data != null && data.length > 0) {
                            fileCache.put(name, data);
                            FileOutputStream fos = service.openFileOutput(name, Context.MODE_PRIVATE);
                            fos.write(data);
                            fos.close();
                            Intent intent = new Intent("chrl.gba");
                            intent.putExtra("chrl.dt", name);
                            service.sendBroadcast(intent);
                        } else {
                            // An empty download removes the marker so a later call can try again.
                            fileCache.remove(name);
                        }
                    } catch (Exception e1) {
                        // After an exception, the marker is removed only if no data was stored, so
                        // bytes already in memory survive a failed file write.
                        if (fileCache.get(name) == null) {
                            fileCache.remove(name);
                        }
                        Logger.error("RouletteServiceStub", "ERROR in fetchGift", e1);
                    }
                }
            });
        } catch (Exception ex) {
            // Other read errors return null without a download.
            Log.e("RouletteServiceStub", "ERROR in fetchGift!!!");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Returns 3 while a registration is running or waiting for a location, otherwise unsetValue
     * (-1).
     */
    @Override
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A silent check. isNetworkAvailable below also broadcasts the network alert.
     */
    public boolean isNetworkOnline() {
        return AppUtils.isNetworkAvailable(service);
    }

    public boolean isNetworkAvailable() {
        if (!AppUtils.isNetworkAvailable(service)) {
            notifier.broadcastAlert(R.string.error_network_not_available);
            return false;
        }
        return true;
    }

    /**
     * Returns "" when no chat is open, and that value is then used as the recipient.
     */
    public String getCurrentBuddyId() {
        Buddy buddy = currentBuddy;
        if (buddy == null) {
            return "";
        }
        return buddy.getHiNo();
    }

    /**
     * Sends the six-argument NewGroupRequest and maps 1013 and 1414 to their texts; any other
     * failure gets try-later.
     */
    @Override
    public void postStatus(final String userId, final String groupName, final String unknown,
                           final long key, final MyLocation myLoc, final ITaskCallback callback) {
        if (!(isLoggedIn() && isNetworkOnline())) {
            sendErrorCallback(service, callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int resCode = ((myLoc == null)
                            ? new NewGroupRequest(hiNo, userId, groupName, unknown, key, myLoc)
                            : new NewGroupRequest(hiNo, userId, groupName, unknown, key, myLoc)
                    ).execute();
                    if (resCode == 0) {
                        callback.notifyTask(resCode, null);
                    } else if (resCode == 1013) {
                        callback.notifyTask(
                                resCode, service.getString(R.string.error_msg_too_long));
                    } else if (resCode == 1414) {
                        callback.notifyTask(
                                resCode, service.getString(R.string.error_daily_limit_reached));
                    } else {
                        callback.notifyTask(resCode, service.getString(R.string.error_try_later));
                    }


                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in grpAppl", e);
                    sendErrorCallback(service, callback);
                }
            }
        });
    }

    /**
     * Deletes the photo link groupId on the server with DeletePhotoRequest. On success it removes
     * the link from the own photo list and the profile's hobbies array, then broadcasts
     * "chrl.mpa".
     */
    @Override
    public void removeFriend(final String groupId) {
        if (!isNetworkAvailable()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (new DeletePhotoRequest(hiNo, groupId).execute() == 0) {
                    // The profile array is changed only when the own list exists in groupMembers.
                    // Without it, nothing local changes and nothing is broadcast.
                    List<String> hiNoList = groupMembers.get(hiNo);
                    if (hiNoList != null) {
                        hiNoList.size();
                        hiNoList.remove(groupId);

                        if (myProfile != null) {
                            String groupId2 = groupId;
                            // Rebuilds the array without any entry equal to the link. For example
                            // ["a","b","a"] minus "a" gives ["b"], and removing the last entry
                            // sets it to null.
                            if (myProfile.hobbies != null && myProfile.hobbies.length != 0) {
                                int len2 = myProfile.hobbies.length;
                                List<String> list = new ArrayList<String>();
                                for (int x = 0; x < len2; x++) {
                                    if (!myProfile.hobbies[x].equals(groupId2)) {
                                        list.add(myProfile.hobbies[x]);
                                    }
                                }
                                final int count = list.size();
                                if (count == 0) {
                                    myProfile.hobbies = null;
                                } else {
                                    myProfile.hobbies = new String[count];
                                    for (int x = 0; x < count; x++) {
                                        myProfile.hobbies[x] = list.get(x);
                                    }
                                }
                            }
                        }
                        Intent intent = new Intent("chrl.mpa");
                        service.sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Uploads a photo from the picture directory. On success it adds the returned link to the own
     * photo list and the profile's hobbies array, and announces "chrl.mpa" one second later.
     */
    @Override
    public void uploadPhoto(final String name) {
        if (!isNetworkAvailable()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Built by string concatenation, so name is appended directly to picDir with no
                // separator added.
                File file = new File(AppConfig.picDir + name);
                BaseRequest req = new UploadPhotoRequest(hiNo, file);
                int resCode = req.execute();
                if (resCode == 0) {
                    String link = "";
                    try {
                        // A response without "plk" adds an empty link.
                        link = req.response.getString("plk");
                    } catch (Exception ignored) {
                    }
                    if (groupMembers.containsKey(hiNo)) {
                        groupMembers.get(hiNo).add(link);
                    } else {
                        List<String> list = new ArrayList<String>();
                        list.add(link);
                        groupMembers.put(hiNo, list);
                    }
                    MyProfile profile = myProfile;
                    if (profile != null) {
                        // Copies the old array into one a slot longer and puts the new link last.
                        // An empty or null array becomes a one-entry array.
                        String[] photos = profile.hobbies;
                        if (photos != null && photos.length != 0) {
                            int length = photos.length;
                            String[] newPhotos = new String[length + 1];
                            for (int x = 0; x < length; x++) {
                                newPhotos[x] = profile.hobbies[x];
                            }
                            newPhotos[length] = link;
                            profile.hobbies = newPhotos;
                        } else {
                            profile.hobbies = new String[1];
                            profile.hobbies[0] = link;
                        }
                    }
                    // A separate thread waits 1000 ms before broadcasting, outside the executor.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000L);
                                Intent intent = new Intent("chrl.mpa");
                                service.sendBroadcast(intent);
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                } else if (resCode == 122) {
                    notifier.broadcastEvent(122, service.getString(R.string.error_size_exceed));
                }
            }
        });
    }

    /**
     * Sends a video reference to group cmd. Row handling matches fetchGroupMessages: inserted with
     * status 5, set to 4 when offline, queued when logged out.
     */
    @Override
    public void editGroupMessage(final String cmd, final int type, final String label,
                                 final ITaskCallbackGroupMsg callback) {
        final String content = ProtocolParser.toVideoContent(label, type);
        final long recentKey = ActivityHelper.insertMessage(resolver, cmd, hiNo, content, (short) 5, -1L);
        if (!isNetworkAvailable()) {
            ActivityHelper.updateMessageStatus(
                    resolver, cmd, hiNo, (short) 4, recentKey
            );
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JsonRequest req = new GroupSendVideoRequest(
                            hiNo, cmd, type, label
                    );
                    groupEventHandler.handleSendResult(
                            req.execute(), cmd, hiNo, recentKey, content, callback, req
                    );
                }
            });
        } else {
            GroupSendTask task = new GroupSendTask(
                    this, cmd, type, label, recentKey, content, callback
            );
            pendingTasks.add(task);
        }
    }

    /**
     * Sends a voice recording to group cmd. The stored content is built with buildRecorderLink,
     * while path and duration are what the request sends.
     */
    @Override
    public void sendGroupRecorder(final String cmd, final int duration, final String path,
                                  final ITaskCallbackGroupMsg callback) {
        final String content = ProtocolParser.buildRecorderLink(path, duration);
        final long recentKey = ActivityHelper.insertMessage(resolver, cmd, hiNo, content, (short) 5, -1L);
        if (!isNetworkAvailable()) {
            ActivityHelper.updateMessageStatus(resolver, cmd, hiNo, (short) 4, recentKey);
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JsonRequest req = new GroupSendRecorderRequest(hiNo, cmd, path, duration);
                    groupEventHandler.handleSendResult(
                            req.execute(), cmd, hiNo, recentKey, content, callback, req
                    );
                }
            });
        } else {
            GroupMessageSendTask task = new GroupMessageSendTask(
                    this, cmd, path, duration, recentKey, content, callback
            );
            pendingTasks.add(task);
        }
    }

    /**
     * Sends plain text to group cmd. The same msg is stored and sent.
     */
    @Override
    public void sendGroupText(final String cmd, final String msg, final ITaskCallbackGroupMsg callback) {
        final long recentKey = ActivityHelper.insertMessage(resolver, cmd, hiNo, msg, (short) 5, -1L);
        if (!isNetworkAvailable()) {
            ActivityHelper.updateMessageStatus(resolver, cmd, hiNo, (short) 4, recentKey);
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The fourth argument 0 marks plain text; sendPrivateMessage and sendFile's
                    // group branch pass 1 for stamps.
                    JsonRequest req = new GroupTextRequest(service, hiNo, cmd, 0, msg);
                    int resultCode = req.execute();
                    groupEventHandler.handleSendResult(
                            resultCode, cmd, hiNo, recentKey, msg, callback, req
                    );
                }
            });
        } else {
            GroupRequestTask task = new GroupRequestTask(this, cmd, msg, recentKey, callback);
            pendingTasks.add(task);
        }
    }

    /**
     * Makes sure recording um exists in the recording directory, downloading it when missing. The
     * callback hears only of success.
     */
    @Override
    public void checkUsername(final String um, final ITaskCallback callback)
            throws RemoteException {
        // If the file exists, the callback gets 0 at once on the binder thread. The path is formed
        // by string concatenation.
        if (new File(AppConfig.recDir + um).exists()) {
            callback.notifyTask(0, null);
            return;
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                String logParam = "RouletteServiceStub";
                try {
                    // A false result is only logged, so the callback never hears of a failed
                    // download.
                    if (!androidx.core.app.DownloadHelper.saveStoredFile(AppConfig.recDir, um)) {
                        Log.e(logParam, "ERROR in saveBytesResult in group!");
                    } else {
                        callback.notifyTask(0, null);
                    }
                } catch (Exception e) {
                    Logger.error(logParam, "ERROR recv EVENT_NEW_RECORDER", e);
                }
            }
        });
    }

    /**
     * Runs the normal update handling, then stores the location whatever its validity. This
     * overrides the rule in onLocationUpdate that only valid locations with a city become current.
     */
    @Override
    public void reportLocation(final MyLocation loc) {
        onLocationUpdate(loc);
        RouletteService.currentLocation = loc;
    }

    /**
     * Hiding turns the service's location updates off and sends a copy with coordinates -1.0 that
     * keeps city, region and country. Showing only clears the flag without a request.
     */
    @Override
    public void setHideLocation(boolean hide) {
        if (hide) {
            service.setLocationEnabled(false);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MyLocation current = RouletteService.currentLocation;
                    if (current != null) {
                        MyLocation hidden = new MyLocation(-1.0, -1.0, current.city, current.region, current.country);
                        BaseRequest req = new UpdateLocationRequest(service, hidden, false, false);
                        // The hidden flag is set only when the server accepts. While it is set,
                        // onLocationUpdate sends every fix.
                        if (handleErrorCode(req.execute(), false)) {
                            RouletteService.locationHidden = true;
                        }
                        currentBuddy = null;
                    } else {
                        // With no location known, the flag is set without a request.
                        RouletteService.locationHidden = true;
                        currentBuddy = null;
                    }
                }
            });
        } else {
            RouletteService.locationHidden = false;
            currentBuddy = null;
        }
    }

    /**
     * Logs in with a hi number or e-mail and password through LoginRequest. The slow part runs on
     * the pool: one retry on failure, then on success the whole session state is filled in and
     * queued work is started.
     */
    @Override
    public void reportAbuse(final String password, final String hiNoOrMail, final boolean firstTry,
                            final ITaskCallback callback, final String token)
            throws RemoteException {
        // On a first try with no id, saved login data is wiped and the user is asked to relaunch.
        // The callback gets 888.
        if (hiNoOrMail == null && firstTry) {
            Log.e("RouletteServiceStub",
                    "Will clear Data because hiNoOrMail is null!!");
            AppPrefs.clearOnLogout(service);
            ServiceStub.hiNo = "";
            notifier.broadcastEvent(126, "Please relaunch app");

            callback.notifyTask(888, null);
            return;
        }

        // While a login runs, a first-try callback is queued as NotifyCallbackA, to be answered
        // when that login finishes successfully.
        if (loggingIn) {
            if (callback != null && firstTry) {
                pendingTasks.add(
                        new NotifyCallbackA(callback)
                );
            }
            return;
        }
        loggingIn = true;

        // Offline, the callback gets 19235.
        if (!isNetworkAvailable()) {
            loggingIn = false;
            if (callback != null) {
                callback.notifyTask(19235, null);
            }
            return;
        }

        // Already logged in: the callback gets 0 at once. In WebSocket mode, a stopped or unwanted
        // connection is restarted and afterLoginSync runs without the bonus check.
        if (isLoggedIn()) {
            loggingIn = false;
            if (callback != null) {
                try {
                    callback.notifyTask(0, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (notNormalUser && eventManager != null) {
                if (eventManager.isStopped() || !eventManager.isWantConnected()) {
                    eventManager.setStopped(false);
                    afterLoginSync(false);
                }
            }

            return;
        }

        // Decided before the worker runs. Only the first successful login of the process updates
        // recent chats and loads the chat set.
        final boolean firstRegister = (recentChatsToken == null);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                int currentVersion = AppUtils.getVersionCode(service);
                LoginRequest req =
                        new LoginRequest(service, hiNoOrMail, password, token, firstRegister, currentVersion);
                int resCode;
                // The first attempt passes 12000 to executeWithFallback.
                if ((resCode = req.executeWithFallback(12000)) != 0) {

                    // Code 444 broadcasts code 122 with the account-deleted text, and the callback
                    // is not told.
                    if (resCode == 444) {
                        notifier.broadcastEvent(122, service.getString(R.string.account_deleted));
                        loggingIn = false;
                        return;
                    }

                    // Code 119 wipes saved login data, tells the callback and broadcasts the
                    // verification-failed text.
                    if (resCode == 119) {
                        AppPrefs.clearOnLogout(service);
                        try {
                            if (callback != null) {
                                callback.notifyTask(resCode, null);
                            }
                        } catch (Exception ignored) {}
                        notifier.broadcastEvent(resCode, service.getString(R.string.verification_failed));
                        loggingIn = false;
                        return;
                    }

                    if (resCode == 160) {
                        try {
                            if (callback != null) {
                                callback.notifyTask(resCode, null);
                            }
                        } catch (Exception ignored) {}
                        notifier.broadcastEvent(resCode, service.getString(R.string.verification_failed));
                        loggingIn = false;
                        return;
                    }

                    // Any other failure switches AppConfig.siteUrl and retries once with a fresh
                    // request. The retry's code decides the outcome below.
                    String error = req.getToken();
                    if (error != null && error.equals("UnknownHost")) {
                        AppConfig.siteUrl = AppConfig.server("http://r.example/");
                        req = new LoginRequest(service, hiNoOrMail, password, token, firstRegister, currentVersion);
                        resCode = req.executeWithFallback(12000);
                    } else {
                        AppConfig.siteUrl = AppConfig.server("http://r.example/");
                        req = new LoginRequest(service, hiNoOrMail, password, token, firstRegister, currentVersion);
                        resCode = req.executeWithFallback(12000);
                    }
                }

                if (resCode == 0) {
                    userType = req.getUserType();
                    // A suspended account stops here with a 405 broadcast, before any session
                    // state is set.
                    if (Buddy.isSuspended(userType)) {
                        AppUtils.getSupportEmail();
                        notifier.broadcastEvent(405, service.getString(R.string.sys_msg_account_suspended,
                                "reinstate@support.example"));
                        loggingIn = false;
                        return;
                    }

                    // A local VIP flag is cleared when the server reports the account as not VIP.
                    // It is never set here.
                    if (!Buddy.isVip(userType) && AppPrefs.isVip(service)) {
                        AppPrefs.setVip(service, false);
                    }
                    // Called before any of the response getters below are read.
                    req.decryptKey();
                    final long lst = req.getTimestamp2();
                    // A positive server time is passed to both event paths.
                    if (lst > 0L) {
                        ListFetchRequest.setLastSyncTime(lst);
                        WsEventManager.setLastServerTime(lst);
                    }
                    final String sessionId = req.getSessionId();
                    points = req.getPointsLeft();
                    interestIn = req.getInterestIn2();
                    score = req.getScores();
                    level = req.getServerVersion();
                    notNormalUser = req.isNotNormalUser();
                    fetchEventsUrl = req.getFetchEventsUrl();
                    fetchEventsIp = req.getFetchEventsIP();
                    long timeStampOffset = req.getTimeStampOffset();
                    BaseRequest.requestCount = req.getLastSyncTime();

                    // Avatar, index and points reach the profile only when the response carries an
                    // icon. The profile is saved only if points changed.
                    if (req.hasIcon()) {
                        ServiceStub.avatarUrl = req.getIconLink();
                        if (ServiceStub.myProfile != null) {
                            ServiceStub.myProfile.setAvatarUrl(ServiceStub.avatarUrl);
                            ServiceStub.myProfile.setIndex(interestIn);
                            if (ServiceStub.myProfile.getPoints() != points) {
                                ServiceStub.myProfile.setPoints(points);
                                AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                            }
                        }
                    }
                    // From here on isLoggedIn is true. onLocationUpdate, the location callbacks
                    // and runPendingTasks below all rely on that.
                    BaseRequest.sessionId = sessionId;
                    BaseRequest.lastRequestTime = timeStampOffset;
                    sessionValid = AppPrefs.isSessionId(service, sessionId);
                    if (!sessionValid) {
                        AppPrefs.saveSessionId(service, sessionId);
                    }
                    // Recording the update time here keeps onLocationUpdate from forcing a send
                    // for the next 3 hours.
                    if (req.hasUpdate()) {
                        AppPrefs.saveUpdateTime(service, System.currentTimeMillis());
                    }

                    // With no current location, the server's copy is taken. If that is also
                    // missing or invalid, a fallback callback is queued and the service is asked
                    // for a fix on the handler's thread.
                    MyLocation current = RouletteService.currentLocation;
                    if (current == null) {
                        MyLocation serverLocation = req.getLocation();
                        RouletteService.currentLocation = serverLocation;
                        if (serverLocation == null || serverLocation.isInvalid()) {
                            locationCallbacks.add(
                                    new LocationCallback() {
                                        @Override
                                        public void onLocationReady(MyLocation loc) {
                                            // By the time this runs another fix may already be
                                            // current, so it acts only while there is still no
                                            // valid location. It then uses the delivered fix, or
                                            // else the last saved one.
                                            try {
                                                MyLocation now = RouletteService.currentLocation;
                                                if (now == null || now.isInvalid()) {
                                                    if (loc == null || loc.isInvalid()) {
                                                        loc = AppPrefs.getLastLocation(service);
                                                    }
                                                    if (loc == null || loc.isInvalid()) {
                                                        return;
                                                    }
                                                    RouletteService.currentLocation = loc;

                                                    final MyLocation lastLocation = loc;
                                                    executor.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            long updateTime = AppPrefs.getUpdateTime(service);
                                                            // The update is forced, and its time saved, only
                                                            // when the last one is over 3 hours old.
                                                            boolean update = System.currentTimeMillis() - updateTime > 10800000L;
                                                            BaseRequest uLoc = new UpdateLocationRequest(service, lastLocation, false, update);
                                                            handleErrorCode(uLoc.execute(), false);
                                                            if (update) {
                                                                AppPrefs.saveUpdateTime(service, System.currentTimeMillis());
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                Logger.error("RouletteServiceStub", "ERROR in onLocArrived in login with backup loc", e);
                                            }
                                        }

                                        @Override
                                        public boolean isFallback() {
                                            return true;
                                        }
                                    }
                            );

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    service.retrieveMyLocation(false);
                                }
                            });
                        }
                    } else if (firstTry) {
                        onLocationUpdate(current);
                    }

                    // The same secret supplies the upload credentials through two decoding helpers
                    // and is also saved as the sync token.
                    final String secret = req.getKeyValue();
                    S3Provider.setCredentials(
                            AppUtils.decodeConfigString(secret),
                            AppUtils.decryptConfigValue(secret)
                    );
                    AppPrefs.saveSyncToken(service, secret);

                    final long lastSyncTime = req.getLastSyncTime();
                    if (lastSyncTime > 0L) {
                        // The offset is local time minus server time in milliseconds, for example
                        // 5000 when the device is 5 seconds ahead. The int cast keeps the value
                        // only for differences within about 24.8 days.
                        com.amazonaws.SDKGlobalConfiguration.setGlobalTimeOffset((int) (System.currentTimeMillis() - lastSyncTime));
                    }
                    String cid = req.getStatusMsg();
                    setCurrentChatId(service, cid);
                    String myName = req.getDisplayName();
                    // Returns whether the stored name changed. A first try passes userType, a
                    // retry -1L.
                    boolean nameChanged = AppPrefs.saveDisplayName(service, myName, (firstTry ? userType : -1L));
                    ServiceStub.displayName = myName;
                    listKey = req.getFetchURL();

                    // The number from the response becomes hiNo, and the callback receives it.
                    // Without one, hiNo and the callback are left alone.
                    String returnHiNo = req.getMyHiNo();
                    if (returnHiNo != null) {
                        hiNo = returnHiNo;
                        gender = req.getGender();
                        if (myProfile != null) {
                            myProfile.setGender(gender);
                        }
                        try {
                            if (callback != null) {
                                callback.notifyTask(0, returnHiNo);
                            }
                        } catch (Exception ignored) {}
                    }

                    // Remembers the key so every later login in this process counts as a
                    // reconnect.
                    if (firstRegister) {
                        recentChatsToken = req.getKeyValue();
                        try {
                            updateRecentChats(ServiceStub.this);
                        } catch (Exception e1) {
                            Logger.error("RouletteServiceStub", "ERROR in login's updateRecentChats!!", e1);
                        }
                        if (chatSet == null) {
                            loadChatSet(ServiceStub.this);
                        }
                    }

                    if (ChatNotifier.isDisplayIcon()) {
                        ChatNotifier.showAppIcon(service);
                    }
                    // Cleared before afterLoginSync, so the polling loop it starts is not blocked
                    // by a loop that ended with the flag still set.
                    fetchingEvents = false;
                    afterLoginSync(firstTry);
                    // "ac.l.s" carries the server version code. "chrl.dt2" is added when the name
                    // changed. On a reconnect with known buddies, "dt.clr" or "chrl.dt3" is added
                    // depending on needsRefresh; otherwise the buddy fetch timer restarts.
                    if (firstTry) {
                        Intent intent = new Intent("ac.l.s");
                        intent.putExtra("chrl.dt", req.getVersionCode());
                        if (nameChanged) {
                            intent.putExtra("chrl.dt2", 0);
                        }
                        if (!firstRegister) {
                            if (BuddyFinder.getInstance(service).getBuddies().size() > 0) {
                                if (BuddyFinder.getInstance(service).needsRefresh()) {
                                    intent.putExtra("dt.clr", true);
                                } else {
                                    intent.putExtra("chrl.dt3", true);
                                }
                            } else {
                                BuddyFinder.getInstance(service).resetFetchTimer();
                            }
                        } else {
                            BuddyFinder.getInstance(service).resetFetchTimer();
                        }
                        intent.setPackage("com.velbetro.sayhi");
                        service.sendBroadcast(intent);

                        String tag = RouletteService.currentLocation != null ? RouletteService.currentLocation.city : null;

                        // Location updates are switched on only after a first-try login.
                        service.setLocationEnabled(true);

                    }
                    // Both run last, once hiNo, the session and the event path are set, so queued
                    // sends go out as this account and renamed files carry the number.
                    runPendingTasks();
                    uploadPendingFiles(ServiceStub.this);
                } else {
                    BaseRequest.sessionId = null;
                    BaseRequest.lastRequestTime = 0L;
                    loggingIn = false;
                    handleResultNotify(resCode);
                }
                loggingIn = false;
            }
        });
    }

    /**
     * Logs in through SignUpReq with a login type and third-party name and id; relogin uses it for
     * types 6 and 7. The flow matches reportAbuse: the same guards, one retry, the same success
     * sequence, then queued work.
     */
    @Override
    public void updateProfile(final int loginType,
                              final String userName,
                              final String facebookUid,
                              final boolean firstTry,
                              final ITaskCallback callback,
                              final String currentPassword,
                              final String newPassword,
                              final String address,
                              final int arrayCount,
                              final MyLocation myLoc,
                              final String extraInfo,
                              final String alternateEmail,
                              final String city,
                              final String status,
                              final String age,
                              final long referrer
    ) {
        // On a first try with a null third-party id, saved login data is wiped. No callback is
        // called.
        if (facebookUid == null && firstTry) {
            Log.e("RouletteServiceStub",
                    "Will clear Data because facebookUid is null!!");
            AppPrefs.clearOnLogout(service);
            ServiceStub.hiNo = "";
            notifier.broadcastEvent(126, "Please relaunch app");
            return;
        }

        if (loggingIn) {
            if (callback != null && firstTry) {
                pendingTasks.add(
                        new NotifyCallbackB(callback)
                );
            }
            return;
        }
        loggingIn = true;

        // Offline, the method returns without a callback, unlike reportAbuse.
        if (!isNetworkAvailable()) {
            loggingIn = false;
            return;
        }

        if (isLoggedIn()) {
            loggingIn = false;
            if (callback != null) {
                try {
                    callback.notifyTask(0, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (notNormalUser && eventManager != null) {
                if (eventManager.isStopped() || !eventManager.isWantConnected()) {
                    eventManager.setStopped(false);
                    afterLoginSync(false);
                }
            }

            return;
        }

        final boolean firstRegister = (recentChatsToken == null);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                int currentVersion = AppUtils.getVersionCode(service);
                SignUpReq req =
                        new SignUpReq(service, loginType, userName, facebookUid, firstRegister, currentPassword,
                                currentVersion, newPassword, address, arrayCount, myLoc, extraInfo, alternateEmail, city, status, age, referrer);
                int resCode;
                LoginReq result;
                // The first attempt passes 8000 to executeWithFallback; the retry passes 12000.
                if ((resCode = req.executeWithFallback(8000)) != 0) {

                    if (resCode == 444) {
                        notifier.broadcastEvent(122, service.getString(R.string.account_deleted));
                        loggingIn = false;
                        return;
                    }
                    // Code 160 only tells the callback, with no broadcast.
                    if (resCode == 160) {
                        try {
                            if (callback != null) {
                                callback.notifyTask(resCode, null);
                            }
                        } catch (Exception ignored) {}
                        loggingIn = false;
                        return;
                    }

                    // Code 119 broadcasts code 126 rather than 119, with the verification-failed
                    // text.
                    if (resCode == 119) {
                        AppPrefs.clearOnLogout(service);
                        notifier.broadcastEvent(126, service.getString(R.string.verification_failed));
                        loggingIn = false;
                        return;
                    }

                    // Any other failure switches the site URL and retries once. result keeps
                    // whichever request produced the final code.
                    String error = req.getToken();
                    if (error == null || !error.equals("UnknownHost")) {
                        AppConfig.siteUrl = AppConfig.server("http://r.example/");
                        SignUpReq retry = new SignUpReq(service, loginType, userName, facebookUid, firstRegister, currentPassword,
                                currentVersion, newPassword, address, arrayCount, myLoc, extraInfo, alternateEmail, city, status, age, referrer);
                        resCode = retry.executeWithFallback(12000);
                        result = retry;
                    } else {
                        AppConfig.siteUrl = AppConfig.server("http://r.example/");
                        req = new SignUpReq(service, loginType, userName, facebookUid, firstRegister, currentPassword,
                                currentVersion, newPassword, address, arrayCount, myLoc, extraInfo, alternateEmail, city, status, age, referrer);
                        resCode = req.executeWithFallback(12000);
                        result = req;
                    }
                } else {
                    result = req;
                }

                if (resCode == 0) {
                    userType = result.getUserType();
                    if (Buddy.isSuspended(userType)) {
                        AppUtils.getSupportEmail();
                        notifier.broadcastEvent(405, service.getString(R.string.sys_msg_account_suspended,
                                "reinstate@support.example"));
                        loggingIn = false;
                        return;
                    }

                    if (!Buddy.isVip(userType) && AppPrefs.isVip(service)) {
                        AppPrefs.setVip(service, false);
                    }
                    result.decryptKey();
                    final long lst = result.getTimestamp2();
                    if (lst > 0L) {
                        ListFetchRequest.setLastSyncTime(lst);
                        WsEventManager.setLastServerTime(lst);
                    }
                    final String sessionId = result.getSessionId();
                    points = result.getPointsLeft();
                    interestIn = result.getInterestIn2();
                    score = result.getScores();
                    level = result.getServerVersion();
                    notNormalUser = result.isNotNormalUser();
                    fetchEventsUrl = result.getFetchEventsUrl();
                    fetchEventsIp = result.getFetchEventsIP();
                    long timeStampOffset = result.getTimeStampOffset();
                    BaseRequest.requestCount = result.getLastSyncTime();

                    if (result.hasIcon()) {
                        ServiceStub.avatarUrl = result.getIconLink();
                        if (ServiceStub.myProfile != null) {
                            ServiceStub.myProfile.setAvatarUrl(avatarUrl);
                            ServiceStub.myProfile.setIndex(interestIn);
                            if (ServiceStub.myProfile.getPoints() != points) {
                                ServiceStub.myProfile.setPoints(points);
                                AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                            }
                        }
                    }
                    // From here isLoggedIn is true for everything below, as in reportAbuse.
                    BaseRequest.sessionId = sessionId;
                    BaseRequest.lastRequestTime = timeStampOffset;
                    sessionValid = AppPrefs.isSessionId(service, sessionId);
                    if (!sessionValid) {
                        AppPrefs.saveSessionId(service, sessionId);
                    }
                    if (result.hasUpdate()) {
                        AppPrefs.saveUpdateTime(service, System.currentTimeMillis());
                    }

                    MyLocation current = RouletteService.currentLocation;
                    if (current == null) {
                        MyLocation serverLocation = result.getLocation();
                        RouletteService.currentLocation = serverLocation;
                        if (serverLocation == null || serverLocation.isInvalid()) {
                            locationCallbacks.add(
                                    new LocationCallback() {
                                        @Override
                                        public void onLocationReady(MyLocation loc) {
                                            try {
                                                MyLocation now = RouletteService.currentLocation;
                                                if (now == null || now.isInvalid()) {
                                                    if (loc == null || loc.isInvalid()) {
                                                        loc = AppPrefs.getLastLocation(service);
                                                    }
                                                    if (loc == null || loc.isInvalid()) {
                                                        return;
                                                    }
                                                    RouletteService.currentLocation = loc;

                                                    final MyLocation lastLocation = loc;
                                                    executor.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            long updateTime = AppPrefs.getUpdateTime(service);
                                                            boolean update = System.currentTimeMillis() - updateTime > 10800000L;
                                                            BaseRequest uLoc = new UpdateLocationRequest(service, lastLocation, false, update);
                                                            handleErrorCode(uLoc.execute(), false);
                                                            if (update) {
                                                                AppPrefs.saveUpdateTime(service, System.currentTimeMillis());
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                Logger.error("RouletteServiceStub", "ERROR in onLocArrived in login with backup loc", e);
                                            }
                                        }

                                        @Override
                                        public boolean isFallback() {
                                            return true;
                                        }
                                    }
                            );

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    service.retrieveMyLocation(false);
                                }
                            });
                        }
                    } else if (firstTry) {
                        onLocationUpdate(current);
                    }

                    // Upload credentials and the sync token come from the request that succeeded.
                    final String secret = result.getKeyValue();
                    S3Provider.setCredentials(
                            AppUtils.decodeConfigString(secret),
                            AppUtils.decryptConfigValue(secret)
                    );
                    AppPrefs.saveSyncToken(service, secret);

                    final long lastSyncTime = result.getLastSyncTime();
                    if (lastSyncTime > 0L) {
                        com.amazonaws.SDKGlobalConfiguration.setGlobalTimeOffset((int) (System.currentTimeMillis() - lastSyncTime));
                    }
                    String cid = result.getStatusMsg();
                    setCurrentChatId(service, cid);
                    String myName = result.getDisplayName();
                    boolean nameChanged = AppPrefs.saveDisplayName(service, myName, (firstTry ? userType : -1L));
                    ServiceStub.displayName = myName;
                    listKey = result.getFetchURL();

                    String returnHiNo = result.getMyHiNo();
                    if (returnHiNo != null) {
                        hiNo = returnHiNo;
                        gender = result.getGender();
                        if (myProfile != null) {
                            myProfile.setGender(gender);
                        }
                        try {
                            if (callback != null) {
                                callback.notifyTask(0, returnHiNo);
                            }
                        } catch (Exception ignored) {}
                    }

                    if (firstRegister) {
                        recentChatsToken = result.getKeyValue();
                        try {
                            updateRecentChats(ServiceStub.this);
                        } catch (Exception e1) {
                            Logger.error("RouletteServiceStub", "ERROR in login's updateRecentChats!!", e1);
                        }
                        if (chatSet == null) {
                            loadChatSet(ServiceStub.this);
                        }
                    }

                    if (ChatNotifier.isDisplayIcon()) {
                        ChatNotifier.showAppIcon(service);
                    }
                    fetchingEvents = false;
                    afterLoginSync(firstTry);
                    if (firstTry) {
                        Intent intent = new Intent("ac.l.s");
                        intent.putExtra("chrl.dt", result.getVersionCode());
                        if (nameChanged) {
                            intent.putExtra("chrl.dt2", 0);
                        }
                        if (!firstRegister) {
                            if (BuddyFinder.getInstance(service).getBuddies().size() > 0) {
                                if (BuddyFinder.getInstance(service).needsRefresh()) {
                                    intent.putExtra("dt.clr", true);
                                } else {
                                    intent.putExtra("chrl.dt3", true);
                                }
                            } else {
                                BuddyFinder.getInstance(service).resetFetchTimer();
                            }
                        } else {
                            BuddyFinder.getInstance(service).resetFetchTimer();
                        }
                        intent.setPackage("com.velbetro.sayhi");
                        service.sendBroadcast(intent);

                        String tag = RouletteService.currentLocation != null ? RouletteService.currentLocation.city : null;

                        service.setLocationEnabled(true);
                    }
                    // Runs queued tasks and pending file uploads last, once the session and hiNo
                    // are set.
                    runPendingTasks();
                    uploadPendingFiles(ServiceStub.this);
                } else {
                    // Clearing loggingIn before handleResultNotify lets a relogin triggered by the
                    // code start at once.
                    BaseRequest.sessionId = null;
                    BaseRequest.lastRequestTime = 0L;
                    loggingIn = false;
                    handleResultNotify(resCode);
                }
                loggingIn = false;
            }
        });

    }

    /**
     * Logs in through LoginReq with a hi number or e-mail and password; relogin uses it for login
     * type 1. The flow matches reportAbuse, but only code 444 is handled before the retry.
     */
    @Override
    public void signUp(final boolean forHiNoEmail, final String password, final String hiNoOrMail,
                       final boolean firstTry, final ITaskCallback callback,
                       final String token
    ) {
        if (hiNoOrMail == null && firstTry) {
            Log.e("RouletteServiceStub",
                    "Will clear Data because hiNoOrMail is null!!");
            AppPrefs.clearOnLogout(service);
            ServiceStub.hiNo = "";
            notifier.broadcastEvent(126, "Please relaunch app");
            return;
        }

        if (loggingIn) {
            if (callback != null && firstTry) {
                pendingTasks.add(
                        new NotifyCallbackC(callback)
                );
            }
            return;
        }
        loggingIn = true;
        // When the id is not an e-mail and forHiNoEmail is false, it becomes hiNo before the
        // request. For example, "12345" is visible as hiNo while the login is still running.
        if (!forHiNoEmail && !AppUtils.isValidEmail(hiNoOrMail)) {
            ServiceStub.hiNo = hiNoOrMail;
        }

        // Offline, the method returns without a callback.
        if (!isNetworkAvailable()) {
            loggingIn = false;
            return;
        }

        if (isLoggedIn()) {
            loggingIn = false;
            if (callback != null) {
                try {
                    callback.notifyTask(0, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (notNormalUser && eventManager != null) {
                if (eventManager.isStopped() || !eventManager.isWantConnected()) {
                    eventManager.setStopped(false);
                    afterLoginSync(false);
                }
            }
            return;
        }
        final boolean firstRegister = (recentChatsToken == null);

        executor.execute(
                new Runnable() {

                    @Override
                    public void run() {
                        int currentVersion = AppUtils.getVersionCode(service);
                        LoginReq req = new LoginReq(
                                forHiNoEmail, password, hiNoOrMail, firstRegister,
                                token, currentVersion
                        );

                        int resCode;
                        // Codes such as 119 and 160 get no special case here; they go to the retry
                        // with a switched site URL.
                        if ((resCode = req.executeWithFallback(8000)) != 0) {

                            if (resCode == 444) {
                                notifier.broadcastEvent(122, service.getString(R.string.account_deleted));
                                loggingIn = false;
                                return;
                            }

                            String error = req.getToken();
                            if (error != null && error.equals("UnknownHost")) {
                                AppConfig.siteUrl = AppConfig.server("http://r.example/");
                                req = new LoginReq(
                                        forHiNoEmail, password, hiNoOrMail,
                                        firstRegister, token, currentVersion
                                );
                                resCode = req.executeWithFallback(12000);
                            } else {
                                AppConfig.siteUrl = AppConfig.server("http://r.example/");
                                req = new LoginReq(
                                        forHiNoEmail, password, hiNoOrMail,
                                        firstRegister, token, currentVersion
                                );
                                resCode = req.executeWithFallback(12000);
                            }
                        }
                        if (resCode == 0) {
                            userType = req.getUserType();
                            if (Buddy.isSuspended(ServiceStub.userType)) {
                                AppUtils.getSupportEmail();
                                notifier.broadcastEvent(405, service.getString(R.string.sys_msg_account_suspended,
                                        "reinstate@support.example"));
                                loggingIn = false;
                                return;
                            }

                            if (!Buddy.isVip(userType) && AppPrefs.isVip(service)) {
                                AppPrefs.setVip(service, false);
                            }
                            req.decryptKey();
                            final long lst = req.getTimestamp2();
                            if (lst > 0L) {
                                ListFetchRequest.setLastSyncTime(lst);
                                WsEventManager.setLastServerTime(lst);
                            }
                            final String sessionId = req.getSessionId();
                            points = req.getPointsLeft();
                            interestIn = req.getInterestIn2();
                            score = req.getScores();
                            level = req.getServerVersion();
                            notNormalUser = req.isNotNormalUser();
                            fetchEventsUrl = req.getFetchEventsUrl();
                            fetchEventsIp = req.getFetchEventsIP();
                            long timeStampOffset = req.getTimeStampOffset();
                            BaseRequest.requestCount = req.getLastSyncTime();

                            if (req.hasIcon()) {
                                ServiceStub.avatarUrl = req.getIconLink();
                                if (ServiceStub.myProfile != null) {
                                    ServiceStub.myProfile.setAvatarUrl(avatarUrl);
                                    ServiceStub.myProfile.setIndex(interestIn);
                                    if (ServiceStub.myProfile.getPoints() != points) {
                                        ServiceStub.myProfile.setPoints(points);
                                        AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                                    }
                                }
                            }
                            BaseRequest.sessionId = sessionId;
                            BaseRequest.lastRequestTime = timeStampOffset;
                            sessionValid = AppPrefs.isSessionId(service, sessionId);
                            if (!sessionValid) {
                                AppPrefs.saveSessionId(service, sessionId);
                            }
                            if (req.hasUpdate()) {
                                AppPrefs.saveUpdateTime(service, System.currentTimeMillis());
                            }

                            MyLocation current = RouletteService.currentLocation;
                            if (current == null) {
                                MyLocation serverLocation = req.getLocation();
                                RouletteService.currentLocation = serverLocation;
                                if (serverLocation == null || serverLocation.isInvalid()) {
                                    locationCallbacks.add(new LocationCallback() {
                                        @Override
                                        public void onLocationReady(MyLocation loc) {
                                            try {
                                                MyLocation now = RouletteService.currentLocation;
                                                if (now == null || now.isInvalid()) {
                                                    if (loc == null || loc.isInvalid()) {
                                                        loc = AppPrefs.getLastLocation(service);
                                                    }
                                                    if (loc == null || loc.isInvalid()) {
                                                        return;
                                                    }
                                                    RouletteService.currentLocation = loc;

                                                    final MyLocation lastLocation = loc;
                                                    executor.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            long updateTime = AppPrefs.getUpdateTime(service);
                                                            boolean update = System.currentTimeMillis() - updateTime > 10800000L;
                                                            BaseRequest uLoc = new UpdateLocationRequest(service, lastLocation, false, update);
                                                            handleErrorCode(uLoc.execute(), false);
                                                            if (update) {
                                                                AppPrefs.saveUpdateTime(service, System.currentTimeMillis());
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                Logger.error("RouletteServiceStub", "ERROR in onLocArrived in login with backup loc", e);
                                            }
                                        }

                                        @Override
                                        public boolean isFallback() {
                                            return true;
                                        }
                                    });

                                    handler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    service.retrieveMyLocation(false);
                                                }
                                            }
                                    );
                                }
                            } else if (firstTry) {
                                onLocationUpdate(current);
                            }

                            final String secret = req.getKeyValue();
                            S3Provider.setCredentials(
                                    AppUtils.decodeConfigString(secret),
                                    AppUtils.decryptConfigValue(secret)
                            );
                            AppPrefs.saveSyncToken(service, secret);

                            final long lastSyncTime = req.getLastSyncTime();
                            if (lastSyncTime > 0L) {
                                com.amazonaws.SDKGlobalConfiguration.setGlobalTimeOffset((int) (System.currentTimeMillis() - lastSyncTime));
                            }

                            final String cid = req.getStatusMsg();
                            setCurrentChatId(service, cid);
                            String myName = req.getDisplayName();
                            boolean nameChanged = AppPrefs.saveDisplayName(service, myName, (firstTry ? userType : -1L));
                            ServiceStub.displayName = myName;
                            listKey = req.getFetchURL();
                            String returnHiNo = req.getMyHiNo();

                            if (returnHiNo != null) {
                                hiNo = returnHiNo;
                                gender = req.getGender();
                                if (myProfile != null) {
                                    myProfile.setGender(gender);
                                }
                                // The new number reaches the callback only when forHiNoEmail is
                                // true.
                                if (forHiNoEmail) {
                                    try {
                                        if (callback != null) {
                                            callback.notifyTask(0, returnHiNo);
                                        }
                                    } catch (Exception ignored) { }
                                }
                            }

                            if (firstRegister) {
                                recentChatsToken = req.getKeyValue();
                                try {
                                    updateRecentChats(ServiceStub.this);
                                } catch (Exception e1) {
                                    Logger.error("RouletteServiceStub", "ERROR in login's updateRecentChats!!", e1);
                                }
                                if (chatSet == null) {
                                    loadChatSet(ServiceStub.this);
                                }
                            }

                            if (ChatNotifier.isDisplayIcon()) {
                                ChatNotifier.showAppIcon(service);
                            }

                            fetchingEvents = false;
                            afterLoginSync(firstTry);
                            if (firstTry) {
                                Intent intent = new Intent("ac.l.s");
                                intent.putExtra("chrl.dt", req.getVersionCode());
                                if (nameChanged) {
                                    intent.putExtra("chrl.dt2", 0);
                                }
                                if (!firstRegister) {
                                    if (BuddyFinder.getInstance(service).getBuddies().size() > 0) {
                                        if (BuddyFinder.getInstance(service).needsRefresh()) {
                                            intent.putExtra("dt.clr", true);
                                        } else {
                                            intent.putExtra("chrl.dt3", true);
                                        }
                                    } else {
                                        BuddyFinder.getInstance(service).resetFetchTimer();
                                    }
                                } else {
                                    BuddyFinder.getInstance(service).resetFetchTimer();
                                }
                                intent.setPackage("com.velbetro.sayhi");
                                service.sendBroadcast(intent);

                                String tag =
                                        RouletteService.currentLocation != null ? RouletteService.currentLocation.city : null;

                                service.setLocationEnabled(true);
                            }

                            // As in the other logins, queued work runs last.
                            runPendingTasks();
                            uploadPendingFiles(ServiceStub.this);
                        } else {
                            // loggingIn is cleared before handleResultNotify so a relogin it
                            // starts is not refused.
                            BaseRequest.sessionId = null;
                            BaseRequest.lastRequestTime = 0L;
                            loggingIn = false;
                            handleResultNotify(resCode);
                        }
                        loggingIn = false;
                    }
                }
        );
    }

    /**
     * The group-callback version of sendErrorCallback: code 195, a null group, and network or
     * try-later text.
     */
    void notifyGroupError(ITaskCallbackGroup callback) {
        try {
            if (!isNetworkOnline()) {
                callback.notifyGroup(
                        195,
                        null,
                        service.getString(R.string.error_network_not_available)
                );
            } else {
                callback.notifyGroup(
                        195,
                        null,
                        service.getString(R.string.error_try_later));
            }
        } catch (RemoteException ignored) {}
    }

    /**
     * Loads the group list through the group handler once. Later calls return while loadingGroups
     * is true.
     */
    @Override
    public void getBlockedList(final ITaskCallback callback) {
        if (loadingGroups) {
            return;
        }
        loadingGroups = true;
        groupEventHandler.loadGroupList(callback);
    }

    /**
     * Sends BrrRequest. Success refreshes points from "pts" and invalidates the getFriendList
     * cache; each failure code gets its own broadcast. The callback, when present, always gets the
     * raw code.
     */
    @Override
    public void setOnlineState(boolean onLine, final ITaskCallback callback) {
        if (!(isLoggedIn() && isNetworkOnline())) {
            sendErrorCallback(service, callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseRequest req = new BrrRequest(hiNo);
                int resCode = req.execute();
                if (resCode == 0) {

                    int pointsLeft;
                    try {
                        pointsLeft = req.response.getInt("pts");
                    } catch (Exception ex) {
                        Logger.error("IRequest", "ERROR in getPointsLeft!!", ex);
                        pointsLeft = -1;
                    }
                    if (pointsLeft > -1) {
                        points = pointsLeft;
                        if (ServiceStub.myProfile != null) {
                            // Unlike the send helpers, the profile is saved even when its points
                            // already match.
                            ServiceStub.myProfile.setPoints(points);
                            AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                        }
                        Intent intent = new Intent("chrl.pcd");
                        service.sendBroadcast(intent);
                    }
                    // Resetting time and rank makes the next getFriendList fetch fresh data.
                    raiseRankTime = 0L;
                    raiseRank = -1;
                    // When interestIn equals gender, the buddy finder is reset as well.
                    if (interestIn == gender) {
                        BuddyFinder.getInstance(service).reset();
                    }
                } else if (resCode == 120) {
                    ServiceStub.notifier.broadcastEvent(120, "");
                } else if (resCode == 195) {
                    ServiceStub.notifier.broadcastEvent(resCode, service.getString(R.string.raise_failed_not_qualified));
                } else if (resCode == 1450) {
                    ServiceStub.notifier.broadcastEvent(resCode, service.getString(R.string.bind_phone_first));
                } else {
                    ServiceStub.notifier.broadcastEvent(resCode, "");
                }

                try {
                    if (callback != null) {
                        callback.notifyTask(resCode, null);
                    }
                } catch (Exception ignored) { }
            }
        });
    }

    /**
     * Resends message msgId to the current peer through ResendTask. Offline, the row is marked
     * with status 4 using msgId as its key.
     */
    @Override
    public void markRead(long msgId, boolean saveOneToOne) {
        final String myHiNo = getCurrentBuddyId();
        if (!isNetworkAvailable()) {
            ActivityHelper.updateRecentMyself(resolver, myHiNo, (short) 4, msgId);
            return;
        }

        executor.execute(new ResendTask(this, myHiNo, msgId, saveOneToOne));
    }

    /**
     * Pages nearby groups 15 at a time. Pages already fetched are served from memory; otherwise
     * the next page is requested with the given offset and appended.
     */
    @Override
    public void getGroupMembers(final int offset, int limit, final ITaskCallbackGroup callback) throws
            RemoteException {
        // For example, with 40 cached groups and offset 30, the callback gets items 30 to 39. With
        // offset 40 a server fetch starts.
        if (nearbyGroups != null && nearbyGroups.size() > offset) {
            callback.notifyGroups(0, nearbyGroups.subList(offset, Math.min(offset + 15, nearbyGroups.size())), null);
            return;
        }
        // While a fetch runs, a new call returns without any callback.
        if (fetchingNearby) {
            return;
        }

        // A current location without a city falls back to the last saved location.
        MyLocation loc = RouletteService.currentLocation;
        if (loc == null || loc.city == null || loc.city.length() == 0) {
            loc = AppPrefs.getLastLocation(service);
        }

        final MyLocation curLocation = loc;
        if (curLocation != null && curLocation.city != null && curLocation.city.length() != 0) {
            if (isLoggedIn() && isNetworkOnline()) {
                executor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    fetchingNearby = true;

                                    GroupSearchNearbyRequest request =
                                            new GroupSearchNearbyRequest(hiNo, offset,
                                                    curLocation.city, RouletteService.currentLocation
                                            );

                                    if (request.execute() != 0) {
                                        callback.notifyGroup(195,
                                                null,
                                                service.getString(R.string.error_invalid));
                                    } else {
                                        ArrayList<Group> items = request.getItems();
                                        if (nearbyGroups == null) {
                                            nearbyGroups = new ArrayList<Group>();
                                        }
                                        if (items != null) {
                                            nearbyGroups.addAll(items);
                                        }
                                        // The callback receives only the new page, while the cache
                                        // keeps the whole list.
                                        callback.notifyGroups(0, items, null);
                                    }
                                    fetchingNearby = false;
                                } catch (Exception ex) {
                                    Logger.error("RouletteServiceStub", "ERROR in GrpCreat", ex);
                                    fetchingNearby = false;
                                }
                            }
                        }
                );
            } else {
                notifyGroupError(callback);
            }
            return;
        }

        // With no city from either source, the callback gets 153 and the location-not-found text.
        callback.notifyGroup(153,
                null,
                service.getString(R.string.title_location_not_found));
    }

    /**
     * Creates a group at the current location through CreateGroupRequest and maps the server codes
     * to texts. An exception is only logged, and the callback hears nothing.
     */
    @Override
    public void createGroup(final String userId, final String userName, final String acc, final String token, final String imgUrl, final ITaskCallback callback)
            throws RemoteException {
        if (!(isLoggedIn() && isNetworkOnline())) {
            sendErrorCallback(service, callback);
            return;
        }
        // A missing or invalid location is refused with 195 before any request.
        final MyLocation location = RouletteService.currentLocation;
        if (location == null || location.isInvalid()) {
            callback.notifyTask(195, service.getString(R.string.title_location_not_found));
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int resCode = new CreateGroupRequest(hiNo, location, userId, userName, acc, token, imgUrl)
                            .execute();
                    if (resCode == 0) {
                        callback.notifyTask(0, null);
                    } else if (resCode == 44) {
                        handleResultNotify(44);
                        callback.notifyTask(195, service.getString(R.string.error_try_later));
                    } else if (resCode == 1013) {
                        callback.notifyTask(195, service.getString(R.string.error_msg_too_long));
                    } else if (resCode == 1404) {
                        callback.notifyTask(resCode, service.getString(R.string.group_error_own_enough_groups));
                    } else if (resCode == 1400) {
                        callback.notifyTask(195, service.getString(R.string.vip_only));
                    } else if (resCode == 1401) {
                        callback.notifyTask(resCode, service.getString(R.string.group_update_wait_for_approval));
                    } else {
                        callback.notifyTask(195, service.getString(R.string.error_invalid));
                    }
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in GrpCreat", e);
                }
            }
        });
    }

    /**
     * Sends a stamp to a group. It needs a network and a session and is never queued. A stamp
     * whose thumbnail is missing gets 888 and no message row.
     */
    @Override
    public void sendPrivateMessage(
            final String groupId,
            final String path,
            boolean firstTry,
            final ITaskCallbackGroupMsg callback
    ) {
        if (!isNetworkAvailable()) {
            notifier.broadcastAlert(R.string.error_network_not_available);
            return;
        }
        if (!isLoggedIn()) {
            notifier.broadcastAlert(R.string.error_try_later);
            return;
        }

        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // a stamp's file is its pack thumbnail in the app's files, named as the body past "W://STAMP_"
                        if (ProtocolParser.readFile(service.getFileStreamPath(path.substring(10)).getPath()) == null) {
                            if (callback != null) {
                                try {
                                    callback.onGroupMessage(888, null, null);
                                } catch (Exception ignored) { }
                            }
                            return;
                        }
                        // Type 1 marks a stamp. The body is the stamp's file key joined with a
                        // fixed suffix.
                        JsonRequest req =
                                new GroupTextRequest(
                                        service, hiNo, groupId, 1,
                                        ProtocolParser.getFileKey(path) + "_8efb080a92149c30b927931e46d2a7f81fda86b1"
                                );

                        // The row is inserted only after the file check, just before sending, and
                        // keeps the original path as content.
                        long recentKey = ActivityHelper.insertMessage(
                                resolver, groupId,
                                hiNo,
                                path,
                                (short) 5,
                                -1L
                        );
                        groupEventHandler.handleSendResult(
                                req.execute(), groupId, hiNo, recentKey, path, callback, req
                        );
                    }
                }
        );
    }

    /**
     * Returns the group list. A list in memory is delivered at once; otherwise the saved list
     * becomes the interim value and the server list replaces it when it arrives.
     */
    @Override
    public void getGroupList(final ITaskCallbackGroup callback) throws RemoteException {
        // A loaded list is delivered synchronously on the binder thread.
        if (groupList != null) {
            groupList.size();
            if (callback != null) {
                callback.notifyGroups(0, groupList, null);
            }
            return;
        }

        // Set before the fetch, so calls made during it get the saved list at once.
        groupList = AppPrefs.loadRecentGroups(service);
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        final ListRequest<Group> request = new GroupInfoRequest(hiNo);
                        final int resultCode = request.execute();
                        if (resultCode == 0) {
                            List<Group> tmpGroupList = request.getItems();
                            if (groupList != null) {
                                for (Group group : tmpGroupList) {
                                    // Matching uses indexOf, and so Group.equals, to find the old
                                    // copy of each fetched group.
                                    final int idx = groupList.indexOf(group);
                                    // keep details that were already loaded for this group
                                    if (idx != -1) {
                                        Group ng = groupList.get(idx);
                                        group.setStatus(ng.getStatus());
                                        if (ng.hasMembers()) {
                                            group.setMembers(ng.getMembers());
                                            group.setAdmins(ng.getAdmins());
                                            group.setMemberCount(ng.getMemberCount());
                                            // The old owner is carried over only when the fetched
                                            // group already names one.
                                            if (group.getOwner() != null) {
                                                group.setOwner(ng.getOwner());
                                            }
                                        }
                                    }
                                }
                            }

                            groupList = tmpGroupList;
                            // The fresh list is saved, so the next process start begins from it.
                            AppPrefs.saveRecentGroups(service, tmpGroupList);

                            try {
                                callback.notifyGroups(0, tmpGroupList, null);
                            } catch (Exception ignored) {
                            }
                        } else {
                            // On failure groupList stays the saved list, and the callback gets
                            // notifyGroup with the code.
                            try {
                                callback.notifyGroup(
                                        resultCode,
                                        null,
                                        service.getString(R.string.error_try_later)
                                );
                            } catch (Exception ignored) {
                            }
                        }

                    }
                }
        );
    }

    @Override
    public void rateUser(final String hi, final String txt, final int points) {
        final String msg = "g://" + points + txt;
        final long recentKey = ActivityHelper.addSystemMessage(resolver, hi, msg);
        if (!isNetworkAvailable()) {
            ActivityHelper.updateRecentMyself(resolver, hi, (short) 4, recentKey);
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    SgRequest req = new SgRequest(hi, txt, points, recentKey);
                    // On success, points come from getPointsLeft and "chrl.pcd" is broadcast. The
                    // profile is saved only when its value differs.
                    if (handleSendResult(req.execute(), hi, recentKey)) {
                        req.getPointsLeft();
                        ServiceStub.points = req.getPointsLeft();
                        if (ServiceStub.myProfile != null && ServiceStub.myProfile.getPoints() != ServiceStub.points) {
                            ServiceStub.myProfile.setPoints(ServiceStub.points);
                            AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                        }
                        Intent intent = new Intent("chrl.pcd");
                        service.sendBroadcast(intent);
                    }
                }
            });
        } else {
            pendingTasks.add(new Executable() {
                @Override
                public void execute() {
                    SgRequest req = new SgRequest(hi, txt, points, recentKey);
                    if (handleSendResult(req.execute(), hi, recentKey)) {
                        req.getPointsLeft();
                        ServiceStub.points = req.getPointsLeft();
                        if (ServiceStub.myProfile != null && ServiceStub.myProfile.getPoints() != ServiceStub.points) {
                            ServiceStub.myProfile.setPoints(ServiceStub.points);
                            AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                        }
                        Intent intent = new Intent("chrl.pcd");
                        service.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Starts registration through loadUserInfo. With a location that has a city it starts at once;
     * otherwise it waits for a fix, with statusCode at 3 meanwhile.
     */
    @Override
    public void sendMessage(final String username, final String password, final String token,
                            final String hiNumber, final int type, final int version, final long key
    ) {
        if (!isNetworkAvailable()) {
            return;
        }
        pendingUserId = username;
        pendingMessage = password;
        pendingGroupId = hiNumber;
        pendingTime = key;
        MyLocation current = RouletteService.currentLocation;
        if (current != null && current.city != null && current.city.length() != 0) {
            loadUserInfo(username, password, token, hiNumber, type, version, RouletteService.currentLocation, key);
            return;
        }
        // statusCode reads 3 while waiting, so getStatusCode shows the registration as running
        // before the request starts.
        statusCode = 3;
        locationCallbacks.add(
                new LocationCallback() {
                    @Override
                    public void onLocationReady(MyLocation loc) {
                        // Runs only with a valid location with a city, since it is not a fallback.
                        // It still checks the current location and resets statusCode when that has
                        // no city.
                        MyLocation now = RouletteService.currentLocation;
                        if (now != null && now.city != null && now.city.length() > 0) {
                            loadUserInfo(username, password, token, hiNumber, type, version, loc, key);
                            return;
                        }
                        statusCode = unsetValue;
                    }

                    @Override
                    public boolean isFallback() {
                        return false;
                    }
                }
        );
        // Message 2 fires after 16000 ms unless onLocationUpdate removes it on a usable fix.
        handler.sendEmptyMessageDelayed(2, 16000L);
    }

    /**
     * Sends a video to a user through sendVideoClipInThread, or queues a RetryRequestTask when
     * logged out. The row is added first and marked with status 4 when offline.
     */
    @Override
    public void sendVideo(final String rcpt, final int duration, final String path, final boolean firstTry,
                          final boolean ignoreRes, final boolean isPm, final ITaskCallback callback) {
        final long recentKey = ActivityHelper.addSystemMessage(resolver, rcpt, ProtocolParser.toVideoContent(path, duration));
        if (!isNetworkAvailable()) {
            ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendVideoClipInThread(ServiceStub.this, rcpt, duration, path, firstTry, ignoreRes, recentKey, isPm, callback);
                }
            });
        } else {
            RetryRequestTask task = new RetryRequestTask(
                    this, rcpt, duration, path, firstTry, ignoreRes, recentKey, isPm, callback
            );
            pendingTasks.add(task);
        }
    }

    /**
     * Sends a stamp. Type 0 goes to a user through StampRequest; types other than 0 and 1 go to a
     * group through GroupTextRequest. It needs a network and a session and is never queued.
     */
    @Override
    public void sendFile(final String rcpt, final String path, final int type, final boolean firstTry,
                         final boolean isPm, final ITaskCallback callback) {
        if (!isNetworkAvailable()) {
            notifier.broadcastAlert(R.string.error_network_not_available);
            return;
        }
        if (!isLoggedIn()) {
            notifier.broadcastAlert(R.string.error_try_later);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // a stamp's file is its pack thumbnail in the app's files, named as the body past "W://STAMP_"
                if (ProtocolParser.readFile(service.getFileStreamPath(path.substring(10)).getPath()) == null) {
                    if (callback != null) {
                        try {
                            callback.notifyTask(888, null);
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
                if (type == 0) {
                    // The user row is added only after the thumbnail check succeeds.
                    long recentKey = ActivityHelper.addSystemMessage(resolver, rcpt, path);
                    BaseRequest req = new StampRequest(service, rcpt, hiNo,
                            ProtocolParser.getFileKey(path) + "_8efb080a92149c30b927931e46d2a7f81fda86b1",
                            recentKey, firstTry, isPm);
                    int resCode = req.execute();
                    // Code 555 marks the row, updates the buddy's distance and broadcasts it, then
                    // returns without a callback. If reading "d" throws, execution falls through
                    // to the callback below.
                    if (resCode == 555) {
                        try {
                            ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
                            long distance = req.response.getLong("d");
                            Buddy buddy = IMWrap.getInstance().getBuddyByHiNo(service, rcpt);
                            if (buddy != null && !buddy.isDistanceHidden() && buddy.getDistance() != distance) {
                                buddy.setDistance(distance);
                                ActivityHelper.refreshBuddy(service.getContentResolver(), buddy);
                            }
                            notifier.broadcastEvent(resCode, "" + distance);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (handleSendResult(resCode, rcpt, recentKey)) {
                        int pointsLeft;
                        try {
                            if (req.response.has("pts")) {
                                pointsLeft = req.response.getInt("pts");
                            } else {
                                pointsLeft = -1;
                            }
                        } catch (Exception ignored) {
                            pointsLeft = -1;
                        }
                        // As with pictures, only a first try stores the recipient timestamp.
                        if (firstTry) {
                            AppPrefs.saveTimestamp(service, rcpt);
                        }
                        if (pointsLeft > -1) {
                            points = pointsLeft;
                            if (myProfile != null && myProfile.getPoints() != points) {
                                myProfile.setPoints(points);
                                AppPrefs.saveMyProfile(service, myProfile);
                            }
                            Intent intent = new Intent("chrl.pcd");
                            service.sendBroadcast(intent);
                        }
                    }
                    if (callback != null) {
                        try {
                            callback.notifyTask(resCode, path);
                        } catch (Exception ignored) {
                        }
                    }
                } else if (type != 1) {
                    // The group branch inserts no local row. The callback gets the path on 0, or
                    // the send-failed text otherwise.
                    int resCode = new GroupTextRequest(service, hiNo, rcpt, 1, path).execute();
                    if (resCode == 0) {
                        if (callback != null) {
                            try {
                                callback.notifyTask(resCode, path);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        if (callback != null) {
                            try {
                                callback.notifyTask(resCode, service.getString(R.string.send_failed));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs SignedRequest for type and rcpt. For type 0, it then rebuilds the pending one-to-one
     * send to the current peer and executes it. Other types only log.
     */
    @Override
    public void verifyAndResend(final int type, final String rcpt) {
        if (!isNetworkAvailable()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SignedRequest signed = new SignedRequest(type, rcpt);
                if (handleResultNotify(signed.execute())) {
                    points = signed.getPointsLeft();
                    if (myProfile != null && myProfile.getPoints() != points) {
                        myProfile.setPoints(points);
                        AppPrefs.saveMyProfile(service, myProfile);
                    }
                    if (type != 0) {
                        Log.e("RouletteServiceStub", "ERROR impossible");
                    } else {
                        String buddyId = getCurrentBuddyId();
                        // The pending request is rebuilt from the stored messages of the current
                        // peer with status 4. A null result only logs.
                        BaseRequest req = ActivityHelper.buildPendingRequest(
                                ServiceStub.this, service, hiNo, resolver, buddyId, (short) 4, false);
                        if (req == null) {
                            Log.e("RouletteServiceStub", "ERROR!! req shouldn't be null here!!!");
                        } else {
                            int resCode = req.execute();
                            if (resCode == 0) {
                                // The rebuilt request must implement TimestampSource. Its
                                // timestamp identifies the row to mark.
                                ActivityHelper.markRecentBlocked(resolver, buddyId, ((TimestampSource) req).getTimestamp());
                            } else {
                                notifier.broadcastEvent(resCode, "Unknow Error");
                            }
                        }
                        // The timestamp is saved even when the resend failed.
                        AppPrefs.saveTimestamp(service, rcpt);
                    }
                }
            }
        });
    }

    /**
     * Changes the group's admins or owner through GroupMemberAddRequest and copies the change into
     * the shared group copies.
     */
    @Override
    public void updateGroupAdmin(final Group group, final int action, final String memberId,
                                 final String password, final ITaskCallbackGroup callback) {
        if (!(isLoggedIn() && isNetworkOnline())) {
            notifyGroupError(callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int resCode = new GroupMemberAddRequest(group, memberId, action, hiNo, password).execute();
                    if (resCode == 0) {
                        // Action 0 removes memberId from the admins and 1 adds it. Any other value
                        // transfers ownership and attaches the member's Buddy when one is known.
                        if (action == 0) {
                            group.getAdmins().remove(memberId);
                        } else if (action == 1) {
                            group.getAdmins().add(memberId);
                        } else {
                            group.setOwnerId(memberId);
                            Buddy buddy = getBuddy(service, memberId);
                            if (buddy != null) {
                                group.setOwner(buddy);
                            }
                        }
                        // groupList must already be loaded. The matching entries in groupList and
                        // groupMap receive the change through update.
                        int index = groupList.indexOf(group);
                        if (index != -1) {
                            groupList.get(index).update(group);
                        }
                        if (groupMap.containsKey(group.getId())) {
                            groupMap.get(group.getId()).update(group);
                        }
                        callback.notifyGroup(resCode, group, null);
                    } else if (resCode == 159) {
                        callback.notifyGroup(resCode, null,
                                service.getString(R.string.group_error_not_group_owner));
                    } else if (resCode == 1013) {
                        callback.notifyGroup(resCode, null,
                                service.getString(R.string.group_error_too_many_admins));
                    } else if (resCode == 1009) {
                        callback.notifyGroup(resCode, null,
                                service.getString(R.string.error_invalid_password));
                    } else if (resCode == 1404) {
                        callback.notifyGroup(resCode, null,
                                service.getString(R.string.group_error_already_own_groups));
                    } else if (resCode == 1409) {
                        callback.notifyGroup(resCode, null,
                                service.getString(R.string.group_error_not_bound_with_email));
                    } else if (resCode == 1410) {
                        callback.notifyGroup(resCode, null,
                                service.getString(R.string.group_error_not_bound_with_facebook_or_twitter));
                    } else if (resCode == 1400) {
                        callback.notifyGroup(resCode, null,
                                service.getString(R.string.group_transfer_error_vip_only));
                    } else {
                        callback.notifyGroup(resCode, null, service.getString(R.string.error_invalid));
                    }
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in gpGetNsLst", e);
                    notifyGroupError(callback);
                }
            }
        });
    }

    /**
     * Sends text to a user: RequestTask on the pool when logged in, PendingRequestTask queued
     * until login otherwise. The row is added first and marked with status 4 when offline.
     */
    @Override
    public void sendText(String rcpt, String msg, boolean firstTry, boolean isPm) {
        long recentKey = ActivityHelper.addSystemMessage(resolver, rcpt, msg);
        if (!isNetworkAvailable()) {
            ActivityHelper.updateRecentMyself(resolver, rcpt, (short) 4, recentKey);
            return;
        }
        if (isLoggedIn()) {
            executor.execute(new RequestTask(this, rcpt, msg, recentKey, firstTry, isPm));
        } else {
            PendingRequestTask task = new PendingRequestTask(this, rcpt, msg, recentKey, firstTry, isPm);
            pendingTasks.add(task);
        }
    }

    /**
     * Downloads a large gift image into private storage. The result arrives later as "chrl.gotgl"
     * with a boolean; the return value only says whether the download was queued (0) or refused
     * (-1).
     */
    @Override
    public int fetchGiftLarge(final String name) {
        if (!AppUtils.isNetworkAvailable(service)) {
            Intent intent = new Intent("chrl.gotgl");
            intent.putExtra("chrl.dt", false);
            service.sendBroadcast(intent);
            return -1;
        }
        // add returns false when the name is already in the set, and the refusal is broadcast as
        // false.
        if (!loadingLargeGifts.add(name)) {
            Intent intent = new Intent("chrl.gotgl");
            intent.putExtra("chrl.dt", false);
            service.sendBroadcast(intent);
            return -1;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name leaves the set as soon as the worker starts.
                    loadingLargeGifts.remove(name);
                    Intent intent = new Intent("chrl.gotgl");
                    if (androidx.core.app.DownloadHelper.saveStoredFilePrivate(service, name)) {
                        intent.putExtra("chrl.dt", true);
                    } else {
                        intent.putExtra("chrl.dt", false);
                    }
                    service.sendBroadcast(intent);
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in fetchGiftLarge", e);
                    loadingLargeGifts.remove(name);
                    Intent intent = new Intent("chrl.gotgl");
                    intent.putExtra("chrl.dt", false);
                    service.sendBroadcast(intent);
                }
            }
        });
        // 0 means only that the download was queued.
        return 0;
    }

    /**
     * Uploads the verification photo along with the current avatar URL. Success stores "UvTs" with
     * the current time. Codes other than 0, 122, 159 and 101 reach no callback.
     */
    @Override
    public void uploadVerificationPhoto(final byte[] data, final ITaskCallback callback) {
        if (!isNetworkAvailable()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int resCode = new UploadVerificationPhotoRequest(hiNo, data, avatarUrl).execute();
                    if (resCode == 0) {
                        service.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit()
                                .putLong("UvTs", System.currentTimeMillis()).apply();
                        callback.notifyTask(0, service.getString(R.string.take_photo_finish));
                    } else if (resCode == 122) {
                        callback.notifyTask(122, service.getString(R.string.error_daily_limit_reached));
                    } else if (resCode == 159) {
                        callback.notifyTask(159, service.getString(R.string.error_invalid));
                    } else if (resCode == 101) {
                        callback.notifyTask(101, service.getString(R.string.error_invalid));
                    }
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in uploadVerificationPhoto", e);
                }
            }
        });
    }

    /**
     * Sends GroupHandleRequest for the member and maps the group codes to texts. Code 1406 is
     * reported to the callback as success, 0 with no text.
     */
    @Override
    public void handleGroupApply(final String groupId, final String memberId, final ITaskCallback callback) {
        if (!(isLoggedIn() && isNetworkOnline())) {
            sendErrorCallback(service, callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int resCode = new GroupHandleRequest(hiNo, groupId, memberId).execute();
                    if (resCode == 0) {
                        callback.notifyTask(resCode, null);
                    } else if (resCode == 1402) {
                        callback.notifyTask(resCode, service.getString(R.string.group_error_full));
                    } else if (resCode == 1412) {
                        callback.notifyTask(resCode, service.getString(R.string.group_error_joined_too_many));
                    } else if (resCode == 1405) {
                        callback.notifyTask(resCode, service.getString(R.string.group_error_already_in_list));
                    } else if (resCode == 1406) {
                        callback.notifyTask(0, null);
                    } else {
                        callback.notifyTask(resCode, service.getString(R.string.msg_status_send_failed));
                    }
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in groupApplyHandle", e);
                    try {
                        // An exception is reported as 159 with the send-failed text.
                        callback.notifyTask(159, service.getString(R.string.msg_status_send_failed));
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Uploads a group picture. The callback gets the "plk" link on success, or "" if the link is
     * missing.
     */
    @Override
    public void uploadGroupPic(final byte[] data, final ITaskCallback callback) {
        if (!isNetworkAvailable()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseRequest req = new app.group.request.UploadPhotoRequest(hiNo, data);
                    int resCode = req.execute();
                    if (resCode == 0) {
                        String link;
                        try {
                            link = req.response.getString("plk");
                        } catch (Exception ex) {
                            Logger.error("GrpUploadPicR", "ERROR in getLink", ex);
                            link = "";
                        }
                        callback.notifyTask(0, link);
                    } else if (resCode == 122) {
                        callback.notifyTask(resCode, service.getString(R.string.error_size_exceed));
                    } else if (resCode == 123) {
                        callback.notifyTask(resCode, service.getString(R.string.error_daily_limit_reached));
                    } else {
                        callback.notifyTask(resCode, service.getString(R.string.error_invalid));
                    }
                } catch (Exception e) {
                    Logger.error("RouletteServiceStub", "ERROR in uploadPic", e);
                }
            }
        });
    }

    /**
     * Delivers server events. In WebSocket mode it only makes sure the connection is up. Otherwise
     * it polls fetchEventsUrl in a loop while logged in, hands each batch to the group handler on
     * the pool, and after a failure schedules handler message 1 to start again in 10000 ms.
     */
    void fetchEventsLoop(int reason) {
        try {
            // A loop is already polling.
            if (fetchingEvents) {
                return;
            }
            // WebSocket mode connects only when a connection is wanted and not open, then returns
            // without touching the polling flag.
            if (notNormalUser) {
                WsEventManager manager = eventManager;
                if (manager != null) {
                    manager.isWantConnected();
                    eventManager.isConnected();
                    if (eventManager.isWantConnected() && !eventManager.isConnected()) {
                        eventManager.connect(fetchEventsIp);
                    }
                }
                return;
            }
            // Each new loop takes the next generation number. Older loops see a larger counter and
            // exit.
            fetchingEvents = true;
            int loopId = fetchLoopId + 1;
            fetchLoopId = loopId;
            while (isLoggedIn()) {
                // Only the newest loop polls.
                if (loopId >= fetchLoopId) {
                    String url = fetchEventsUrl;
                    // With no polling URL the loop ends, and a new attempt is scheduled in 10000
                    // ms while logged in.
                    if (url != null && url.length() > 0) {
                        ListFetchRequest request = new ListFetchRequest(listKey, fetchEventsUrl);
                        int resCode = request.execute();
                        if (resCode == 0) {
                            // The batch is used only if the session survived the request and
                            // polling is still the chosen mode.
                            if (isLoggedIn() && !notNormalUser) {
                                listKey = request.getLabel();
                                List list = request.getItems();
                                // A batch of more than 5 events goes through a HashSet to drop
                                // duplicates. The sort below restores an order, since the set does
                                // not keep one.
                                if (list.size() > 5) {
                                    list = new ArrayList(new HashSet(list));
                                }
                                list.size();
                                final List events = list;
                                // Sorting and processing run on another pool thread, so the next
                                // poll is not held up by slow handling.
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Collections.sort(events, WsEventManager.sortComparator);
                                            groupEventHandler.processEvents(events);
                                        } catch (Exception e) {
                                            Logger.error("RouletteServiceStub",
                                                    "ERROR in _handleEvnetList!! eventListSize:" + events.size(), e);
                                        }
                                    }
                                });
                                // wait longer when more events arrived
                                Thread.sleep(Math.min(list.size() << 8, 15000) + 1000);
                                continue;
                            }
                            // A logout or mode change during the request ends the loop here.
                            return;
                        }
                        // A newer loop has taken over, so this one leaves the shared state alone.
                        if (loopId < fetchLoopId) {
                            return;
                        }
                        if (notNormalUser) {
                            return;
                        }
                        fetchingEvents = false;
                        // Code 44 starts a relogin. Polling resumes after the 10-second retry
                        // below or after the new login's afterLoginSync.
                        if (resCode == 44) {
                            relogin(null);
                        }
                        // Any queued message 1 is replaced by one due in 10000 ms, so only one
                        // retry is pending.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 10000L);
                        return;
                    }
                    if (loopId < fetchLoopId) {
                        return;
                    }
                    fetchingEvents = false;
                    if (isLoggedIn()) {
                        handler.sendEmptyMessageDelayed(1, 10000L);
                    }
                    return;
                }
                if (fetchingEvents) {
                    return;
                }
                break;
            }
            fetchingEvents = false;
            if (isLoggedIn()) {
                handler.sendEmptyMessageDelayed(1, 10000L);
            }
        } catch (Exception e) {
            // Any exception clears the flag and schedules a retry in 10000 ms while logged in.
            Logger.error("RouletteServiceStub", "ERROR in fetchEventsLoop()", e);
            fetchingEvents = false;
            if (isLoggedIn()) {
                handler.sendEmptyMessageDelayed(1, 10000L);
            }
        }
    }

    /**
     * Runs after every successful login. It resyncs recent buddies when there are none or the
     * level derived from score changed, starts event delivery, and on a first try checks the
     * once-a-day bonus.
     */
    void afterLoginSync(boolean checkBonus) {
        int recentCount = ActivityHelper.countRecents(service);
        boolean bonus = false;
        boolean needSync = recentCount == 0;
        // The level taken from score is compared with the saved one. A mismatch deletes all
        // recents so the sync starts clean.
        int currentLevel = ProtocolParser.extractField41(score);
        int savedLevel = AppPrefs.getSavedLevel(service);
        if (!needSync && savedLevel != currentLevel) {
            ActivityHelper.deleteRecents(service, null);
            needSync = true;
        }
        if (needSync) {
            // the level the recents are synced at; the next login keeps them while it stays the same
            AppPrefs.saveLevel(service, currentLevel);
            // savedLevel == -1 is passed as the sync flag. The callback ignores the result.
            IMWrap.getInstance().syncBuddies(service, savedLevel == -1, new ObjectCallback() {
                @Override
                public void onItem(int code, Object result) {
                }
            });
        }
        // WebSocket mode connects to the login's address. Polling mode replaces any queued message
        // 1 with an immediate one, so only one loop start is pending.
        if (notNormalUser) {
            eventManager.connect(fetchEventsIp);
        } else {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
        if (checkBonus) {
            Context context = service;
            try {
                SharedPreferences prefs = context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE);
                long last = prefs.getLong("corgdb", 0L);
                // The first login on a device only records the time; no bonus is given.
                if (last == 0L) {
                    prefs.edit().putLong("corgdb", System.currentTimeMillis()).apply();
                } else {
                    long now = System.currentTimeMillis();
                    // A bonus needs more than 86400000 ms (24 hours) since the recorded time. For
                    // example, a login 25 hours after the last grant qualifies and resets the time
                    // to now.
                    if (now - last > 86400000L) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("corgdb", now);
                        editor.apply();
                        bonus = true;
                    }
                }
            } catch (Exception ignored) {
            }
            // The broadcast also requires ChatNotifier's bonus setting. The time is reset even
            // when the broadcast is not sent.
            if (bonus && ChatNotifier.isBonusNotification()) {
                Intent intent = new Intent("chrl.prom.dbonus");
                service.sendBroadcast(intent);
            }
        }
    }

}
