/*
 * Runs a one-to-one chat screen. It takes the buddy from the launch extras, from local storage or
 * from a server fetch, builds its view through the nested fragment, and shows the stored messages
 * through a cursor loader feeding a RecyclerView adapter. Text, animations, voice clips, pictures
 * and videos all go out through the IMWrap singleton, and each passes the same gate.
 * shouldPromptSend decides whether the send is flagged, and a flagged send by a non-VIP user who
 * has already seen the prompt waits for a FeverDialog confirmation. Results come back as
 * ITaskCallback calls, activity results and broadcasts, which refresh the list, title or menu, or
 * show an error. The message handler, the last sent text and the last send time are static, so
 * every instance shares them.
 */
package com.velbetro.sayhi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ChatCursorAdapter;
import app.dialog.ConfirmDialog;
import app.dialog.DialogFactory;
import app.dialog.FeverDialog;
import app.dialog.MessageDetailsDialog;
import app.dialog.MessageOptionsDialog;
import b.d.a.c.request.ParseFunctionCaller;
import app.ui.widget.BuddyCallback;
import app.ui.widget.ServiceAccess;
import app.ui.widget.StringCallback;
import app.util.Logger;

import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.PluginItem;
import com.renlevik.provider.AimPadContract;
import com.renlevik.view.arcmenu.ArcMenuFlat;
import com.velbetro.sayhi.chatview.ChatInputBar;
import com.velbetro.sayhi.chatview.SmileyPanel;
import com.velbetro.sayhi.profile.GiftListActivity;

import common.china.ChinaServices;
import common.customview.AvatarView;
import common.customview.CustomAlertBuilder;
import common.customview.RevealColorView;
import common.utils.AppUtils;
import common.utils.Navigator;
import common.utils.PermissionUtils;
import common.utils.Tracking;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click listener, pull-to-refresh listener, StringCallback and proximity-sensor
 * listener, so the views built in createChatView and the sensor registration in onResume all call
 * back into this one object.
 */
