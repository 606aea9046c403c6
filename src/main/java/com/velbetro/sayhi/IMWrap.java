package com.velbetro.sayhi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.GiftReceived;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.velbetro.chensj.richleaderboard.ItemBoard;
import com.velbetro.chensj.richleaderboard.RankEntry;

import common.utils.AppUtils;
import common.utils.BuddyFinder;
import common.utils.LocationUtils;
import common.utils.store.StoreApp;

import app.ui.widget.BuddyCallback;
import app.ui.widget.BuddyListCallback;
import app.ui.widget.BuddyListListener;
import app.ui.widget.Executable;
import app.ui.widget.ObjectCallback;
import app.ui.widget.PendingAction;

import app.request.BaseRequest;
import app.request.BlockUserRequest;
import app.request.GetContactsRequest;
import app.request.GetCandidatesRequest;
import app.request.GetRelationListRequest;
import app.request.GetUserHistoryRequest;
import app.request.GiftListRequest;
import app.request.GiftReceivedRequest;
import app.request.ListRequest;
import app.request.PingRequest;
import app.request.RegisterReq;
import app.request.RemoveContactRequest;
import app.request.SearchRequest;
import app.request.SendMessageRequest;
import app.request.SetAliasRequest;

import b.d.a.c.request.BindPhoneRequest;
import b.d.a.c.request.BindWeiboRequest;
import b.d.a.c.request.BindWechatRequest;
import b.d.a.c.request.ChangePasswordRequest;
import b.d.a.c.request.ChangePhoneRequest;
import b.d.a.c.request.DeleteAccountRequest;
import b.d.a.c.request.ForgetPasswordRequest;
import b.d.a.c.request.GetWeiboRequest;
import b.d.a.c.request.LinkContactRequest;
import b.d.a.c.request.UnbindWechatRequest;
import b.d.a.c.request.UnbindWeiboRequest;

import app.request.misc.BonusRequest;
import app.request.misc.LeaderBoardRequest;
import app.request.misc.PromptRequest;
import app.request.misc.ReplaceAndRefreshRequest;
import app.request.misc.RvpRequest;

import app.group.request.GroupActionRequest;
import app.request.group.GroupApplyRequest;
import app.request.group.GroupNewsRequest;
import app.group.request.GroupProfileRequest;
import app.group.request.ShoutRequest;

import app.net.upload.UploadAvatarRequest;

import app.text.StringHelper;
import app.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provide one-stop access to the application service.
 */
public class IMWrap {

    //============================================================================
    //                       Static Constants & Fields
    //============================================================================

    private static IMWrap instance;

    /**
     * Hi numbers whose profiles fetchOthersProfile will not fetch: for an id in this set it
     * returns at once and calls no callback. It is package-visible and static; this class only
     * reads it.
     */
    static final HashSet<String> blockedHiNos = new HashSet<>();

    /**
     * obtainWeibo's answers by key, kept for the life of the process. A reply without "d" stores
     * an empty string, and that empty string is then served as a cache hit on later calls for the
     * same key.
     */
    private static final HashMap<String, String> weiboCache = new HashMap<>();
    /**
     * Links with a download in flight in fetchImageByLink. A link is added before its task is
     * queued and removed in the task's finally block, so a second call for the same link while the
     * first is running returns without a callback.
     */
    private static final HashSet<String> fetchingLinks = new HashSet<>();
    /**
     * In-memory copy of the per-group notify flags kept in the "srxRmt" preferences under "GrpNtf"
     * plus the group id; isGroupNotifyEnabled reads the preference only once per group and
     * setGroupNotifyEnabled writes both places.
     */
    private static final HashMap<String, Boolean> groupNotifyCache = new HashMap<>();

    /**
     * Count of sendErrorOrApply calls since the process started. The test uses the value before
     * the increment, so calls 1 to 101 pass and call 102 is the first refused; nothing in this
     * class resets it.
     */
    private static int applyCount = 0;
    /**
     * Built once by getSampleItems as five StoreApp entries; while it is null and the device is
     * offline getSampleItems returns null and retries on the next call.
     */
    private List<StoreApp> sampleItems;

    //============================================================================
    //                       Service Binding
    //============================================================================

    private final BindingConnection serviceConnection = new BindingConnection();
    /**
     * The IIMService proxy that BindingConnection.onServiceConnected sets. It is null before the
     * first bind and after handleExit or unbindFromService with removeRef; forwarding methods call
     * it inside try blocks, so a null here surfaces only as a logged NullPointerException.
     */
    IIMService service = null;
    /**
     * A one-shot action run and then cleared at the end of a fetchBuddyListRemote sync whose
     * contacts request answered 0; setPendingCallback replaces any earlier action that has not run
     * yet, and a failed sync leaves it in place.
     */
    private Executable pendingCallback;

    //============================================================================
    //                       Instance State
    //============================================================================

    // Filter/search state
    private boolean isShowingBuddy = false;

    // Search configuration
    private int filterMode;
    /**
     * filterMode, filterRange and filterLimit keep the ti, gender and botTimeStamp that
     * findMoreFilter was called with, so that findMore, while isShowingBuddy is set, can ask
     * BuddyFinder for the next page of the same filtered list.
     */
    private int filterRange;
    private int filterLimit;
    /**
     * filterFlag and the adv fields below keep searchAdvance's filterPhotos, age range, minVip,
     * timestamp, country codes and interests; findMore passes them back to
     * BuddyFinder.searchAdvance while isSearching is set, so paging repeats the same advanced
     * query.
     */
    private boolean filterFlag;
    private int advAgeMin;
    private int advAgeMax;
    private int advLevel;
    private long advTimestamp;
    private List<String> advCountries;
    private List<String> advInterests;

    /**
     * sendReadReceipt's in-flight flag. While it is set, further calls return true without
     * sending; it is cleared 150 ms after a 200 reply and at once after any other reply or an
     * exception.
     */
    private boolean isRequestingRead = false;

    /**
     * Paged lists for getRankList: requests of type 1 go to rankListTwo, every other type to
     * rankList. The first non-empty page becomes the list and later pages are appended to it.
     */
    private List<Buddy> rankList = null;
    private List<Buddy> rankListTwo = null;

    // Buddy/contact caches
    private List<Buddy> buddyList = null;
    /**
     * Per hi number, the time in milliseconds when a profile was stored and the profile itself.
     * fetchOthersProfile answers from an entry younger than 60 000 ms unless forceLoad is set.
     */
    public final HashMap<String, androidx.core.util.Pair<Long, OthersProfile>> profileCache = new HashMap<>();
    /**
     * Leaderboard rows paged in by fetchMoreLeaderboard, which uses the current size as the next
     * offset and stops paging at 50 rows; fetchLeaderboard empties it when a fresh board arrives,
     * so paging then restarts at offset 0.
     */
    public ArrayList<ItemBoard> leaderboard = new ArrayList<>();
    /**
     * Hi numbers with a single-buddy fetch in flight. fetchAndStoreBuddy, fetchBuddyWithCallback
     * and fetchBuddyAsync share it, so while any of them is fetching an id the others return at
     * once for that same id.
     */
    private final HashSet<String> fetchingBuddies = new HashSet<>();
    /**
     * Guards fetchBuddyListRemote: set on the caller's thread before the task is queued, so a
     * second sync started meanwhile returns silently; the task clears it when it ends, for a full
     * resync only inside the nested fetchBuddyList callback.
     */
    private boolean isLoadingBuddies = false;

    //============================================================================
    //                       Public State
    //============================================================================

    public boolean isSearching = false;

    /**
     * Private constructor - use {@link #getInstance()} instead.
     */
    private IMWrap() {
        // Assigning the singleton here as well means the constructor alone makes this the object
        // getInstance returns.
        instance = this;
    }

    /**
     * Reads the notify flag for a group: the cache first, otherwise the stored preference, which
     * is then cached. A group never set reads as true, so notifications are on by default.
     */
    public static boolean isGroupNotifyEnabled(Context context, String groupId) {

        final HashMap<String, Boolean> map = groupNotifyCache;
        final boolean notify;
        if (map.containsKey(groupId)) {
            notify = groupNotifyCache.get(groupId);
        } else {
            final SharedPreferences sp =
                    context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE);
            // The key is "GrpNtf" followed by the id, e.g. "GrpNtf42" for group 42; with no stored
            // value the default true is returned and cached.
            notify = sp.getBoolean("GrpNtf" + groupId, true);
            map.put(groupId, notify);
        }

