/*
 * Runs one group's chat screen. It takes the group from the start intent, builds the chat view
 * through a nested menu fragment, and sends text, stickers, pictures, voice and video to the group
 * through the shared IMWrap instance. Results come back on two binder stubs, one for history lists
 * and one per send, and both switch to the UI thread before they touch the shared message adapter.
 * A broadcast receiver is paired with onStart and onStop, and a proximity listener with onResume
 * and onPause. Activity results from pickers and capture screens are sorted by request code into
 * the matching send call.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ChatCursorAdapter;
import app.adapter.GroupChatAdapter;
import app.dialog.DialogFactory;
import app.ui.widget.ServiceAccess;
import app.ui.widget.StringCallback;

import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.renlevik.view.arcmenu.ArcMenuFlat;
import com.velbetro.sayhi.chatview.ChatRecordController;
import com.velbetro.sayhi.chatview.GroupMenuHelper;
import com.velbetro.sayhi.chatview.SmileyPanel;

import common.customview.RevealColorView;
import common.utils.AppUtils;
import common.utils.Navigator;
import common.utils.PermissionUtils;

import app.util.Logger;

import java.io.File;
import java.util.List;

/**
 * The activity fills every listener and service role itself, so the chat helpers, dialogs and the
 * fragment all receive this same instance and read its package-visible fields directly.
 */
