/*
 * Runs the app's main screen: it wires login, service broadcasts, notification intents and results
 * from other screens into a UiWrapper controller that owns the tabs and lists. The constructor
 * builds the broadcast filter, and onCreate may send the user to ScreenPasswordActivity first;
 * otherwise it inflates the layout, creates the controller, binds the service, creates a
 * home-screen shortcut once and handles the launch intent. onStart registers the receiver and
 * onStop unregisters it, so broadcasts are only handled while the activity is started.
 * onResumeFragments either starts the first-launch login screen (request 995), logs in with the
 * stored credentials through mCallback, or refreshes the current tab. The mResume flag, true from
 * onResumeFragments until onPause, keeps most toasts, dialogs and key handling from firing while
 * the screen is in the background.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.Group;
import com.teldavex.luckyrotatetest.LuckyRotateTestActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import com.velbetro.sayhi.tutor.TutorActivity;
import com.velbetro.sayhi.chatview.HotListFragment;
import com.velbetro.sayhi.chatview.PluginActionHandler;
import com.velbetro.sayhi.viewhelper.RecentFragment;
import com.velbetro.sayhi.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;
import common.utils.BarcodeScanHelper;
import common.utils.BarcodeScanResult;
import common.utils.Navigator;
import common.utils.PermissionUtils;

import app.util.Logger;
import app.ui.widget.BuddyListListener;
import app.ui.widget.ObjectCallback;
import app.dialog.DialogFactory;
import app.dialog.EmojiManager;
import lib.chat.app.dialog.SearchByIdDialog;
import app.dialog.SearchFilterDialog;
import app.dialog.ShoutDialog;
import app.request.BaseRequest;
import app.adapter.WaterfallAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Implements IWeiboHandler.Response so the Weibo SDK can report share results to onResponse
 * through handleWeiboResponse in onCreate and onNewIntent.
 */
public class ChatrouletteNew extends AppCompatActivity implements IWeiboHandler.Response {

    /** The login type, name and password of the global login screen's last saved-password login. */
    public static String lastLogin;

    /**
     * Taken once from IMWrap.getInstance() when the activity object is built; other methods call
     * getInstance() directly for group callbacks, exit and login.
     */
    private IMWrap mDm = IMWrap.getInstance();
    /**
     * Application context, set at the start of onCreate; handleStatusIntent and the settings menu
     * item use it, so they rely on onCreate having run first.
     */
    private Context oContext;
    private RelativeLayout mRoot;
    /**
     * Pending action type and data, read from the "chrl.dt5" and "chrl.dt6" extras in onStart and
     * handleStatusIntent; handlePendingView only acts on the type "vp" and clears both once it has
     * opened something.
     */
    private String mPendingActionType = null;
    private String mPendingActionData = null;
    /**
     * Starts true, becomes false in onPause and true again in onResumeFragments; receiver branches
     * and key handlers check it to skip UI reactions while the screen is not in front.
     */
    boolean mResume = true;

    /**
     * Created in onCreate; the receiver, the menu handlers and onActivityResult all dereference it
     * without a null check.
     */
    UiWrapper mainController;

    /**
     * Completion callback passed to all three login calls in onResumeFragments; id 0 is treated as
     * a successful login.
     */
    private final ITaskCallback.Stub mCallback = new ITaskCallback.Stub() {
        @Override
        public void notifyTask(int id, String msg) {
            // a login with the stored credentials answers the account's hi number, which picture keys and the profile read
            if (id == 0 && msg != null) {
                // On success with a non-null message, the message is handed to
                // AppPrefs.handleLoginDefault together with the currently stored login type.
                AppPrefs.handleLoginDefault(AppPrefs.getLoginType(ChatrouletteNew.this), ChatrouletteNew.this, null, msg);
            }
            // The spinner started in onResumeFragments is stopped here on every outcome, success
            // or failure, and the stop is posted through runOnUiThread because the callback is not
            // assumed to run on the main thread.
            View v = mRoot.findViewById(R.id.progressbar);
            if (v != null) {
                runOnUiThread(new SwipeRefreshRunner(false, (SwipeRefreshLayout) v));
            }

            // Only after a successful login is the account score checked; if it does not mark the
            // account as mobile-bound, the bind-phone screen opens with a toast.
            long score = ServiceStub.score;
            if (id == 0 && !Buddy.isMobileBound(score)) {
                ActivityHelper.openBindPhone(ChatrouletteNew.this, false);
                AppUtils.showToast(ChatrouletteNew.this, R.string.bind_phone_first);
            }
        }
    };

    /**
     * Set true when the login screen (request 995) returns RESULT_OK and false when it returns 1;
     * while it stays false on a fresh install, every onResumeFragments starts the login screen
     * again.
     */
    private boolean mLoginDone = false;

    /**
     * Set when the login screen returns OK without a "chrl.dt" extra; it is passed once to
     * handleLaunchIntent on the next "ac.l.s" broadcast and then reset to false.
     */
    private boolean mLoginChecked = false;

    // last handled chat signal, so the same signal is not opened twice
    private String mSignalId = "";
    private long mSignalTime = 0;

    /**
     * Time of the last back press in milliseconds; 0 means no press is waiting for its second tap.
     */
    private long lastBackTime = 0;

    /**
     * Set in onCreate from the launch intent's data URI; it makes the login screen get a "chrl.dt"
     * true extra and suppresses TutorActivity after a new-account login.
     */
    private boolean mOpenedByKiki;