        return notify;
    }

    // A result code out of step with the stored sync key means the local contacts
    // are stale: drop the recent list and reload it from the server.
    static boolean checkResultCode(
            final IMWrap iMWrap, final Context context, final int sc) {
        // The code derived from the server's flags must be one step ahead of the stored sync key.
        // Stored 5 and received 6 gives 1 and passes; stored 15 and received 0 gives -15 and also
        // passes; stored 5 and received 9 gives 4 and forces the resync below.
        int diff = sc - AppPrefs.getSyncKey(context);
        if (diff != 1 && diff != -15) {
            // Out of step: every recent entry is deleted and fetchBuddyListRemote reloads them
            // with loadingContacts false, the path that fetches the id lists; the caller then
            // skips its own local update because this returns false.
            ActivityHelper.deleteRecent(context, null);
            getInstance().fetchBuddyListRemote(context, false, null);
            return false;
        }
        return true;
    }

    /**
     * Returns the singleton instance of IMWrap, creating it if necessary.
     *
     * <p>This method is not thread-safe.
     *
     * @return The singleton IMWrap instance
     */
    public static IMWrap getInstance() {
        if (instance == null) {
            instance = new IMWrap();
        }
        return instance;
    }

    /** What the account is bound to (action 1 the e-mail, else the phone), to the callback off the UI thread. */
    public static void requestAccountInfo(int action, Activity activity, ObjectCallback callback) {
        // The runnable gets the singleton, the action and the callback, and runs on
        // ServiceStub.executor, so the result comes back on an executor thread.
        ServiceStub.executor.execute(new AccountInfoRunnable(getInstance(), action, callback));
    }

    public static void setGroupNotifyEnabled(
            Context context, boolean notifyEnabled, String groupId) {

        // The cache is written first so that isGroupNotifyEnabled sees the new value at once,
        // before apply() has finished the asynchronous write to "srxRmt".
        groupNotifyCache.put(groupId, notifyEnabled);

        final SharedPreferences sp =
                context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE);
        sp.edit().putBoolean("GrpNtf" + groupId, notifyEnabled).apply();

    }

    /**
     * Sends a ChangePhoneRequest that moves the signed-in account from oldPhone to newPhone.
     * Offline reports 19235 and signed out reports 103, both on the caller's thread; otherwise the
     * server's code arrives from an executor thread, and an exception in the task is printed with
     * no callback.
     */
    public void fetchGroupProfile(
            final Activity context,
            final String newPhone,
            final String oldPhone,
            final ITaskCallback.Stub cb) {

        try {
            if (!AppUtils.isNetworkAvailable(context)) {
                cb.notifyTask(19235, null);
                return;
            }
            if (!ServiceStub.isLoggedIn()) {
                cb.notifyTask(103, null);
                return;
            }
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The hi number is read when the task runs, not when the method was
                        // called.
                        String myHicard = ServiceStub.hiNo;
                        int sc = new ChangePhoneRequest(myHicard, oldPhone, newPhone).execute();
                        cb.notifyTask(sc, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one group's profile. Signed out or offline reports 195 with the location-not-found
     * text; a result of 0 reports the group, 1403 reports the closed-group text with the id, and
     * any other code reports 195 with the invalid-input text.
     */
    public void getGroupProfileById(final Context context,
                                    final String groupId,
                                    final ITaskCallbackGroup.Stub callback) {
        if (!ServiceStub.isLoggedIn() || !AppUtils.isNetworkAvailable(context)) {
            try {
                callback.notifyGroup(195, null, context.getString(R.string.title_location_not_found));
            } catch (Exception e) {
                Logger.logError("IMWrap", "ERROR in GrpGetProfilebyid", e);
            }
            return;
        }
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GroupProfileRequest req = new GroupProfileRequest(groupId);
                    int sc = req.execute();
                    switch (sc) {
                        case 0:
                            Group group = req.getGroupProfile();
                            Group existingGroup = ServiceStub.groupMap.get(groupId);
                            if (existingGroup != null) {
                                // Merging keeps the Group object already held in groupMap, so
                                // screens holding it see the new data; the callback still receives
                                // the freshly fetched object, not the merged one.
                                existingGroup.mergeFrom(group);
                            } else {
                                ServiceStub.groupMap.put(groupId, group);
                            }
                            callback.notifyGroup(0, group, null);
                            break;

                        case 1403:
                            callback.notifyGroup(195, null, context.getString(R.string.group_closed_msg, groupId));
                            break;

                        default:
                            callback.notifyGroup(195, null, context.getString(R.string.error_invalid));
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError("IMWrap", "ERROR in GrpGetProfilebyid", e);
                }
            }
        });
    }

    /**
     * Uploads a photo to the server and saves it locally.
     */
    public void uploadPhotoAndSave(final Context context,
                                   final String toBeUploaded,
                                   final File tmpFile_100,
                                   final File tmpFile_low,
                                   final ObjectCallback callback) {
        // Offline or signed out only shows a toast, and only when the context is an Activity; no
        // callback is called in either case.
        if (!AppUtils.isNetworkAvailable(context)) {
            if (context instanceof Activity) {
                AppUtils.showToast((Activity) context, R.string.error_network_not_available);
            }
            return;
        }

        if (!ServiceStub.isLoggedIn()) {
            if (context instanceof Activity) {
                AppUtils.showToast((Activity) context, R.string.error_not_connected);
            }
            return;
        }

        AppPrefs.clearCache();

        ServiceStub.executor.execute(new Runnable() {
            public void run() {

                int sz;
                // The hi number is refilled from AppPrefs when the static copy is null or empty,
                // so the upload can run before a login has set it.
                if (ServiceStub.hiNo == null || ServiceStub.hiNo.length() == 0) {
                    ServiceStub.hiNo = AppPrefs.getHiNo(context);
                }

                sz = new UploadAvatarRequest(
                        ServiceStub.hiNo,
                        toBeUploaded,
                        tmpFile_100,
                        tmpFile_low
                ).execute();
                // Result 0: open the verification-photo screen, drop the old avatar file, clear
                // bit 0x10 of userType, record the new avatar and report 0; 122 shows the
                // daily-limit toast; any other code ends silently with no callback.
                if (sz == 0) {
                    boolean resetStatus = false;
                    try {
                        if (context instanceof Activity) {
                            Intent intent = new Intent(context, VerificationPhotoActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("chrl.dt", true);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Logger.logException("IMWrap", e);
                    }

                    // The old avatar file in AppConfig.cacheDir is named by the old avatarUrl; it
                    // is kept when the new upload has the same name, since deleting it would
                    // remove the new picture.
                    if (ServiceStub.avatarUrl != null
                            && ServiceStub.avatarUrl.length() > 0
                            && !ServiceStub.avatarUrl.equals(toBeUploaded)) {
                        File file = new File(
                                AppConfig.cacheDir,
                                ServiceStub.avatarUrl);
                        file.delete();
                    }

                    // Subtracting 16 clears bit 0x10 only because it was just tested set; e.g.
                    // userType 0x13 becomes 0x03. resetStatus remembers that the bit was set so
                    // the profile is saved below.
                    if ((ServiceStub.userType & 0x10L) != 0) {
                        resetStatus = true;
                    }

                    if ((ServiceStub.userType & 0x10L) != 0) {
                        ServiceStub.userType -= 16L;
                    }

                    ServiceStub.avatarUrl = toBeUploaded;
                    if (ServiceStub.myProfile != null) {
                        ServiceStub.myProfile.setAvatarUrl(ServiceStub.avatarUrl);
                        ServiceStub.myProfile.setUpdateTime(ServiceStub.userType);

                        // The profile is written to AppPrefs only when bit 0x10 was cleared;
                        // otherwise the new avatar is held in memory only.
                        if (resetStatus) {
                            AppPrefs.saveMyProfile(context, ServiceStub.myProfile);
                        }
                    }
                    // Only the success path calls the callback; the daily-limit case and other
                    // failures leave it uncalled.
                    callback.onItem(0, null);
                } else if (sz == 122 && context instanceof Activity) {
                    AppUtils.showToast((Activity) context, R.string.error_daily_limit_reached);
                }
            }
        });
    }

    /**
     * Requests a password change for the specified account.
     */
    public void changePassword(final Context context,
                               final String account,
                               final String pwd,
                               final String captcha) {
        // Offline returns silently. Result 0 stores the new password in the "rxs" preferences
        // under "pwd" and broadcasts "chrl.acsm" with the password-changed text for a toast.
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseRequest req = new ChangePasswordRequest(account, pwd, captcha);
                int rc = req.execute();
                if (rc == 0) {
                    SharedPreferences sp = context.getSharedPreferences(
                            "rxs",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("pwd", pwd);
                    editor.apply();

                    Intent intent = new Intent("chrl.acsm");
                    intent.putExtra("chrl.dt", context.getString(R.string.password_changed));
                    context.sendBroadcast(intent);
                } else {
                    // Failure codes map to notifier events; 44 and 101 are dropped, 119 and 126
                    // also clear the stored login, and 126 blanks ServiceStub.hiNo. A null
                    // notifier throws inside this try and is only logged.
                    try {
                        switch (rc) {
                            case 44:
                            case 101:
                                break;
                            case 102:
                                Log.e("RouletteServiceStub", "ERROR no user for hino!");
                                ServiceStub.notifier.broadcastEvent(rc, "ERROR no user for hino");
                                break;
                            case 103:
                                ServiceStub.notifier.broadcastEvent(rc, "ERROR not connected");
                                break;
                            case 119:
                                Log.e("RouletteServiceStub", "login verification failed!");
                                AppPrefs.clearOnLogout(context);
                                ServiceStub.notifier.broadcastEvent(rc,
                                        context.getString(R.string.verification_failed));
                                break;
                            case 120:
                                ServiceStub.notifier.broadcastEvent(rc, "ERROR not enough points");
                                break;
                            case 121:
                                ServiceStub.notifier.broadcastEvent(rc, "ERROR in");
                                break;
                            case 122:
                                ServiceStub.notifier.broadcastEvent(rc, "ERROR max limit reached");
                                break;
                            case 126:
                                Log.e("RouletteServiceStub", "login differ hino by device will clear data!");
                                AppPrefs.clearOnLogout(context);
                                ServiceStub.hiNo = "";
                                ServiceStub.notifier.broadcastEvent(rc, "Please relaunch app");
                                break;
                            case 193:
                                ServiceStub.notifier.broadcastEvent(rc, context.getString(R.string.error_wrong_captcha));
                                break;
                            case 1450:
                                ServiceStub.notifier.broadcastEvent(rc, context.getString(R.string.bind_phone_first));
                                break;
                            default:
                                ServiceStub.notifier.broadcastEvent(rc, "ERROR result code : " + rc);
                                break;
                        }
                    } catch (Exception e) {
                        Logger.logException("RouletteServiceStub", e);
                    }
                }
            }
        });
    }

    /**
     * Runs a GroupActionRequest for the signed-in user with gId, idx and opt. Result 0 reports a
     * null message, any other code the invalid-input text; signed out, offline or an exception
     * goes to ServiceStub.sendErrorCallback.
     */
    public void fetchNsList(
            final Context context,
            final String gId,
            final String idx,
            final int opt,
            final ITaskCallback callback) {
        if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(context)) {
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int rc = new GroupActionRequest(ServiceStub.hiNo, gId, idx, opt).execute();

                        if (rc == 0) {
                            callback.notifyTask(rc, null);
                        } else {
                            callback.notifyTask(rc, context.getString(R.string.error_invalid));
                        }
                    } catch (Exception e) {
                        Logger.logError("IMWrap", "ERROR in gpGetNsLst", e);
                        ServiceStub.sendErrorCallback(context, callback);
                    }
                }
            });
        } else {
            ServiceStub.sendErrorCallback(context, callback);
        }
    }

    public void setNewLocation(final MyLocation newLocation) {
        try {
            // Forwards the location to service.reportLocation unchanged; updateLocation does the
            // same with RouletteService.currentLocation.
            service.reportLocation(newLocation);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in setNewLoc", e);
        }

    }

    public void clearAllCache() {
        try {
            // Only asks the bound service to disconnect; none of this class's own caches are
            // touched.
            service.disconnect();
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in clearAllCache", e);
        }
    }

    public void groupSearch(Group da,
                            int ic,
                            String l,
                            String s,
                            final ITaskCallbackGroup.Stub callback) {
        try {
            // Forwarded unchanged to service.updateGroupAdmin; any exception, including one from a
            // null service, is only logged and the callback is not called.
            service.updateGroupAdmin(da, ic, l, s, callback);
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    /**
     * Offline or signed out shows a toast and stops; otherwise the shout is sent on an executor
     * thread and a failure shows the try-later toast.
     */
    public void sendLocationShout(final Activity activity,
                                  final String shout,
                                  final int vipLevel,
                                  final int avatarVersion,
                                  final int ageRoundDown) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showToast(activity, R.string.error_network_not_available);
            return;
        }
        if (!ServiceStub.isLoggedIn()) {
            AppUtils.showToast(activity, R.string.error_not_connected);
            return;
        }
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The four values are joined with commas, e.g. vipLevel 3, avatarVersion 7,
                    // ageRoundDown 20 and shout "hi" give "3,7,20,hi"; a comma inside the shout
                    // becomes part of the last field.
                    String newChatId = vipLevel + "," + avatarVersion + "," + ageRoundDown + "," + shout;
                    SearchRequest req = new SearchRequest(newChatId);
                    if (req.execute() == 0) {
                        // Only an accepted request stores the joined string as the current chat
                        // id.
                        ServiceStub.setCurrentChatId(activity, newChatId);
                    } else {
                        AppUtils.showToast(activity, R.string.error_try_later);
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        });
    }

    public void clearBuddyList() {
        // Clearing before dropping the reference empties the list for any caller still holding it
        // from getWhoCheckedMeList or getBuddies.
        if (buddyList != null) {
            buddyList.clear();
            buddyList = null;
        }
    }

    public void groupPublishNews(
            String idx,
            String date,
            String msg,
            long serialNumber,
            MyLocation myLocation,
            ITaskCallback.Stub callback) {
        try {
            // Forwarded to service.postStatus with every argument unchanged.
            service.postStatus(
                    idx,
                    date,
                    msg,
                    serialNumber,
                    myLocation,
                    callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in groupPublishNews", e);
        }
    }

    public void sendShout(final Context context,
                          final int targetByAge,
                          final int targetByLocation,
                          final String text) {
        // Offline drops the shout with no message. Online, the ShoutRequest carries the current
        // time, and the reply's "d" is the receiver count and "pts" the points left.
        if (AppUtils.isNetworkAvailable(context)) {
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ShoutRequest req = new ShoutRequest(targetByAge, targetByLocation, text, System.currentTimeMillis());
                    int rc;
                    if ((rc = req.execute()) == 0) {
                        // Missing fields fall back to 0 receivers and -1 points; with -1 points
                        // nothing at all is broadcast.
                        int receiverCount = 0;
                        try {
                            receiverCount = req.response.getInt("d");
                        } catch (Exception e) {
                        }

                        int currentPoints = -1;
                        try {
                            currentPoints = req.response.getInt("pts");
                        } catch (Exception e) {
                        }
                        if (currentPoints > -1) {
                            final Intent intent = new Intent("chrl.acsm");
                            final String toastMsg;
                            // Points are taken only when someone received the shout; e.g. d 12 and
                            // pts 340 show the receiver text with "12" and store 340, while d 0
                            // shows the no-receiver text and leaves the points unchanged.
                            if (receiverCount > 0) {
                                toastMsg = context.getString(R.string.shout_receiver_count, String.valueOf(receiverCount));
                                ServiceStub.points = currentPoints;
                                if (ServiceStub.myProfile != null
                                        && ServiceStub.myProfile.getPoints() != ServiceStub.points) {
                                    ServiceStub.myProfile.setPoints(currentPoints);
                                    AppPrefs.saveMyProfile(context, ServiceStub.myProfile);
                                }
                            } else {
                                toastMsg = context.getString(R.string.shout_no_receiver);
                            }
                            intent.putExtra("chrl.dt", toastMsg);
                            context.sendBroadcast(intent);
                        }
                    } else if (ServiceStub.notifier != null) {
                        ServiceStub.notifier.broadcastEvent(rc, "");
                    }
                }
            });

        }
    }

    /**
     * Tells the server a prompt was answered. When it was confirmed and the server answered 0, the
     * prompt's entry in the "CntPrompt" preferences is removed so it is not counted again.
     */
    public void dismissPrompt(
            final Context context,
            final String url,
            final boolean confirm,
            final String boxName) {
        try {
            if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(context)) {
                ServiceStub.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int rc = new PromptRequest(url, confirm, boxName).execute();
                            if (rc == 0 && confirm) {
                                // market links are stored under their package id
                                String key = url;
                                // For a url starting with the market scheme the key is the text
                                // after "id=" up to the next "&", e.g. "id=abc&x=1" gives "abc";
                                // other urls are used whole.
                                try {
                                    if (key.startsWith("market://")) {
                                        int idx = key.indexOf("id=");
                                        if (idx > -1) {
                                            String rest = key.substring(idx + 3);
                                            int end = rest.indexOf("&");
                                            if (end > -1) {
                                                key = rest.substring(0, end);
                                            } else {
                                                key = rest;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                context.getSharedPreferences("CntPrompt", Context.MODE_PRIVATE)
                                        .edit().remove(key).apply();
                            }
                        } catch (Exception e) {
                            Logger.logException("IMWrap", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public void groupJoin(Group da, String statement, ITaskCallbackGroup.Stub callback) {
        try {
            // Forwarded unchanged to service.updateGroup.
            service.updateGroup(da, statement, callback);
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public void sendBuddyNote(final int buddyCardStatus,
                              final Buddy mBuddy,
                              final String msgBody,
                              final String myHiCard) {
        // Runs on its own new thread rather than on ServiceStub.executor, and the request's result
        // code is dropped.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The third comma-separated field is sent. Example: "x,y,hello" sends "hello", but
                // "x,y,hi, you" sends only "hi". With fewer than three fields nothing is sent.
                String[] parts = msgBody.split(",");
                if (parts.length < 3) {
                    return;
                }
                SendMessageRequest req = new SendMessageRequest(
                        myHiCard,
                        mBuddy.getId(),
                        parts[2],
                        buddyCardStatus);
                req.execute();
            }
        });
        thread.start();
    }

    /**
     * Removes a contact: offline returns silently; result 0 updates the flags and the recent list,
     * other codes go to the callback. Despite the name, nothing here checks the buddy before
     * removal.
     */
    public void fetchBuddyAndCheck(final Activity context,
                                   final String hiNo,
                                   final ITaskCallback.Stub callback) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoveContactRequest req = new RemoveContactRequest(
                            ServiceStub.hiNo,
                            hiNo);

                    int result;
                    if ((result = req.execute()) == 0) {
                        // The buddy is loaded before the recent entry is deleted; the success
                        // callback is sent only when it was stored locally, so removing an unknown
                        // id reports nothing.
                        Buddy toBeDelete = ServiceStub.loadBuddy(
                                context.getContentResolver(),
                                hiNo,
                                false);
                        // ServiceStub.score takes the server's "j" first, and checkCode derives
                        // the sync code from it for checkResultCode.
                        int sc = ActivityHelper.checkCode(ServiceStub.score = req.response.getLong("j"));
                        if (checkResultCode(
                                IMWrap.this,
                                context,
                                sc)) {
                            // Only an in-step code deletes this one entry and saves the code; an
                            // out-of-step code has already cleared and reloaded the whole list.
                            ActivityHelper.deleteRecent(context, hiNo);
                            AppPrefs.saveResultCode(context, sc);
                        }
                        if (toBeDelete != null && callback != null) {
                            try {
                                callback.notifyTask(0, null);
                            } catch (Exception e) {
                            }
                        }
                    } else if (callback != null) {
                        try {
                            callback.notifyTask(result, null);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void fetchGroupMembers(String groupId, String text, ITaskCallback.Stub callback) {
        try {
            // Forwards the group id and text to service.changePassword with the callback.
            service.changePassword(groupId, text, callback);
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    /**
     * Disconnects from {@link RouletteService}.
     */
    public void unbindFromService(Context context, boolean removeRef) {
        // Unbinds the shared connection. With removeRef the proxy is dropped even when
        // unbindService throws, as it does for a connection that is not bound; detach and
        // rebindActivity pass false and keep it.
        try {
            context.unbindService(serviceConnection);
            if (removeRef) {
                service = null;
            }
        } catch (Exception e) {
            if (removeRef) {
                service = null;
            }
        }
    }

    /**
     * Deletes the account on the server; signed out or offline goes to
     * ServiceStub.sendErrorCallback.
     */
    public void deleteAccount(final Context context,
                              final ITaskCallback.Stub callback,
                              final String pwd) {
        if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(context)) {
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    int rc = new DeleteAccountRequest(
                            context,
                            ServiceStub.hiNo, pwd).execute();
                    String statusMessage;
                    // Codes 0 and 195 both produce the account-deleted text; the raw code is still
                    // passed, so the caller can tell them apart.
                    if (rc == 0) {
                        statusMessage = context.getString(R.string.delete_account_done);
                    } else if (rc == 195) {
                        statusMessage = context.getString(R.string.delete_account_done);
                    } else {
                        statusMessage = context.getString(R.string.msg_status_send_failed);
                    }

                    try {
                        callback.notifyTask(rc, statusMessage);
                    } catch (RemoteException e) {
                    }
                }
            });
        } else {
            ServiceStub.sendErrorCallback(context, callback);
        }
    }

    public void groupSearchNearby(int range, int count, ITaskCallbackGroup.Stub callback) {
        try {
            // Forwards range and count to service.getGroupMembers.
            service.getGroupMembers(range, count, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in groupSearchNearby", e);
        }
    }

    /**
     * Sends an UnbindWeiboRequest for the signed-in user; offline and signed out both report 103
     * with an empty text, before anything is queued.
     */
    public void unlockFeatureA(final Activity activity, final ITaskCallback.Stub callback) {
        try {
            if (!AppUtils.isNetworkAvailable(activity)) {
                callback.notifyTask(103, "");
                return;
            } else if (!ServiceStub.isLoggedIn()) {
                callback.notifyTask(103, "");
                return;
            }
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    int sc = new UnbindWeiboRequest(ServiceStub.hiNo).execute();
                    if (sc == 0) {
                        // The returned singleton is not kept; the call only makes sure the
                        // instance exists.
                        IMWrap.getInstance();
                        if (ServiceStub.myProfile != null) {
                            // Clears bit 0x1000000000000L, the one bindTwitter sets after a
                            // BindWeiboRequest succeeds; e.g. 0x1000000000005 becomes 0x5. The
                            // change is not saved to AppPrefs here.
                            ServiceStub.myProfile.serialNumber = ServiceStub.myProfile.serialNumber & ~0x1000000000000L;
                        }
                    }
                    try {
                        callback.notifyTask(
                                sc,
                                sc != 0
                                        ? activity.getString(R.string.msg_status_send_failed)
                                        : activity.getString(R.string.action_succeed));
                    } catch (RemoteException e) {
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    /**
     * Deletes a Photo file.
     */
    public void deletePhoto(String myPhoto) {
        try {
            // Forwards the name to service.removeFriend; removeContact, removePhoto and
            // removeBuddy all land here too.
            service.removeFriend(myPhoto);
        } catch (Exception e) {
            Log.e("IMWrap", "ERROR in deletePhoto");
        }
    }

    public void groupSendMessage(String idx, String msg, ITaskCallbackGroupMsg.Stub callback) {
        try {
            // Forwarded to service.sendGroupText; the callback receives the service's outcome.
            service.sendGroupText(idx, msg, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in grpSend", e);
        }
    }

    /**
     * Sends an UnbindWechatRequest; the checks, the callback and the texts match unlockFeatureA.
     */
    public void unlockFeatureB(final Activity activity, final ITaskCallback.Stub callback) {
        try {
            if (!AppUtils.isNetworkAvailable(activity)) {
                callback.notifyTask(103, "");
                return;
            } else if (!ServiceStub.isLoggedIn()) {
                callback.notifyTask(103, "");
                return;
            }
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    int sc = new UnbindWechatRequest(ServiceStub.hiNo).execute();
                    if (sc == 0) {
                        IMWrap.getInstance();
                        if (ServiceStub.myProfile != null) {
                            // Clears bit 0x800000000000L, the one bindFacebook sets after a
                            // BindWechatRequest succeeds; e.g. 0x800000000003 becomes 0x3.
                            ServiceStub.myProfile.serialNumber = ServiceStub.myProfile.serialNumber & ~0x800000000000L;
                        }
                    }
                    try {
                        callback.notifyTask(
                                sc,
                                sc != 0
                                        ? activity.getString(R.string.msg_status_send_failed)
                                        : activity.getString(R.string.action_succeed));
                    } catch (RemoteException e) {
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    /**
     * Fetch a buddy by hicard and store his information into local database.
     */
    public void fetchAndStoreBuddy(
            final Context context,
            final String hiCard,
            final BuddyCallback callback) {

        // A null or empty id, or one already being fetched, returns with no callback. The id is
        // marked before queueing, so a second call made before the task starts is refused too.
        if (hiCard == null || hiCard.length() == 0 || fetchingBuddies.contains(hiCard)) {
            return;
        }

        fetchingBuddies.add(hiCard);

        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashSet<String> hiList = new HashSet<>();
                    hiList.add(hiCard);
                    ListRequest<Buddy> req = new GetUserHistoryRequest(hiList);
                    // Only the first returned buddy is handled; it is cached, written to the
                    // database and stamped into the recent list with -1, the value these single
                    // fetches pass where fetchBuddyListRemote passes 0 or 1.
                    if (req.execute() == 0) {

                        List<Buddy> buddies = req.getItems();
                        for (Buddy b : buddies) {
                            // fresh from the server: lists bind it instead of fetching it again (Buddy.needsUpdate)
                            b.setUpdateTime(System.currentTimeMillis());
                            ServiceStub.buddyCache.put(b.getId(), b);
                            // save to db
                            ActivityHelper.refreshBuddy(
                                    context.getContentResolver(),
                                    b);
                            ActivityHelper.updateBuddyRecent(
                                    context,
                                    b,
                                    -1,
                                    System.currentTimeMillis());

                            try {
                                if (callback != null) {
                                    callback.onBuddy(0, b);
                                }
                            } catch (Exception e) {
                            }
                            fetchingBuddies.remove(hiCard);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.logException("IMWrap", e);
                } finally {
                    // The finally block clears the mark on every exit, including a failed request
                    // or an empty reply, neither of which calls the callback.
                    fetchingBuddies.remove(hiCard);
                }
            }
        });
    }

    public void sendAnimation(String myHiNo, String msgBody, boolean bFunny, ITaskCallbackGroupMsg.Stub callback) {
        try {
            // Forwards to service.sendPrivateMessage; groupSendSticker uses the same service call.
            service.sendPrivateMessage(myHiNo, msgBody, bFunny, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in sendAnim", e);
        }
    }

    public void updateMyProfile(Activity activity, HashMap<String, String> hashMap, ITaskCallback.Stub callback) {
        try {
            ArrayList<String> keyList = new ArrayList<>();
            ArrayList<String> valueList = new ArrayList<>();

            // Keys and values are copied in one pass, so index i of both lists belongs to the same
            // entry.
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                keyList.add(entry.getKey());
                valueList.add(entry.getValue());
            }
            // An "ii" entry updates the user's interest value and resets the finder so the next
            // nearby search starts over. A non-numeric value throws NumberFormatException, which
            // is logged, and nothing is sent.
            int idx = keyList.indexOf("ii");
            if (idx != -1) {
                int interests = Integer.valueOf(valueList.get(idx));
                ServiceStub.interestIn = interests;
                if (ServiceStub.myProfile != null) {
                    ServiceStub.myProfile.setIndex(interests);
                }
                BuddyFinder.getInstance(activity).reset();
            }
            // Forwards the parallel key and value lists to service.syncContacts with the callback.
            service.syncContacts(keyList, valueList, callback);

        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in updateMyProfileNew!!!", e);
        }
    }

    /** One person by hi number, from here or the server: the callback gets the code and the buddy (null if none). */
    public void requestBuddy(Context context, String hiNo, callback.ResultCallback callback) {
        // skipRemote false looks in the local stores first, so a known buddy comes back without a
        // request; with one id the list holds at most that buddy.
        fetchBuddyList(context, java.util.Collections.singletonList(hiNo),
                (rc, list) -> callback.onUpdate(rc, list.isEmpty() ? null : list.get(0)), false);
    }

    /**
     * Collects buddies for ids and calls back once. With skipRemote false, local hits are used and
     * only misses are fetched; with skipRemote true, every id is fetched from the server.
     */
    public void fetchBuddyList(
            final Context context,
            final List<String> hiIds,
            final BuddyListCallback callback,
            boolean skipRemote) {
        try {
            final ArrayList<Buddy> buddyList = new ArrayList<>();
            final int len = hiIds.size();
            HashSet<String> remoteFetchList = null;
            // Example: ids a, b and c with only a stored locally give the list [a] here and a
            // fetch for {b, c}; fetched buddies are appended after a in server order.
            for (int i = 0; i < len; ++i) {
                String hicard = hiIds.get(i);
                Buddy buddy;
                if (skipRemote) {
                    if (remoteFetchList == null) {
                        remoteFetchList = new HashSet<>();
                    }
                    // Misses collect in a HashSet, so an id listed twice is fetched once.
                    remoteFetchList.add(hicard);
                } else if ((buddy = getBuddyByHiNo(context, hicard)) != null) {
                    buddyList.add(buddy);
                } else {
                    if (remoteFetchList == null) {
                        remoteFetchList = new HashSet<>();
                    }
                    remoteFetchList.add(hicard);
                }
            }
            if (remoteFetchList != null) {
                final HashSet<String> remoteFetchIds = remoteFetchList;
                ServiceStub.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ListRequest<Buddy> gu = new GetUserHistoryRequest(remoteFetchIds);
                        final int result = gu.execute();
                        // Fetched buddies are cached, stored and stamped into recent with -1
                        // before the callback, so readers of the cache see them once it runs.
                        if (result == 0) {
                            final List<Buddy> newBuddyList = gu.getItems();
                            final ContentResolver cr = context.getContentResolver();
                            for (Buddy buddy : newBuddyList) {
                                ServiceStub.buddyCache.put(buddy.getId(), buddy);
                                // save to db
                                ActivityHelper.refreshBuddy(
                                        cr,
                                        buddy);
                                ActivityHelper.updateBuddyRecent(
                                        context,
                                        buddy,
                                        -1,
                                        System.currentTimeMillis());
                                buddyList.add(buddy);
                            }
                            try {
                                callback.onBuddyListLoaded(
                                        0,
                                        buddyList);
                            } catch (Exception e) {
                            }
                        } else {
                            // On failure the callback gets the server's code together with the
                            // buddies found locally.
                            try {
                                callback.onBuddyListLoaded(result, buddyList);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } else {
                // With nothing to fetch the callback runs at once on the caller's thread with 0
                // and the local buddies, which may be an empty list.
                callback.onBuddyListLoaded(0, buddyList);
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in fetchBuddyListByHiNoLIst", e);
        }
    }

    public void groupSendPic(String gId, String sdcardFile, ITaskCallbackGroupMsg.Stub callback) {
        try {
            // Forwarded to service.fetchGroupMessages only while bound; an unbound call does
            // nothing and logs nothing.
            if (service != null) {
                service.fetchGroupMessages(gId, sdcardFile, callback);
            }
        } catch (Exception e) {
            Log.e("IMWrap", "ERROR in groupSendPic");
        }
    }

    public void uploadPhoto(String uploadFile) {
        try {
            // Forwards the file path to service.uploadPhoto.
            service.uploadPhoto(uploadFile);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in uploadPhoto", e);
        }
    }

    /**
     * Same flow as fetchAndStoreBuddy, shared in-flight set included, but the buddy's update time
     * is not stamped and the callback receives notifyTask(0, "") for the first returned buddy.
     */
    public void fetchBuddyWithCallback(
            final Context context,
            final String hiNo,
            final ITaskCallback callback) {

        if (hiNo == null || hiNo.length() == 0 || fetchingBuddies.contains(hiNo)) {
            return;
        }

        fetchingBuddies.add(hiNo);
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashSet<String> hiList = new HashSet<>();
                    hiList.add(hiNo);
                    ListRequest<Buddy> req = new GetUserHistoryRequest(hiList);
                    if (req.execute() == 0) {
                        List<Buddy> buddies = req.getItems();
                        for (Buddy b : buddies) {
                            ServiceStub.buddyCache.put(b.getId(), b);

                            ActivityHelper.refreshBuddy(
                                    context.getContentResolver(),
                                    b);
                            ActivityHelper.updateBuddyRecent(
                                    context,
                                    b,
                                    -1,
                                    System.currentTimeMillis());

                            try {
                                callback.notifyTask(0, "");
                            } catch (Exception e) {
                            }
                            fetchingBuddies.remove(hiNo);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.logException("IMWrap", e);
                } finally {
                    fetchingBuddies.remove(hiNo);
                }
            }
        });
    }

    public void groupSendRecorder(String idx, int sec, String sdcardFile, ITaskCallbackGroupMsg.Stub callback) {
        try {
            if (service != null) {
                service.sendGroupRecorder(idx, sec, sdcardFile, callback);
            }
        } catch (Exception e) {
            Log.e("IMWrap", "ERROR in groupSendRecorder");
        }
    }

    public void uploadVerificationPhoto(final byte[] output, final ITaskCallback callback) {
        try {
            service.uploadVerificationPhoto(output, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in uploadVerificationPhoto", e);
        }
    }

    /**
     * Same flow again, but without a try block around the request. hiNo must not be null, since
     * its length is read before any check; a null callback is allowed.
     */
    public void fetchBuddyAsync(final Context context,
                                final String hiNo,
                                final ITaskCallback cb) {

        if (hiNo.length() == 0 || fetchingBuddies.contains(hiNo)) {
            return;
        }
        fetchingBuddies.add(hiNo);
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                HashSet<String> hiList = new HashSet<>();
                hiList.add(hiNo);
                ListRequest<Buddy> req = new GetUserHistoryRequest(hiList);
                if (req.execute() == 0) {
                    List<Buddy> buddies = req.getItems();
                    for (Buddy b : buddies) {
                        ServiceStub.buddyCache.put(b.getId(), b);

                        ActivityHelper.refreshBuddy(
                                context.getContentResolver(),
                                b);
                        ActivityHelper.updateBuddyRecent(
                                context,
                                b,
                                -1,
                                System.currentTimeMillis());

                        try {
                            ITaskCallback callback;
                            if ((callback = cb) != null) {
                                callback.notifyTask(0, "");
                            }
                        } catch (Exception e) {
                        }
                        fetchingBuddies.remove(hiNo);
                        break;
                    }
                }
                fetchingBuddies.remove(hiNo);
            }
        });
    }

    public void groupSendEvent(
            String gId,
            int sc,
            String mean,
            ITaskCallbackGroupMsg.Stub callback) {
        try {
            // Forwarded to service.editGroupMessage with the code and the text.
            service.editGroupMessage(gId, sc, mean, callback);
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    /**
     * Retrieve a list of buddy whose checked my hicard recently.
     *
     * @return a list of buddy or null if we don't have one.
     */
    public List<Buddy> getWhoCheckedMeList(final Context context, final int botTimeStamp, final ObjectCallback cb) {
        // botTimeStamp acts as the offset of the page asked for: with 20 buddies held, offset 10
        // returns the held list at once, while offset 20 returns null and fetches the next page,
        // which then arrives through cb.onItem(0, page).
        try {
            if (buddyList != null) {
                if (botTimeStamp < buddyList.size()) {
                    return buddyList;
                }
            }
            if (!AppUtils.isNetworkAvailable(context)) {
                return null;
            }
            // Without a known location nothing is fetched and no callback is called; the method
            // returns null after logging.
            if (RouletteService.currentLocation != null) {

                ServiceStub.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int myGender = AppPrefs.getGender(context);
                        GetCandidatesRequest candidatesRequest = new GetCandidatesRequest(
                                ServiceStub.hiNo, myGender,
                                RouletteService.currentLocation.title,
                                botTimeStamp);
                        if (candidatesRequest.execute() == 0) {
                            List<Buddy> buddyItems = candidatesRequest.getItems();
                            // The first page becomes buddyList and later pages are appended, so it
                            // grows across calls until clearBuddyList or resetNearby.
                            if (buddyList == null) {
                                buddyList = buddyItems;
                            } else {
                                buddyList.addAll(buddyItems);
                            }
                            try {
                                for (Buddy buddy : buddyItems) {
                                    // Only buddies the local stores do not yet know are put into
                                    // the cache, so cached details are not replaced by list
                                    // entries.
                                    if (ServiceStub.getBuddy(context, buddy.getId()) == null) {
                                        ServiceStub.buddyCache.put(buddy.getId(), buddy);
                                    }
                                }
                                cb.onItem(0, buddyItems);
                            } catch (ConcurrentModificationException e) {
                                // After a ConcurrentModificationException the cache pass and the
                                // callback are tried once more after 150 ms; a second failure is
                                // logged and the page is not reported.
                                try {
                                    Thread.sleep(150);
                                    for (Buddy buddy : buddyItems) {
                                        if (ServiceStub.getBuddy(context, buddy.getId()) == null) {
                                            ServiceStub.buddyCache.put(buddy.getId(), buddy);
                                        }
                                    }
                                    cb.onItem(0, buddyItems);
                                } catch (Exception e1) {
                                    Logger.logException("IMWrap", e1);
                                }
                            }
                        }
                    }
                });
            } else {
                Log.e("IMWrap", "Location is null!");
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in whoCheckMeOut", e);
        }
        return null;
    }

    /**
     * Syncs the contact lists. Offline, signed out or a sync already running returns silently, and
     * the flag set below is what refuses the next call until this one ends.
     */
    public void fetchBuddyListRemote(final Context context, final boolean loadingContacts, final ObjectCallback callback) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }

        if (!ServiceStub.isLoggedIn()) {
            return;
        }
        if (isLoadingBuddies) {
            return;
        }

        isLoadingBuddies = true;
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GetContactsRequest gblReq =
                            new GetContactsRequest(ServiceStub.hiNo, loadingContacts);
                    // With loadingContacts the request is run here; without it the code is taken
                    // through getResultCode instead of execute.
                    int sc = loadingContacts
                            ? gblReq.execute()
                            : gblReq.getResultCode();
                    if (sc == 0) {
                        final JSONObject json = gblReq.getResponse();
                        // This path's reply holds full buddies: the items are stored and stamped
                        // into recent with 0, and the entries of "k" are parsed as buddy objects
                        // and stamped with 1.
                        if (loadingContacts) {
                            List<Buddy> buddies = gblReq.getItems();
                            int len = buddies.size();
                            long curTime = System.currentTimeMillis();
                            for (int i = 0; i < len; ++i) {
                                Buddy buddy = buddies.get(i);
                                ActivityHelper.refreshBuddy(
                                        context.getContentResolver(),
                                        buddy);
                                ActivityHelper.updateBuddyRecent(
                                        context,
                                        buddy,
                                        0,
                                        curTime);
                            }
                            //contacts
                            if (json.has("k")) {
                                // Entries of "k" are read as JSON objects here, while the id-list
                                // path below reads the same key as plain id strings.
                                JSONArray fs = json.getJSONArray("k");
                                int count = fs.length();
                                for (int i = 0; i < count; ++i) {
                                    Buddy buddy = Buddy.fromJson(fs.getJSONObject(i));
                                    ActivityHelper.refreshBuddy(context.getContentResolver(), buddy);
                                    ActivityHelper.updateBuddyRecent(context, buddy, 1, curTime);
                                }
                            }
                            // The flags from "j" update ServiceStub.score and the derived code is
                            // saved; here it is saved without the checkResultCode step.
                            int sc2 = ActivityHelper.checkCode(ServiceStub.score = json.getLong("j"));
                            AppPrefs.saveResultCode(context, sc2);
                            if (callback != null) {
                                callback.onItem(sc, null);
                            }
                            // The pending action runs after the caller's callback and is cleared
                            // so it runs only once.
                            if (pendingCallback != null) {
                                pendingCallback.execute();
                                pendingCallback = null;
                            }
                            isLoadingBuddies = false;

                        } else {

                            // This path's reply holds only ids: "d" lists all buddies and "k" the
                            // friends; stored ones are taken from the database and the rest are
                            // fetched before any recent entry is written.
                            final ContentResolver cr = context.getContentResolver();
                            final ArrayList<String> missingIds = new ArrayList<>();
                            final ArrayList<String> allIds = new ArrayList<>();
                            final ArrayList<String> friendIds = new ArrayList<>();
                            final HashMap<String, Buddy> buddyMap = new HashMap<>();
                            //all buddies
                            if (json.has("d")) {
                                JSONArray ja = json.getJSONArray("d");
                                int count = ja.length();
                                for (int i = 0; i < count; ++i) {
                                    String id = ja.getString(i);
                                    allIds.add(id);
                                    Buddy buddy = ActivityHelper.loadDatabaseBuddy(cr, id);
                                    if (buddy == null) {
                                        // An id present in both arrays may be added here twice;
                                        // fetchBuddyList puts misses into a HashSet, so it is
                                        // fetched once.
                                        missingIds.add(id);
                                    } else {
                                        buddyMap.put(buddy.getId(), buddy);
                                    }
                                }
                            }
                            //friends
                            if (json.has("k")) {
                                JSONArray ja = json.getJSONArray("k");
                                int count = ja.length();
                                for (int i = 0; i < count; ++i) {
                                    String id = ja.getString(i);
                                    friendIds.add(id);
                                    Buddy buddy = ActivityHelper.loadDatabaseBuddy(cr, id);
                                    if (buddy == null) {
                                        missingIds.add(id);
                                    } else {
                                        buddyMap.put(buddy.getId(), buddy);
                                    }
                                }
                            }
                            // skipRemote true sends every missing id to the server. With no
                            // missing ids the callback runs at once on this thread with 0 and an
                            // empty list, so the recent entries are written without a request.
                            fetchBuddyList(
                                    context,
                                    missingIds,
                                    new BuddyListCallback() {
                                        @Override
                                        public void onBuddyListLoaded(int rc, List<Buddy> loaded) {
                                            try {
                                                if (rc == 0) {
                                                    long curTime = System.currentTimeMillis();
                                                    int len = loaded.size();
                                                    for (int i = 0; i < len; ++i) {
                                                        Buddy buddy = loaded.get(i);
                                                        buddyMap.put(buddy.getId(), buddy);
                                                    }
                                                    //all buddies
                                                    len = allIds.size();
                                                    // Recent entries are written in server order, 0 for
                                                    // every id in "d" and 1 for every id in "k", using
                                                    // both the stored and the freshly fetched buddies.
                                                    for (int i = 0; i < len; ++i) {
                                                        Buddy buddy = buddyMap.get(allIds.get(i));
                                                        ActivityHelper.updateBuddyRecent(context, buddy, 0, curTime);
                                                    }
                                                    //friends
                                                    len = friendIds.size();
                                                    for (int i = 0; i < len; ++i) {
                                                        Buddy buddy = buddyMap.get(friendIds.get(i));
                                                        ActivityHelper.updateBuddyRecent(context, buddy, 1, curTime);
                                                    }
                                                    int sc2 = ActivityHelper.checkCode(ServiceStub.score = json.getLong("j"));
                                                    AppPrefs.saveResultCode(context, sc2);
                                                } else {
                                                    Log.e("IMWrap", "error fetchBuddylist:" + rc);
                                                }
                                                if (callback != null) {
                                                    callback.onItem(rc, null);
                                                }
                                                // Here the flag is cleared and the pending action
                                                // run whatever rc was, unlike the contacts path,
                                                // which only reaches this point on success.
                                                isLoadingBuddies = false;
                                                if (pendingCallback != null) {
                                                    pendingCallback.execute();
                                                    pendingCallback = null;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    true);
                        }
                    } else {
                        // A failed contacts request reports its code and releases the flag; the
                        // pending action stays queued.
                        if (callback != null) {
                            callback.onItem(sc, null);
                        }
                        isLoadingBuddies = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // Any exception reports 195 and releases the flag, so a later sync can
                        // start.
                        callback.onItem(195, null);
                    }
                    isLoadingBuddies = false;
                }
            }
        });
    }

    public void setBuddyStatus(String myHiNo, int status) {
        try {
            if (service != null) {
                // Forwards the id and status to service.reportUser while bound; unbound does
                // nothing.
                service.reportUser(myHiNo, status);
            }
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public byte[] fetchGiftBytes(String iconK) {
        byte[] data = null;
        try {
            // The service's loadAvatar bytes for the key; null when unbound or on any failure.
            data = service.loadAvatar(iconK);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in fetchGift!!!", e);
        }
        return data;
    }

    public void uploadGiftData(byte[] raw, ITaskCallback.Stub callback) {
        try {
            // Forwards the raw bytes to service.uploadGroupPic; uploadAvatar passes a null
            // callback.
            service.uploadGroupPic(raw, callback);
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public int fetchGiftLarge(String iconK) {
        try {
            if (service != null) {
                // The service's answer for the key; -1 when unbound or when the call throws.
                return service.fetchGiftLarge(iconK);
            }
        } catch (Exception e) {
            Log.e("IMWrap", "ERROR in fetchGiftLarge!!");
        }
        return -1;
    }

    /**
     * Ends the session: the service hears notifyServer through setHideLocation, both search flags
     * reset so the next findMore uses the plain location search, and the connection is unbound
     * with the proxy dropped. When already unbound only a log line is written.
     */
    public void handleExit(Context context, boolean notifyServer) {
        try {
            if (service != null) {
                service.setHideLocation(notifyServer);
                isShowingBuddy = false;
                isSearching = false;
                context.unbindService(serviceConnection);
                service = null;
            } else {
                Log.e("IMWrap", "ERROR in handleExit!!! mService shouldn't be null here");

            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in handleExit!!!", e);
        }
    }

    public void getGroupList(ITaskCallbackGroup cb) {
        try {
            if (service != null) {
                service.getGroupList(cb);
            } else {
                Log.e("IMWrap", "mService is null here when getGroupList called!!!(should be fixed)");
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getGroupList!!!", e);
        }
    }

    /**
     * Looks the id up in ServiceStub.chatSet, the set setBlocked edits; with no set yet every id
     * reads as not blocked.
     */
    public boolean isInBlockedSet(String myHiCard) {
        if (ServiceStub.chatSet == null) {
            return false;
        }
        return ServiceStub.chatSet.contains(myHiCard);
    }

    public void fetchImageByIconName(String serial, String name, String width, ITaskCallback.Stub callback) {
        try {
            // Forwards serial, name and width to service.addFriend with the callback.
            service.addFriend(serial, name, width, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in fetchImageByIconName", e);
        }
    }

    public void fetchImageByName(String path, String fname, String iconK, ITaskCallback.Stub callback) {
        try {
            // Forwards path, file name and key to service.downloadFile with the callback.
            service.downloadFile(path, fname, iconK, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in fetchImageByIconName", e);
        }
    }

    public boolean isVipFlagSet() {
        // Tests bit 0x2000000000L of ServiceStub.score, the value getAccountFlags and getMyState
        // return; e.g. 0x2000000001 gives true and 0x1 gives false.
        return ((ServiceStub.score & 0x2000000000L) != 0);
    }

    /**
     * Returns false without queueing for an empty key, a key already loading or no network, and
     * true once the download is queued; the result of the download arrives through the callback.
     */
    public boolean fetchUserIcon(Context context, final String iconK, final ITaskCallback cb_1) {
        if (iconK == null || iconK.length() == 0) {
            return false;
        }
        if (ServiceStub.loadingIcons.contains(iconK)) {
            return false;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            return false;
        }
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The key is marked as loading only when the task starts, and it is unmarked on
                // each exit path below.
                ServiceStub.loadingIcons.add(iconK);
                byte[] data = null;
                try {
                    data = androidx.core.app.DownloadHelper.fetchStoredFile(iconK);

                    if (data != null && data.length > 0) {
                        // The bytes are written to AppConfig.cacheDir under the key itself, and
                        // the callback receives that key as the file name.
                        File file = new File(AppConfig.cacheDir, iconK);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        BufferedOutputStream bfos = new BufferedOutputStream(new FileOutputStream(file));
                        bfos.write(data);
                        bfos.close();
                        try {
                            // Each callback call sits in its own try, so a null callback, as
                            // downloadAvatar passes, is tolerated.
                            cb_1.notifyTask(0, iconK);
                        } catch (Exception e) {
                        }
                        ServiceStub.loadingIcons.remove(iconK);
                        return;
                    } else {
                        Log.e("IMWrap", "ERROR in get data is null!!!");
                        ServiceStub.loadingIcons.remove(iconK);
                    }
                } catch (Exception e) {
                    try {
                        cb_1.notifyTask(195, null);
                    } catch (Exception ee) {
                    }
                    Logger.logError("IMWrap", "ERROR in _fetchUserIcon", e);
                    ServiceStub.loadingIcons.remove(iconK);
                    return;
                }
                try {
                    // Reached when the download returned no bytes: the callback gets 195 after the
                    // key was unmarked.
                    cb_1.notifyTask(195, null);
                } catch (Exception e) {
                }
            }
        });
        return true;
    }

    public boolean isVip() {
        try {
            // Derived from ServiceStub.userType through Buddy.hasVipType; isAdFree and
            // isDailyUnlockEnabled give the same answer.
            return Buddy.hasVipType(ServiceStub.userType);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in isVIP!!", e);
            return false;
        }
    }

    /**
     * Downloads a link into the cache. An empty link, no network or a download already running for
     * it returns with no callback.
     */
    public void fetchImageByLink(Context context, final String link, final ITaskCallback cb) {
        if (link == null || link.length() == 0) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        if (fetchingLinks.contains(link)) {
            return;
        }

        fetchingLinks.add(link);
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    if ((data = androidx.core.app.DownloadHelper.fetchLink(link)) != null) {
                        try {
                            // The file is named by the MD5 of the link, so the same link maps to
                            // the same cache file; the callback gets that name as the key.
                            String iconK = AppUtils.md5(link);
                            File file = new File(AppConfig.cacheDir, iconK);
                            BufferedOutputStream bfos = new BufferedOutputStream(new FileOutputStream(file));
                            bfos.write(data);
                            bfos.close();
                            cb.notifyTask(0, iconK);
                            fetchingLinks.remove(link);
                        } catch (Exception e) {
                            Logger.logError("IMWrap", "ERROR in fetchImageByLink!!", e);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException("IMWrap", e);
                } finally {
                    // The link is unmarked whatever happened; a failed download calls no callback.
                    fetchingLinks.remove(link);
                }
            }
        });
    }

    /**
     * Links the given buddies to the user on the server: offline reports 19235, signed out 103, an
     * exception 195, and other server codes are passed through.
     */
    public void updateBuddyInteraction(final Context context, final List<Buddy> buddies, final ITaskCallback callback) {
        try {
            if (!AppUtils.isNetworkAvailable(context)) {
                if (callback != null) {
                    callback.notifyTask(19235, null);
                }
                return;
            }
            if (!ServiceStub.isLoggedIn()) {
                if (callback != null) {
                    callback.notifyTask(103, null);
                }
                return;
            }
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int len = buddies.size();
                        String[] hisLinkTo = new String[len];
                        for (int i = 0; i < len; ++i) {
                            Buddy buddy = buddies.get(i);
                            hisLinkTo[i] = buddy.getId();
                        }
                        LinkContactRequest req = new LinkContactRequest(ServiceStub.hiNo, hisLinkTo);
                        int sc;
                        if ((sc = req.execute()) == 0) {
                            // The reply's "j" updates ServiceStub.score; an in-step code stamps
                            // each linked buddy into recent with 1 and saves the code, and an
                            // out-of-step one triggers the full resync instead.
                            int linkResult = ActivityHelper.checkCode(ServiceStub.score = req.response.getLong("j"));
                            if (checkResultCode(
                                    IMWrap.this,
                                    context,
                                    linkResult)) {
                                long curTime = System.currentTimeMillis();
                                for (int i = 0; i < len; ++i) {
                                    Buddy buddy = buddies.get(i);
                                    ActivityHelper.updateBuddyRecent(
                                            context,
                                            buddy,
                                            1,
                                            curTime);
                                }
                                AppPrefs.saveResultCode(context, linkResult);
                            }

                            // The callback gets 0 whenever the request succeeded, also when the
                            // local list was reloaded instead of updated.
                            if (callback != null) {
                                callback.notifyTask(0, null);
                            }
                        } else {
                            if (callback != null) {
                                callback.notifyTask(sc, null);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            callback.notifyTask(195, null);
                        } catch (Exception ex) {
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchOnUserIcon(
            Context context,
            String iconK,
            String fileName) {
        // Skipped for a null key, a key already loading or an empty file name.
        if (iconK != null
                && !ServiceStub.loadingIcons.contains(iconK)
                && fileName != null
                && !fileName.equals("")) {
            try {
                File photo = new File(AppConfig.cacheDir, fileName);

                // A file already in the cache only refreshes the buddy's avatar; otherwise
                // ServiceStub downloads it.
                if (photo.exists()) {
                    ServiceStub.updateBuddyAvatar(context, iconK, null);
                } else {
                    ServiceStub.fetchUserIcon(context, iconK, fileName);
                }
            } catch (Exception e) {
                Logger.logError("IMWrap", "ERROR in fetchOnuserIcon!", e);
            }
        }
    }

    public void login(Activity activity,
                      boolean isRobot,
                      String email,
                      String pwd,
                      boolean regOrLogin,
                      String lang) {
        try {
            // Only a robot login that is a registration or login gets EmailPassCallback; any other
            // login passes a null callback. The fourth argument to signUp is true in every case.
            final ITaskCallback.Stub callback = isRobot && regOrLogin
                    ? new EmailPassCallback(
                            this,
                            activity,
                            email,
                            pwd)
                    : null;
            if (service != null) {
                service.signUp(isRobot,
                        email,
                        pwd,
                        true,
                        callback,
                        lang);
            } else {
                // Queued actions run once, in order, when BindingConnection connects; if the
                // service is never bound the login never runs.
                serviceConnection.addPendingTask(new PendingAction() {
                    @Override
                    public void perform() {
                        if (service != null) {
                            try {
                                service.signUp(isRobot, email, pwd, true, callback, lang);
                            } catch (Exception e) {
                                Logger.logError("IMWrap", "ERROR in showCurrentBuddy", e);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in login!!", e);
        }
    }

    public int fetchPluginIcon(final Context context,
                               final String mda5,
                               final String jpegName,
                               final ITaskCallback cb_) {
        // Returns -1 for an empty name or no network (reporting 103 in the second case), -2 while
        // the same image is loading (reporting 19234), and 0 once queued. jpegName must not be
        // null.
        if (jpegName.length() == 0) {
            return -1;
        }
        // The stored file name is StringHelper.combine of the name and "l", while the callback
        // later receives the plain jpegName.
        final String imgName = StringHelper.combine(jpegName, "l");
        if (!AppUtils.isNetworkAvailable(context)) {
            if (cb_ != null) {
                try {
                    cb_.notifyTask(103, context.getString(R.string.error_network_not_available));
                } catch (Exception e) {
                }
            }
            return -1;
        }
        if (ServiceStub.loadingIcons.contains(imgName)) {
            if (cb_ != null) {
                try {
                    cb_.notifyTask(19234, null);
                } catch (Exception e) {
                }
            }
            return -2;
        }
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                ServiceStub.loadingIcons.add(imgName);
                byte[] data = null;
                try {
                    data = androidx.core.app.DownloadHelper.fetchBucketFile(mda5, jpegName);
                    if (data != null && data.length > 0) {
                        // The image is written to AppConfig.picDir under the combined name.
                        File file = new File(AppConfig.picDir, imgName);
                        BufferedOutputStream bfos = new BufferedOutputStream(new FileOutputStream(file));
                        bfos.write(data);
                        bfos.close();

                        if (cb_ != null) {
                            cb_.notifyTask(0, jpegName);
                        }
                    } else {
                        Log.e("IMWrap", "ERROR in get data is null!!! fileName:" + jpegName);
                        if (cb_ != null) {
                            // A null or empty download reports 159 with the try-later text.
                            cb_.notifyTask(159, context.getString(R.string.error_try_later));
                        }
                    }
                } catch (Exception e) {
                    Logger.logError("IMWrap", "ERROR in fetchPluginIcon", e);
                }
                Intent intent = null;
                // Whatever the callback got, a "chrl.agplarge" broadcast follows, with true when
                // bytes were received and false otherwise.
                if (data != null) {
                    intent = new Intent("chrl.agplarge");
                    intent.putExtra("chrl.dt", true);
                    context.sendBroadcast(intent);
                } else {
                    intent = new Intent("chrl.agplarge");
                    intent.putExtra("chrl.dt", false);
                    context.sendBroadcast(intent);
                    Log.e("IMWrap", "ERROR in fetchPhotoLarge!! data");
                }
                ServiceStub.loadingIcons.remove(imgName);
            }
        });
        return 0;
    }

    public void loginWithEmail(boolean isRobot,
                               String email,
                               String pwd,
                               String lang,
                               final ITaskCallback.Stub cb) {
        try {
            // Same as login but with the caller's callback; unbound, a LoginTask is queued and
            // runs when the connection comes up.
            if (service != null) {
                service.signUp(isRobot, email, pwd, true, cb, lang);
            } else {
                serviceConnection.addPendingTask(
                        new LoginTask(this, isRobot, email, pwd, cb, lang));
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in login!!", e);
        }
    }

    /**
     * Downloads a photo into AppConfig.picDir. An empty name or a name already loading returns
     * silently; offline reports 19235 to a given callback.
     */
    public void fetchPluginIconAsync(
            final Context context,
            final String key,
            final String fileName,
            final ITaskCallback.Stub cb_) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            if (cb_ != null) {
                try {
                    cb_.notifyTask(19235, null);
                } catch (Exception e) {
                }
            }
            return;
        }
        if (ServiceStub.loadingIcons.contains(fileName)) {
            return;
        }

        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                ServiceStub.loadingIcons.add(fileName);
                byte[] data = null;
                try {
                    if ((data = androidx.core.app.DownloadHelper.fetchBucketFile(key, fileName)) != null && data.length > 0) {
                        File file = new File(AppConfig.picDir, fileName);
                        BufferedOutputStream bfos = new BufferedOutputStream(new FileOutputStream(file));
                        bfos.write(data);
                        bfos.close();

                    } else {
                        Log.e("IMWrap", "ERROR in get data is null!!! fileName:" + fileName);
                        ServiceStub.loadingIcons.remove(fileName);
                        // the photo is gone: drop it from its owner's photo list
                        int var = fileName.indexOf("_");
                        // The owner's hi number is the text before the first "_", e.g.
                        // "12345_3.jpg" belongs to "12345"; the name is dropped from that owner's
                        // list in ServiceStub.groupMembers, the one getPhotoLinkList returns.
                        if (var > -1) {
                            String hiNo = fileName.substring(0, var);
                            List<String> photoLinkList = ServiceStub.groupMembers.get(hiNo);
                            if (photoLinkList != null) {
                                ServiceStub.loadingIcons.remove(fileName);
                                photoLinkList.remove(fileName);
                                // Without a callback the removal is broadcast as "chrl.ropv" with
                                // the file name; with one, the callback gets 0 as if the photo had
                                // loaded.
                                if (cb_ == null) {
                                    Intent intent = new Intent("chrl.ropv");
                                    intent.putExtra("chrl.dt", fileName);
                                    context.sendBroadcast(intent);
                                    return;
                                } else {
                                    try {
                                        cb_.notifyTask(0, null);
                                    } catch (Exception e) {
                                    }
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }

                    }
                } catch (Exception e) {
                    Logger.logError("IMWrap", "ERROR in fetchPluginIcon", e);
                }

                // On success the same channel is used: the callback when given, else the
                // "chrl.ropv" broadcast. An exception leaves data as it was, so only a null data
                // is logged as a failure.
                if (data != null) {
                    if (cb_ != null) {
                        try {
                            cb_.notifyTask(0, null);
                        } catch (Exception e) {
                        }
                    } else {
                        Intent intent = new Intent("chrl.ropv");
                        intent.putExtra("chrl.dt", fileName);
                        context.sendBroadcast(intent);
                    }
                } else {
                    Log.e("IMWrap", "ERROR in fetchPluginIcon!! data");
                }
                ServiceStub.loadingIcons.remove(fileName);
            }
        });
    }

    public void loginPhone(
            String area,
            String phone,
            String pwd,
            ITaskCallback.Stub cb) {
        try {
            if (service != null) {
                // Forwarded to service.reportAbuse with true as the third argument; unbound, a
                // ShowBuddyCallback is queued with the same values.
                service.reportAbuse(area, phone, true, cb, pwd);
            } else {
                serviceConnection.addPendingTask(
                        new ShowBuddyCallback(this, area, phone, cb, pwd));
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in loginPhone!!", e);
        }
    }

    public void fetchRecorder(String myRecorderPath, ITaskCallback.Stub callback) {
        try {
            // Forwards the path to service.checkUsername, the same service call checkEmail uses.
            service.checkUsername(myRecorderPath, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in fetchRecorder", e);
        }
    }

    public void loginFull(int sn,
                          String email,
                          String pwd,
                          String isoCountry,
                          String lang,
                          ITaskCallback.Stub cb,
                          String deviceId,
                          int interests,
                          MyLocation location,
                          String wechat,
                          String weibo,
                          String fb,
                          String twitter,
                          String snapchat,
                          long score) {
        try {
            if (service != null) {
                // All fifteen values go to service.updateProfile with true as the fourth argument;
                // unbound, a ShowBuddyTask carrying the same values is queued.
                service.updateProfile(sn,
                        email,
                        pwd,
                        true,
                        cb,
                        isoCountry,
                        lang,
                        deviceId,
                        interests,
                        location,
                        wechat,
                        weibo,
                        fb,
                        twitter,
                        snapchat,
                        score);
            } else {
                serviceConnection.addPendingTask(
                        new ShowBuddyTask(
                                this,
                                sn,
                                email,
                                pwd,
                                cb,
                                isoCountry,
                                lang,
                                deviceId,
                                interests,
                                location,
                                wechat,
                                weibo,
                                fb,
                                twitter,
                                snapchat,
                                score));
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in login!!", e);
        }
    }

    /**
     * With clean, the finder and both list adapters reset, the filter is stored for findMore and
     * the listener hears code 19325 with no list before the search; without clean only the next
     * page is requested.
     */
    public void findMoreFilter(ChatrouletteNew activity,
                               boolean clean, int ti, int gender,
                               int botTimeStamp,
                               BuddyListListener listListener,
                               Handler buddyFragment) {
        try {
            if (clean) {
                // Adapter refresh failures are logged and do not stop the new search.
                BuddyFinder.getInstance(activity).reset();
                try {
                    RecyclerView.Adapter listAdapter =
                            activity.getMainController().getPagerAdapter().getFindList();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    listAdapter = activity.getMainController().getPagerAdapter().getCallback();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.logException("IMWrap", e);
                }
                isShowingBuddy = true;
                isSearching = false;
                filterMode = ti;
                filterRange = gender;
                filterLimit = botTimeStamp;
                listListener.onBuddyList(19325, null);
            }
            BuddyFinder.getInstance(activity).findMore(activity, ti, gender, botTimeStamp, listListener, buddyFragment);

        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in findMoreFilter", e);
        }
    }

    public List<StoreApp> getSampleItems(Context context, ObjectCallback cb) {
        // Built on the first call with network and kept afterwards; the callback hears 0 only that
        // first time, while later calls return the same list without a callback.
        if (sampleItems == null) {
            if (!AppUtils.isNetworkAvailable(context)) {
                return null;
            }

            sampleItems = new ArrayList<>();
            sampleItems.add(new StoreApp(context, 1, null));
            sampleItems.add(new StoreApp(context, 1, null));
            sampleItems.add(new StoreApp(context, 1, null));
            sampleItems.add(new StoreApp(context, 1, null));
            sampleItems.add(new StoreApp(context, 1, null));
            cb.onItem(0, null);
        }

        return sampleItems;
    }

    /**
     * Pages on with whichever search was started last: the filtered one while isShowingBuddy is
     * set, the advanced one while isSearching is set, otherwise the plain location search.
     */
    public void findMore(Activity activity, boolean clean, BuddyListListener listListener, Handler buddyFragment) {

        try {
            if (!isShowingBuddy) {
                if (!isSearching) {
                    BuddyFinder.getInstance(activity).findMoreWithLocation(activity, clean, listListener, buddyFragment);
                } else {
                    BuddyFinder.getInstance(activity).searchAdvance(activity, clean, filterFlag, advAgeMin, advAgeMax, advLevel, advTimestamp, advCountries, advInterests, listListener, buddyFragment);
                }
            } else {
                BuddyFinder.getInstance(activity).findMore(activity, filterMode, filterRange, filterLimit, listListener, buddyFragment);
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in findMore!!!", e);
        }
    }

    public void obtainWeibo(
            final Activity activity,
            final String key,
            final ITaskCallback callback) {
        try {
            // A cached key answers at once on the caller's thread; offline or signed out reports
            // 103 with the not-connected text.
            if (weiboCache.containsKey(key)) {
                callback.notifyTask(0, weiboCache.get(key));
                return;
            }
            if (!AppUtils.isNetworkAvailable(activity)
                    || !ServiceStub.isLoggedIn()) {
                callback.notifyTask(
                        103,
                        activity.getString(R.string.error_not_connected));
                return;
            }
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        GetWeiboRequest req = new GetWeiboRequest(key);
                        int sc = req.execute();
                        if (sc == 0) {
                            String retValue;
                            try {
                                // A reply without "d" gives an empty string, which is cached and
                                // reported with the success code.
                                retValue = req.response.getString("d");
                            } catch (Exception e) {
                                retValue = "";
                            }
                            weiboCache.put(key, retValue);
                            callback.notifyTask(sc, retValue);
                        } else {
                            callback.notifyTask(sc, null);
                        }
                    } catch (Exception e) {
                        Logger.logError("IMWrap", "ERRROR in obtainWeibo!", e);
                        try {
                            // An exception while running the request reports 103.
                            callback.notifyTask(103, null);
                        } catch (Exception e1) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public void registerCallback(ITaskCallback.Stub cb) {
        try {
            if (service != null) {
                // Asks the bound service to log in again with the saved credentials; unbound,
                // nothing is queued or reported.
                service.relogin(cb);
            }
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    /**
     * Asks the server to reset a password by e-mail or phone, with no network or login check.
     */
    public void forgetPassword(final Context context,
                               final String account,
                               final boolean isPhone,
                               final ITaskCallback callback) {
        ServiceStub.executor.execute(new Runnable() {
            public void run() {
                int rc = new ForgetPasswordRequest(account, isPhone).execute();
                // Without a callback success is broadcast as "chrl.acsm" and 195 becomes a
                // notifier alert; with one, every failure code is reported as 195 with the
                // invalid-number text, and without one, codes other than 195 are dropped.
                if (rc == 0) {
                    if (callback == null) {
                        Intent intent = new Intent("chrl.acsm");
                        intent.putExtra("chrl.dt", context.getText(R.string.hint_for_forget_password));
                        context.sendBroadcast(intent);
                    } else {
                        try {
                            callback.notifyTask(0, context.getString(R.string.hint_for_forget_password_phone));
                        } catch (Exception e) {
                        }
                    }
                } else if (rc == 195) {
                    if (callback == null) {
                        ServiceStub.notifier.broadcastAlert(R.string.error_invalid_email);
                    } else {
                        try {
                            callback.notifyTask(195, context.getString(R.string.mobile_number_invalid));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (callback != null) {
                        try {
                            callback.notifyTask(195, context.getString(R.string.mobile_number_invalid));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    public void registerPhone(
            String area,
            String phone,
            String snapchat,
            String lang,
            int filter_level,
            int isp,
            long sn) {
        try {
            // Forwards the seven values unchanged to service.sendMessage.
            service.sendMessage(area, phone, snapchat, lang, filter_level, isp, sn);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in regPhone", e);
        }
    }

    /**
     * The old sign-up by ID (FirstTimeNewActivity): the service's sign-up, which registers once a
     * location is known and otherwise asks for one ("chrl.arr" with "chrl.dt2"); the device id
     * stands for the number, the captcha answer for the code and the signature for the password.
     */
    public void register(String name, String deviceId, int gender, int genderType, String captcha, String sign) {
        // Positions as passed: deviceId as area, captcha as phone, name as snapchat, sign as lang,
        // gender as filter_level, genderType as isp and 0 as sn.
        registerPhone(deviceId, captcha, name, sign, gender, genderType, 0L);
    }

    /**
     * The old screen's Facebook login (FirstTimeNewActivity): a type-2 login by the Facebook id,
     * which signs the user up with the Facebook name and place when the id is new.
     */
    public void loginWithFacebook(String token, String facebookId, String clientId, String accessToken,
                                  ITaskCallback.Stub cb, String referrer, int userType, MyLocation location,
                                  String link, String username, String name, String locale, String email) {
        // Sent as type 2: token as email, facebookId as pwd and again as fb, accessToken as lang,
        // name as deviceId, userType as interests, locale as wechat, referrer as weibo and email
        // as snapchat; clientId, link and username are not passed.
        loginFull(2, token, facebookId, "", accessToken, cb, name, userType, location, locale, referrer,
                facebookId, null, email, 0L);
    }

    /**
     * The global login screen's third-party login (2 Facebook, 4 Google, 5 Twitter, 8 TikTok) by the
     * account's id, as loginWithFacebook sends it; a new id signs up with the given name and place.
     */
    public void loginThirdParty(int type, String token, String id, String deviceId, String accessToken,
                                ITaskCallback.Stub cb, String userName, int userType, MyLocation location,
                                String picture, String uid, String name, String email, long score) {
        // type goes as sn, token as email, id as pwd, accessToken as lang, userName as deviceId,
        // picture as wechat, name as weibo, uid as fb and email as snapchat; the deviceId argument
        // is not passed on.
        loginFull(type, token, id, "", accessToken, cb, userName, userType, location, picture, name, uid, null,
                email, score);
    }

    public void sendRankRequest(final Activity activity, final String type) {
        if (!AppUtils.isNetworkAvailable(activity) || !ServiceStub.isLoggedIn()) {
            return;
        }
        // Without a location title nothing is requested; the title is read now and used both in
        // the request and in the broadcast.
        if (RouletteService.currentLocation == null
                || RouletteService.currentLocation.title == null
                || RouletteService.currentLocation.title.length() == 0) {
            return;
        }
        final String curLoc = RouletteService.currentLocation.title;
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                RvpRequest req = new RvpRequest(
                        BaseRequest.sessionId,
                        ServiceStub.hiNo,
                        type,
                        curLoc);
                int rc = req.execute();
                if (rc == 0) {
                    StringHelper.builderOf("response: ").append(req.response).toString();

                    String result;
                    try {
                        // The reply is parsed into a RankEntry and serialized; a parse error gives
                        // an empty string, and then nothing is broadcast.
                        result = RankEntry.fromJson(req.response).serialize();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "";
                    }
                    if (result != null && result.length() > 0) {
                        // A non-empty result goes out as "zchrl.rlb.agbi" with the entry in
                        // "chrl.dt" and the location in "chrl.dt2"; failed requests send nothing.
                        Intent intent = new Intent("zchrl.rlb.agbi");
                        intent.putExtra("chrl.dt", result);
                        intent.putExtra("chrl.dt2", curLoc);
                        activity.sendBroadcast(intent);
                    }
                }
            }
        });
    }

    public void removeNotification(boolean anyway) {
        try {
            // Cancels pending notifications through ServiceStub.notifier; with no notifier only a
            // log line is written.
            if (ServiceStub.notifier != null) {
                ServiceStub.notifier.cancelPending(anyway);
            } else {
                Log.e("IMWrap", "mService is null here when removeNotification called!!!(should be fixed)");
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in removeNotification!!!", e);
        }
    }

    public Buddy getBuddyByHiNoW(final ContentResolver cr, final String hiCard) {
        try {
            Buddy buddy;
            // containsKey decides, so an id stored with a null value comes back null without a
            // database read; otherwise the database copy is loaded.
            if (ServiceStub.buddyCache.containsKey(hiCard)) {
                buddy = ServiceStub.buddyCache.get(hiCard);
            } else {
                buddy = ServiceStub.loadBuddy(cr, hiCard, true);
            }
            return buddy;
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getBuddyByHiNoW", e);
        }
        return null;
    }

    public void fetchLeaderboard(final Activity activity, final int count) {
        if (!AppUtils.isNetworkAvailable(activity) || !ServiceStub.isLoggedIn()) {
            return;
        }
        // Needs network, a login and a location title; otherwise it returns without a broadcast.
        if (RouletteService.currentLocation == null
                || RouletteService.currentLocation.title == null
                || RouletteService.currentLocation.title.length() == 0) {
            return;
        }
        final String curLoc = RouletteService.currentLocation.title;
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                // buying a place is the "rmb" request (points); a page of the board is "rgl" (offset)
                ReplaceAndRefreshRequest req = new ReplaceAndRefreshRequest(curLoc, count, BaseRequest.sessionId);
                int rc = req.execute();
                if (rc == 0) {
                    ArrayList<ItemBoard> tops = req.getItems();
                    // Success sets bit 8 of userType and saves it, e.g. 0x11 becomes 0x19.
                    ServiceStub.userType |= 8L;
                    AppPrefs.saveDisplayName(activity, null, ServiceStub.userType);
                    int points = req.getPoints();
                    // Negative points mean the reply had none and the stored points are kept; a
                    // new value is saved to the profile only when it differs.
                    if (points > -1) {
                        ServiceStub.points = points;
                        if (ServiceStub.myProfile != null
                                && ServiceStub.myProfile.getPoints() != ServiceStub.points) {
                            ServiceStub.myProfile.setPoints(ServiceStub.points);
                            AppPrefs.saveMyProfile(activity, ServiceStub.myProfile);
                        }
                    }
                    // The board is sent as "zchrl.rlb.arbl" with rc 0 and the rows in "chrl.dt2",
                    // or rc 1 when empty; leaderboard is emptied first, so fetchMoreLeaderboard
                    // starts again at offset 0.
                    if (tops.size() > 0) {
                        Intent intent = new Intent("zchrl.rlb.arbl");
                        intent.putExtra("rc", 0);
                        intent.putExtra("chrl.dt", curLoc);
                        intent.putExtra("chrl.dt3", 1);
                        intent.putParcelableArrayListExtra("chrl.dt2", tops);
                        leaderboard.clear();
                        activity.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("zchrl.rlb.arbl");
                        intent.putExtra("rc", 1);
                        intent.putExtra("chrl.dt", curLoc);
                        intent.putExtra("chrl.dt3", 1);
                        leaderboard.clear();
                        activity.sendBroadcast(intent);
                    }
                } else if (rc == 120) {
                    Intent intent = new Intent("zchrl.rlb.arbl");
                    intent.putExtra("rc", 120);
                    intent.putExtra("chrl.dt", curLoc);
                    activity.sendBroadcast(intent);
                } else if (rc == 1450) {
                    String msg = activity.getString(R.string.bind_phone_first);
                    Intent intent = new Intent("chrl.aem");
                    intent.putExtra("chrl.dt", -1);
                    intent.putExtra("chrl.dt2", msg);
                    activity.sendBroadcast(intent);
                }
            }
        });
    }

    public Buddy getBuddyByHiNo(Context context, String hiCard) {
        try {
            // Delegates to ServiceStub.getBuddy; an exception returns null after logging.
            return ServiceStub.getBuddy(context, hiCard);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getBuddyByHiNo", e);
        }
        return null;
    }

    public void resend(long msgId, boolean isFake) {
        try {
            // Forwards the id and flag to service.markRead.
            service.markRead(msgId, isFake);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in resend!!!", e);
        }
    }

    public List<Gift> getGiftList(String hiCard) {
        try {
            // The cached list for the key, or null until retrieveGiftList or requestGifts has
            // stored one.
            if (ServiceStub.giftCache.containsKey(hiCard)) {
                return ServiceStub.giftCache.get(hiCard);
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getGiftList", e);
        }
        return null;
    }

    public void fetchMoreLeaderboard(final Activity activity, final ObjectCallback callback) {
        // At 50 rows the callback hears 0 with no request; offline or signed out reports 19235,
        // and a missing location title 19236.
        if (leaderboard.size() >= 50) {
            callback.onItem(0, null);
            return;
        }
        if (!AppUtils.isNetworkAvailable(activity) || !ServiceStub.isLoggedIn()) {
            callback.onItem(19235, null);
            return;
        }
        if (RouletteService.currentLocation == null
                || RouletteService.currentLocation.title == null
                || RouletteService.currentLocation.title.length() == 0) {
            callback.onItem(19236, null);
            return;
        }
        final String curLoc = RouletteService.currentLocation.title;
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The offset is the row count when the task runs; e.g. with 20 rows held the
                // server is asked for rows from 20.
                int len = leaderboard.size();
                LeaderBoardRequest api =
                        new LeaderBoardRequest(curLoc, len, BaseRequest.sessionId);
                int rc = api.execute();
                if (rc == 0) {
                    List<ItemBoard> tops = api.getItems();

                    // pad a short page with empty entries
                    if (tops.size() < 10 && leaderboard.size() <= 40) {
                        // Example: 20 rows held and a page of 7 add 3 blank rows, giving 30; at 45
                        // rows a page of 3 is not padded and gives 48. Blank rows have an empty
                        // buddy and -1.
                        int cnt = 10 - tops.size();
                        for (int i = 0; i < cnt; ++i) {
                            tops.add(new ItemBoard(new Buddy("", "", 0), -1L));
                        }
                    }
                    if (tops.size() > 0) {
                        leaderboard.addAll(tops);
                        callback.onItem(0, null);
                    } else {
                        // Both branches report 0; a failed request reports nothing.
                        callback.onItem(0, null);
                    }
                }
            }
        });
    }

    public List<GiftReceived> getGiftReceivedList(int from) {
        try {
            List<GiftReceived> giftsReceived = ServiceStub.giftsReceived;
            if (giftsReceived == null) {
                return null;
            }
            // Returns a view from the offset to the end, backed by the shared list; e.g. 30 held
            // and from 20 give the last 10. An offset past the end throws and returns null.
            return giftsReceived.subList(from, giftsReceived.size());
        } catch (Exception e) {
            return null;
        }
    }

    public void retrieveGiftList(final Context context, final String hiNo, final ObjectCallback ncb) {
        try {
            // Offline reports 19235. Otherwise the list is cached under the key and the callback
            // hears 0; a failure or a null list reports 195.
            if (!AppUtils.isNetworkAvailable(context)) {
                ncb.onItem(19235, null);
                return;
            }

            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ListRequest<Gift> listReq = new GiftListRequest(hiNo);
                    int sc = listReq.execute();
                    if (sc == 0) {
                        List<Gift> gifts = listReq.getItems();

                        if (gifts != null) {
                            ServiceStub.giftCache.put(hiNo, gifts);
                            ncb.onItem(0, null);
                        } else {
                            ncb.onItem(195, null);
                        }
                    } else {
                        ncb.onItem(195, null);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in retrieveGiftList", e);
            ncb.onItem(195, null);
        }
    }

    /**
     * Looks the id up in ServiceStub.groupList, then ServiceStub.groupMap, then the recent groups
     * in AppPrefs, and returns the first match or null.
     */
    public Group getGroupByName(Context context, String gId) {

        List<Group> gl = ServiceStub.groupList;
        if (gl != null) {
            for (Group group : gl) {
                if (group.getGroupId().equals(gId)) {
                    return group;
                }
            }
        }

        Group group = ServiceStub.groupMap.get(gId);
        if (group != null) {
            return group;
        }

        gl = AppPrefs.loadRecentGroups(context);
        if (gl != null && gl.size() != 0) {
            for (Group group_1 : gl) {
                if (group_1.getGroupId().equals(gId)) {
                    return group_1;
                }
            }
        }

        return null;
    }

    /**
     * Fetches the page of received gifts at offset ti; offline reports 103.
     */
    public void retrieveReceivedGifts(final Context context, final int ti, final ITaskCallback callback) {
        if (!AppUtils.isNetworkAvailable(context)) {
            try {
                callback.notifyTask(103, null);
            } catch (Exception e) {
            }
            return;
        }

        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                ListRequest<GiftReceived> gr = new GiftReceivedRequest(ti);
                int sc = gr.execute();
                if (sc == 0) {
                    List<GiftReceived> receivedList = gr.getItems();
                    // The first page becomes the shared list and later pages are appended, which
                    // getGiftReceivedList then reads by offset.
                    if (ServiceStub.giftsReceived == null) {
                        ServiceStub.giftsReceived = receivedList;
                    } else {
                        ServiceStub.giftsReceived.addAll(receivedList);
                    }
                    try {
                        // A null message marks an empty page, an empty string a page with items; a
                        // failed request calls nothing.
                        callback.notifyTask(0, receivedList.size() == 0 ? null : "");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Sums unread counts: with an id, that group's count (0 if not found); with null, the total
     * over all groups, e.g. 2, 0 and 5 give 7. Falls back to the recent groups when no list is
     * loaded.
     */
    public int getGroupMemberCount(Context context, String gId) {
        List<Group> groupList = ServiceStub.groupList;
        if (groupList == null) {
            groupList = AppPrefs.loadRecentGroups(context);
            if (groupList == null) {
                return 0;
            }
        }
        if (gId != null) {
            for (Group group : groupList) {
                if (group.getGroupId().equals(gId)) {
                    return 0 + group.getUnreadCount();
                }
            }
            return 0;
        }

        int cnt_1 = 0;
        for (Group group : groupList) {
            cnt_1 += group.getUnreadCount();
        }

        return cnt_1;
    }

    public void fetchOthersProfile(
            final Activity context,
            final String hicard,
            final boolean reloadAvatar,
            final boolean forceLoad,
            final int sn,
            final ObjectCallback cb) {
        // Offline, signed out or a blocked id returns without a callback.
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        if (!ServiceStub.isLoggedIn()) {
            return;
        }
        if (blockedHiNos.contains(hicard)) {
            return;
        }

        // cached profiles are reused for one minute
        if (!forceLoad && profileCache.containsKey(hicard)) {
            androidx.core.util.Pair<Long, OthersProfile> ntp = profileCache.get(hicard);
            // Example: an entry stored 10 000 ms ago is reused, one stored 70 000 ms ago is
            // fetched again; an entry whose profile is null also falls through to a fetch.
            if (ntp != null && (System.currentTimeMillis() - ntp.first) < 60000L) {
                OthersProfile profile = ntp.second;
                if (profile != null) {
                    cb.onItem(0, profile);
                    return;
                }
            }
        }

        // ProfileFetchTask gets every argument and this instance and runs on the executor.
        ServiceStub.executor.execute(new ProfileFetchTask(
                this,
                hicard,
                reloadAvatar,
                forceLoad,
                sn,
                cb,
                context));
    }

    public void riseUp(final Activity activity, final androidx.fragment.app.DialogFragment fragment, boolean useVoucher) {
        try {
            // Forwards the voucher choice with a PopularityCallback that holds the activity and
            // the dialog.
            service.setOnlineState(useVoucher, new PopularityCallback(this, activity, fragment));
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROr in riseUp!!", e);
        }
    }

    public String getMyHiNo() {
        // Never null: a null or empty hi number gives "".
        return ServiceStub.hiNo == null || ServiceStub.hiNo.length() <= 0 ? "" : ServiceStub.hiNo;
    }

    public void searchBuddy(
            Context context,
            String searchKey,
            final boolean searchByPhone,
            final ObjectCallback cb) {
        try {
            // Offline or signed out returns without a callback.
            if (!AppUtils.isNetworkAvailable(context) || !ServiceStub.isLoggedIn()) {
                return;
            }
            ServiceStub.executor.execute(new SearchTask(
                    this,
                    searchByPhone,
                    searchKey,
                    context,
                    cb));
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in searchBuddy", e);
        }
    }

    public String getMyIconLink() {
        try {
            // The static avatar name as is; it may be null.
            return ServiceStub.avatarUrl;
        } catch (Exception e) {
            Log.e("IMWrap", "ERROR in getMyIconLink");
            return "";
        }
    }

    public void searchAdvance(ChatrouletteNew activity, boolean clean,
                              boolean selectSex,
                              boolean filterPhotos,
                              int minAge,
                              int maxAge,
                              int minVip,
                              long timestamp,
                              final List<String> countryCodes,
                              final List<String> interests,
                              BuddyListListener listListener,
                              Handler buddyFragment) {
        try {
            // With clean, the finder and the list reset, the advanced filters are stored and
            // findMore switched to them, and the listener hears 19325 first, as in findMoreFilter.
            if (clean) {
                BuddyFinder.getInstance(activity).reset();

                try {
                    RecyclerView.Adapter listAdapter =
                            activity.getMainController().getPagerAdapter().getFindList();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.logException("IMWrap", e);
                }
                isShowingBuddy = false;
                isSearching = true;
                filterFlag = filterPhotos;
                advAgeMin = minAge;
                advAgeMax = maxAge;
                advLevel = minVip;
                advTimestamp = timestamp;
                advCountries = countryCodes;
                advInterests = interests;
                listListener.onBuddyList(19325, null);
            }
            BuddyFinder.getInstance(activity).searchAdvance(activity,
                    selectSex,
                    filterPhotos,
                    minAge,
                    maxAge,
                    minVip,
                    timestamp,
                    countryCodes,
                    interests,
                    listListener,
                    buddyFragment
            );
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in searchAdvance!!!", e);
        }
    }

    public MyLocation getMyLocation() {
        try {
            // The service's static location; null before one is known.
            return RouletteService.currentLocation;
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getMyLocation!!", e);
            return null;
        }
    }

    public void sendAnimationTo(
            String msg,
            String myHiNo,
            int sc,
            boolean t,
            boolean toGroup,
            ITaskCallback.Stub callback) {
        try {
            // Forwards all six values to service.sendFile.
            service.sendFile(msg, myHiNo, sc, t, toGroup, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in sendAnim", e);
        }
    }

    public long getMyUserType() {
        try {
            // The static userType, whose bits isVip and the avatar upload read.
            return ServiceStub.userType;
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getMyUserType!!", e);
            return 0;
        }
    }

    /**
     * Offline or signed out returns silently; every other failure is swallowed by the outer catch.
     */
    public void fetchPointsAndBonus(final Context context) {
        try {
            if (!AppUtils.isNetworkAvailable(context)) {
                return;
            }
            if (!ServiceStub.isLoggedIn()) {
                return;
            }
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    BonusRequest req = new BonusRequest(ServiceStub.hiNo);
                    if (req.execute() == 0) {
                        try {
                            SharedPreferences sp = context.getSharedPreferences(
                                    "srxRmt",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            // Stores the time of this successful request as "corgdb" in "srxRmt".
                            edit.putLong("corgdb", System.currentTimeMillis());
                            edit.apply();
                        } catch (Exception e) {
                        }
                        int points;
                        try {
                            points = req.response.getInt("pts");
                        } catch (Exception e) {
                            Log.e("IRequest", "ERROR in getPointsLeft");
                            points = -1;
                        }

                        // With points in the reply, the profile is updated when it differs and
                        // "chrl.dybs" carries the bonus "d", the points and getBonus().
                        if (points > -1) {
                            ServiceStub.points = points;
                            if (ServiceStub.myProfile != null
                                    && ServiceStub.myProfile.getPoints() != ServiceStub.points) {
                                ServiceStub.myProfile.setPoints(ServiceStub.points);
                                AppPrefs.saveMyProfile(context, ServiceStub.myProfile);
                            }

                            Intent intent = new Intent("chrl.dybs");
                            int bonus = 0;
                            try {
                                bonus = req.response.getInt("d");
                            } catch (Exception e) {
                                Log.e("IRequest", "ERROR in getBonusResult");
                            }
                            intent.putExtra("chrl.dt", bonus);
                            intent.putExtra("chrl.dt2", ServiceStub.points);
                            intent.putExtra("chrl.dt3", req.getBonus());
                            context.sendBroadcast(intent);
                        }
                    } else if (req.getBonus() > 0L) {
                        final Intent intent = new Intent("chrl.dybs");
                        intent.putExtra("chrl.dt3", req.getBonus());
                        context.sendBroadcast(intent);
                    }
                }
            });
        } catch (Exception e) {
            // do nothing
        }
    }

    public List<String> getPhotoLinkList(String myHiNo) {
        try {
            // The live list from ServiceStub.groupMembers, the one fetchPluginIconAsync edits, or
            // null when none is stored.
            if (ServiceStub.groupMembers.containsKey(myHiNo)) {
                return ServiceStub.groupMembers.get(myHiNo);
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getPhotoLinkList", e);
        }
        return null;
    }

    public void sendGift(String hiCard, String photoLargeLink, int giftId) {
        try {
            // Forwards the id, link and gift id to service.rateUser.
            service.rateUser(hiCard, photoLargeLink, giftId);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in sendGift", e);
        }
    }

    public void getRaiseRank(ITaskCallback.Stub cb) {
        try {
            // Forwards the callback to service.getFriendList.
            service.getFriendList(cb);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getRaiseRank", e);
        }
    }

    /**
     * Offline reports 103 on the caller's thread. In the task, registering sends a RegisterReq;
     * otherwise a logged-in user sends a BindPhoneRequest with nn, and a signed-out one reports
     * 103.
     */
    public void sendBuddyRequest(final Context context, final String hicard, final String hiName,
                                 final ITaskCallback.Stub cb, final boolean registering, final String nn) {
        try {
            if (!AppUtils.isNetworkAvailable(context)) {
                cb.notifyTask(103, null);
                return;
            }
            Runnable quickTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        int sc;
                        BaseRequest request;
                        if (registering) {
                            request = new RegisterReq(hicard, hiName);
                        } else if (ServiceStub.isLoggedIn()) {
                            request = new BindPhoneRequest(
                                    IMWrap.getInstance().getMyHiNo(),
                                    hicard,
                                    nn
                            );
                        } else {
                            request = null;
                        }
                        if (request != null) {
                            sc = request.execute();
                            cb.notifyTask(sc, null);
                        } else {
                            cb.notifyTask(103, null);
                        }
                    } catch (Exception e) {
                        Logger.logException("IMWrap", e);
                    }
                }
            };
            ServiceStub.executor.execute(quickTask);
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
            try {
                // Only a failure to queue the task reports 159.
                cb.notifyTask(159, null);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Works like getWhoCheckedMeList with one list per type: a held page at the offset returns at
     * once, otherwise null is returned and the page arrives through cb.onItem(0, page). Empty
     * pages call nothing.
     */
    public List<Buddy> getRankList(final Context context, final int type, final int botTimeStamp, final ObjectCallback cb) {
        try {
            List<Buddy> bl;
            if (type == 1) {
                bl = rankListTwo;
            } else {
                bl = rankList;
            }
            if (bl != null) {
                if (botTimeStamp < bl.size()) {
                    return bl;
                }
            }
            if (!AppUtils.isNetworkAvailable(context)) {
                return null;
            }
            if (RouletteService.currentLocation != null) {
                ServiceStub.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        GetRelationListRequest req = new GetRelationListRequest(
                                botTimeStamp,
                                type,
                                RouletteService.currentLocation.title);

                        if (req.execute() == 0) {
                            List<Buddy> buddyItems = req.getItems();
                            if (buddyItems != null && buddyItems.size() > 0) {
                                if (type == 1) {
                                    if (rankListTwo == null) {
                                        rankListTwo = buddyItems;
                                    } else {
                                        rankListTwo.addAll(buddyItems);
                                    }
                                } else {
                                    if (rankList == null) {
                                        rankList = buddyItems;
                                    } else {
                                        rankList.addAll(buddyItems);
                                    }
                                }

                                try {
                                    for (Buddy buddy : buddyItems) {
                                        if (ServiceStub.getBuddy(context, buddy.getId()) == null) {
                                            ServiceStub.buddyCache.put(buddy.getId(), buddy);
                                        }
                                    }
                                    cb.onItem(0, buddyItems);
                                } catch (ConcurrentModificationException e) {
                                    try {
                                        Thread.sleep(150);
                                        for (Buddy buddy : buddyItems) {
                                            if (ServiceStub.getBuddy(context, buddy.getId()) == null) {
                                                ServiceStub.buddyCache.put(buddy.getId(), buddy);
                                            }
                                        }
                                        cb.onItem(0, buddyItems);
                                    } catch (Exception e1) {
                                        Logger.logException("IMWrap", e1);
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                Log.e("IMWrap", "Location is null!");
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in getRankList", e);
        }
        return null;
    }

    public void sendPic(String path, boolean backCam, boolean instantMsg, boolean isFake) {
        try {
            // Forwards the four values to service.setPrivacy.
            service.setPrivacy(path, backCam, instantMsg, isFake);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in sendPic", e);
        }
    }

    public int isRegistering() {
        // ServiceStub.unsetValue while unbound or when the call throws; otherwise the service's
        // status code.
        int result = ServiceStub.unsetValue;
        try {
            if (service != null) {
                result = service.getStatusCode();
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in isRegistering!!!", e);
        }
        return result;
    }

    /**
     * Returns whether a receipt was sent or is already in flight. A five-character id starting
     * with "100" returns true and sends nothing.
     */
    public boolean sendReadReceipt(final Activity activity, final String uncoveredHiNo) {
        if (uncoveredHiNo.startsWith("100") && uncoveredHiNo.length() == 5) {
            return true;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive exists from API 20; older devices use isScreenOn. With the screen off
        // nothing is sent and false is returned.
        if (Logger.sdkVersion() > 19) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        if (!isScreenOn) {
            return false;
        }
        if (isRequestingRead) {
            return true;
        }
        if (!AppUtils.isNetworkAvailable(activity)) {
            return false;
        }
        // A null or empty hi number is reloaded from AppPrefs; if it is still empty, false is
        // returned and nothing is sent.
        if (ServiceStub.hiNo == null) {
            ServiceStub.hiNo = AppPrefs.getHiNo(activity);
        } else if (ServiceStub.hiNo.length() == 0) {
            ServiceStub.hiNo = AppPrefs.getHiNo(activity);
        }
        if (ServiceStub.hiNo == null || ServiceStub.hiNo.length() == 0) {
            return false;
        } else {
            isRequestingRead = true;
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    int sc = -1;
                    HttpURLConnection conn_1 = null;
                    try {
                        // The request is AppConfig.siteUrl plus "r?f=" with the user's id and
                        // "&t=" with the other id; only the HTTP status is read.
                        StringBuilder builder = new StringBuilder(AppConfig.siteUrl + "r");
                        builder.append("?").append("f").append("=").append(ServiceStub.hiNo);
                        builder.append("&").append("t").append("=").append(uncoveredHiNo);

                        conn_1 = (HttpURLConnection) AppUtils.toUrl(builder.toString()).openConnection();
                        conn_1.setInstanceFollowRedirects(true);
                        sc = conn_1.getResponseCode();
                    } catch (Exception e) {
                        Log.e("IMWrap", "ERROR in sendRead");
                    } finally {
                        if (conn_1 != null) {
                            try {
                                conn_1.disconnect();
                            } catch (Exception e2) {
                            }
                        }
                    }
                    // After a 200 the flag stays set for 150 ms more in a separate task, so
                    // receipts asked for in that gap return true without sending.
                    if (sc == 200) {
                        ServiceStub.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(150);
                                    isRequestingRead = false;
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        isRequestingRead = false;
                    }
                }
            });
            return true;
        }
    }

    public long getServerTimeOffset() {
        // Local time minus BaseRequest.lastRequestTime, e.g. 1 000 500 minus 1 000 000 gives 500.
        return System.currentTimeMillis() - BaseRequest.lastRequestTime;
    }

    public void sendRecorder(
            final ChatActivity chatFragment,
            int duration,
            String myRecorderPath,
            boolean instantMsg,
            boolean backCam,
            boolean isSticker) {
        try {
            // The service reports through an inline callback that starts playback in the chat
            // screen on 0; other codes are ignored.
            service.updateSettings(duration, myRecorderPath, instantMsg, backCam, isSticker, new ITaskCallback.Stub() {
                @Override
                public void notifyTask(int sc, String mean) {
                    if (sc == 0) {
                        chatFragment.startPlayback();
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in sendRecorder", e);
        }
    }

    public void addBuddy(
            final Context context,
            final String contactHiNo,
            final ITaskCallback callback) {
        try {
            // A sync key of -1 reports 159. A contact already in recent, or a phone number
            // (isValidNumericId: 10 to 15 digits) where a hi number belongs, reports 121 and is
            // broadcast too. Offline returns silently.
            if (AppPrefs.getSyncKey(context) == -1) {
                callback.notifyTask(159, context.getString(R.string.error_try_later));
                return;
            }
            // An existing recent entry reports 121 with the already-listed text, broadcast to the
            // notifier too.
            if (ActivityHelper.existsRecent(context, contactHiNo)) {
                ServiceStub.notifier.broadcastEvent(-1, context.getString(R.string.error_already_in_list, contactHiNo));
                callback.notifyTask(121, context.getString(R.string.error_already_in_list, contactHiNo));
                return;
            }
            if (AppUtils.isValidNumericId(contactHiNo)) {
                ServiceStub.notifier.broadcastEvent(-1, context.getString(R.string.error_invalid));
                callback.notifyTask(121, context.getString(R.string.error_invalid));
                return;
            }
            // Offline returns with no callback. An exception in these checks is logged, and the
            // request then still goes out.
            if (!AppUtils.isNetworkAvailable(context)) {
                return;
            }
        } catch (Exception e1) {
            Logger.logException("IMWrap", e1);
        }

        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Buddy newBuddy = null;
                    int rc;
                    // The add is sent as a BlockUserRequest for the id; its reply holds the buddy
                    // and the flags under "jj".
                    BlockUserRequest addRequest = new BlockUserRequest(contactHiNo);
                    if ((rc = addRequest.execute()) == 0) {
                        try {
                            newBuddy = Buddy.fromJson(addRequest.response);
                        } catch (Exception e) {
                            Logger.logError("IRequest", "ERROR in AddBuddyReq!!!", e);
                        }
                        ActivityHelper.refreshBuddy(
                                context.getContentResolver(),
                                newBuddy);

                        // The flags here come from "jj"; an in-step code stamps the new buddy into
                        // recent with 0 and saves the code, an out-of-step one reloads the whole
                        // list.
                        int sc = ActivityHelper.checkCode(ServiceStub.score = addRequest.response.getLong("jj"));
                        if (checkResultCode(
                                IMWrap.this,
                                context,
                                sc)) {
                            ActivityHelper.updateBuddyRecent(
                                    context,
                                    newBuddy,
                                    0,
                                    System.currentTimeMillis());
                            AppPrefs.saveResultCode(context, sc);
                        }

                        if (callback != null) {
                            try {
                                callback.notifyTask(0, null);
                            } catch (Exception e) {
                            }
                        }
                    } else if (rc == 122) {
                        ServiceStub.notifier.broadcastEvent(rc, "ERROR max limit reached");
                    } else if (rc == 121) {
                        ServiceStub.notifier.broadcastEvent(rc, "ERROR in");
                    } else {
                        ServiceStub.notifier.broadcastEvent(rc, "Unknown error");
                    }
                } catch (Exception e) {
                    Logger.logException("IMWrap", e);
                }
            }

        });
    }

    public void sendErrorOrApply(final Context context, final String groupId, final String msg, final ITaskCallback.Stub callback) {
        // Past 101 applications in this process, 1412 is reported with the daily-limit text and
        // nothing is sent.
        if (applyCount++ > 100) {
            try {
                callback.notifyTask(1412, context.getString(R.string.error_daily_limit_reached));
            } catch (Exception e) {
            }
            return;
        }
        if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(context)) {
            ServiceStub.executor.execute(new Runnable() {
                public void run() {
                    try {
                        BaseRequest request = new GroupApplyRequest(ServiceStub.hiNo, groupId, msg);
                        int sc = request.execute();
                        // 1401 gets the already-sent text, 1412 the daily-limit text and other
                        // codes the try-later text; 0 has no text.
                        if (sc == 0) {
                            callback.notifyTask(sc, null);
                        } else if (sc == 1401) {
                            callback.notifyTask(sc, context.getString(R.string.group_error_request_sent));
                        } else if (sc == 1412) {
                            callback.notifyTask(sc, context.getString(R.string.error_daily_limit_reached));
                        } else {
                            callback.notifyTask(sc, context.getString(R.string.error_try_later));
                        }
                    } catch (Exception e) {
                        Logger.logError("IMWrap", "ERROR in grpAppl", e);
                    }
                }
            });
        } else {
            ServiceStub.sendErrorCallback(context, callback);
        }
    }

    public void sendTo(String myHiCard, String hiCard, boolean reserve_1, boolean point) {
        try {
            // Forwards the ids and both flags to service.sendText.
            service.sendText(myHiCard, hiCard, reserve_1, point);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in sendTo", e);
        }
    }

    public void setFirstTimePassedWithEmail(final Activity activity, String email, String gid_1) {

        try {
            ITaskCallback.Stub callback = new ITaskCallback.Stub() {
                @Override
                public void notifyTask(int pid, String code) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (Exception e) {
                        Logger.logError("IMWrap", "ERROR setFirstTimePassedWithEmail", e);
                    }
                }
            };
            // Forwards the e-mail and gid_1 to service.sendFriendRequest with the callback built
            // above.
            service.sendFriendRequest(email, gid_1, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in clearAllCache", e);
        }
    }

    public void fetchBuddiesByHiList(String sendAll, String resetSendAll, final ITaskCallback.Stub callback) {
        try {
            // Forwards both strings to service.handleGroupApply.
            service.handleGroupApply(sendAll, resetSendAll, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in fetchBdyByHiLst", e);
        }
    }

    public void fetchBuddyIfStale(final Context context, final String hiCard, final boolean forceLoad) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        // Pings only when the last receive time is between 1 and 180 seconds old: 30 000 ms sends
        // one, 500 ms or 200 000 ms sends none, and an id with no entry sends none.
        if (GroupEventHandler.lastReceivedTimes.containsKey(hiCard)) {
            long time = GroupEventHandler.lastReceivedTimes.get(hiCard);
            long diff = System.currentTimeMillis() - time;
            if (diff < 180000L && diff > 1000L) {
                ServiceStub.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        new PingRequest(hiCard, forceLoad).execute();
                    }
                });
            }
        }
    }

    public void bindPhone(final Context context, final String area, final String phone, final String unused, final String language, final ObjectCallback callback) {
        // Offline or signed out reports 103 with the not-connected text at once.
        if (!AppUtils.isNetworkAvailable(context) || !ServiceStub.isLoggedIn()) {
            callback.onItem(103, context.getString(R.string.error_not_connected));
            return;
        }
        Runnable quickTask = new Runnable() {
            @Override
            public void run() {
                try {
                    int sc = new BindPhoneRequest(ServiceStub.hiNo, area, phone, (String) null, language).execute();
                    if (sc == 0) {
                        // Success sets bit 0x1000000000L of ServiceStub.score, e.g. 0x1 becomes
                        // 0x1000000001; the code is reported either way.
                        ServiceStub.score |= 0x1000000000L;
                        callback.onItem(sc, null);
                    } else {
                        callback.onItem(sc, null);
                    }
                } catch (Exception e) {
                    Logger.logError("IMWrap", "ERRROR in bindPhone!", e);
                }
            }
        };
        ServiceStub.executor.execute(quickTask);
    }

    public void groupCreate(String gId, String idx, String pxHex_1, String ns, String string, ITaskCallback.Stub callback) {
        try {
            // Forwards all five values to service.createGroup.
            service.createGroup(gId, idx, pxHex_1, ns, string, callback);
        } catch (Exception e) {
            Log.e("IMWrap", "ERROR in groupCreate");
        }
    }

    public void resendVerification(
            final String area,
            final String phone,
            final ITaskCallback cb) {
        try {
            // Forwards area and phone to service.acceptFriendRequest.
            service.acceptFriendRequest(area, phone, cb);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in sveagain", e);
        }
    }

    /**
     * Binds to the {@link RouletteService} and starts it via an explicit intent.
     */
    public void bindRouletteService(Activity activity) {
        Intent intent = new Intent(activity, RouletteService.class);
        intent.setAction("com.renlevik.roulette");
        // startService keeps the service running after the activity unbinds, and BIND_AUTO_CREATE
        // creates it for the bind; each call reuses the one BindingConnection.
        activity.startService(intent);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void fetchGroupEvents(final String gId,
                                 final int msgId,
                                 final ITaskCallbackListGroupMsg.Stub callback,
                                 final boolean desc_1,
                                 final long msgId_1,
                                 final long centerMsgId,
                                 final boolean trigger) {
        try {
            // While bound the history is fetched at once; otherwise the same call is queued and
            // runs once BindingConnection connects.
            if (service != null) {
                service.fetchHistory(
                        gId,
                        msgId,
                        callback,
                        desc_1,
                        msgId_1,
                        centerMsgId,
                        trigger);
            } else {
                serviceConnection.addPendingTask(new PendingAction() {
                    @Override
                    public void perform() {
                        if (service != null) {
                            try {
                                service.fetchHistory(
                                        gId,
                                        msgId,
                                        callback,
                                        desc_1,
                                        msgId_1,
                                        centerMsgId,
                                        trigger);
                            } catch (Exception e) {
                                Logger.logError("IMWrap", "ERROR in grpFetchEvent", e);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in test", e);
        }
    }

    public void sendGroupMessageOptions(final String gId, final int msgId, final String msg, final boolean trigger, final boolean desc_1, final boolean retry_1, final ITaskCallback.Stub callback) {
        try {
            // Forwards all values to service.sendVideo; requestBuddies calls the same method.
            service.sendVideo(gId, msgId, msg, trigger, desc_1, retry_1, callback);
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public void bindTwitter(final Context context, final String id, final String link, final String avatar, final ITaskCallback.Stub callback) {
        // Offline or signed out reports 103 with the not-connected text.
        if (!AppUtils.isNetworkAvailable(context) || !ServiceStub.isLoggedIn()) {
            try {
                callback.notifyTask(103, context.getString(R.string.error_not_connected));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        Runnable quickTask = new Runnable() {
            @Override
            public void run() {
                try {
                    BindWeiboRequest bindWeiboRequest = new BindWeiboRequest(ServiceStub.hiNo, id, link, avatar);
                    int sc = bindWeiboRequest.execute();
                    if (sc == 0) {
                        IMWrap.getInstance();
                        if (ServiceStub.myProfile != null) {
                            // Sets bit 0x1000000000000L, the one unlockFeatureA clears, and saves
                            // the profile.
                            ServiceStub.myProfile.serialNumber |= 0x1000000000000L;
                            AppPrefs.saveMyProfile(context, ServiceStub.myProfile);
                        }
                        int bonus = 0;
                        if (bindWeiboRequest.response.has("d")) {
                            bonus = bindWeiboRequest.response.getInt("d");
                        }
                        // A bonus "d" above 0 takes the new points from "pts" and posts a bonus
                        // status text from the message-center buddy; e.g. d 50 and pts 350 store
                        // 350 and show "50".
                        if (bonus > 0) {
                            ServiceStub.points = bindWeiboRequest.response.getInt("pts");
                            if (ServiceStub.myProfile != null) {
                                ServiceStub.myProfile.setPoints(ServiceStub.points);
                                AppPrefs.saveMyProfile(context, ServiceStub.myProfile);
                            }
                            Buddy msgCenter = AppUtils.getMessageCenterBuddy(context);
                            String msgCenterMessage = context.getString(R.string.bonus_message, String.valueOf(bonus));
                            ServiceStub.notifier.notifyStatusText(msgCenter, msgCenterMessage, System.currentTimeMillis());
                        }

                        callback.notifyTask(sc, null);
                    } else {
                        callback.notifyTask(sc, null);
                    }
                } catch (Exception e) {
                    Logger.logError("IMWrap", "ERRROR in bindTwitter!", e);
                }
            }
        };
        ServiceStub.executor.execute(quickTask);
    }

    public void registerGroupCallback(final ITaskCallback.Stub cb) {
        try {
            // While bound the request goes out at once; otherwise it is queued until the
            // connection comes up.
            if (service != null) {
                service.getBlockedList(cb);
            } else {
                serviceConnection.addPendingTask(new PendingAction() {
                    @Override
                    public void perform() {
                        if (service != null) {
                            try {
                                service.getBlockedList(cb);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public void fetchGroupPrivilege(
            final Context context,
            final String hicard,
            final String aliasName,
            final boolean isFriend_1,
            final ITaskCallback callback) {
        Runnable quickTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Sets the alias on the server with no network check; only a friend's alias is
                    // also saved locally on 0. Exceptions report 195.
                    int sc = new SetAliasRequest(hicard, aliasName)
                            .execute();
                    if (isFriend_1 && sc == 0) {
                        Buddy.saveAlias(context, hicard, aliasName);
                    }
                    callback.notifyTask(sc, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        callback.notifyTask(195, null);
                    } catch (Exception e1) {
                    }
                }
            }
        };
        ServiceStub.executor.execute(quickTask);
    }

    public void bindFacebook(final Context context, final String id, final ITaskCallback.Stub callback) {
        // Same flow as bindTwitter with a BindWechatRequest.
        if (!AppUtils.isNetworkAvailable(context) || !ServiceStub.isLoggedIn()) {
            try {
                callback.notifyTask(103, context.getString(R.string.error_not_connected));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Runnable quickTask = new Runnable() {
            @Override
            public void run() {
                try {
                    BindWechatRequest bindWechatRequest = new BindWechatRequest(ServiceStub.hiNo, id);
                    int sc = bindWechatRequest.execute();
                    if (sc == 0) {
                        IMWrap.getInstance();
                        if (ServiceStub.myProfile != null) {
                            // Sets bit 0x800000000000L, the one unlockFeatureB clears, and saves
                            // the profile.
                            ServiceStub.myProfile.serialNumber |= 0x800000000000L;
                            AppPrefs.saveMyProfile(context, ServiceStub.myProfile);
                        }
                        int bonus = 0;
                        if (bindWechatRequest.response.has("d")) {
                            bonus = bindWechatRequest.response.getInt("d");
                        }
                        if (bonus > 0) {
                            ServiceStub.points = bindWechatRequest.response.getInt("pts");
                            if (ServiceStub.myProfile != null) {
                                ServiceStub.myProfile.setPoints(ServiceStub.points);
                                AppPrefs.saveMyProfile(context, ServiceStub.myProfile);
                            }
                            Buddy msgCenter = AppUtils.getMessageCenterBuddy(context);
                            String msgCenterMessage = context.getString(R.string.bonus_message, String.valueOf(bonus));
                            ServiceStub.notifier.notifyStatusText(msgCenter, msgCenterMessage, System.currentTimeMillis());
                        }

                        callback.notifyTask(sc, null);
                    } else {
                        callback.notifyTask(sc, null);
                    }
                } catch (Exception e) {
                    Logger.logError("IMWrap", "ERRROR in bindTwitter!", e);
                }
            }
        };
        ServiceStub.executor.execute(quickTask);
    }

    public void fetchNewsCached(final Context context, final String idx, final ITaskCallback cb, final boolean trigger) {
        try {
            // With trigger, stored news in "snews" under idx answers at once; an empty value falls
            // through to a fetch.
            if (trigger) {
                SharedPreferences sp = context.getSharedPreferences(
                        "snews",
                        Context.MODE_PRIVATE);
                String news = sp.getString(idx, "");
                if (news != null && news.length() > 0) {
                    cb.notifyTask(0, news);
                    return;
                }
            }
            // ServiceStub.loadingIcons doubles as the in-flight set here, keyed by idx, so a fetch
            // already running returns with no callback.
            if (ServiceStub.loadingIcons.contains(idx)) {
                return;
            }
            if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(context)) {
                ServiceStub.executor.execute(new Runnable() {
                    public void run() {
                        try {
                            ServiceStub.loadingIcons.add(idx);

                            GroupNewsRequest request = new GroupNewsRequest(ServiceStub.hiNo, idx);
                            int sc = request.execute();
                            // Success stores the news under idx and reports it; other codes report
                            // the invalid-input text, and exceptions go to sendErrorCallback.
                            if (sc == 0) {
                                String news = request.response.getString("d");
                                SharedPreferences sp = context.getSharedPreferences(
                                        "snews",
                                        Context.MODE_PRIVATE);
                                sp.edit().putString(idx, news).apply();
                                cb.notifyTask(sc, news);

                                ServiceStub.loadingIcons.remove(idx);
                            } else {
                                cb.notifyTask(sc, context.getString(R.string.error_invalid));
                            }
                        } catch (Exception e) {
                            Logger.logError("IMWrap", "ERROR in gpGetNsLst", e);
                            ServiceStub.sendErrorCallback(context, cb);
                        } finally {
                            ServiceStub.loadingIcons.remove(idx);
                        }
                    }
                });
            } else {
                ServiceStub.sendErrorCallback(context, cb);
            }
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public void setPendingCallback(Executable callback) {
        // Replaces any action that has not run yet; fetchBuddyListRemote runs it once when a sync
        // ends.
        pendingCallback = callback;
    }

    public void buyService(int index, String orderId) {
        try {
            // Forwards the index and order id to service.verifyAndResend.
            service.verifyAndResend(index, orderId);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in buyService!!!", e);
        }
    }

    public void fetchGroupAsync(final Context context, final String driverGpsCoordinateStr, final ObjectCallback callback) {
        // FetchGroupAsyncTask gets the coordinate string and callback; signed out or offline
        // reports 195.
        if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(context)) {
            Runnable quickTask = new FetchGroupAsyncTask(this, driverGpsCoordinateStr, callback);
            ServiceStub.executor.execute(quickTask);
        } else {
            try {
                callback.onItem(195, null);
            } catch (Exception e) {
            }
        }

    }

    public void setCurrentBuddy(Context context, Buddy buddy) {
        // getBuddy(String) falls back on this buddy; the database gets it only if absent.
        ServiceStub.currentBuddy = buddy;
        ActivityHelper.refreshBuddyIfNotExist(context.getContentResolver(),
                buddy);
    }

    public String distanceText(Context context, MyLocation myLocation) {
        String locationRank = "";
        try {
            // An unset location or an unknown own location gives "".
            if (myLocation.isUnset()) {
                return locationRank;
            }
            if (RouletteService.currentLocation != null) {
                locationRank = LocationUtils.formatDistance(
                        myLocation.latitude,
                        myLocation.longitude,
                        RouletteService.currentLocation.latitude,
                        RouletteService.currentLocation.longitude);
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in findMore!!!", e);
        }
        return locationRank;
    }

    public void createGroup(final Activity activity, final Group group, final ITaskCallbackGroup callback) {
        if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(activity)) {
            Runnable quickTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        Group newGroup;
                        // The request is built from the given group; result 0 reports the server's
                        // group.
                        GroupProfileRequest theQuery = new GroupProfileRequest(group);
                        int sc;
                        if ((sc = theQuery.execute()) == 0) {
                            newGroup = theQuery.getGroupProfile();
                            if (ServiceStub.groupList != null) {
                                // indexOf relies on Group.equals; a listed group is merged, an
                                // unlisted one is not added.
                                int idxStartFrom = ServiceStub.groupList.indexOf(newGroup);
                                if (idxStartFrom > -1) {
                                    ServiceStub.groupList.get(idxStartFrom).mergeFrom(newGroup);
                                }
                            }
                            callback.notifyGroup(0, newGroup, null);
                        } else {
                            switch (sc) {
                                // 1403 reports the closed-group text with the id, other codes the
                                // invalid-input text; offline or signed out reports the try-later
                                // text.
                                case 1403:
                                    callback.notifyGroup(195,
                                            null,
                                            activity.getString(R.string.group_closed_msg,
                                                    group.getGroupId()));
                                    break;
                                default:
                                    callback.notifyGroup(195,
                                            null,
                                            activity.getString(
                                                    R.string.error_invalid));
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError("IMWrap", "ERROR in GrpCreat", e);
                    }
                }
            };
            ServiceStub.executor.execute(quickTask);
        } else {
            try {
                callback.notifyGroup(
                        195,
                        null,
                        activity.getString(
                                R.string.error_try_later));
            } catch (Exception e) {
            }
        }
    }

    /**
     * ServiceConnection for binding to {@link RouletteService}; actions queued before
     * the connection is up run once the service is bound.
     */
    //============================================================================
    //                Members the callers use under this and other names
    //============================================================================

    /** The signed-in user as a buddy; null until the login reply has filled it. */
    public Buddy myBuddy = null;

    /** True from a login call until its reply arrives. */
    private boolean loggingIn = false;

    public void attach(Activity activity) {
        // The activity is kept for requestNearby and addBuddy(String) before binding.
        attachedActivity = activity;
        bindRouletteService(activity);
    }

    public void detach(Activity activity) {
        // Only the activity that attached clears it, so an older screen detaching does not undo a
        // newer one; removeRef false keeps the proxy.
        if (attachedActivity == activity) {
            attachedActivity = null;
        }
        unbindFromService(activity, false);
    }

    /** The older home while it is attached; the nearby list and addBuddy(id) work through it. */
    private Activity attachedActivity;

    public void bindActivity(Activity activity) {
        // Binds without remembering the activity.
        bindRouletteService(activity);
    }

    public void rebindActivity(Activity activity) {
        // Unbinds and binds again; the old proxy stays until onServiceConnected replaces it.
        unbindFromService(activity, false);
        bindRouletteService(activity);
    }

    /** Logs in again with the saved credentials, e.g. after a push found the session gone. */
    public void connect(Context context, ITaskCallback callback) {
        try {
            // Unbound does nothing and queues nothing.
            if (service != null) {
                service.relogin(callback);
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in connect", e);
        }
    }

    public boolean isLoggedIn() {
        return ServiceStub.isLoggedIn();
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    /** The service's connection status; 0 is connected, ServiceStub.unsetValue while unbound. */
    public int getStatus() {
        // Same value as isRegistering.
        return isRegistering();
    }

    public long getAccountFlags() {
        // ServiceStub.score, the flags isVipFlagSet tests and bindPhone sets.
        return ServiceStub.score;
    }

    public boolean isAdFree() {
        return isVip();
    }

    public static boolean isDailyUnlockEnabled() {
        return getInstance().isVip();
    }

    /** True while the user has asked the server to hide the location (the "srxRmt" flag). */
    public static boolean isLocationHidden() {
        // The stored flag is read through the service's context only when the bound object is the
        // ServiceStub itself; otherwise the static value is returned.
        final IIMService s = getInstance().service;
        if (s instanceof ServiceStub) {
            return ((ServiceStub) s).context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).getBoolean("hdLoc", hideLocation);
        }
        return hideLocation;
    }

    private static boolean hideLocation = false;

    /** Asks the server whether the e-mail address is free for sign-up; the code (0 free, 1451 taken) goes to the callback. */
    public void checkEmail(Context context, String email, boolean forSignUp, ITaskCallback.Stub callback) {
        try {
            // Only email and callback reach service.checkUsername; unbound does nothing.
            if (service != null) {
                service.checkUsername(email, callback);
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in checkEmail", e);
        }
    }

    /** Hides the location from others (or shows it again); kept as the "srxRmt" flag "hdLoc". */
    public void setLocationHidden(Context context, boolean hidden) {
        // The static value is set too, for isLocationHidden when no ServiceStub is bound.
        hideLocation = hidden;
        context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().putBoolean("hdLoc", hidden).apply();
    }

    /** Binds the phone number of an SMS verification with its code and the account password. */
    public static void bind(Activity activity, ObjectCallback callback, String phone, String code,
                            String password, boolean verified) {
        // The phone goes as bindPhone's area, the code as phone (empty once verified) and the
        // password as language.
        getInstance().bindPhone(activity, phone, verified ? "" : code, null, password, callback);
    }

    public static boolean isPremium(Context context) {
        // Read from AppPrefs, not from ServiceStub.userType as isVip is.
        return AppPrefs.isVip(context);
    }

    public static String getUserId() {
        return getInstance().getMyHiNo();
    }

    public String getMyId() {
        return getMyHiNo();
    }

    public static String getNickname(Context context) {
        return AppPrefs.getDisplayName(context);
    }

    public static String getAccountKey(Context context) {
        return AppPrefs.getHiNo(context);
    }

    /** Current time on the server's clock. */
    public long getCurrentTime() {
        // Returns getServerTimeOffset's difference unchanged.
        return getServerTimeOffset();
    }

    public Buddy getCurrentUser() {
        return myBuddy;
    }

    /** The name of the country whose code is given, in the user's language ("" for none). */
    public String getRegionName(Context context, String countryCode) {
        if (countryCode == null || countryCode.length() == 0) {
            return "";
        }
        // The name in the default locale, e.g. "FR" gives "France" in English.
        return new java.util.Locale("", countryCode).getDisplayCountry();
    }

    /** The user's own status flags, against which a buddy's indicator is chosen. */
    public long getMyState() {
        return ServiceStub.score;
    }

    /** A referral link to the site with the user's hi number. */
    public String getShareText() {
        final String hiNo = getMyHiNo();
        // getMyHiNo never returns null, so this yields siteUrl plus "r?f=" and the id, e.g.
        // "r?f=12345".
        return hiNo == null ? null : AppConfig.siteUrl + "r?f=" + hiNo;
    }

    public String getDistanceText(Context context, MyLocation location) {
        return distanceText(context, location);
    }

    public List<Buddy> getBuddies() {
        // The live list, or null until a page has loaded.
        return buddyList;
    }

    /** The buddy from the loaded list, else from the service's store. */
    public Buddy getBuddy(String id) {
        // Searches the loaded list, then the current buddy; neither the cache nor the database is
        // consulted. id must not be null.
        if (buddyList != null) {
            for (Buddy b : buddyList) {
                if (id.equals(b.getId())) {
                    return b;
                }
            }
        }
        return ServiceStub.currentBuddy != null && id.equals(ServiceStub.currentBuddy.getId()) ? ServiceStub.currentBuddy : null;
    }

    public Buddy findBuddy(String id) {
        return getBuddy(id);
    }

    public static Buddy getBuddy(Context context, String id) {
        // Unlike getBuddy(String), this goes through ServiceStub.getBuddy.
        return getInstance().getBuddyByHiNo(context, id);
    }

    public static Buddy loadBuddy(ContentResolver cr, String id) {
        return ActivityHelper.loadDatabaseBuddy(cr, id);
    }

    public static Buddy loadBuddy(Context context, String id) {
        return ActivityHelper.loadDatabaseBuddy(context.getContentResolver(), id);
    }

    public void removeFromList(Buddy buddy) {
        if (buddyList != null) {
            // Removal uses Buddy.equals.
            buddyList.remove(buddy);
        }
    }

    public void clearSelection() {
        ServiceStub.currentBuddy = null;
    }

    public boolean isBlocked(String id) {
        return isInBlockedSet(id);
    }

    /** Blocks a buddy on the server and in the local blocked set; the app has no request that lifts a server block, so an unblock is local. */
    public void setBlocked(final String id, final boolean blocked) {
        // The local set changes only when it exists; the request is queued only for a block by a
        // logged-in user, and its result is ignored.
        try {
            if (ServiceStub.chatSet != null) {
                if (blocked) {
                    ServiceStub.chatSet.add(id);
                } else {
                    ServiceStub.chatSet.remove(id);
                }
            }
            // the server's block list ("ab"); rateUser would send the id as a paid rating instead
            if (blocked && ServiceStub.isLoggedIn()) {
                ServiceStub.executor.execute(() -> new BlockUserRequest(id).execute());
            }
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public void removeContact(String id) {
        // Forwards to deletePhoto.
        deletePhoto(id);
    }

    public void removePhoto(String fileName) {
        deletePhoto(fileName);
    }

    public Group getGroup(Context context, String groupId) {
        return getGroupByName(context, groupId);
    }

    public Group findGroup(Context context, String groupId) {
        return getGroupByName(context, groupId);
    }

    public Group loadGroup(Context context, String groupId) {
        return getGroupByName(context, groupId);
    }

    public void refreshMyGroups(ITaskCallbackGroup callback) {
        getGroupList(callback);
    }

    public void loadGroupInfo(Context context, Group group, ITaskCallbackGroup.Stub callback) {
        // Loads the profile by the group's id.
        getGroupProfileById(context, group.getGroupId(), callback);
    }

    public void loadBuddies(Context context, List<String> ids, BuddyListCallback callback, boolean force) {
        // force true sets skipRemote false, so local buddies are used first; force false fetches
        // every id from the server.
        fetchBuddyList(context, ids, callback, !force);
    }

    public void syncBuddies(Context context, boolean loadingContacts, ObjectCallback callback) {
        fetchBuddyListRemote(context, loadingContacts, callback);
    }

    public void applyToGroup(Activity activity, String groupId, String statement, ITaskCallback.Stub callback) {
        // Shares sendErrorOrApply's limit.
        sendErrorOrApply(activity, groupId, statement, callback);
    }

    public void groupSendSticker(String groupId, String fileKey, boolean encrypted, ITaskCallbackGroupMsg.Stub callback) {
        try {
            // Forwards to service.sendPrivateMessage, as sendAnimation does.
            service.sendPrivateMessage(groupId, fileKey, encrypted, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in groupSendSticker", e);
        }
    }

    public List<Gift> getGifts(String category) {
        return getGiftList(category);
    }

    /** Fetches a gift category into the gift cache, where getGifts finds it once it arrives. */
    public void requestGifts(final String category) {
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                ListRequest<Gift> req = new GiftListRequest(category);
                if (req.execute() == 0 && req.getItems() != null) {
                    // A failed request or a null list stores nothing and broadcasts nothing; the
                    // broadcast goes out only with an in-process ServiceStub.
                    ServiceStub.giftCache.put(category, req.getItems());
                    // the gift screen (GiftActivity) reloads its tab when "chrl.gil" says the list is here
                    if (service instanceof ServiceStub) {
                        ((ServiceStub) service).context.sendBroadcast(new Intent("chrl.gil"));
                    }
                }
            }
        });
    }

    /** Pages the nearby list; from and count as the server takes them. */
    public void requestBuddies(int from, int count, ITaskCallback.Stub callback) {
        try {
            // from goes as the second argument of service.sendVideo.
            service.sendVideo(null, from, null, true, false, false, callback);
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in requestBuddies", e);
        }
    }

    /** Pages the nearby list (clean: from the start); BuddyFinder broadcasts it as "ac.m.s". */
    public void requestNearby(boolean clean) {
        // Without an attached activity nothing is requested; results go through a main-looper
        // handler with no listener.
        if (attachedActivity != null) {
            BuddyFinder.getInstance(attachedActivity).findMoreWithLocation(attachedActivity, clean, null,
                    new android.os.Handler(android.os.Looper.getMainLooper()));
        }
    }

    public void refreshNearby() {
        requestNearby(false);
    }

    public void resetNearby() {
        // Clears the held list and the finder before requesting the first page.
        clearBuddyList();
        if (attachedActivity != null) {
            BuddyFinder.getInstance(attachedActivity).reset();
        }
        requestNearby(true);
    }

    /** The older home's login: the stored secret and id, reported to the callback set with setLoginCallback. */
    public void login(Activity activity, boolean external, String secret, String id) {
        // The secret goes as the e-mail, the id as the password and "" as the language; the
        // callback is null until setLoginCallback is called.
        loginWithEmail(external, secret, id, "", loginCallback);
    }

    public void setLoginCallback(ITaskCallback.Stub callback) {
        loginCallback = callback;
    }

    private ITaskCallback.Stub loginCallback;

    /** Adds the buddy to the contacts from the attached screen; the outcome is broadcast. */
    public void addBuddy(String id) {
        // Without an attached activity nothing happens; the callback is empty, so only the
        // broadcasts show the outcome.
        if (attachedActivity != null) {
            addBuddy(attachedActivity, id, new ITaskCallback.Stub() {
                @Override
                public void notifyTask(int code, String msg) {
                }
            });
        }
    }

    /** Sign-in services are stand-ins here, so no social account is ever bound and there is none to unbind. */
    public void unbindPrimarySocialAccount(ITaskCallback.Stub callback) {
        notifyUnbound(callback);
    }

    public void unbindSecondarySocialAccount(ITaskCallback.Stub callback) {
        notifyUnbound(callback);
    }

    private static void notifyUnbound(ITaskCallback.Stub callback) {
        try {
            // Reports 0 with no text.
            callback.notifyTask(0, null);
        } catch (Exception e) {
            Logger.logException("IMWrap", e);
        }
    }

    public void updateLocation() {
        try {
            // A null location is forwarded as is.
            service.reportLocation(getMyLocation());
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in updateLocation", e);
        }
    }

    /** Tells the buddy that the user is typing (voice: recording). */
    public void sendTypingStatus(Activity activity, final String buddyId, final boolean voice) {
        // The typing ping ("t"); its "d" marks a voice recording.
        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The result is ignored.
                new PingRequest(buddyId, voice).execute();
            }
        });
    }

    public void sendText(String buddyId, String text, boolean instant, boolean neighbour, ServiceListeners.ResultListener listener) {
        try {
            // The listener hears 0 once the call returns and -1 on any exception, including an
            // unbound service.
            service.sendText(buddyId, text, instant, neighbour);
            if (listener != null) {
                listener.onResult(0, null);
            }
        } catch (Exception e) {
            Logger.logError("IMWrap", "ERROR in sendText", e);
            if (listener != null) {
                listener.onResult(-1, null);
            }
        }
    }

    /** Marks the unread count for a refresh on the next recount. */
    public void updateUnreadCount() {
        // Delegates to ActivityHelper.notifyReceived.
        ActivityHelper.notifyReceived();
    }

    public void uploadAvatar(byte[] data) {
        // Passes a null callback.
        uploadGiftData(data, null);
    }

    public byte[] getAvatarBytes(String id) {
        return fetchGiftBytes(id);
    }

    public List<String> getPhotoNames(String id) {
        return getPhotoLinkList(id);
    }

    public boolean isBuddy(String id) {
        return getBuddy(id) != null;
    }

    public void removeBuddy(String id) {
        deletePhoto(id);
    }

    public void downloadAvatar(Activity activity, String id, String link) {
        // The link is the cache key; the callback is null.
        fetchUserIcon(activity, link, null);
    }

    public void fetchBackgroundImage(Activity activity, String url, ITaskCallback.Stub callback) {
        // Delegates to fetchImageByLink.
        fetchImageByLink(activity, url, callback);
    }

    public void fetchRemoteImage(String bucket, String key, String file, ITaskCallback.Stub callback) {
        // Delegates to fetchImageByName.
        fetchImageByName(bucket, key, file, callback);
    }

    /**
     * Receives the binding's connect and disconnect events and holds actions queued while the
     * proxy is null.
     */
    private final class BindingConnection implements ServiceConnection {

        private ArrayList<PendingAction> pendingTasks = new ArrayList<>();

        public BindingConnection() {
        }

        public void addPendingTask(PendingAction pendingAction) {
            // Actions queue in call order and are not deduplicated.
            pendingTasks.add(pendingAction);
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // asInterface gives the local object in-process, otherwise a proxy.
            IIMService mService = IIMService.Stub.asInterface(service);
            IMWrap.this.service = mService;

            // Queued actions run in order on the connecting thread, then the queue is cleared.
            for (PendingAction action : pendingTasks) {
                action.perform();
            }
            pendingTasks.clear();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
        }
    }
}