public class ChatGroupActivity extends SwipeActionBarActivity implements
View.OnClickListener, StringCallback, ServiceAccess,
SwipeRefreshLayout.OnRefreshListener,
SensorEventListener, com.sina.weibo.sdk.api.share.IWeiboHandler.Response {

    /**
     * Hosts the chat layout as the activity's content fragment. Its view comes from the activity's
     * static buildView, so the activity's view fields are set while this fragment creates its
     * view, and the message adapter only once onActivityCreated has run.
     */
    public static class ChatMenuFragment extends Fragment
            implements View.OnClickListener {

        /**
         * Cached in onActivityCreated; the fragment writes the adapter and the title through it.
         */
        private ChatGroupActivity hostActivity;
        private RevealColorView revealView;
        private ArcMenuFlat arcMenu;

        /**
         * Builds the floating arc menu with two items whose view ids are the constants that
         * onClick switches on, then closes it so it starts collapsed.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            hostActivity = (ChatGroupActivity) getActivity();
            View v = getView();
            // set the inner menu's texts and click event listeners
            arcMenu = v.findViewById(R.id.arc_menu);
            arcMenu.setAnimationEnabled(true);
            arcMenu.setCenterIcon(hostActivity,
                    R.drawable.widget_icon_plus);

            // chat menu items
            arcMenu.createItem(R.drawable.widget_icon_chat_send_pic,
                    19341, getString(R.string.tab_pic));
            // The ids 19341 and 19343 passed to createItem must match the case labels in onClick,
            // or taps fall through the switch with no action.
            arcMenu.createItem(R.drawable.widget_icon_chat_video,
                    19343, getString(R.string.video));
            arcMenu.setOnMenuClickListener(this);
            arcMenu.close();

            revealView = (RevealColorView) v
                    .findViewById(R.id.reveal_color_view);

            // initialize chat list

            RecyclerView listView = hostActivity
                    .findViewById(android.R.id.list);
            // The adapter is created only here, after buildView has run, and the activity's
            // callbacks, receiver and onStart all use it through the public field.
            hostActivity.messageAdapter = new GroupChatAdapter(hostActivity,
                    hostActivity.currentGroup, listView);
            listView.setAdapter(hostActivity.messageAdapter);

            hostActivity.getSupportActionBar()
                    .setTitle(
                            (hostActivity.currentGroup.getName()));
        }

        /**
         * Plays a colour reveal centred on the tapped item, then rotates the centre icon 45
         * degrees and opens either the picture source dialog or the video chooser.
         */
        @Override
        public void onClick(View v) {
            final Activity a = getActivity();
            // Centre of the tapped view in screen coordinates: a view at x=100 that is 60 px wide
            // gives 100 + 30 = 130 as the reveal's x.
            int location[] = new int[2];
            v.getLocationOnScreen(location);
            revealView.startReveal(location[0] + v.getWidth() / 2,
                    location[1] + v.getHeight() / 2);
            switch (v.getId()) {
                case 19341:
                    arcMenu.rotateCenterView(45, 0);
                    // Goes through the activity's legacy managed dialog, which onCreateDialog
                    // builds for CUSTOM_DIALOG_ID.
                    a.showDialog(CUSTOM_DIALOG_ID);
                    break;
                case 19343:
                    arcMenu.rotateCenterView(45, 0);
                    ActivityHelper.showVideoChooser(a, false);
                    break;
            }
        }

        /**
         * Delegates to buildView, which both inflates the layout and fills the activity's view
         * fields as a side effect.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return ChatGroupActivity
                    .buildView((ChatGroupActivity) getActivity());
        }
    }

    /**
     * Id shared by the fragment's showDialog call and onCreateDialog; they must agree for the
     * media picker dialog to appear.
     */
    private static final int CUSTOM_DIALOG_ID = 1193;

    // used for preventing sending repeated duplicated sentence rapidly.
    private String lastSentText;

    /**
     * Static, so the 900 ms send throttle in sendText is shared by every instance of this activity
     * in the process.
     */
    private static long lastSendTime;

    /**
     * historyRequested marks that onStart has fetched history once. hasMoreHistory is read back
     * from the history callback's tag and passed into every later fetch.
     */
    private boolean historyRequested = false, hasMoreHistory = false;

    /**
     * Public and replaced whenever a fresher copy is found in onCreate, a receiver broadcast or an
     * activity result, so read it each time instead of caching it.
     */
    public Group currentGroup;

    public GroupChatAdapter messageAdapter;

    /**
     * Created lazily by whichever of the send callback, playCompleteSound or getMediaService needs
     * it first, and freed in onDestroy only if it exists.
     */
    private SoundPlayer voicePlayer = null;

    /**
     * Cleared in onPause and set in onResume; onKeyDown ignores keys while it is false.
     */
    boolean resumed = true;
    private Menu optionsMenu;

    private SensorManager sensorManager;

    /**
     * Held only while voice is playing near the ear; acquired and released through
     * getProximityWakeLock so every call sees the same instance.
     */
    private PowerManager.WakeLock proximityWakeLock;

    /*
     * the callback for retrieving the group chat history.
     */
    private final ITaskCallbackListGroupMsg.Stub historyCallback = new ITaskCallbackListGroupMsg.Stub() {

        // Handles history lists. A "NOMOREPULL" tag adds the messages as a pull and returns before
        // the result code is looked at. Otherwise a tag starting with "PULL" marks the list as a
        // pull, and code 0 adds the messages while other codes only show an error.
        @Override
        public void onGroupMessageList(final int code, final String fromTag,
                                       final List<GroupMsg> msgList) {
            // The stub may be called off the main thread, so all adapter and dialog work is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean pullAction;
                    try {
                        if (fromTag != null
                                && fromTag
                                .equals("NOMOREPULL")) {
                            if (msgList != null) {
                                messageAdapter.addMessages(msgList, true);
                            }

                            return;

                        }

                        // A null tag counts as a non-pull result, so it can still clear the
                        // notification on success.
                        pullAction = fromTag != null
                                && fromTag
                                .startsWith("PULL");
                        final ChatGroupActivity a = ChatGroupActivity.this;
                        if (code == 0) {
                            // A tag that parses as message type 12 also opens the animation viewer
                            // for that tag.
                            if (fromTag != null
                                    && ProtocolParser.getMessageType(fromTag) == 12) {
                                ActivityHelper.openAnimShow(a, fromTag);
                            }
                            if (msgList != null) {
                                messageAdapter.addMessages(msgList, pullAction);
                            }
                            // For a non-pull load the tag carries the more-history flag.
                            // Boolean.valueOf is true only for "true", ignoring case, so any other
                            // tag text sets it to false, and a null tag leaves it unchanged.
                            if (!pullAction) {
                                if (fromTag != null) {
                                    hasMoreHistory = Boolean
                                            .valueOf(fromTag);
                                }
                                ChatGroupActivity.this.dataManager
                                        .removeNotification(true);
                            }
                        } else if (code == 120) {
                            DialogFactory.showNotEnoughPointsDialog(a);
                        } else {

                            AppUtils.showShortToast(a,
                                    R.string.error_send_failed);
                        }
                    } catch (Exception e) {

                        // Any failure while updating the list is only logged, so a bad payload
                        // cannot crash the UI thread.
                        Logger.logError("ChatGrpAct",
                                "ERROR in notifyDatasetchanged", e);
                    }
                }
            });
        }
    };

    /*
     * The callback for tracking the statuses of the send operations.
     */
    private final ITaskCallbackGroupMsg.Stub sendCallback = new ITaskCallbackGroupMsg.Stub() {

        // Called for each send attempt. The returned message is added to the adapter before the
        // code is checked, so failed sends still show up in the list.
        @Override
        public void onGroupMessage(final int code, String taskTag,
                                   final GroupMsg msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        messageAdapter.addMessage(msg);
                        final ChatGroupActivity a = ChatGroupActivity.this;
                        if (code == 0) {
                            // On success the message content is parsed for its type: type 12 opens
                            // the animation viewer and type 2 plays the after-upload sound.
                            String fileKey = msg.content;
                            if (fileKey != null) {
                                int messageType = ProtocolParser
                                        .getMessageType(fileKey);
                                if (messageType == 12) {
                                    ActivityHelper.openAnimShow(
                                            a, fileKey);
                                } else if (messageType == 2) {

                                    // play the sound after upload

                                    if (voicePlayer == null) {
                                        // Same lazy creation as getMediaService, so at most one
                                        // player is kept.
                                        voicePlayer = new SoundPlayer(
                                                ChatGroupActivity.this);
                                    }
                                    voicePlayer.playAfterUploadSound();

                                }
                            }

                        } else if (code == 120) {
                            // Code 120 shows the not-enough-points dialog and 1407 the
                            // not-a-member toast; any other non-zero code gives the generic
                            // send-failed toast.
                            DialogFactory.showNotEnoughPointsDialog(a);
                        } else if (code == 1407) {
                            AppUtils.showToast(a,
                                    R.string.error_you_are_not_group_member);
                        } else {

                            AppUtils.showShortToast(a,
                                    R.string.error_send_failed);
                        }
                    } catch (Exception e) {

                        Logger.logError("ChatGrpAct",
                                "ERROR in notifyDatasetchanged", e);
                    }

                }
            });
        }

    };

    // used by countdown
    private final Handler uiHandler = new Handler() {
        // Only what == 332 is handled; the record panel posts it through getHandler to advance its
        // timer display.
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 332) {
                chatPanel.updateRecordTimer();
            }
        }
    };

    /**
     * Listens only for the four actions added to receiverFilter in the constructor. Each branch
     * first checks that the broadcast names the open group, so events for other groups are
     * ignored.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                // New-event broadcast for this group: clears its notification and fetches messages
                // using the adapter's item count and first and last ids, so the data layer can
                // work out what is missing.
                if (action.equals("agpe")) {
                    final String group = intent
                            .getStringExtra("chrl.dt2");

                    if (group.equals(currentGroup.getGroupId())) {

                        dataManager.removeNotification(true);
                        // load new message from server
                        dataManager.fetchGroupEvents(currentGroup.getGroupId(),
                                messageAdapter.getItemCount(),
                                historyCallback, false,
                                messageAdapter.getFirstMessageId(),
                                messageAdapter.getLastMessageId(), hasMoreHistory);
                    }
                } else if (action
                        .equals("agifud")) {

                    // When "chrl.dt2" is present the broadcast's "chrl.dt" id is compared with the
                    // open group and the screen closes on a match. Without that extra the group
                    // object is reloaded from storage instead.
                    if (intent.hasExtra("chrl.dt2")) {
                        final String oldId = intent
                                .getStringExtra("chrl.dt");
                        if (oldId.equals(currentGroup.getGroupId())) {
                            finish();
                        }
                    } else {
                        // reload group object
                        final String groupId = intent
                                .getStringExtra("chrl.dt");

                        if (groupId.equals(currentGroup.getGroupId())) {
                            Group g = IMWrap.getInstance()
                                    .getGroupByName(
                                            ChatGroupActivity.this,
                                            groupId);
                            // A failed lookup keeps the old object instead of setting the field to
                            // null.
                            if (g != null) {
                                currentGroup = g;

                            }
                        }
                    }
                } else if (action.equals("chrl.mavd")) {

                    // Clears cached preferences, then makes the adapter reload avatars and redraw
                    // every row.
                    AppPrefs.clearCache();
                    messageAdapter.reloadAvatar();
                    messageAdapter.notifyDataSetChanged();
                } else if (action
                        .equals("chrl.animadded")) {
                    String code = intent
                            .getStringExtra("chrl.dt");
                    // Passes the broadcast's code to the input helper, the same call that request
                    // code 0x5ea makes in onActivityResult.
                    chatPanel.inputHelper.addPack(code);
                }
            } catch (Exception e) {
                // Any exception, such as a missing extra, is logged and the broadcast is dropped.
                Log.e("ChatGrpAct", "ERROR in onReceive");
                e.printStackTrace();
            }
        }

    };

    /**
     * Captured once at construction; every send and fetch in this class goes through this single
     * instance.
     */
    private final IMWrap dataManager = IMWrap.getInstance();

    private final IntentFilter receiverFilter = new IntentFilter();

    /**
     * The filter is filled before any lifecycle callback so onStart can register the receiver with
     * all four actions.
     */
    public ChatGroupActivity() {

        receiverFilter.addAction("agpe");
        receiverFilter.addAction("agifud");
        receiverFilter.addAction("chrl.mavd");
        receiverFilter.addAction("chrl.animadded");

    }

    /**
     * Set by buildView; it owns the input helper, the record timer and the mic level drawable used
     * by the callbacks below.
     */
    ChatRecordController chatPanel;

    /*
     * initialize Views and bind listeners
     */
    static View buildView(final ChatGroupActivity a) {
        final View v = ThemeUtils.inflateThemedLayout(a,
                R.layout.chat_group, false);
        a.getSupportActionBar().setElevation(AppUtils.dpToPx(a, 8));
        a.chatPanel = new ChatRecordController(a, v);

        a.historyButton = v.findViewById(R.id.bt_view_history);
        a.historyButton.setOnClickListener(a);
        final RecyclerView list = v.findViewById(android.R.id.list);
        ThemeUtils.applyChatBackground(a, v, list);

        // stackFromEnd anchors the list to the bottom, so the newest messages show first and the
        // list grows upward.
        LinearLayoutManager llm = new LinearLayoutManager(a, RecyclerView.VERTICAL, false);
        llm.setStackFromEnd(true);
        list.setLayoutManager(llm);
        a.refreshLayout = v.findViewById(R.id.progressbar);
        a.refreshLayout.setOnRefreshListener(a);
        ThemeUtils.applyRefreshColors(a.refreshLayout);

        // The scroll listener gets the same layout manager the list uses, so it can read visible
        // positions.
        list.addOnScrollListener(new ChatGroupScrollListener(a, llm));
        a.messageList = list;

        final EditText et = v.findViewById(R.id.et);
        // The key listener gets the same EditText it is attached to.
        et.setOnKeyListener(new ChatGroupEnterKeyListener(a, et));

        a.inputText = et;
        final ImageView selfView = v.findViewById(android.R.id.custom);
        selfView.setOnClickListener(a);

        final ImageView voiceOrSend = v.findViewById(R.id.bt_voice_or_send);
        voiceOrSend.setOnClickListener(a);

        ThemeUtils.applyIconTint(selfView, voiceOrSend, et);
        return v;
    }

    private RecyclerView messageList;

    View historyButton;

    private SwipeRefreshLayout refreshLayout;

    public VoiceManager audioRecorder = null;

    EditText inputText;

    {
        lastSentText = "";
    }

    /**
     * Sends trimmed text after three gates: a fixed prefix check, a 900 ms throttle, and a check
     * against the last text sent. Whitespace-only input does nothing.
     */
    final void sendText(final String inputText) {
        String trimmed = inputText.trim();
        if (trimmed.length() > 0) {
            // Text starting with either prefix is refused with a message and the input is cleared,
            // so it is never sent as plain text.
            if (trimmed.startsWith("W://") || trimmed.startsWith("o://")) {
                AppUtils.showLongMessage(this, "Invalid Character");
                this.inputText.setText("");
                return;
            }
            // if too fast, then ignore
            long now = System.currentTimeMillis();
            // Example: with the last send at 10,000 ms and now at 10,500 ms, the gap is 500 ms,
            // below 900, so the toast shows and nothing is sent.
            if (now - lastSendTime < 900) {
                AppUtils.showToast(this,
                        R.string.error_action_too_fast);
                return;
            }
            // The time is stored before the duplicate check, so a refused duplicate still starts a
            // new 900 ms window.
            lastSendTime = now;
            // The compare uses the trimmed text, so "hi" and " hi " count as the same words.
            if (trimmed.equals(lastSentText)) {
                AppUtils.showToast(this,
                        R.string.warning_no_duplicate_words);
                return;
            } else {
                lastSentText = trimmed;
            }

            // The result arrives on sendCallback, which adds the message to the list.
            dataManager.groupSendMessage(currentGroup.getGroupId(),
                    trimmed, sendCallback);
            this.inputText.setText("");

            // hide the input keyboard after send
            if (AppPrefs.isHideKeyboard()) {
                if (chatPanel.inputHelper.isShowing()) {
                    chatPanel.inputHelper.hide();
                } else {
                    AppUtils.hideKeyboard(this,
                            this.inputText);
                }

            }
        }
    }

    /*
     * handler for the countdown number update
     */
    public Handler getHandler() {
        return uiHandler;
    }

    /**
     * Creates the shared player on first use, like getMediaService.
     */
    public void playCompleteSound() {
        if (voicePlayer == null) {
            voicePlayer = new SoundPlayer(this);
        }
        voicePlayer.playCompleteSound();
    }

    @Override
    public SoundPlayer getMediaService() {
        if (voicePlayer == null) {
            voicePlayer = new SoundPlayer(this);
        }
        return voicePlayer;
    }

    @Override
    public void onResponse(final com.sina.weibo.sdk.api.share.BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, getString(R.string.shared),
                        Toast.LENGTH_LONG).show();
                AppUtils.clearWeiboApi();
                break;
            case 2:
                Toast.makeText(
                        this,
                        getString(R.string.msg_status_send_failed) + " Error: "
                                + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onResult(final String fileKey) {
        dataManager.groupSendSticker(currentGroup.getGroupId(), fileKey,
                false, sendCallback);
        lastSentText = "";
        SmileyPanel.addRecent(this, fileKey);

    }

    @Override
    public void onRefresh() {
        if (historyButton.getVisibility() != View.VISIBLE) {
            historyButton.setVisibility(View.VISIBLE);
            historyButton.startAnimation(AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_in));
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public ChatCursorAdapter getFileService() {
        return messageAdapter;
    }

    @Override
    public VoiceManager getContactService() {
        if (audioRecorder == null) {
            audioRecorder = new VoiceManager(
                    new VoiceManager.RecordCallback() {
                        @Override
                        public void onRecordComplete(final int duration,
                                                     byte[] amplitude) {
                            // Duration outcomes: above 120 and from 31 to 120, the file is deleted
                            // and the limit toast shown. From 1 to 30 with a network, it is sent
                            // while the panel still records and deleted otherwise. Zero or less
                            // shows too-short if recording. Example: 45 deletes, 20 sends.
                            if (duration > 0) {
                                if (duration > 120) {
                                    audioRecorder
                                            .deleteFile(ActivityHelper.cachedPath);
                                    ChatGroupActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils
                                                    .showShortToast(
                                                            ChatGroupActivity.this,
                                                            R.string.error_limit_recorder_max_reached);
                                        }
                                    });

                                } else if (duration > 30) {
                                    audioRecorder
                                            .deleteFile(ActivityHelper.cachedPath);
                                    ChatGroupActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils
                                                    .showShortToast(
                                                            ChatGroupActivity.this,
                                                            R.string.error_limit_recorder_max_reached);
                                        }
                                    });
                                    return;
                                } else if (AppUtils
                                        .isNetworkAvailable(ChatGroupActivity.this)) {
                                    // The panel being out of recording mode means the user
                                    // cancelled, so the file is deleted instead of sent.
                                    if (chatPanel.isRecording()) {
                                        // send the recorded file
                                        dataManager
                                                .groupSendRecorder(
                                                        currentGroup
                                                                .getGroupId(),
                                                        duration,
                                                        ActivityHelper.cachedPath,
                                                        sendCallback);
                                        // Reset so the next typed text is not refused as a repeat
                                        // of an earlier one.
                                        lastSentText = "";
                                    } else {
                                        try {
                                            // delete the file if recording
                                            // was cancelled
                                            audioRecorder
                                                    .deleteFile(ActivityHelper.cachedPath);
                                        } catch (Exception e) {
                                        }
                                    }
                                } else {
                                    ChatGroupActivity.this
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppUtils
                                                            .showShortToast(
                                                                    ChatGroupActivity.this,
                                                                    R.string.error_network_not_available);
                                                }
                                            });
                                }
                            } else if (chatPanel.isRecording()) {
                                ChatGroupActivity.this
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils
                                                        .showToast(
                                                                ChatGroupActivity.this,
                                                                R.string.talk_warning_too_short);

                                            }
                                        });
                            }

                        }

                        @Override
                        public void onVolume(final int volume) {
                            ChatGroupActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (chatPanel.micDrawable != null) {
                                        chatPanel.micDrawable
                                                .setLevel(volume);
                                    }
                                }
                            });

                        }

                    });
        }
        return audioRecorder;
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        try {
            switch (requestCode) {
                case 1231:
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    try {
                        // Saving the selected image runs on a new thread, and the picture is sent
                        // only if a path came back.
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {

                                        // save the image from the result data
                                        String filePath = AppUtils
                                                .saveSelectedImage(
                                                        ChatGroupActivity.this,
                                                        data,
                                                        true);
                                        if (filePath != null) {
                                            dataManager
                                                    .groupSendPic(
                                                            currentGroup
                                                                    .getGroupId(),
                                                            filePath,
                                                            sendCallback);
                                        }

                                    }
                                }).start();
                    } catch (Exception e) {
                        Logger.logError("ChatGrpAct", "ERROR in activityResult", e);
                    }

                    break;
                case 153:
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    try {
                        Bundle bun = data.getExtras();
                        // Only action 2 is handled. A path that parses as message type 12 is sent
                        // as a sticker through onResult; any other string is inserted into the
                        // text box.
                        int action = bun
                                .getInt("com.melrabex.action", -1);
                        if (action != 2) {
                            return;
                        }
                        String filePath = bun
                                .getString("chrl.dt");
                        if (ProtocolParser.getMessageType(filePath) == 12) {
                            onResult(filePath);
                        } else {
                            AppUtils.insertText(inputText, filePath);
                        }
                    } catch (Exception e) {
                        Logger.logError("ChatGrpAct",
                                "ERROR in activityResult", e);
                    }

                    break;
                case 155:

                    break;
                case 1232:
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    try {
                        // A missing id gives -1, which is still passed on to deleteRecentMessage.
                        long clientId = data.getExtras().getLong(
                                "chrl.dt", -1);
                        ActivityHelper.deleteRecentMessage(getContentResolver(),
                                currentGroup.getGroupId(), clientId);
                    } catch (Exception e) {
                        Logger
                                .logError("ChatGrpAct",
                                        "ERROR in activityResult", e);
                    }

                    break;
                case 1236:
                    // Returning from a group screen with RESULT_OK reloads the group, keeping the
                    // old object if the lookup fails.
                    if (resultCode == RESULT_OK) {
                        // reload the group object
                        Group g = IMWrap.getInstance()
                                .getGroupByName(ChatGroupActivity.this,
                                        currentGroup.getGroupId());
                        if (g != null) {
                            currentGroup = g;
                        }
                    }
                    break;

                case 1240: {
                    if (resultCode == RESULT_OK) {

                        // A missing duration extra gives -1, which is still sent along with the
                        // file name.
                        String voiceFile = data
                                .getStringExtra("chrl.dt");
                        int duration = data.getIntExtra(
                                "chrl.dt2", -1);
                        this.dataManager.groupSendEvent(this.currentGroup.getGroupId(), duration,
                                voiceFile, sendCallback);
                    }
                    break;
                }
                case 1241:
                    if (resultCode == RESULT_OK) {
                        String fileKey = AppUtils.getRealPathFromUri(this,
                                data.getData());
                        File srcFile = new File(fileKey);
                        // Files larger than 15728460 bytes are refused before any copy is made.
                        if (srcFile.length() > 15728460L) {
                            AppUtils.showToast(this,
                                    R.string.error_size_exceed);
                            return;
                        }

                        // copy to record folder
                        File videoFile = new File(AppConfig.recDir
                                + ProtocolParser.buildFileKey(this));
                        AppUtils.copyFile(srcFile, videoFile);

                        MediaPlayer mp = MediaPlayer.create(this,
                                Uri.fromFile(videoFile));
                        // MediaPlayer reports milliseconds, and the integer division truncates:
                        // 45,300 ms becomes 45 seconds. The player is released right after it is
                        // read.
                        int duration = mp.getDuration() / 1000;
                        mp.release();

                        dataManager.groupSendEvent(
                                currentGroup.getGroupId(), duration,
                                videoFile.getName(), sendCallback);
                    } else if (resultCode == RESULT_FIRST_USER) {
                        ActivityHelper.openVideoCapture(this, false);
                    }
                    break;
                case 1243:
                    // RESULT_FIRST_USER from this screen closes the chat.
                    if (resultCode == RESULT_FIRST_USER) {
                        finish();
                    }
                    break;
                case 0x3e2:
                    if (resultCode == RESULT_OK) {
                        chatPanel.inputHelper.updateFromIntent(data);
                    }
                    break;

                case 0x5ea:
                    if (resultCode == RESULT_OK) {
                        String code = data
                                .getStringExtra("chrl.dt");
                        // update the animation list
                        chatPanel.inputHelper.addPack(code);

                    }

                    break;

                default:

                    break;
            }
        } catch (Exception e) {
            Logger.logError("ChatGrpAct", "ERROR in activityResult", e);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case android.R.id.tabcontent: {
                GroupMenuHelper.showGroupMenu(this, v, currentGroup,
                        true);
                break;
            }
            case android.R.id.title: {
                // The constant 5 is passed through to the profile screen as given.
                Navigator.openGroupProfile(this, currentGroup, 5);
                break;
            }
            case android.R.id.button1: {
                ActivityHelper.showVideoChooser(this, false);
                break;
            }
            case android.R.id.custom: {
                chatPanel.inputHelper.toggle();
                break;
            }
            case R.id.bt_view_history: {
                Group group = currentGroup;
                String cachedPath = ActivityHelper.cachedPath;
                // The history screen receives the group as a Parcelable under the same key this
                // activity reads in onCreate.
                Intent intent = new Intent(this, HistoryGroupActivity.class);
                intent.putExtra("chrl.dt", (Parcelable) group);
                startActivity(intent);
                break;
            }
            case R.id.bt_voice_or_send: {
                String text = inputText.getText().toString();
                if (text.length() > 0) {
                    sendText(text);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentGroup = getIntent().getParcelableExtra("chrl.dt");
        // ServiceStub gets the intent's copy, set before the stored lookup below replaces
        // currentGroup.
        ServiceStub.currentGroup = currentGroup;

        // retrieve the latest group object if available
        Group g = IMWrap.getInstance().getGroupByName(this,
                currentGroup.getGroupId());
        if (g != null) {
            currentGroup = g;
        }
        // add the chat menu fragment
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(android.R.id.content);
        // When the activity is recreated the framework restores the old fragment, so a new one is
        // added only if none is present, which avoids two stacked chat views.
        if (currentFragment == null) {
            currentFragment = new ChatMenuFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, currentFragment);
            ft.commit();
        }
        // The group id's hashCode is the notification id cancelled here, and the same id is
        // removed as a key from the "GCM" preferences, clearing this group's pending alert.
        final String gid = currentGroup.getGroupId();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(gid.hashCode());
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "GCM", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(gid).apply();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        PermissionUtils.checkStoragePermission(this, null);

        try {
            // A share response in the start intent is handled only when the activity is being
            // recreated with saved state.
            if (AppUtils.getWeiboApi() != null && savedInstanceState != null) {
                AppUtils.getWeiboApi().handleWeiboResponse(getIntent(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        return onCreateDialog(id, null);
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        if (id == CUSTOM_DIALOG_ID) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                    this);
            builder.setTitle(R.string.select_media);
            builder.setItems(R.array.select_media,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            if (arg1 == 0) {
                                ActivityHelper
                                        .pickAvatarFile(ChatGroupActivity.this);
                            } else {
                                ActivityHelper
                                        .pickImageForPath(ChatGroupActivity.this);
                            }
                        }
                    });
            return builder.create();
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.profile_group, menu);
        ThemeUtils.tintMenuIcons(menu);
        this.optionsMenu = menu;
        ChatRecordController
                .setupGroupMenu(this, menu, currentGroup, true);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (audioRecorder != null) {
            audioRecorder.release();
        }
        messageAdapter.release();
        if (voicePlayer != null) {
            voicePlayer.releaseSoundPool();
        }
    }

    // volume keys and back button
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Keys are refused without passing them to super while paused, so volume changes and panel
        // toggles only happen on a visible screen.
        if (!resumed) {
            return false;
        }
        AudioManager am;
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP: // Volume up
                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Volume keys change the media stream, the one used for voice playback, and are
                // consumed so the system does not act on them.
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN: // Volume down
                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_BACK:
                // Back closes the open input helper first; only when it is closed does the key
                // reach the default handling.
                if (chatPanel.inputHelper.isShowing()) {
                    chatPanel.inputHelper.toggle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
        try {
            if (AppUtils.getWeiboApi() != null) {
                AppUtils.getWeiboApi().handleWeiboResponse(newIntent, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (ChatRecordController.handleGroupMenuItem(this, item,
                currentGroup, true)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
        }
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        // Forwards the grant results to the shared permission helper, matching the storage check
        // made in onCreate.
        PermissionUtils.onRequestPermissionsResult(this, requestCode,
                grantResults);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        try {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
    }

    // the same wake lock instance is used for acquiring and releasing
    private PowerManager.WakeLock getProximityWakeLock() {
        if (proximityWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            proximityWakeLock = powerManager
                    .newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                            "ChatGrpAct");
        }
        return proximityWakeLock;
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (event.values[0] == 0) {
                    VoiceManager.useEarpiece = true;
                    if (audioRecorder != null && audioRecorder.isPlaying()) {
                        audioRecorder.restartPlaying();

                        PowerManager.WakeLock wakeLock = getProximityWakeLock();
                        if (!wakeLock.isHeld()) {
                            wakeLock.acquire();
                        }
                    }

                } else {
                    VoiceManager.useEarpiece = false;
                    if (audioRecorder != null && audioRecorder.isPlaying()) {
                        audioRecorder.restartPlaying();
                    }
                    PowerManager.WakeLock wakeLock = getProximityWakeLock();
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("ChatGrpAct", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        ContextCompat.registerReceiver(this, chatReceiver, receiverFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        if (currentGroup != null) {
            dataManager.setBuddyStatus(currentGroup.getGroupId(),
                    0);

            // The list was hidden in onStop, so it is shown again here.
            messageList.setVisibility(View.VISIBLE);
            // On later starts the fetch is skipped when the stored member count for the group is
            // 0; the first start always fetches.
            if (historyRequested) {
                if (dataManager.getGroupMemberCount(this,
                        currentGroup.getGroupId()) == 0) {
                    return;
                }
            }
            historyRequested = true;
            // Unlike the receiver's fetch, this one passes offset 0 and still includes the
            // adapter's first and last ids.
            dataManager.fetchGroupEvents(currentGroup.getGroupId(),
                    0, historyCallback, false,
                    messageAdapter.getFirstMessageId(),
                    messageAdapter.getLastMessageId(), hasMoreHistory);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(chatReceiver);

        if (audioRecorder != null) {
            audioRecorder.stopPlaying();
        }

        // hide the message list when the activity is hidden
        messageList.setVisibility(View.GONE);
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

}