public final class ChatActivity extends SwipeActionBarActivity
        implements
        View.OnClickListener,
        ServiceAccess,
        StringCallback,
        SwipeRefreshLayout.OnRefreshListener,
        SensorEventListener {

    /**
     * Assigned in createChatView. A pull only decides whether to reveal the history button; it
     * never loads extra messages.
     */
    private SwipeRefreshLayout swipeRefresh;

    /** A guest (a device login without a password) signs in first: the sign-in screen opens and true is returned. */
    public static boolean needsSignIn(android.app.Activity activity, ActivityHelper.DialogHelper helper, Object extra) {
        if (!AppPrefs.isGuest(activity)) return false;
        // The calling activity is not finished here; the true result is the only signal to the
        // caller that the sign-in screen was opened.
        activity.startActivity(new Intent(activity, com.velbetro.sayhi.wxapi.WXEntryActivity.class));
        return true;
    }

    /**
     * Created in setupAdapter and fed by the fragment's loader through swapCursor. Many methods
     * read its cursor for ProtocolParser.hasUnread, so they rely on setupAdapter having run first.
     */
    protected ChatCursorAdapter chatAdapter;

    /// this is message display area , which lists previous stored messages
    private RecyclerView messageList;

    /// this is main message input area
    protected ChatInputBar inputPanel;

    /// this button appears once at least 300 chat messages are listed
    View historyButton;

    /**
     * Kept so that the fragment can read the "chrl.txt" extra, and so that the restart after a
     * bubble-style change reuses the same extras.
     */
    private Intent launchIntent;

    /**
     * The chat partner. onCreate may replace it with a stored or fetched copy, and updateBuddy
     * later changes its fields in place, so holders of this same object see the new name, avatar
     * and signature.
     */
    public Buddy buddy;
    /**
     * Read from "chrl.dt3" only when the buddy arrives as a parcel; otherwise it stays 0. It is
     * passed to the history screen and stands in for the buddy id in the loader URI when that id
     * is empty.
     */
    private int chatSource;

    /**
     * True when the launch intent carried "chrl.dt7". It makes onLoadFinished offer the
     * incomplete-profile dialog every time a cursor is delivered.
     */
    private boolean hasSourceFlag;

    /**
     * Created lazily by getContactService, so it stays null until the first recording. onStop,
     * onDestroy and onSensorChanged therefore check it for null.
     */
    public VoiceManager mediaRecorder = null;
    /**
     * Created lazily by getMediaService or startPlayback; onDestroy releases its sound pool only
     * if it was created.
     */
    private SoundPlayer mediaPlayer = null;

    /**
     * Assigned in createChatView. The sending code clears it, onPause saves its text as a draft,
     * and the fragment restores that draft.
     */
    protected EditText inputEdit;

    /**
     * Set in onCreateOptionsMenu. updateMenuItems dereferences it, so it must not run before the
     * menu exists.
     */
    protected Menu optionsMenu;

    /**
     * Fetched in onCreate. The proximity listener is registered on it in onResume and removed in
     * onPause.
     */
    private SensorManager sensorManager;

    /**
     * A proximity screen-off lock, created on the first near reading during playback. It is
     * released on a far reading and in onPause.
     */
    private PowerManager.WakeLock screenWakeLock;

    /**
     * Singleton handle through which every send, block and buddy lookup goes.
     */
    protected final IMWrap chatManager = IMWrap.getInstance();

    // remember last sent string
    protected static String lastSentText = "";
    // remember last send time
    private static long lastSendTime;
    /**
     * Static so that the static helpers showTypingIndicator and cancelTypingIndicator, and the
     * recorder callback, can post to it without holding an activity.
     */
    static Handler messageHandler;
    /**
     * This instance's own handler, kept so that onResume can put it back into the shared static
     * field after another instance has replaced it.
     */
    private Handler ownHandler;

    /**
     * False between onPause and onResume. During that span onKeyDown and onKeyUp return false and
     * typing broadcasts are dropped. It starts true because the first onResume has not run yet at
     * construction.
     */
    boolean resumed = true;

    /**
     * messageHandler is static and each instance installs its own on construction and on resume,
     * so handler messages reach the most recently resumed activity.
     */
    public ChatActivity() {
        // The no-argument Handler binds to the looper of the constructing thread, which is the
        // main thread for an activity, so handleMessage may touch views.
        messageHandler = this.ownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The value 332 advances the record timer. Every other value, including the -1
                // that showTypingIndicator posts four seconds later, restores the normal title
                // through updateTitle.
                if (msg.what == 332) {
                    ChatActivity.this.inputPanel.updateRecordTimer();
                } else {
                    ChatActivity.this.updateTitle();
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Example: with 299 items nothing happens; at 300 or more the button becomes visible and
        // fades in. The visibility check keeps later pulls from replaying the animation.
        if (this.chatAdapter.getItemCount() >= 300
                && this.historyButton.getVisibility() != View.VISIBLE) {
            this.historyButton.setVisibility(View.VISIBLE);
            this.historyButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        // The spinner is always stopped at once, because a pull starts no loading of its own.
        this.swipeRefresh.setRefreshing(false);
    }

    private void updateBuddy(Buddy newBuddy) {
        // The name comes from getDisplayNameOrStatus and the title is refreshed right after it.
        // The avatar, the signature (only when the text differs) and the last-seen value are then
        // copied, and the adapter receives the new buddy object as well.
        this.buddy.setName(newBuddy.getDisplayNameOrStatus(this));
        updateTitle();
        this.buddy.setAvatar(newBuddy.getAvatar());
        final String sig = newBuddy.getSignatureText();
        if (!this.buddy.getSignatureText().equals(sig)) {
            this.buddy.setSignature(sig);
        }
        if (this.chatAdapter != null) {
            this.chatAdapter.updateBuddy(newBuddy);
        }
        this.buddy.setLastSeen(newBuddy.getLastSeen());
    }

    /////
// Sends a media message to service.
// Called with the results of gift selection and video picking
    private void sendMedia(final String path, final int sentSeconds) {
        // listHistoryInfo is the answer from shouldPromptSend. advertiseInfo is true when that
        // answer is true or when AppPrefs reports the prompt as already shown; both values go to
        // the service unchanged.
        final boolean listHistoryInfo = shouldPromptSend();
        final boolean advertiseInfo = (listHistoryInfo) || AppPrefs.isAlreadyShown(this);
        // Only code 0 causes a reaction: the whole list is redrawn through runOnUiThread, because
        // adapter notifications must happen on the main thread. Every other code is ignored here.
        final ITaskCallback.Stub callback = new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int code, String msg) {
                if (code == 0) { // success
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ChatActivity.this.chatAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        // This is the gate shared by every send path. An unflagged send goes straight out; a
        // flagged send also goes straight out for a VIP user or when the prompt has not been
        // shown; otherwise the send waits for FeverDialog's onConfirm.
        if (!listHistoryInfo) {
            final boolean hasUnread = ProtocolParser.hasUnread(this.chatAdapter.getCursor());
            this.chatManager.sendGroupMessageOptions(this.buddy.getId(), sentSeconds, path, listHistoryInfo, advertiseInfo, hasUnread, callback);
        } else if (Buddy.hasVipType(this.chatManager.getMyUserType()) || !AppPrefs.isAlreadyShown(this)) {
            final boolean hasUnread = ProtocolParser.hasUnread(this.chatAdapter.getCursor());
            this.chatManager.sendGroupMessageOptions(this.buddy.getId(), sentSeconds, path, listHistoryInfo, advertiseInfo, hasUnread, callback);
        } else {
            // The static FeverDialog.tmpBuddy is set before the dialog is built, at this site and
            // at every other place that creates a FeverDialog.
            FeverDialog.tmpBuddy = ChatActivity.this.buddy;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final FeverDialog dialog = new FeverDialog(ChatActivity.this);
                    dialog.setCallback(new FeverDialog.FeverCallback() {
                        @Override
                        public void onConfirm() {
                            final boolean hasUnread = ProtocolParser.hasUnread(ChatActivity.this.chatAdapter.getCursor());
                            // hasUnread is read again at confirm time, so it reflects the cursor
                            // as it is when the user confirms rather than when the media was
                            // picked.
                            ChatActivity.this.chatManager.sendGroupMessageOptions(ChatActivity.this.buddy.getId(), sentSeconds, path, listHistoryInfo, advertiseInfo, hasUnread, callback);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Reports the result of animation sends from onResult, hopping to the main thread before it
     * touches the UI. Any exception thrown while reacting is swallowed.
     */
    protected final ITaskCallback.Stub sendCallback = new ITaskCallback.Stub() {
        @Override
        public void notifyTask(int code, final String info) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ChatActivity activity = ChatActivity.this;
                    try {
                        if (code == 0) {
                            // On success the returned info string is handed to
                            // ActivityHelper.openAnimShow.
                            ActivityHelper.openAnimShow(activity, info);
                        } else if (code == 120) {
                            // Code 120 only clears lastSentText, so identical text may be sent
                            // again. Code 98 does nothing. Every other non-zero code clears it and
                            // shows the send-failed toast.
                            lastSentText = "";
                        } else if (code != 98) {
                            lastSentText = "";
                            AppUtils.showShortToast(activity, R.string.error_send_failed);
                        }
                    } catch (Exception ignore) {
                    }
                }
            });
        }
    };

    @Override
    public void onResult(String path) {

        final String userId = ChatActivity.this.buddy.getId();
        final boolean listHistoryInfo = shouldPromptSend();
        final boolean hasUnread = ProtocolParser.hasUnread(this.chatAdapter.getCursor());
        if (!listHistoryInfo) {
            this.chatManager.sendAnimationTo(userId, path, 0, listHistoryInfo, hasUnread, sendCallback);
        } else if (Buddy.hasVipType(this.chatManager.getMyUserType()) || !AppPrefs.isAlreadyShown(this)) {
            this.chatManager.sendAnimationTo(userId, path, 0, listHistoryInfo, hasUnread, sendCallback);
        } else {
            FeverDialog.tmpBuddy = ChatActivity.this.buddy;
            final FeverDialog dialog = new FeverDialog(ChatActivity.this);
            dialog.setCallback(new FeverDialog.FeverCallback() {
                @Override
                public void onConfirm() {
                    chatManager.sendAnimationTo(userId, path, 0, listHistoryInfo, hasUnread, sendCallback);
                }
            });
            dialog.show();
        }
        // These two steps run on every path, so lastSentText is cleared and the path counts as
        // recent even while the send still waits on the dialog.
        lastSentText = "";
        SmileyPanel.addRecent(ChatActivity.this, path);
    }

    @Override
    public ChatCursorAdapter getFileService() {
        return this.chatAdapter;
    }

    /////
// This is return a MediaService object which handles voice link recording/stopping/starting
    @Override
    public VoiceManager getContactService() {
        // Builds the VoiceManager once and returns the same instance on later calls. Its callbacks
        // decide whether a finished clip is sent, dropped or rejected, and they feed the
        // microphone level meter.
        final ChatActivity activity = this;
        if (this.mediaRecorder == null) {
            // we will initialize VoiceManager object if no exists
            this.mediaRecorder = new VoiceManager(new VoiceManager.RecordCallback() {
                @Override
                public void onRecordComplete(final int duration, byte[] lastExceedBuffer) {
                    // The duration is in whole seconds. Anything over 30 is deleted and rejected
                    // with the limit toast: 150 takes the first branch and 45 the second, while 20
                    // goes on to the network check.
                    if (duration > 0) {//duration greater than 0 seconds
                        if (duration > 120) {
                            // duration exceeds 120 seconds for the recorded
                            // clip, hence we are showing a warning and deleteing
                            // this file
                            mediaRecorder.deleteFile(ActivityHelper.cachedPath);
                            // Toasts are posted to the shared handler so that they run on the main
                            // thread, but they use the activity captured when the recorder was
                            // created.
                            messageHandler.post(new Runnable() {
                                public void run() {
                                    AppUtils.showShortToast(activity, R.string.error_limit_recorder_max_reached);
                                }
                            });
                        } else if (duration > 30) {
                            mediaRecorder.deleteFile(ActivityHelper.cachedPath);
                            messageHandler.post(new Runnable() {
                                public void run() {
                                    AppUtils.showShortToast(activity, R.string.error_limit_recorder_max_reached);
                                }
                            });
                        } else {
                            // there are network,
                            if (AppUtils.isNetworkAvailable(activity)) {
                                checkRegionRestriction(activity, activity.chatAdapter.getCursor());
                                // When the input bar no longer reports recording, the finished
                                // clip is discarded from the cached path and nothing is sent.
                                if (!activity.inputPanel.isRecording()) {
                                    try {
                                        // delete cached sound file
                                        mediaRecorder.deleteFile(ActivityHelper.cachedPath);
                                    } catch (Exception ignore) {
                                    }
                                    return;
                                }
                                // send voice link message to service
                                final boolean listHistoryInfo = activity.shouldPromptSend();
                                final boolean advertiseInfo = (listHistoryInfo) || AppPrefs.isAlreadyShown(activity);
                                final boolean hasUnread = ProtocolParser.hasUnread(activity.chatAdapter.getCursor());
                                if (!listHistoryInfo) {
                                    IMWrap.getInstance().sendRecorder(activity, duration, ActivityHelper.cachedPath, listHistoryInfo, advertiseInfo, hasUnread);
                                    lastSentText = "";
                                } else if (Buddy.hasVipType(chatManager.getMyUserType()) || !AppPrefs.isAlreadyShown(activity)) {
                                    IMWrap.getInstance().sendRecorder(activity, duration, ActivityHelper.cachedPath, listHistoryInfo, advertiseInfo, hasUnread);
                                    lastSentText = "";
                                } else {
                                    FeverDialog.tmpBuddy = activity.buddy;
                                    // The dialog is built inside runOnUiThread because this
                                    // callback may not run on the main thread; any failure while
                                    // showing it is ignored.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final FeverDialog dialog = new FeverDialog(ChatActivity.this);
                                                dialog.setCallback(new FeverDialog.FeverCallback() {
                                                    @Override
                                                    public void onConfirm() {
                                                        IMWrap.getInstance().sendRecorder(activity, duration, ActivityHelper.cachedPath, listHistoryInfo, advertiseInfo, hasUnread);
                                                        lastSentText = "";
                                                    }
                                                });
                                                dialog.show();
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    });
                                }
                            } else {
                                // there no network access, so a toast is showed
                                messageHandler.post(new Runnable() {
                                    public void run() {
                                        AppUtils.showShortToast(activity, R.string.error_network_not_available);
                                    }
                                });
                            }
                        }
                    } else if (ChatActivity.this.inputPanel.isRecording()) {
                        // duration is not positive, hence we are
                        // showing a toast
                        messageHandler.post(new Runnable() {
                            public void run() {
                                AppUtils.showToast(activity, R.string.talk_warning_too_short);
                            }
                        });
                    }
                }

                @Override
                public void onVolume(final int level) {
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Drawable d = ChatActivity.this.inputPanel.savedMicDrawable;
                            if (d != null) {
                                d.setLevel(level);
                            }
                        }
                    });
                }
            });
        }
        return this.mediaRecorder;
    }

    @Override
    public SoundPlayer getMediaService() {
        // Lazily created and shared with startPlayback, so both return or use the same
        // SoundPlayer.
        if (this.mediaPlayer == null) {
            //launch SoundPlayer and Return
            this.mediaPlayer = new SoundPlayer(this);
        }
        return this.mediaPlayer;
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    public void startPlayback() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new SoundPlayer(this);
        }
        // Plays the sound that follows an upload, creating the player first if nothing has needed
        // it yet.
        this.mediaPlayer.playAfterUploadSound();
    }

    /**
     * Also serves as the handler's fallback target, which restores this title after a typing
     * indicator expires. A blocked buddy gets the blocked-name format; otherwise the translated
     * display name is shown.
     */
    public void updateTitle() {
        final ChatActivity activity = this;
        if (IMWrap.getInstance().isInBlockedSet(this.buddy.getId())) {
            getSupportActionBar().setTitle(getString(R.string.user_name_blocked, this.buddy.getDisplayName(activity)));
        } else {
            getSupportActionBar().setTitle(AppUtils.translateText(activity, this.buddy.getDisplayName(activity)));
        }
    }

    protected void updateMenuItems() {
        // The hotlist item is hidden once a recent entry exists for this buddy. Block and unblock
        // are always shown as a mutually exclusive pair, and the map item needs a location that is
        // set.
        if (ActivityHelper.existsRecent(this, this.buddy.getId())) {
            this.optionsMenu.findItem(R.id.menu_chat_add_to_hotlist).setVisible(false);
        } else {
            this.optionsMenu.findItem(R.id.menu_chat_add_to_hotlist).setVisible(true);
        }
        if (IMWrap.getInstance().isInBlockedSet(this.buddy.getId())) {
            this.optionsMenu.findItem(R.id.menu_chat_block).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_chat_unblock).setVisible(true);
        } else {
            this.optionsMenu.findItem(R.id.menu_chat_unblock).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_chat_block).setVisible(true);
        }
        final MyLocation location = this.buddy.getLocation();
        if ((location != null) && (!location.isUnset())) {
            this.optionsMenu.findItem(R.id.menu_chat_view_on_map).setVisible(true);
        } else {
            this.optionsMenu.findItem(R.id.menu_chat_view_on_map).setVisible(false);
        }
    }

    protected void setupAdapter(Buddy buddy) {
        // Needs messageList, which createChatView assigns, so it is called from the fragment's
        // onActivityCreated after onCreateView has run. It also registers this buddy as the
        // current one with IMWrap.
        this.chatAdapter = new ChatCursorAdapter(this, buddy, this.messageList);
        this.messageList.setAdapter(this.chatAdapter);
        this.chatManager.setCurrentBuddy(this, buddy);
        updateTitle();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///         Sending different types of messages to chat
    ////////////////////////////////////////////////////////////////////////////////////////////////

// Sends a text message to service.
    protected void sendInput(String text, final boolean isvoice, boolean isBroadcastMessage) {

        // Only the trimmed text is checked and sent, so input made only of spaces does nothing at
        // all.
        final String trimmed = text.trim();
        if (trimmed.length() > 0) {

            // isvoice is true only for the send button. Text starting with either prefix is
            // refused and the field is cleared without a send.
            if (isvoice && (trimmed.startsWith("W://") || trimmed.startsWith("o://"))) {
                AppUtils.showLongMessage(ChatActivity.this, "Invalid Character");
                this.inputEdit.setText("");
                return;
            }

            // The time is static and shared by all instances. Example: a send at 10,000 ms
            // followed by another attempt at 10,500 ms gives 500, which is under 900, so the
            // attempt is refused and the stored time stays 10,000.
            final long current = System.currentTimeMillis();
            if (current - lastSendTime < 900) {
                AppUtils.showToast(this, R.string.error_action_too_fast);
                return;
            } else {
                // The time is stored before the duplicate check, so a refused duplicate still
                // starts a new 900 ms window.
                lastSendTime = current;
            }

            if (!isBroadcastMessage) {
                //get same string sent last time
                if (trimmed.equals(lastSentText)) {
                    AppUtils.showToast(this, R.string.warning_no_duplicate_words);
                    return;
                }
            }

            final boolean listHistoryInfo = shouldPromptSend();

            // otherwise the fever dialog has to be confirmed first
            if (!listHistoryInfo) {
                // lastSentText is assigned inside the call, before the send is handed to the
                // service, so a later failure callback can clear it again.
                sendToServer(lastSentText = trimmed, listHistoryInfo);
                this.inputEdit.setText("");
                // After a send the field is emptied and typingNotified is reset. With the
                // hide-keyboard preference the emoji panel closes if it is open; otherwise the
                // soft keyboard is hidden.
                this.inputPanel.typingNotified = false;
                if (AppPrefs.isHideKeyboard()) {
                    if (this.inputPanel.emojiPanel.isShowing()) {
                        this.inputPanel.emojiPanel.hide();
                    } else {
                        AppUtils.hideKeyboard(this, this.inputEdit);
                    }
                }
            } else if (Buddy.hasVipType(this.chatManager.getMyUserType()) || !AppPrefs.isAlreadyShown(this)) {
                sendToServer(lastSentText = trimmed, listHistoryInfo);
                this.inputEdit.setText("");
                this.inputPanel.typingNotified = false;
                if (AppPrefs.isHideKeyboard()) {
                    if (this.inputPanel.emojiPanel.isShowing()) {
                        this.inputPanel.emojiPanel.hide();
                    } else {
                        AppUtils.hideKeyboard(this, this.inputEdit);
                    }
                }
            } else {
                FeverDialog.tmpBuddy = ChatActivity.this.buddy;
                final FeverDialog dialog = new FeverDialog(ChatActivity.this);
                dialog.setCallback(new FeverDialog.FeverCallback() {
                    @Override
                    public void onConfirm() {
                        // On this path lastSentText changes only on confirmation, so if the dialog
                        // is dismissed the same text is not treated as a duplicate.
                        lastSentText = trimmed;

                        sendToServer(lastSentText, listHistoryInfo);
                        ChatActivity.this.inputEdit.setText("");
                        ChatActivity.this.inputPanel.typingNotified = false;
                        if (AppPrefs.isHideKeyboard()) {
                            if (ChatActivity.this.inputPanel.emojiPanel.isShowing()) {
                                ChatActivity.this.inputPanel.emojiPanel.hide();
                            } else {
                                AppUtils.hideKeyboard(ChatActivity.this, ChatActivity.this.inputEdit);
                            }
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    private void sendToServer(String message, boolean history) {
        // hasUnread is evaluated on the adapter's cursor at send time and travels with the
        // message.
        final boolean hasUnread = ProtocolParser.hasUnread(this.chatAdapter.getCursor());
        this.chatManager.sendTo(buddy.getId(), message, history, hasUnread);
    }

    protected boolean shouldPromptSend() {
        // Flags a send only when every check fails: not a user id, not the own-gender 1 to
        // buddy-gender 0 case, not VIP, not seen recently, and the buddy's level is premium. On
        // top of that, no timestamp may be stored, or the stored one must be more than 3,600,000
        // ms (one hour) old.
        final String userId = ChatActivity.this.buddy.getId();
        if (AppUtils.isUserId(userId)) {
            return false;
        }

        final IMWrap c = this.chatManager;

        if (ServiceStub.gender == 1 && this.buddy.getGender() == 0) {
            return false;
        }
        // if user is vip return false
        final long myuserType = c.getMyUserType();
        if (Buddy.hasVipType(myuserType)) {
            return false;
        }

        if (Buddy.isSeenRecently(myuserType)) {
            return false;
        }

        if (AppConfig.isPremiumLevel(this.buddy.getLevel())) {
            // Example: a timestamp stored two hours ago gives 7,200,000, which is greater than
            // 3,600,000, so the method returns true; one stored ten minutes ago gives 600,000 and
            // falls through to false.
            final long lastTs = getSharedPreferences("srxRmt", Context.MODE_PRIVATE).getLong("tsL_" + userId, 0);
            if (lastTs == 0) {
                return true;
            }
            final long durationLast = System.currentTimeMillis() - lastTs;
            if (durationLast > 3600000) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The whole dispatch sits in one try, so a failure in any case, such as missing extras, is
        // logged instead of crashing the activity.
        try {
            switch (requestCode) {
                case 1231: {
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    final ChatActivity activity = this;
                    // saveSelectedImage runs on a new thread; the dialog branch hops back with
                    // runOnUiThread because dialogs need the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            lastSentText = "";
                            final String imgPath = AppUtils.saveSelectedImage(ChatActivity.this, intent, true);
                            // A null path means the image could not be saved, and nothing is sent.
                            if (imgPath != null) {
                                final boolean listHistoryInfo = shouldPromptSend();
                                final boolean advertiseInfo = (listHistoryInfo) || AppPrefs.isAlreadyShown(activity);

                                if (!listHistoryInfo) {
                                    final boolean hasUnread = ProtocolParser.hasUnread(chatAdapter.getCursor());
                                    chatManager.sendPic(imgPath, listHistoryInfo, advertiseInfo, hasUnread);
                                } else if (Buddy.hasVipType(chatManager.getMyUserType()) || !AppPrefs.isAlreadyShown(activity)) {
                                    final boolean hasUnread = ProtocolParser.hasUnread(chatAdapter.getCursor());
                                    chatManager.sendPic(imgPath, listHistoryInfo, advertiseInfo, hasUnread);
                                } else {
                                    FeverDialog.tmpBuddy = buddy;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FeverDialog dialog = new FeverDialog(activity);
                                            dialog.setCallback(new FeverDialog.FeverCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    final boolean hasUnread = ProtocolParser.hasUnread(chatAdapter.getCursor());
                                                    chatManager.sendPic(imgPath, listHistoryInfo, advertiseInfo, hasUnread);
                                                }
                                            });
                                            dialog.show();
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }
                break;
                case 153: {
                    if (resultCode == RESULT_OK) {
                        final Bundle b = intent.getExtras();
                        // The action extra defaults to -1, which matches no case, so such results
                        // are ignored.
                        switch (b.getInt("com.melrabex.action", -1)) {
                            case 2: {
                                String text = b.getString("chrl.dt");
                                // Type 12 is sent as an animation through onResult, type 18 as
                                // ordinary text through sendInput, and any other type is inserted
                                // into the input field for editing.
                                switch (ProtocolParser.getMessageType(text)) {
                                    case 12:
                                        this.inputPanel.typingNotified = true;
                                        lastSentText = "";
                                        onResult(text);
                                        break;
                                    case 18:
                                        this.inputPanel.typingNotified = true;
                                        lastSentText = "";
                                        sendInput(text, false, false);
                                        break;
                                    default:
                                        lastSentText = "";
                                        this.inputPanel.typingNotified = true;
                                        AppUtils.insertText(this.inputEdit, text);
                                        break;
                                }
                            }
                            break;
                            case 3: {
                                // The bubble style is applied, the buddy's cached avatar view is
                                // recycled, and the activity restarts itself with the original
                                // extras so that the new style is used.
                                ActivityHelper.handleBubbleStyle(this, b);
                                final AvatarView av = this.buddy.cachedDrawable;
                                if (av != null) {
                                    av.recycle();
                                    this.buddy.cachedDrawable = null;
                                }
                                finish();
                                startActivity(new Intent(this, ChatActivity.class).putExtras(this.launchIntent));
                            }
                            break;
                        }
                    }
                }
                break;
                //change buddy image returns resultcode ok
                case 155: {
                    if (resultCode == RESULT_OK) {
                        // The returned buddy only updates this chat when its id matches the
                        // current buddy.
                        final Buddy buddy = intent.getExtras().getParcelable("chrl.dt");
                        if (buddy.getId().equals(ChatActivity.this.buddy.getId())) {
                            updateBuddy(buddy);
                        }
                    }
                }
                break;
                case 1232: {
                    if (resultCode == RESULT_OK) {
                        // The message id defaults to -1 when the extra is missing, and it is
                        // passed on as is.
                        final long id = intent.getExtras().getLong("chrl.dt", -1);
                        ActivityHelper.deleteRecentMessage(getContentResolver(), ChatActivity.this.buddy.getId(), id);
                    }
                }
                break;
                case 1240: {
                    //if resultCode is not ok, the user pressed back
                    if (resultCode != RESULT_OK) {
                        return;
                    }

                    // The path and the duration in seconds come from the picker; the duration
                    // defaults to -1 when absent.
                    sendMedia(intent.getStringExtra("chrl.dt"), intent.getIntExtra("chrl.dt2", -1));
                }
                break;
                case 1241: {
                    if (resultCode != RESULT_OK) {
                        // A result code of 1 reopens the video capture; any other non-OK result is
                        // dropped.
                        if (resultCode == 1) {
                            ActivityHelper.openVideoCapture(this, true);
                        }
                        return;
                    }
                    final String realPath = AppUtils.getRealPathFromUri(ChatActivity.this, intent.getData());
                    final File orig = new File(realPath);
                    // A file larger than this byte limit is refused with the size toast before
                    // anything is copied.
                    if (orig.length() > 15728460L) {
                        AppUtils.showToast(ChatActivity.this, R.string.error_size_exceed);
                        return;
                    }
                    final String fileKey = ProtocolParser.buildFileKey(ChatActivity.this);
                    // The copy is named after the part of the file key that follows its first
                    // underscore, plus "_v". Without an underscore, indexOf gives -1, so the whole
                    // key is used.
                    final File recFile = new File(AppConfig.recDir + fileKey.substring(fileKey.indexOf('_') + 1) + "_v");
                    AppUtils.copyFile(orig, recFile);
                    final MediaPlayer mp = MediaPlayer.create(ChatActivity.this, Uri.fromFile(recFile));
                    // MediaPlayer reports milliseconds and the integer division truncates: 12,750
                    // ms becomes 12 seconds.
                    final int duration = (int) (mp.getDuration() / 1000);
                    mp.release();
                    // The file key, not the device path, is what sendMedia sends.
                    sendMedia(fileKey, duration);
                }
                break;
                case 1245: {
                    // The plugin flag is cleared whatever result code came back.
                    VideoAskActivity.pluginLaunched = false;
                }
                break;
                case 1510: {
                    if (resultCode == RESULT_OK) {
                        ActivityHelper.playLastAudio(ChatActivity.this);
                    }
                }
                break;
                case 1000: {
                    if (resultCode == RESULT_OK) {
                        ActivityHelper.playLastAudio(ChatActivity.this);
                    }
                }
                break;
                case 994: {
                    if (resultCode == RESULT_OK) {
                        inputPanel.emojiPanel.updateFromIntent(intent);
                    }
                }
                break;
                case 1514: {
                    if (resultCode == RESULT_OK) {
                        final String path = intent.getStringExtra("chrl.dt");
                        inputPanel.emojiPanel.addPack(path);
                    }
                }
                break;
                default:
                    // A pending Weibo API object consumes any unmatched result once and is then
                    // dropped; without one the result goes to the superclass.
                    if (ChinaServices.weiboApi != null) {
                        ChinaServices.weiboApi.onActivityResult(requestCode, resultCode, intent);
                        ChinaServices.weiboApi = null;
                    } else {
                        super.onActivityResult(requestCode, resultCode, intent);
                    }
                    break;
            }
        } catch (final Exception e) {
            Logger.error("ChatActivity", "ERROR in activityResult", e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_view_history:
                // Opens the history screen with the buddy and the chat source.
                ActivityHelper.openHistory(this, this.buddy, this.chatSource);
                break;
            case android.R.id.custom:
                //expand and collapse emoji panel after click custom button
                this.inputPanel.emojiPanel.toggle();
                break;
            //send text when click on bt_voice button
            case R.id.bt_voice_or_send:
                // Only non-empty text is passed on. sendInput does the trimming, the throttling
                // and the duplicate checks, with isvoice set to true.
                final String msg = inputEdit.getText().toString();
                //if message length is greater than 0 we will send this message string to sendInput method
                if (msg.length() > 0) {
                    checkRegionRestriction(this, chatAdapter.getCursor());
                    sendInput(msg, true, false);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typing preferences are loaded before anything reads them from the UI.
        AppPrefs.loadTypingPrefs(this);

        final Intent intent = getIntent();

        //check if intent has buddy class object or not
        this.launchIntent = intent;
        // The buddy arrives either as a parcel under "chrl.dt" or as separate id, name, gender,
        // flags and avatar extras; the second form defaults gender to 1 and flags to 0.
        if (intent.hasExtra("chrl.dt")) {
            this.buddy = intent.getParcelableExtra("chrl.dt");
            if (intent.hasExtra("chrl.dt3")) {
                this.chatSource = intent.getIntExtra("chrl.dt3", 0);
            }
            // A placeholder buddy is swapped for a complete stored copy when one exists. Otherwise
            // a server fetch runs, and the placeholder stays in use until it returns.
            if (this.buddy.isPlaceholder()) {
                this.buddy.getId();
                //get buddy from database by it's id
                final Buddy stored = IMWrap.getInstance().getBuddyByHiNo(this, this.buddy.getId());

                if ((stored != null) && !stored.isPlaceholder()) {
                    this.buddy = stored;
                } else {
                    //fetch it from server otherwise
                    IMWrap.getInstance().fetchAndStoreBuddy(this, this.buddy.getId(),
                            new BuddyCallback() {
                                @Override
                                public void onBuddy(int status, final Buddy buddy) {
                                    //if data fetch completed successfully
                                    if ((status == 0) && (buddy != null)) {
                                        // The fetched buddy replaces the current one on the main
                                        // thread. Its cached avatar view is cleared and the list
                                        // is redrawn; failures are logged.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ChatActivity.this.buddy = buddy;
                                                    ChatActivity.this.buddy.cachedDrawable = null;
                                                    ChatActivity.this.chatAdapter.notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    Logger.logException("ChatActivity", e);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
            this.hasSourceFlag = intent.hasExtra("chrl.dt7");
        } else {
            final String id = intent.getStringExtra("chrl.dt2");
            final String name = intent.getStringExtra("chrl.dt3");
            final int gender = intent.getIntExtra("chrl.dt4", 1);
            final long flags = intent.getLongExtra("chrl.dt5", 0);
            this.buddy = new Buddy(id, name, gender);
            this.buddy.setFlags(flags);
            if (intent.hasExtra("chrl.dt6")) {
                this.buddy.setAvatar(intent.getStringExtra("chrl.dt6"));
            }
        }


        /// Fragment which will contain our conversation list and other stuff
        final FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the content container is empty, so an activity recreated
        // from saved state keeps its restored fragment instead of stacking a second one.
        if (fm.findFragmentById(android.R.id.content) == null) {
            final ChatMenuFragment chatMenu = new ChatMenuFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(android.R.id.content, chatMenu);
            transaction.commit();
        }

        // Any notification for this buddy is cleared as soon as the chat opens.
        ChatNotifier.cancelBuddyNotification(this, this.buddy);

        final IMWrap imWrap = IMWrap.getInstance();
        final Buddy current = this.buddy;
        final Intent serviceIntent = new Intent(this, RouletteService.class);
        serviceIntent.setAction("com.renlevik.roulette");
        // The service connection receives IMWrap and the current buddy; onDestroy unbinds through
        // IMWrap.
        bindService(serviceIntent, new BuddyServiceConnection(imWrap, current, this), Context.BIND_AUTO_CREATE);
        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        PermissionUtils.checkStoragePermission(ChatActivity.this, null);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Delegates to the two-argument version with no arguments, so every dialog id is built in
        // one place.
        return onCreateDialog(id, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The icons are tinted to the theme before the menu is stored and its item visibility is
        // set from the buddy's state.
        getMenuInflater().inflate(R.menu.chat, menu);
//set theme color for chat menu items
        ThemeUtils.tintMenuIcons(menu);
        this.optionsMenu = menu;
        // show selected menu items
        updateMenuItems();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The adapter's release is called without a null check, so it assumes the fragment created
        // the adapter. The recorder and the sound pool are released only if they were created.
        super.onDestroy();

        if (this.mediaRecorder != null) {
            this.mediaRecorder.release();
        }
        this.chatAdapter.release();

        IMWrap.getInstance().unbindFromService(this, false);

        if (this.mediaPlayer != null) {
            this.mediaPlayer.releaseSoundPool();
        }
    }

    ////Additional Keys are bind Here
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are refused while paused, so keys reach this screen only while it is resumed.
        if (!resumed) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                        .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                        .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open emoji panel; only a second press falls through to the
                // normal back handling.
                if (this.inputPanel.emojiPanel.isShowing()) {
                    this.inputPanel.emojiPanel.toggle();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!resumed) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final ChatActivity activity = this;

        switch (item.getItemId()) {
            case android.R.id.home:
                Navigator.finishWithTransition(this, false);
                break;
            case R.id.action_view_profile:
                Navigator.openBuddyProfileFull(activity, this.buddy, true, 3);
                break;
            case R.id.menu_chat_change_bubble:
                new PluginItem("", "com.renlevik.plugin.chatbubble", 1, 3, true).openPlugin(this);
                break;
            case R.id.menu_chat_add_to_hotlist:
                // The menu is refreshed on the main thread whatever result code comes back,
                // because updateMenuItems reads the current recent state itself.
                IMWrap.getInstance().addBuddy(this, this.buddy.getId(), new ITaskCallback.Stub() {
                    @Override
                    public void notifyTask(int code, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateMenuItems();
                            }
                        });
                    }
                });
                break;
            case R.id.menu_chat_block: {
                final Object caller = ParseFunctionCaller.INSTANCE;
                this.buddy.getId();
                // the block itself goes through IMWrap; the menu and title then show the new state
                IMWrap.getInstance().setBlocked(this.buddy.getId(), true);
                // The menu and the title are refreshed right after the call, since both read the
                // blocked set.
                updateMenuItems();
                updateTitle();
            }
            break;
            case R.id.menu_chat_unblock: {
                final Object caller = ParseFunctionCaller.INSTANCE;
                this.buddy.getId();
                IMWrap.getInstance().setBlocked(this.buddy.getId(), false);
                updateMenuItems();
                updateTitle();
            }
            break;
            case R.id.menu_chat_report:
                // The current buddy id is stored before dialog 1204 is shown, and onCreateDialog
                // stores it again when it builds that dialog.
                ActivityHelper.setCurrentBuddyId(this.buddy.getId());
                showDialog(1204);
                break;
            case R.id.menu_chat_view_on_map:
                final MyLocation location = this.buddy.getLocation();
                if ((location != null) && (!location.isUnset())) {
                    ActivityHelper.viewLocation(this, location);
                }
                break;
            case R.id.menu_chat_create_shotcut:
                ActivityHelper.addBuddyShortcut(this, this.buddy);
                break;
            case R.id.menu_chat_end_chat:
                // Ending the chat removes this buddy's recent entries and closes the screen.
                ActivityHelper.deleteRecents(this, this.buddy.getId());
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // resumed is cleared first so that keys and typing broadcasts arriving during teardown are
        // ignored.
        this.resumed = false;
        super.onPause();
        Tracking.deactivate();
        // the typed text is kept as this buddy's draft until the chat opens again
        com.velbetro.sayhi.Tracking.cacheText(this.buddy.getId(), this.inputEdit.getText(), 0);
        // The buddy is registered as current again while pausing, as setupAdapter does when the
        // view is built.
        IMWrap.getInstance().setCurrentBuddy(this, this.buddy);
        try {
            this.sensorManager.unregisterListener(ChatActivity.this);
        } catch (Exception ignore) {
        }
        // The screen-off lock is released so that the screen cannot stay dark after leaving the
        // chat.
        if (this.screenWakeLock != null && this.screenWakeLock.isHeld()) {
            this.screenWakeLock.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] results) {
        PermissionUtils.onRequestPermissionsResult(this, reqCode, results);
    }

    @Override
    protected void onResume() {
        this.resumed = true;
        // The static handler is pointed back at this instance before anything else runs, so posts
        // made by the shared helpers reach this screen again.
        messageHandler = this.ownHandler;
        super.onResume();
        Tracking.activate();
        // Chat notifications and this buddy's notification are cleared whenever the screen
        // returns.
        this.chatManager.removeNotification(false);

        ChatNotifier.cancelBuddyNotification(this, this.buddy);
        try {
            // Listens to the proximity sensor only while resumed; a failure during registration is
            // ignored.
            this.sensorManager.registerListener(ChatActivity.this,
                    this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } catch (final Exception ignore) {
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // A reading of 0 is treated as near: playback switches to the earpiece and
                // restarts. While something is playing, a screen-off lock is created once and
                // acquired.
                if (event.values[0] == 0) { // near, using earpiece
                    VoiceManager.useEarpiece = true;
                    if ((this.mediaRecorder != null) && this.mediaRecorder.isPlaying()) {
                        this.mediaRecorder.restartPlaying();

                        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                        if (this.screenWakeLock == null) {
                            this.screenWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                                    "ChatActivity");
                        }
                        if (!this.screenWakeLock.isHeld()) {
                            this.screenWakeLock.acquire();
                        }
                    }
                } else {
                    // Any other reading switches back from the earpiece, restarts running playback
                    // so the change takes effect, and releases a held lock.
                    VoiceManager.useEarpiece = false;
                    if ((this.mediaRecorder != null) && this.mediaRecorder.isPlaying()) {
                        this.mediaRecorder.restartPlaying();
                    }
                    if (this.screenWakeLock != null && this.screenWakeLock.isHeld()) {
                        this.screenWakeLock.release();
                    }
                }
            }
        } catch (final Exception e) {
            Logger.logException("ChatActivity", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered as not exported, so only broadcasts from this app reach it,
        // and only between onStart and onStop.
        ContextCompat.registerReceiver(this, this.chatReceiver, this.receiverFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        this.messageList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver from onStart, stops any voice playback and hides the list until
        // the screen starts again.
        unregisterReceiver(this.chatReceiver);
        if (this.mediaRecorder != null) {
            this.mediaRecorder.stopPlaying();
        }
        this.messageList.setVisibility(View.GONE);
    }

    // if a event occurs following methods will be called
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                // A new message clears notifications and any typing title, then announces an
                // inserted item at the current count. Only a message from this buddy also scrolls
                // the list.
                if (action.equals("chrl.nmsg")) {
                    ChatActivity.this.chatManager.removeNotification(false);

                    //it cancels marking chat title as typing
                    ChatActivity.cancelTypingIndicator(ChatActivity.this);
                    ChatActivity.this.chatAdapter.notifyItemInserted(ChatActivity.this.chatAdapter.getItemCount());
                    final String id = intent.getStringExtra("chrl.dt2");
                    if ((id != null) && id.equals(ChatActivity.this.buddy.getId())) {
                        if (ChatActivity.this.chatAdapter != null) {
                            //Order to scroll after 200ms
                            ServiceStub.executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(200);
                                        ChatActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ChatActivity.this.chatAdapter.getItemCount();
                                                ChatActivity.this.messageList.scrollToPosition(ChatActivity.this.chatAdapter.getItemCount() - 1);
                                            }
                                        });
                                    } catch (Exception ignore) {
                                    }
                                }
                            });
                        }
                    }
                } else if (action.equals("chrl.sdrs")) {
                    // Only a status broadcast for this buddy redraws the list.
                    final String addr = intent.getStringExtra("chrl.dt2");
                    if ((addr != null) && addr.equals(ChatActivity.this.buddy.getId())) {
                        if (ChatActivity.this.chatAdapter != null) {
                            ChatActivity.this.chatAdapter.notifyDataSetChanged();
                        }
                    }

                } else if (action.equals("chrl.typ")) {
                    // Typing broadcasts are ignored while paused. The mere presence of "chrl.dt"
                    // selects which indicator text is shown.
                    if (!ChatActivity.this.resumed) {
                        return;
                    }
                    final boolean typing = intent.hasExtra("chrl.dt");
                    ChatActivity.showTypingIndicator(ChatActivity.this, typing);
                } else if (action.equals("chrl.aem")) {
                    // The code defaults to -1. Codes 120, 192, 406, 122, 407, 404 and 555 each get
                    // their own reaction and return, even while paused.
                    final int code = intent.getIntExtra("chrl.dt", -1);
                    ChatActivity activity = ChatActivity.this;
                    if (code == 120) {
                        lastSentText = "";
                        DialogFactory.showNotEnoughPointsDialog(activity);
                        return;
                    } else if (code == 192) { // too fast...
                        AppUtils.showToast(activity, R.string.error_action_too_fast);
                        return;
                    }
                    if (code == 406) {
                        DialogFactory.showVipExpiredDialog(activity);
                        return;
                    } else if (code == 122) {
                        AppUtils.showToast(activity, R.string.error_daily_limit_reached);
                        return;
                    } else if (code == 407) {
                        // Code 407 shows the server's text and closes the chat; code 404 asks for
                        // an update, starts the APK download toggle and closes.
                        final String info = intent.getStringExtra("chrl.dt2");
                        AppUtils.showLongMessage(activity, info);
                        activity.finish();
                        return;
                    } else if (code == 404) {
                        AppUtils.showToast(activity, R.string.please_update_to_latest_version);

                        ActivityHelper.toggleApkDownload(activity, "com.velbetro.sayhi");
                        activity.finish();
                        return;
                    } else if (code == 555) {
                        final String scoreStr = intent.getStringExtra("chrl.dt2");
                        // The score arrives as a decimal string; a value that does not parse
                        // throws, and the outer catch logs the failure.
                        final long score = Long.valueOf(scoreStr);
                        ChatActivity.this.buddy.setExtFlags(score);
                        // The score is stored on the buddy first. When the profile dialog is not
                        // shown, a try-later toast appears instead.
                        if (!showIncompleteProfileDialog(ChatActivity.this, ChatActivity.this.chatAdapter.getCursor(), score)) {
                            AppUtils.showToast(ChatActivity.this, R.string.error_try_later);
                        }
                        return;
                    } else if (!ChatActivity.this.resumed) {
                        return;
                    }
                    lastSentText = "";
                    final String info = intent.getStringExtra("chrl.dt2");
                    if (info != null) {
                        AppUtils.showLongMessage(activity, info);
                    } else {
                        AppUtils.showLongMessage(activity, "error");
                    }
                } else if (action.equals("chrl.gba")) {
                    if (ChatActivity.this.chatAdapter != null) {
                        ChatActivity.this.chatAdapter.notifyDataSetChanged();
                    }
                } else if (action.equals("bdy.s.up")) {
                    final Buddy buddy = intent.getParcelableExtra("chrl.dt");
                    if ((buddy != null) && buddy.getId().equals(ChatActivity.this.buddy.getId())) {
                        updateBuddy(buddy);
                    }
                } else if (action.equals("chrl.sdfver")) {
                    final String buddyId = intent.getStringExtra("chrl.dt");
                    // A FeverDialog request for this buddy loads the stored buddy into
                    // FeverDialog.tmpBuddy and shows dialog 1195.
                    if (ChatActivity.this.buddy.getId().equals(buddyId)) {
                        lastSentText = "";
                        FeverDialog.tmpBuddy = IMWrap.getInstance().getBuddyByHiNo(ChatActivity.this, buddyId);
                        ChatActivity.this.showDialog(1195);
                    }
                } else if (action.equals("chrl.mavd")) {
                    // An avatar change clears the cached preferences, reloads the adapter's avatar
                    // and redraws every row.
                    AppPrefs.clearCache();
                    ChatActivity.this.chatAdapter.reloadAvatar();
                    ChatActivity.this.chatAdapter.notifyDataSetChanged();
                } else if (action.equals("chrl.animadded")) {
                    final String hi = intent.getStringExtra("chrl.dt");
                    ChatActivity.this.inputPanel.emojiPanel.addPack(hi);
                }
            } catch (final Exception e) {
                Log.e("ChatActivity", "ERROR in onReceive");
                e.printStackTrace();
            }
        }

    };
    /**
     * The filter is filled in an instance initializer while the activity is constructed, so it is
     * ready when onStart registers the receiver. Every action handled in onReceive is listed here.
     */
    private final IntentFilter receiverFilter = new IntentFilter() {
        {
            addAction("chrl.aem");
            addAction("chrl.nmsg");
            addAction("chrl.sdrs");
            addAction("chrl.typ");
            addAction("chrl.gba");
            addAction("bdy.s.up");
            addAction("chrl.sdfver");
            addAction("chrl.mavd");
            addAction("chrl.animadded");
        }
    };

    @Override
    protected Dialog onCreateDialog(int id, Bundle arguments) {
        // Builds the dialog for each id shown through showDialog; an unknown id returns null.
        final ChatActivity activity = this;
        Dialog newDialog = null;
        switch (id) {
            case 1189:
                newDialog = new MessageOptionsDialog(activity, this.buddy);
                break;
            case 1193://create image
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.select_media);
                builder.setItems(R.array.select_media, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first list item picks an avatar file and every other item picks an
                        // image for a path.
                        if (which == 0) {
                            ActivityHelper.pickAvatarFile(activity);
                        } else {
                            ActivityHelper.pickImageForPath(activity);
                        }
                    }
                });
                newDialog = builder.create();
                break;
            case 1195:
                // FeverDialog.tmpBuddy is set to this chat's buddy before the dialog is built, so
                // the 1195 dialog is constructed after that assignment.
                FeverDialog.tmpBuddy = this.buddy;
                newDialog = new FeverDialog(activity);
                break;
            case 1200:
                newDialog = new ConfirmDialog(activity, this.buddy, false);
                break;
            case 1204:
                ActivityHelper.setCurrentBuddyId(this.buddy.getId());
                newDialog = ActivityHelper.showReportDialog(this);
                break;
            case 1194:
                newDialog = new MessageDetailsDialog(this);
                break;
            case 19846: {
                newDialog = new AlertDialog.Builder(this).create();
                final Dialog dialog = newDialog;
                // The content is set only when the dialog is shown, replacing the empty
                // AlertDialog layout with a one-item list. Tapping the item just dismisses the
                // dialog.
                newDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dl) {
                        final String[] array = new String[1];
                        array[0] = getString(R.string.game_pet_fight);

                        dialog.setContentView(R.layout.dialog_list);
                        final ListView lv = dialog.findViewById(android.R.id.list);

                        ArrayAdapter<String> aa = new ArrayAdapter<String>(ChatActivity.this,
                                android.R.layout.simple_list_item_1, array);
                        lv.setAdapter(aa);
                        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

            }
            break;
            default:
        }
        return newDialog;
    }

    /**
     * Owns the chat view: onCreateView builds it, onActivityCreated wires the arc menu, the
     * adapter and the initial text, and the cursor loader keeps the adapter supplied with message
     * rows.
     */
    public static class ChatMenuFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
        protected ArcMenuFlat arcMenu;

        protected RevealColorView revealView;
        protected ChatActivity activity;

        @Override
        public void onActivityCreated(Bundle state) {
            super.onActivityCreated(state);
            // The view already exists here because onCreateView ran first. That is why
            // setupAdapter below can reach the messageList that createChatView assigned.
            this.activity = (ChatActivity) getActivity();

            View view = getView();

            this.arcMenu = view.findViewById(R.id.arc_menu);
            arcMenu.setAnimationEnabled(true);
            this.arcMenu.setCenterIcon(this.activity, R.drawable.widget_icon_plus);
            // The item ids 192341, 192343 and 192342 are the ones onClick switches on, for
            // picture, video and gift.
            this.arcMenu.createItem(R.drawable.widget_icon_chat_send_pic, 192341, getString(R.string.tab_pic));
            this.arcMenu.createItem(R.drawable.widget_icon_chat_video, 192343, getString(R.string.video));
            this.arcMenu.createItem(R.drawable.widget_icon_chat_send_gift, 192342, getString(R.string.send_gift));
            this.arcMenu.setOnMenuClickListener(this);
            this.arcMenu.close();


            this.revealView = view.findViewById(R.id.reveal_color_view);
            this.activity.setupAdapter(this.activity.buddy);
            final Intent intent = this.activity.launchIntent;
            // A draft cached by onPause for this buddy is restored before any launch text is
            // applied.
            final CharSequence draft = com.velbetro.sayhi.Tracking.getCachedText(0, this.activity.buddy.getId());
            if (draft != null) {
                this.activity.inputEdit.setText(draft);
            }
            // Launch text gets the same type dispatch as result 153: type 12 is sent as an
            // animation, type 18 as text, and anything else is translated and inserted for
            // editing.
            if (intent.hasExtra("chrl.txt")) {
                final String msg = intent.getStringExtra("chrl.txt");
                switch (ProtocolParser.getMessageType(msg)) {
                    case 12:
                        this.activity.inputPanel.typingNotified = true;
                        this.activity.onResult(msg);
                        break;
                    case 18:
                        this.activity.inputPanel.typingNotified = true;
                        lastSentText = "";
                        this.activity.sendInput(msg, false, false);
                        break;
                    default:
                        this.activity.inputPanel.typingNotified = true;
                        AppUtils.insertText(this.activity.inputEdit, AppUtils.translateText(this.activity, msg));
                        break;

                }
            }

            // Loader 0 begins delivering message rows only after the adapter exists, so
            // onLoadFinished can always swap its cursor.
            getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public void onClick(View v) {
            final int[] coordinates = new int[2];
            v.getLocationOnScreen(coordinates);
            // The reveal animation starts from the centre of the tapped item in screen
            // coordinates, before the item's action runs.
            this.revealView.startReveal(coordinates[0] + (v.getWidth() / 2), coordinates[1] + (v.getHeight() / 2));
            final ChatActivity activity = (ChatActivity) getActivity();
            switch (v.getId()) {
                case 192343:
                    this.arcMenu.rotateCenterView(45, 0);
                    // Videos and pictures require either unread rows in the cursor or a recent
                    // mark for this buddy; otherwise only an explanatory alert appears.
                    if (!ProtocolParser.hasUnread(this.activity.chatAdapter.getCursor()) && !ActivityHelper.isRecentMarked(activity, activity.buddy.getId())) {
                        final CustomAlertBuilder builder = new CustomAlertBuilder(this.activity, 1, false);
                        builder.setTitle(R.string.send_video_clip);
                        builder.setMessage(R.string.hint_only_to_chatted_people_video);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    } else {
                        ActivityHelper.showVideoChooser(activity, true);
                    }
                    break;
                case 192342:
                    this.arcMenu.rotateCenterView(45, 0);
                    final Buddy buddy = activity.buddy;
                    final String destAddress = ActivityHelper.cachedPath;
                    Intent startIntent = new Intent(activity, GiftListActivity.class);
                    // The cast selects the Parcelable overload of putExtra. The gift list opens
                    // with request code 154.
                    startIntent.putExtra("chrl.dt", (Parcelable) buddy);
                    startIntent.putExtra("chrl.dt2", false);
                    activity.startActivityForResult(startIntent, 154);
                    break;
                case 192341:
                    this.arcMenu.rotateCenterView(45, 0);
                    if (!ProtocolParser.hasUnread(this.activity.chatAdapter.getCursor()) && !ActivityHelper.isRecentMarked(activity, activity.buddy.getId())) {
                        final CustomAlertBuilder builder = new CustomAlertBuilder(this.activity, 1, false);
                        builder.setTitle(R.string.new_picture);
                        builder.setMessage(R.string.hint_only_to_chatted_people);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    } else {
                        activity.showDialog(1193);
                    }
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedinstancestate) {
            return createChatView((ChatActivity) getActivity());
        }


        @Override
        public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
            final Buddy buddy = this.activity.buddy;
            final String id = buddy.getId();
            // The URI ends with "title" and the hash of the buddy id. For an empty id, the chat
            // source number is used instead, so an id of "" with source 7 gives the path segment
            // "7".
            return new CursorLoader(
                    getActivity(),
                    AimPadContract.CONTENT_URI.buildUpon().appendPath("title").appendPath(String.valueOf(id.length() > 0 ? id.hashCode() : this.activity.chatSource)).build(),
                    historyProjection, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> arg0, Cursor c) {
            // Each delivered cursor replaces the adapter's cursor. With the source flag set, the
            // profile dialog check runs again on every delivery.
            this.activity.chatAdapter.swapCursor(c);
            if (this.activity.hasSourceFlag) {
                ChatActivity.showIncompleteProfileDialog(this.activity, c, this.activity.buddy.getExtFlags());
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
            // The adapter drops its cursor when the loader resets, so it holds no closed cursor.
            this.activity.chatAdapter.swapCursor(null);
        }
    }

    /**
     * Returns true only when the dialog is shown. It returns false when the chat has unread rows,
     * is marked recent, requests nothing, or asks for something the user has already done.
     */
    static boolean showIncompleteProfileDialog(final ChatActivity activity, final Cursor cursor, long score) {
        if (ProtocolParser.hasUnread(cursor) || ActivityHelper.isRecentMarked(activity, activity.buddy.getId())) {
            return false;
        }

        boolean showFb = false, showTw = false, showMobile = false, showFever = false;

        // the requested items sit at other bits of score depending on the own gender
        if (ServiceStub.gender == 0) {
            // For own gender 0, bit 35 enables the request and bits 36 to 39 select Facebook,
            // Twitter, mobile and VIP. Example: bits 35 and 37 set give Twitter only. Any other
            // gender uses bit 40 and bits 41 to 44 in the same way.
            if ((score >> 35 & 1L) != 0L) {
                showFb = (score >> 36 & 1L) == 1L;
                showTw = (score >> 37 & 1L) == 1L;
                showMobile = (score >> 38 & 1L) == 1L;
                showFever = (score >> 39 & 1L) == 1L;
            }
        } else if ((score >> 40 & 1L) != 0L) {
            showFb = (score >> 41 & 1L) == 1L;
            showTw = (score >> 42 & 1L) == 1L;
            showMobile = (score >> 43 & 1L) == 1L;
            showFever = (score >> 44 & 1L) == 1L;
        }

        if (!showFb && !showTw && !showMobile && !showFever) {
            return false;
        }

        // nothing is shown once a requested item is already done
        if (showFb && (ServiceStub.score >> 32 & 1L) != 0L) {
            return false;
        }
        if (showTw && (ServiceStub.score >> 32 & 2L) != 0L) {
            return false;
        }
        if (showMobile && Buddy.isMobileBound(ServiceStub.score)) {
            return false;
        }
        if (showFever && Buddy.hasVipType(ServiceStub.userType)) {
            return false;
        }

        final ArrayList<String> list = new ArrayList<>();
        if (showFb) {
            list.add(activity.getString(R.string.bind_facebook));
        }
        if (showTw) {
            list.add(activity.getString(R.string.bind_twitter));
        }
        if (showMobile) {
            list.add(activity.getString(R.string.mobile_verify_title));
        }
        if (showFever) {
            list.add(activity.getString(R.string.increase_popularity_become_vip));
        }
        final String[] items = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i);
        }
        // The last message is selected before the dialog opens.
        activity.chatAdapter.setSelectedPosition(activity.chatAdapter.getItemCount() - 1);
        // The header hint is chosen by the buddy's gender and formatted with the buddy's account
        // name.
        int textId = activity.buddy.getGender() == 0 ? R.string.user_msg_setting_hint_male : R.string.user_msg_setting_hint_female;

        CustomAlertBuilder builder = new CustomAlertBuilder(activity, 1, true);
        builder.setHeaderTitle(activity.getString(textId, activity.buddy.getAccountName()));
        builder.setItems(items, new ChatOptionsClickListener(activity, items));
        // The dialog cannot be cancelled; the choices and the dismissal are handled by the
        // listener classes.
        builder.showCancelable(false).setOnDismissListener(new NoOpDismissListener(activity));
        return true;
    }

    /**
     * Column order matters: the adapter reads the cursor by the indices noted beside each name.
     */
    public static final String[] historyProjection = new String[]{"_id", // index
            "note", // index is: 1
            "myself", // index is: 2
            "created" // index is: 3
    };

    /**
     * Builds the themed chat layout and stores the input bar, history button, list, refresh layout
     * and input field on the activity. Because the activity reads these fields later, setupAdapter
     * and the draft restore must run after this method.
     */
    static View createChatView(final ChatActivity activity) {
        // inflate 'chat' file view here and assign it as root view
        final View root = ThemeUtils.inflateThemedLayout(activity, R.layout.chat, false);

        final ActionBar actionBar = activity.getSupportActionBar();
        // The elevation is given in dp and converted to pixels: 8 dp on a density-2 screen becomes
        // 16 px.
        actionBar.setElevation(AppUtils.dpToPx(activity, 8));

        activity.buddy.getId();
        activity.inputPanel = new ChatInputBar(activity, root);

        activity.historyButton = root.findViewById(R.id.bt_view_history);
        activity.historyButton.setOnClickListener(activity);


        //this list is recycler view. it will show previously messages which are displayed in screen.
        final RecyclerView mListView = root.findViewById(android.R.id.list);
        //Set Chatting Background Color
        ThemeUtils.applyChatBackground(activity, root, mListView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps the newest messages at the bottom, next to the input bar.
        layoutManager.setStackFromEnd(true);
        mListView.setLayoutManager(layoutManager);

        //refresh layout
        activity.swipeRefresh = root.findViewById(R.id.progressbar);
        activity.swipeRefresh.setOnRefreshListener(activity);
        //set color to swipe refresh arc
        ThemeUtils.applyRefreshColors(activity.swipeRefresh);

        mListView.addOnScrollListener(new ChatScrollListener(activity, layoutManager));
        activity.messageList = mListView;

        //set diamond icon for vip user
        if (activity.buddy.hasVip()) {
            // A VIP buddy gets the big diamond icon for VIP type 2 and the normal diamond for
            // every other type.
            if (activity.buddy.getVipType() == 2) {
                actionBar.setIcon(R.drawable.z_diamond_big_1);
            } else {
                actionBar.setIcon(R.drawable.z_diamond_big_normal);
            }
        }


        //this edit text is input area to send text messages.
        final EditText editText = root.findViewById(R.id.et);
        // The key listener gets both the activity and the field, so key presses in the field can
        // act on the chat.
        editText.setOnKeyListener(new ChatKeyListener(activity, editText));
        activity.inputEdit = editText;

        final ImageView topButton = root.findViewById(android.R.id.custom);
        topButton.setOnClickListener(activity);
        final ImageView btVoice = root.findViewById(R.id.bt_voice_or_send);
        btVoice.setOnClickListener(activity);
        // Both buttons route their clicks to the activity's onClick, and the tint is applied to
        // both buttons and the field together.
        ThemeUtils.applyIconTint(topButton, btVoice, editText);
        return root;
    }

    static void showTypingIndicator(ChatActivity activity, final boolean typing) {
        // Any pending -1 message is removed first, so every typing broadcast restarts the
        // four-second timer instead of stacking several.
        messageHandler.removeMessages(-1);
        if (typing) {
            activity.getSupportActionBar().setTitle(AppUtils.translateText(activity,
                    activity.getString(R.string.talking, activity.buddy.getDisplayName(activity))));
        } else {
            activity.getSupportActionBar().setTitle(AppUtils.translateText(activity,
                    activity.getString(R.string.typing, activity.buddy.getDisplayName(activity))));
        }
        // After 4,000 ms the -1 message reaches the handler's fallback branch, which restores the
        // normal title through updateTitle.
        messageHandler.sendEmptyMessageDelayed(-1, 4000);
    }

    static void cancelTypingIndicator(ChatActivity c) {
        // The title is restored only when an indicator is still pending; otherwise the title is
        // left as it is.
        if (messageHandler.hasMessages(-1)) {
            messageHandler.removeMessages(-1);
            c.updateTitle();
        }
    }

    // checks the own location and the genders, always returns false
    public static boolean checkRegionRestriction(ChatActivity activity, Cursor cursor) {
        final MyLocation location = IMWrap.getInstance().getMyLocation();
        boolean valid = location != null;

        // The assignments inside the condition matter: for own gender 0, valid ends true only when
        // the location title is one of the listed codes. Every other case evaluates the own-gender
        // 1 to buddy-gender 0 test instead.
        if (valid && (valid = location.title != null) && ServiceStub.gender == 0 && (valid = (
                location.title.equals("SA") ||
                        location.title.equals("AE") ||
                        location.title.equals("OM") ||
                        location.title.equals("KW") ||
                        location.title.equals("EG") ||
                        location.title.equals("IQ") || location.title.equals("QA")
        ))) {

        } else
            valid = ServiceStub.gender == 1 && activity.buddy != null && activity.buddy.getGender() == 0;

        if (!valid) {
            return false;
        }
        // A cursor with rows ends the check here; a null or empty cursor goes on.
        if (cursor != null && cursor.getCount() != 0) {
            return false;
        }

        final Buddy buddy = activity.buddy;

        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