    /**
     * Dispatches on the broadcast action; the whole body sits in one try block, so any exception,
     * including a null action, is logged instead of reaching the system.
     */
    private final BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final ChatrouletteNew host = ChatrouletteNew.this;
                final String action = intent.getAction();
                if (action.equals("chrl.nmsg")) {
                    mainController.refreshAll();
                } else if (action.equals("chrl.aem")) {
                    // An error broadcast without "chrl.dt" yields -1, which skips the switch and
                    // shows the "chrl.dt2" text, or "error" when that is absent.
                    int errorCode = intent.getIntExtra("chrl.dt", -1);

                    if (errorCode != -1) {
                        switch (errorCode) {
                            // Runs even when paused: the login screen is started with request 995,
                            // so its result goes through the same login handling in
                            // onActivityResult as a first launch.
                            case 126:
                                Log.e("ChtroutNew", "Login with different device!!! will startFirstTime");
                                Intent loginIntent = new Intent(host, WXEntryActivity.class);
                                startActivityForResult(loginIntent, 995);
                                return;

                            // Cases that start with the mResume check only show their message
                            // while the screen is in front; code 103 is dropped in all states.
                            case 192:
                                if (!mResume) return;
                                AppUtils.showToast(host, R.string.error_action_too_fast);
                                return;

                            case 103:
                                return;

                            case 128:
                                if (!mResume) return;
                                Log.e("ChtroutNew", "error 128!!!!!!");
                                AppUtils.showToast(host, R.string.error_try_later);
                                return;

                            case 404: // new version required
                                // Toast, update download and finish happen regardless of mResume.
                                AppUtils.showToast(host, R.string.please_update_to_latest_version);
                                ActivityHelper.toggleApkDownload(host, "com.velbetro.sayhi");
                                host.finish();
                                return;

                            // The dialog cannot be cancelled, so OK is the only way out: it opens
                            // an email chooser with "ID <hi number>" as subject and a fixed body,
                            // then finishes the activity.
                            case 405: // Account suspended
                                final androidx.appcompat.app.AlertDialog.Builder builder = new CustomAlertBuilder(ChatrouletteNew.this, 1, false)
                                        .setTitle("ID " + AppPrefs.getHiNo(ChatrouletteNew.this));
                                AppUtils.getSupportEmail();
                                builder.setMessage(getString(R.string.sys_msg_account_suspended, "reinstate.cn@support.example"));
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final Context context = host;
                                        final String subject = "ID " + AppPrefs.getHiNo(host);
                                        final String content = getString(R.string.error_empty_reason);
                                        AppUtils.getSupportEmail();
                                        final Intent emailAction = new Intent(Intent.ACTION_SEND);
                                        emailAction.putExtra(Intent.EXTRA_EMAIL, new String[]{"reinstate.cn@support.example"});
                                        emailAction.putExtra(Intent.EXTRA_TEXT, content);
                                        emailAction.putExtra(Intent.EXTRA_SUBJECT, subject);
                                        emailAction.setType("message/rfc822");
                                        context.startActivity(Intent.createChooser(emailAction, context.getString(R.string.title_select_action)));
                                        ChatrouletteNew.this.finish();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                                return;

                            case 406:
                                if (!mResume) return;
                                DialogFactory.showVipExpiredDialog(ChatrouletteNew.this);
                                return;

                            case 120:
                                if (!mResume) return;
                                DialogFactory.showNotEnoughPointsDialog(ChatrouletteNew.this);
                                return;

                            // Code 122 shows the "chrl.dt2" text even while paused, but only when
                            // it is non-empty.
                            case 122:
                                String extra = intent.getStringExtra("chrl.dt2");
                                if (extra != null && extra.length() > 0) {
                                    AppUtils.showShortMessage(host, extra);
                                }
                                return;

                            case 102:
                                if (!mResume) return;
                                AppUtils.showLongMessage(host, getString(R.string.error_no_user_found));
                                return;

                            // Code 407 shows the server text and closes the screen whether or not
                            // it is in front.
                            case 407:
                                AppUtils.showLongMessage(host, intent.getStringExtra("chrl.dt2"));
                                finish();
                                return;

                            case 1450: // bind phone first
                                AppUtils.showToast(host, R.string.bind_phone_first);
                                return;

                            // Falls back to the server text, or to the bare code, e.g. 500 gives
                            // "code:500".
                            default: // error but unhandled
                                if (!mResume) return;
                                String str1 = intent.getStringExtra("chrl.dt2");
                                if (str1 != null) {
                                    AppUtils.showLongMessage(host, str1);
                                } else {
                                    AppUtils.showLongMessage(host, "code:" + errorCode);
                                }
                        }
                    } else {
                        if (!mResume) return;
                        String str = intent.getStringExtra("chrl.dt2");
                        if (str != null) {
                            AppUtils.showLongMessage(host, str);
                        } else {
                            AppUtils.showLongMessage(host, "error");
                        }
                    }
                } else if (action.equals("ac.l.s")) {
                    // After a login success broadcast the controller handles the launch intent
                    // once with the current mLoginChecked value, which is then cleared so a later
                    // broadcast sees false.
                    mainController.handleLaunchIntent(intent, mLoginChecked, mOpenedByKiki);
                    mLoginChecked = false;
                    Buddy.syncAliasFromServer(host);

                    // Registers a group callback that refreshes every list on the UI thread once
                    // the group update reports 0.
                    IMWrap.getInstance().registerGroupCallback(new ITaskCallback.Stub() {
                        @Override
                        public void notifyTask(int errorCode, String errorMsg) {
                            if (errorCode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainController.refreshAll();
                                    }
                                });
                            }
                        }
                    });

                } else if (action.equals("ac.m.s")) {
                    // This is where a pending "vp" request captured in onStart is consumed;
                    // handlePendingView does nothing unless such a request is still stored.
                    handlePendingView();
                } else if (action.equals("bdy.s.up")) {
                    if (!mResume) return;
                    mainController.pagerAdapter.refreshCurrentTab();
                } else if (action.equals("chrl.melrabex.apactivity")) {
                    if (!mResume) return;
                    ActivityHelper.openBuyPoints(host, false);
                } else if (action.equals("chrl.mavd")) {
                    AppPrefs.clearCache();
                } else if (action.equals("chrl.acsm")) {
                    String s = intent.getStringExtra("chrl.dt");
                    AppUtils.showLongMessage(ChatrouletteNew.this, s);
                } else if (action.equals("chrl.prom.dbonus")) {
                    // The OK button starts LuckyRotateTestActivity with request 157, which
                    // onActivityResult has no branch for, so its result is ignored; "later" only
                    // dismisses.
                    androidx.appcompat.app.AlertDialog.Builder builder = new CustomAlertBuilder(ChatrouletteNew.this, 1, false)
                            .setTitle(R.string.daily_bonus);
                    builder.setMessage(getString(R.string.sys_msg_prompt_daily_bonus));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent rotateIntent = new Intent(ChatrouletteNew.this, LuckyRotateTestActivity.class);
                            rotateIntent.putExtra("chrl.dt", true);
                            ChatrouletteNew.this.startActivityForResult(rotateIntent, 157);
                        }
                    });
                    builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else if (action.equals("chrl.pcd")) {
                    // "chrl.dt" means the profile was saved; otherwise a "chrl.dt2" int is shown
                    // as a point deduction, e.g. 20 becomes "-20P".
                    if (intent.hasExtra("chrl.dt")) {
                        AppUtils.showLongMessage(host, getString(R.string.profile_saved));
                    } else if (intent.hasExtra("chrl.dt2")) {
                        AppUtils.showShortMessage(host, "-" + intent.getIntExtra("chrl.dt2", -1) + "P");
                    }
                } else if (action.equals("chrl.sdrs")) {
                    // Only tabs 1 and 3 are refreshed for this broadcast, and only while in front.
                    if (!mResume) return;
                    int tabPos = mainController.getCurrentTab();
                    if (tabPos == 1 || tabPos == 3) {
                        mainController.pagerAdapter.refreshCurrentTab();
                    }
                } else if (action.equals("agpe")) {
                    // Lists are refreshed only when the named group is already known locally.
                    String groupname = intent.getStringExtra("chrl.dt2");
                    if (groupname != null && IMWrap.getInstance().getGroupByName(host, groupname) != null) {
                        mainController.refreshAll();
                    }
                }
            } catch (Exception e) {
                Log.e("ChtroutNew", "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };

    /**
     * Actions the receiver is registered for in onStart; onReceive only ever sees actions listed
     * here.
     */
    private final IntentFilter mIntentFilter;

    /**
     * Builds the filter when the object is created, because the filter needs no Context and must
     * exist before onStart registers the receiver.
     */
    public ChatrouletteNew() {
        IntentFilter f = new IntentFilter();
        f.addAction("chrl.aem");
        f.addAction("ac.l.s");
        f.addAction("ac.m.s");
        f.addAction("bdy.s.up");
        f.addAction("chrl.nmsg");
        f.addAction("chrl.melrabex.apactivity");
        f.addAction("chrl.mavd");
        f.addAction("chrl.acsm");
        f.addAction("chrl.prom.dbonus");
        f.addAction("chrl.pcd");
        f.addAction("chrl.pts.chnd");
        f.addAction("chrl.sdrs");
        f.addAction("agpe");

        mIntentFilter = f;
    }

    // opens the profile page requested by a pending "vp" action
    private boolean handlePendingView() {
        // Data formats: all digits opens the buddy profile; "<digits>_plus[_<n>]" opens the
        // profile with n when n > 0, else 50, e.g. "123_plus_30" gives 30 and "123_plus" gives 50;
        // "<digits>_<other>" opens ProfileOthersNewActivity for request 155. The type is cleared
        // as soon as it matches "vp", and true is returned whenever the data was non-null, even if
        // it matched no format, such as "abc".
        if (mPendingActionType != null && mPendingActionType.equals("vp")) {
            mPendingActionType = null;
            if (mPendingActionData != null) {
                if (AppUtils.isDigitsOnly(mPendingActionData)) {
                    Buddy buddy = new Buddy(mPendingActionData, "", 1);
                    Navigator.openBuddyProfile(this, buddy);
                } else {
                    String[] bbsActData = mPendingActionData.split("_");
                    if (bbsActData.length > 1 && AppUtils.isDigitsOnly(bbsActData[0])) {

                        Buddy buddy = new Buddy(bbsActData[0], "", 1);
                        if (bbsActData[1].equals("plus")) {
                            try {
                                // A non-numeric count, e.g. "123_plus_x", throws here; it is
                                // caught and logged and no profile opens.
                                int time = bbsActData.length > 2 ? Integer.parseInt(bbsActData[2]) : 0;
                                if (time > 0) {
                                    ActivityHelper.openProfile(this, buddy, time);
                                } else {
                                    ActivityHelper.openProfile(this, buddy, 50);
                                }
                            } catch (Exception e) {
                                Logger.logError("ChtroutNew", "ERROR in view bbs profile!!", e);
                            }

                        } else {
                            Intent intent = new Intent(this, ProfileOthersNewActivity.class);
                            intent.putExtra("chrl.dt", (Parcelable) buddy);
                            intent.putExtra("chrl.dt4", true);
                            startActivityForResult(intent, 155);
                        }
                    }
                }
                // Clearing the data makes a second call, from onCreate or the "ac.m.s" broadcast,
                // a no-op.
                mPendingActionData = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a pending view request or a chat/group signal carried by the intent.
     *
     * @param intent
     */
    private boolean handleStatusIntent(Intent intent) {
        // Returns true only when a pending view or a chat or group signal was acted on; any parse
        // error is caught at the end and yields false.
        if (intent == null) return false;
        try {
            if (intent.hasExtra("chrl.dt5")) {
                mPendingActionType = intent.getStringExtra("chrl.dt5");
                // "chrl.dt5" is removed from the intent so the same intent does not trigger again,
                // while "chrl.dt6" is left in place; if no view opens, the signal checks below
                // still run.
                intent.removeExtra("chrl.dt5");
                mPendingActionData = intent.getStringExtra("chrl.dt6");
                if (handlePendingView()) return true;
            } else {
                mPendingActionType = null;
            }

            // check chat signal

            String action = intent.getAction();
            if (action == null) return false;
            if (action.equals("chrl.sim")) {
                // getCategories() returns null for an intent without categories; the resulting
                // exception is caught below and the method returns false.
                for (String cat : intent.getCategories()) {
                    String[] parts = cat.split("_%_");
                    // A chat signal category has exactly four parts split by "_%_": buddy number,
                    // name, gender and time, e.g. "123_%_Ann_%_1_%_500"; gender and time must
                    // parse as numbers or the whole call returns false.
                    if (parts.length == 4) {
                        String buddyNo = parts[0];
                        String buddyName = parts[1];
                        int gender = Integer.parseInt(parts[2]);
                        long signalTime = Long.parseLong(parts[3]);
                        if (buddyNo.equals(mSignalId) && mSignalTime == signalTime) {
                            // do nothing
                            return false;
                        }
                        mSignalId = buddyNo;
                        mSignalTime = signalTime;

                        Buddy buddy = ServiceStub.getBuddy(this, buddyNo);
                        if (buddy == null) {
                            // An unknown buddy "10003" becomes the message-center buddy; any other
                            // unknown number becomes a new Buddy built from the signal's name and
                            // gender.
                            if ("10003".equals(buddyNo)) {
                                buddy = AppUtils.getMessageCenterBuddy(this);
                            } else {
                                buddy = new Buddy(buddyNo, buddyName, gender);
                            }
                        }

                        Navigator.openChat(this, buddy);

                        return true;
                    }
                }

            } else if (action.equals("chrl.sig")) {
                for (String cat : intent.getCategories()) {
                    String[] parts = cat.split("_%_");
                    // A group signal category has exactly two parts; the first is used both as the
                    // name for the local lookup and as the id for the server fetch.
                    if (parts.length == 2) {
                        String groupName = parts[0];
                        Group g = IMWrap.getInstance().getGroupByName(oContext, groupName);
                        if (g != null) {
                            Navigator.openGroupChat(this, g);
                        } else {
                            // The group is fetched asynchronously and the chat opens on the UI
                            // thread only if the fetch reports 0 with a group; the method returns
                            // true before the fetch completes.
                            IMWrap.getInstance().getGroupProfileById(oContext, groupName, new ITaskCallbackGroup.Stub() {
                                @Override
                                public void notifyGroup(final int errorCode, final Group _group, String result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (errorCode == 0 && _group != null) {
                                                    Navigator.openGroupChat(ChatrouletteNew.this, _group);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void notifyGroups(int i, List<Group> List, String str) {

                                }
                            });
                        }
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            Logger.logError("ChtroutNew", "ERROR in _handleStatusIntent!!!", e);
        }
        return false;
    }

    public UiWrapper getMainController() {
        return mainController;
    }

    @Override
    public void onResponse(BaseResponse gp) {
        // errCode 0 clears the stored Weibo API object and reports success; 2 shows the failure
        // with the SDK's message; any other code is ignored.
        switch (gp.errCode) {
            case 0:
                AppUtils.clearWeiboApi();
                Toast.makeText(this, getString(R.string.shared), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.msg_status_send_failed) + " Error: " + gp.errMsg, Toast.LENGTH_LONG).show();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Bitmap avatar = null;
        try {
            // Login screen result: OK marks login done; without a "chrl.dt" extra it only sets
            // mLoginChecked, with it a background task loads people, syncs aliases and registers
            // the group callback, pausing 100 ms and 200 ms between steps. Result 1 closes the
            // app; any other result leaves mLoginDone false, so the next resume on a fresh install
            // starts the login screen again.
            if (requestCode == 995) {
                if (resultCode == RESULT_OK) {
                    mLoginDone = true;
                    if (data == null || !data.hasExtra("chrl.dt")) {
                        mLoginChecked = true;
                    } else {
                        // The listener is read on the UI thread before the task is queued; it is
                        // null if the pager adapter does not exist yet.
                        final BuddyListListener pagerStatusListener = mainController.pagerAdapter != null ? mainController.pagerAdapter.getStatusListener() : null;
                        ServiceStub.executor.execute(() -> {
                            try {
                                mDm.findMore(ChatrouletteNew.this, true, pagerStatusListener, mainController.getHandler());
                                Thread.sleep(100);
                                Buddy.syncAliasFromServer(ChatrouletteNew.this);
                                Thread.sleep(200);
                                IMWrap.getInstance().registerGroupCallback(new GroupUpdateCallback(ChatrouletteNew.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        // "chrl.dt2" on the login result shows the tutorial, unless mOpenedByKiki
                        // is set, and sends a welcome-back message.
                        if (data.hasExtra("chrl.dt2")) {
                            if (!mOpenedByKiki) {
                                Intent intent = new Intent(ChatrouletteNew.this, TutorActivity.class);
                                startActivity(intent);
                            }
                            ActivityHelper.sendWelcomeBack(ChatrouletteNew.this);
                        }
                    }
                    Buddy.isMobileBound(ServiceStub.score);
                    // Every OK login result ends with the bind check, so an unbound account is
                    // sent to the bind-phone screen.
                    if (!Buddy.isMobileBound(ServiceStub.score)) {
                        ActivityHelper.openBindPhone(ChatrouletteNew.this, false);
                        AppUtils.showToast(ChatrouletteNew.this, R.string.bind_phone_first);
                    }
                } else if (resultCode == 1) {
                    mLoginDone = false;
                    finish();
                }

            } else if (requestCode == 1510) {
                // After request 1510, an account that is still not mobile-bound gets a toast and
                // the screen closes.
                if (!Buddy.isMobileBound(ServiceStub.score)) {
                    AppUtils.showToast(ChatrouletteNew.this, R.string.must_bind_phone_first);
                    finish();
                }

            } else if (requestCode == 991) {
                if (resultCode == RESULT_OK) {
                    // Requests 991 and 992 both pass the returned data to the same upload-and-crop
                    // step.
                    ActivityHelper.uploadAndCrop(this, data);
                }

            } else if (requestCode == 992) {
                if (resultCode == RESULT_OK) {
                    ActivityHelper.uploadAndCrop(this, data);
                }

            } else if (requestCode == 993) {
                if (resultCode == RESULT_OK) {
                    // The avatar is saved under a name derived from the account's hi number, and
                    // the two returned files are uploaded; the cache is cleared only when the
                    // upload reports 0.
                    final String iconPath = ProtocolParser.makeHiIconName(ServiceStub.hiNo);
                    File[] files = AppUtils.saveAvatarFromIntent(this, data, iconPath);
                    if (files != null) {
                        mDm.uploadPhotoAndSave(this, iconPath, files[0], files[1], new ObjectCallback() {
                            @Override
                            public void onItem(int code, Object obj) {
                                if (code == 0) {
                                    AppPrefs.clearCache(); // clear cached file
                                }
                            }
                        });
                    }
                } else if (resultCode == 19522) {
                    ActivityHelper.uploadAndCrop(this, data);
                } else {
                    // Any other result code picks up the shared avatar bitmap so it is recycled
                    // and cleared after the dispatch.
                    avatar = ActivityHelper.avatarBitmap;
                }

            } else if (requestCode == 153) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String pluginMsg = "plugin msg!!" + bundle.keySet() + " dataIntent:" + data;
                    // Plugin result type is read from "com.melrabex.action": 3 applies a bubble
                    // style, 2 opens buddy selection with the text from "chrl.dt", others do
                    // nothing; a null extras bundle throws and is caught.
                    final int type = bundle.getInt("com.melrabex.action", -1);

                    switch (type) {
                        case 3:
                            ActivityHelper.handleBubbleStyle(this, bundle);
                            break;
                        case 2: {
                            String strInfo = bundle.getString("chrl.dt");
                            Intent intent = new Intent(this, SelectBuddyActivity.class);
                            intent.putExtra("chrl.txt", strInfo);
                            startActivity(intent);
                            break;
                        }
                    }

                    // Independently of the type, "chrl.dt4" equal to 1500114 runs the plugin
                    // action handler.
                    if (bundle.getInt("chrl.dt4", -1) == 1500114) {
                        PluginActionHandler.handle(this);
                    }
                } // no else, plug in unknown cancel

            } else if (requestCode == 154) {
                if (resultCode == RESULT_OK) {
                    Navigator.openChat(this, (Buddy) data.getExtras().getParcelable("chrl.dt"));
                }

            } else if (requestCode == 155) {
                // Request 155 comes from the profile screen opened by handlePendingView; whatever
                // the result, the list of the current tab, 3 or 1, is redrawn.
                int tabPos = mainController.getCurrentTab();
                if (tabPos == 3) {
                    if (mainController.pagerAdapter.getListAdapter() != null) {
                        mainController.pagerAdapter.getListAdapter().notifyDataSetChanged();
                    }
                } else if (tabPos == 1) {
                    if (mainController.pagerAdapter.getContactAdapter() != null) {
                        mainController.pagerAdapter.getContactAdapter().notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 999) {
                // Settings result 1 exits through IMWrap and closes the screen; 168 only updates
                // the unread badge.
                if (resultCode == 1) {
                    AppUtils.showToast(this, R.string.ok);

                    IMWrap.getInstance().handleExit(this, false);

                    finish();

                } else if (resultCode == 168) {
                    mainController.updateUnreadBadge(true);
                }

            } else if (requestCode == 1000) {
            } else if (requestCode == 1231) {
                if (resultCode == RESULT_OK) {
                    // Saving and uploading run on a new thread to keep file work off the UI
                    // thread; only the toast is posted back, and a null path stops silently.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            final String path = AppUtils.saveSelectedImage(ChatrouletteNew.this, data, false);
                            if (path == null) return;
                            mDm.uploadPhoto(path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showLongMessage(ChatrouletteNew.this, getString(R.string.please_wait));
                                }
                            });
                        }
                    }).start();
                }
            } else if (requestCode == 1212) {
                // After the profile screen, people are loaded again only when the find list is
                // empty.
                if (mainController.pagerAdapter.getFindList().getItemCount() == 0) {
                    mDm.findMore(this, true, mainController.pagerAdapter.getStatusListener(), mainController.getHandler());
                }

            } else if (requestCode == 1508) {
                // The helper gets the request code too and returns null when the result is not a
                // scan; a null content is treated as "0" and ignored.
                BarcodeScanResult result = BarcodeScanHelper.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    String hiNo = (result.getContents() == null ? "0" : result.getContents());

                    if (hiNo.equalsIgnoreCase("0")) {
                        return;
                    }

                    AppUtils.openScannedId(this, hiNo);

                } else {
                    Toast.makeText(this, "Problem to secan the barcode.", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 1509) {
                UiWrapper.onThemeResult(this, resultCode, data);
            } else if (requestCode == 1514) {
                // Theme result 999 drops the theme caches and closes the screen.
                if (resultCode == 999) {
                    ThemeUtils.clearCaches();

                    finish();
                }
            } else if (requestCode == 1243) {
                if (resultCode == RESULT_OK) {
                    mainController.pagerAdapter.refreshCurrentTab();
                }
            } else if (requestCode == 1517) {
                if (resultCode == RESULT_OK) {
                    mainController.pagerAdapter.refreshCurrentTab();
                }
            }
        } catch (Exception e) {
            Logger.logError("ChtroutNew", "ERROR in onActivityResult", e);
            return;
        }
        // The bitmap is set only by the 993 fallback branch; recycling it and clearing the shared
        // field keeps a recycled bitmap from being reused.
        if (avatar == null) return;
        try {
            avatar.recycle();
            ActivityHelper.avatarBitmap = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On rotation or resize the waterfall adapter recomputes item width and redraws, and on
        // tab 2 the explore list redraws; a missing adapter throws and is logged.
        super.onConfigurationChanged(newConfig);
        try {
            WaterfallAdapter callback = mainController.pagerAdapter.getCallback();
            if (callback != null) {
                callback.updateItemWidth();
                callback.notifyDataSetChanged();
            }
            if (mainController.getCurrentTab() == 2) {
                mainController.pagerAdapter.getExploreAdapter().notifyDataSetChanged();
            }

        } catch (Exception e) {
            Logger.logException("ChtroutNew", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oContext = getApplicationContext();

        Intent intent = getIntent();
        // An intent carrying "chrl.dt8" skips the password check and the extra is removed;
        // otherwise a stored password forwards all launch extras to ScreenPasswordActivity and
        // this instance finishes without any setup.
        if (intent != null && intent.hasExtra("chrl.dt8")) {
            intent.removeExtra("chrl.dt8");
        } else {
            // check password
            final String scramblePW = AppPrefs.getScramblePassword(this);
            if (scramblePW != null && scramblePW.length() > 0) {
                Intent scmIntent = new Intent(this, ScreenPasswordActivity.class);
                if (intent != null) {
                    scmIntent.putExtras(intent);
                }
                finish();
                startActivity(scmIntent);
                return;
            }
        }

        // Starts true so that if reading the preference throws, no shortcut is created.
        boolean shortcutCreated = true;
        try {
            // A launch intent without data throws here; the exception is swallowed and
            // mOpenedByKiki keeps its default false.
            String packageUri = intent.getData().toString();
            if (packageUri.equals("sayhi://starApp")) {
                mOpenedByKiki = true;
            } else {
                mOpenedByKiki = false;
            }
        } catch (Exception e) {
        }

        mRoot = (RelativeLayout) ThemeUtils.inflateThemedLayout(this, R.layout.main_new);

        AppPrefs.loadTypingPrefs(this);
        mainController = new UiWrapper(this, mRoot);
        mainController.setupViews();
        mDm.bindRouletteService(this);
        EmojiManager.init(this);

        try {
            SharedPreferences prefs = getSharedPreferences("rxs", Context.MODE_PRIVATE);
            shortcutCreated = prefs.getBoolean("sctC", false);
        } catch (Exception ignored) {
        }

        // Builds a shortcut from this app's launch intent, label and icon resource and sends the
        // launcher's install-shortcut broadcast with duplicates off; the flag is stored even when
        // the package lookup fails or the label is 0, so this is tried only once.
        if (!shortcutCreated) {
            // one time flag to create shortcut on desktop
            try {
                final PackageManager pm = getPackageManager();
                ApplicationInfo ai =
                        pm.getApplicationInfo("com.velbetro.sayhi", 0);
                Resources resources = pm.getResourcesForApplication(ai);
                String iconResName = resources.getResourceName(ai.icon);
                Intent mainIntent = pm.getLaunchIntentForPackage("com.velbetro.sayhi");
                ActivityInfo classname = pm.getActivityInfo(mainIntent.getComponent(), 0);
                int labelRes = classname.labelRes;
                if (labelRes != 0) {
                    String appLabel = resources.getString(labelRes);

                    Intent shortcut = new Intent(
                            "com.android.launcher.action.INSTALL_SHORTCUT");
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appLabel);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);

                    Intent.ShortcutIconResource resource = new Intent.ShortcutIconResource();
                    resource.packageName = "com.velbetro.sayhi";
                    resource.resourceName = iconResName;

                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, resource);
                    shortcut.putExtra("duplicate", false);
                    sendBroadcast(shortcut);
                }
                AppPrefs.markShortcutCreated(this);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                AppPrefs.markShortcutCreated(this);
            }
        }

        // The launch intent is handled only now, after the controller exists, because opening
        // chats or profiles may need it.
        handleStatusIntent(intent);

        try {
            // Weibo results are read from the launch intent only when the activity is being
            // recreated, as savedInstanceState is non-null only then.
            if (AppUtils.getWeiboApi() != null && savedInstanceState != null) {
                AppUtils.getWeiboApi().handleWeiboResponse(getIntent(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chatroulette_new, menu);

        // Icons are tinted before the menu is handed to the controller, which keeps it to adjust
        // per tab.
        ThemeUtils.tintMenuIcons(menu);

        mainController.setMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the service, recycles every cached gift bitmap and then empties the cache, so no
        // entry is left pointing at a recycled bitmap; theme caches are cleared last.
        super.onDestroy();
        try {
            mDm.unbindFromService(this, false);
            for (Map.Entry<String, BitmapDrawable> d : Gift.drawableCache.entrySet()) {
                d.getValue().getBitmap().recycle();
            }
            Gift.drawableCache.clear();

            ThemeUtils.clearCaches();

        } catch (Exception e) {
            Logger.logException("ChtroutNew", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While paused no key is consumed; volume keys change the music stream with the system
        // volume UI, and the menu key is swallowed.
        if (!mResume) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // set to global volume
                AudioManager aManager = (AudioManager) getSystemService(
                        Context.AUDIO_SERVICE);
                aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // set to global volume
                AudioManager aManager = (AudioManager) getSystemService(
                        Context.AUDIO_SERVICE);
                aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK: {
                // a second back press within 6 seconds exits
                long now = System.currentTimeMillis();
                // E.g. a press at 10000 ms stores the time and shows a toast; a press at 14000 ms
                // (4000 < 6000) exits; one at 17000 ms (7000) only shows the toast again.
                if (now - lastBackTime < 6_000) {
                    lastBackTime = 0;
                    IMWrap.getInstance().handleExit(this, false);
                    finish();
                } else {
                    lastBackTime = now;
                    AppUtils.showToast(this, R.string.press_again_to_quit);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Matches onKeyDown: key-up events are not consumed while paused.
        if (!mResume) return false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleStatusIntent(intent);
        try {
            if (AppUtils.getWeiboApi() != null) {
                AppUtils.getWeiboApi().handleWeiboResponse(intent, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int action = item.getItemId();
        if (action == R.id.action_profile) {
            // open profile page here
            Intent mIntent = new Intent(this, MyProfileActivity.class);
            startActivityForResult(mIntent, 1212);
            Navigator.applySlideTransition(this);
            return true;
        } else if (action == R.id.action_sub_settings) {
            // The settings screen is chosen by SDK level: above 10 uses SettingsNewActivity,
            // otherwise SettingsActivity, both with request 999.
            Intent intent = new Intent(oContext, Logger.getSdkInt() > 10 ? SettingsNewActivity.class : SettingsActivity.class);
            startActivityForResult(intent, 999);
            Navigator.applySlideTransition(this);
            return true;
        } else if (action == R.id.action_search_shout) {
            // On tab 0, sub-tab 2 opens the shout dialog and other sub-tabs the search filter; tab
            // 2 opens the points shop; other tabs do nothing.
            int tabIdx = mainController.getCurrentTab();
            if (tabIdx == 0) {
                if (mainController.getCurrentSubTab() == 2) {
                    new ShoutDialog(this).show();
                } else {
                    new SearchFilterDialog(this,
                            mainController.pagerAdapter.getStatusListener(),
                            mainController.getHandler()).show();
                }
            } else if (tabIdx == 2) {
                ActivityHelper.openBuyPoints(this, false);
            }
            return true;
        }
        else if (action == R.id.menu_create_group) {
            if(mainController.getCurrentTab() == 0 || mainController.getCurrentTab() == 3)
            {
                Intent mIntent = new Intent(ChatrouletteNew.this, GroupCreateActivity.class);
                startActivity(mIntent);
            }
            return true;
        }
        else if (action == R.id.menu_cb_people) {
            // On tab 0 "people" switches to the controller's pending sub-tab and on tab 3 to
            // sub-tab 0; "groups" switches tab 0 to 3 and tab 3 to 1.
            int tabIdx = mainController.getCurrentTab();
            if (tabIdx == 0) {
                mainController.onTabSelected(tabIdx, mainController.getPendingTab(), false, null);
            } else if (tabIdx == 3) {
                mainController.onTabSelected(mainController.getCurrentTab(),
                        0, false, null);
            }
            return true;
        } else if (action == R.id.menu_cb_groups) {
            int tabIdx = mainController.getCurrentTab();
            if (tabIdx == 0) {
                mainController.onTabSelected(0,
                        3, false, null);
            } else if (tabIdx == 3) {
                mainController.onTabSelected(tabIdx, 1, false, null);
            }
            return true;
        } else if (action == R.id.action_share) {  // share

            Dialog dialog = ActivityHelper.buildShareDialog(this, "http://dwz.cn/2s1lOa", ServiceStub.hiNo, false);
            dialog.show();

            return true;

        } else if (action == R.id.action_ignore) {
            // Only the recent list offers clearing unread messages; other fragments ignore this
            // item.
            final Fragment f = mainController.pagerAdapter.getCurrentFragment();
            if (f instanceof RecentFragment) {
                ((RecentFragment) f).showClearUnreadDialog(this);
            }
            return true;
        } else if (action == R.id.menu_add) {
            CharSequence[] addItems = new CharSequence[]{getString(R.string.search_byid), getString(R.string.scan_barcode)};
            androidx.appcompat.app.AlertDialog.Builder builder = new CustomAlertBuilder(this, 1, true)
                    .setTitle(R.string.add);
            builder.setItems(addItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Search by id opens the same dialog on tabs 0 and 3, flagged when sub-tab 0
                    // is shown; choice 1 starts a barcode scan whose result returns through
                    // onActivityResult.
                    if (which == 0) {  // search by id
                        int tabIdx = mainController.getCurrentTab();
                        int subTabIdx = mainController.getCurrentSubTab();
                        if (tabIdx == 0) {
                            new SearchByIdDialog(ChatrouletteNew.this, subTabIdx == 0).show();
                        } else if (tabIdx == 3) {
                            new SearchByIdDialog(ChatrouletteNew.this, subTabIdx == 0).show();
                        }
                    } else {// 1-barcode
                        BarcodeScanHelper scanHelper = new BarcodeScanHelper(ChatrouletteNew.this);
                        scanHelper.initiateScan();
                    }
                }
            });
            builder.show();
        } else if (action == R.id.menu_sort) {
            CharSequence[] sd = new CharSequence[]{getString(R.string.effect_default),
                    getString(R.string.info_sort_by_name), getString(R.string.info_sort_by_time),
                    getString(R.string.info_sort_by_distance)};
            androidx.appcompat.app.AlertDialog.Builder builder = new CustomAlertBuilder(this, 1, true)
                    .setTitle(R.string.sort);
            builder.setItems(sd, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each choice casts the current fragment to HotListFragment; choices 0 to 2
                    // map to the same sort order and any higher index to 3.
                    switch (which) {
                        case 0: // default
                            ((HotListFragment) mainController.pagerAdapter.getCurrentFragment()).setSortOrder(0);
                            break;
                        case 1: // name
                            ((HotListFragment) mainController.pagerAdapter.getCurrentFragment()).setSortOrder(1);
                            break;
                        case 2: // time
                            ((HotListFragment) mainController.pagerAdapter.getCurrentFragment()).setSortOrder(2);
                            break;
                        default: // 3 or more distance
                            ((HotListFragment) mainController.pagerAdapter.getCurrentFragment()).setSortOrder(3);
                            break;
                    }
                }
            });
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause() so broadcasts handled during the pause already see the
        // screen as hidden.
        mResume = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results are passed on with the request code and grant results only.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Not exported, so only this app's broadcasts reach the receiver; it is unregistered in
        // onStop.
        ContextCompat.registerReceiver(this, mActionReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // pending view request carried by the start intent
        try {
            Intent startIntent = getIntent();
            if (startIntent != null) {
                // handleStatusIntent in onCreate removes "chrl.dt5" from this same intent object,
                // so a value is only read here if that extra is still present; both extras are
                // removed so a later restart does not capture them again. The request waits for
                // the "ac.m.s" broadcast.
                if (startIntent.hasExtra("chrl.dt5")) {
                    mPendingActionType = startIntent.getStringExtra("chrl.dt5");
                    startIntent.removeExtra("chrl.dt5");
                    mPendingActionData = startIntent.getStringExtra("chrl.dt6");
                    startIntent.removeExtra("chrl.dt6");
                } else {
                    mPendingActionType = null;
                }
            } else {
                mPendingActionType = null;
            }
        } catch (Exception e) {
            Logger.logError("ChtroutNew", "ERROR in handle mStartIntentStr", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; broadcasts sent while stopped are not seen.
        unregisterReceiver(mActionReceiver);
    }

    @Override
    protected void onResumeFragments() {
        // Set before super so fragments resuming inside it already see the screen as in front.
        mResume = true;
        super.onResumeFragments();

        // A fresh install without a finished login goes to the login screen (request 995) and
        // skips refreshing; the "chrl.dt" extra is added when mOpenedByKiki is set.
        if (!mLoginDone && AppPrefs.isFreshInstall(this)) {
            // first time launch
            Intent flintent = new Intent(this, WXEntryActivity.class);
            if (mOpenedByKiki) {
                flintent.putExtra("chrl.dt", true);
            }
            startActivityForResult(flintent, 995);
            return;
        }

        // not logged in yet: log in with the saved credentials
        if (BaseRequest.sessionId == null) {
            View v = mRoot.findViewById(R.id.progressbar);
            if (v != null) {
                runOnUiThread(new SwipeRefreshRunner(true, (SwipeRefreshLayout) v));
            }
            int loginType = AppPrefs.getLoginType(this);
            // Login type 1 uses email and password, 6 and 7 use the stored name and id with
            // loginFull, and any other value falls back to phone number and password.
            switch (loginType) {
                case 1:
                    IMWrap.getInstance().loginWithEmail(true, AppPrefs.getPassword(this), AppPrefs.getEmail(this), "", mCallback);
                    break;
                case 6:
                case 7:
                    IMWrap.getInstance().loginFull(loginType, AppPrefs.getFbName(this), AppPrefs.getFbId(this), "", null, mCallback, null, 0, null, null, null, null, null, null, 0L);
                    break;
                default:
                    IMWrap.getInstance().loginPhone(AppPrefs.getPassword(this), AppPrefs.getPhoneNumber(this), "", mCallback);
            }
        } else {
            mainController.pagerAdapter.refreshCurrentTab();

            long score = ServiceStub.score;
            if (!Buddy.isMobileBound(score)){
                ActivityHelper.openBindPhone(this, false);
                AppUtils.showToast(this, R.string.bind_phone_first);
            }
        }
        // Lists are refreshed on every resume that gets past the fresh-install branch, logged in
        // or not.
        mainController.refreshAll();

        // The storage check runs only when the location check reports true.
        if (PermissionUtils.checkLocationPermission(this)) {
            PermissionUtils.checkStoragePermission(this, mRoot);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle data) {
        switch (id) {
            case 1203:
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.title_select_action));
                builder.setMessage(getString(R.string.prompt_update_available));
                builder.setPositiveButton(R.string.update,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ActivityHelper.toggleApkDownload(
                                        ChatrouletteNew.this, "com.velbetro.sayhi");
                            }
                        });
                builder.setNegativeButton(
                        R.string.later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // do nothing
                            }
                        });
                return builder.create();
        }
        return null;
    }

}
