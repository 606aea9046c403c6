/*
 * Handles push payloads in a(). If an older session id is still set, it resets the session and
 * reconnects. Nothing further runs unless a phone number is registered. It then branches on an
 * event name. Group events notify about followed groups. Every other event belongs to a buddy: the
 * sender's Buddy record is created or refreshed, then a picture, voice, gift, display, video,
 * status or text message is stored in ChatDb and announced. Picture and voice work runs on
 * ServerApi.executor; the other kinds run on the calling thread. Delayed notifications are parked
 * in fields and triggered by handler messages 999 and 989.
 */
package com.velbetro.sayhi.receiver;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.melrabex.chatroulette.core.FileStore;
import com.melrabex.chatroulette.core.SessionState;
import com.melrabex.chatroulette.core.block.BlockList;
import com.melrabex.chatroulette.core.crypto.ChatCipher;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupEvent;
import com.google.android.gms.gcm.GcmListenerService;
import com.velbetro.sayhi.AppFolders;
import com.velbetro.sayhi.ChatDb;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.MessageUtil;
import com.velbetro.sayhi.MyPreferences;
import com.velbetro.sayhi.NotificationHelper;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerApi;
import com.velbetro.sayhi.SystemMessages;

import common.utils.LogUtil;
import common.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.launcher.badge.util.BadgeCounter;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * The buddy notification waiting for handler message 999; each delayed call overwrites it, so
     * a second push within the delay replaces the first.
     */
    Buddy mBuddy;
    String mMsg;

    /**
     * The group notification waiting for handler message 989, overwritten the same way.
     */
    Group mGroup;
    String mGroupMsg;
    /**
     * Static, so it counts reconnects across all pushes in the process; it stops reconnects after
     * 10 and is never reset here.
     */
    private static int retryCount = 0;

    /**
     * Receives the delayed empty messages 999 and 989 posted by the two notification helpers
     * below.
     */
    private final Handler handler = new MessageHandler(this);

    @Override
    public final void a(Bundle data) {
        // An empty bundle, or one with no event name, is ignored.
        if (data.isEmpty()) {
            return;
        }
        final String mEvent = data.getString("");
        if (mEvent == null) {
            return;
        }
        // A non-null session id while a push arrives triggers a session reset and a reconnect with
        // no callback, at most 10 times.
        if (SessionState.sid != null) {
            new StringBuilder("still running: sid:").append(SessionState.sid);
            if (retryCount < 10) {
                retryCount++;
                SessionState.reset();
                IMWrap.getInstance().connect(this, null);
            }
            // Events matching these names stop here while the old session id is set; all others go
            // on.
            if (mEvent.equals("") || mEvent.equals("") || mEvent.equals("")) {
                return;
            }
        }
        // Pushes are dropped until a phone number has been registered.
        final String uid = MyPreferences.getRegisteredPhoneNum(this);
        if (uid == null || uid.length() == 0) {
            return;
        }
        // Initialized on first use, before any notification call below.
        if (!NotificationHelper.isInitialized()) {
            NotificationHelper.init(this);
        }
        if (mEvent.equals("")) {
            if (MyPreferences.isNotificationEnabled(this)) {
                GroupEvent event = GroupEvent.fromBundle(data);
                new StringBuilder("eventtostring:").append(event.toString());
                String groupId;
                // The group id is read from one of two keys, depending on which one the event
                // carries.
                if (event.has("")) {
                    groupId = event.getString("");
                } else {
                    groupId = event.getString("");
                }
                int _type = event.getInt("");
                // Type 0 is shown as a group event notification without the following check; other
                // types need a followed group.
                if (_type == 0) {
                    NotificationHelper.showGroupEventNotification(this,
                        event.getString(""),
                        groupId,
                        event.getString(""),
                        event.getTimestamp());
                } else {
                    // Make sure user follows this group
                    if (MyPreferences
                        .isFollowingGroup(this, groupId)) {
                        // Linear search of the followed groups for a matching id; this local
                        // mGroup hides the field of the same name, which is set only in
                        // showGroupNotification.
                        List<Group> mList = MyPreferences.getFollowedGroups(this);
                        if (mList != null) {
                            Group mGroup = null;
                            for (Group group : mList) {
                                if (group.getId().equals(groupId)) {
                                    mGroup = group;
                                    break;
                                }
                            }
                            if (mGroup != null) {
                                showGroupNotification(mGroup, getString(R.string.group_new_message), 700);
                            }
                        }
                    }
                }
            }
        } else {
            // imgUrl carries each buddy event's main payload: a file name for pictures and voice,
            // or raw text for gifts, display, video and plain messages.
            final String imgUrl = data.getString("");
            final String buddyId = data.getString("");

            //@@@@@@@@if in blocklist,不要產生任何UI,也不要接收訊息
            BlockList.load(this);
            if (BlockList.isBlocked(buddyId)) {
                return;
            }

            // check exception
            if (imgUrl == null || imgUrl.trim()
                .length() == 0 || buddyId == null || buddyId.length() == 0) {
                return;
            }

            final long timeStamp;
            // A non-numeric timestamp makes Long.valueOf throw, and nothing here catches it; with
            // no timestamp key the current time is used.
            if (data.containsKey("")) {
                String ts = data.getString("");
                timeStamp = Long.valueOf(ts);
            } else {
                timeStamp = System.currentTimeMillis();
            }

            final ContentResolver resolver = getContentResolver();

            Buddy buddy = ChatDb.getBuddy(resolver, buddyId);
            // check if buddy name/image is updated
            if (buddy == null) {
                final String mStr = data.getString("");
                final int mAge = Integer.valueOf(mStr).intValue();
                final String mName = data.getString("");
                buddy = new Buddy(buddyId, mName, mAge);
                if (data.containsKey("img")) {
                    buddy.updateImage(data.getString("img"));
                }
                ChatDb.saveBuddy(resolver, buddy);
            } else {
                boolean _updated = false;
                if (data.containsKey("img")) {
                    _updated = buddy.updateImage(data.getString("img"));
                }
                // updateName sits first in the OR so it always runs, even when the image already
                // changed; the buddy is saved only if either changed.
                _updated = buddy.updateName(data.getString(""))
                    || _updated;
                if (_updated) {
                    ChatDb.saveBuddy(resolver, buddy);
                }
            }

            // Always false, so every insert below uses 0 for its unread flag.
            final boolean inserUnread = false;
            if (mEvent.equals("")) {
                // With no key in memory, the stored active key is split into key and IV parts for
                // ChatCipher.init; with none stored, the cipher stays as it is.
                if(ChatCipher.key == null) {
                    String _old = MyPreferences.getActiveKey(this);
                    //初始化 ActiveKey
                    if(_old != null && _old.length() > 0) {
                        String _tkey = TextUtil.getKeyPart(_old);
                        String _tiv = TextUtil.getIvPart(_old);
                        ChatCipher.init(_tkey, _tiv);
                    }
                }
                final Buddy uBuddy = buddy;
                // Names that resolve outside pictureDir are rejected. Example: with pictureDir
                // /d/pics, "../x" resolves to /d/x and handling stops.
                if (!isInsideFolder(new File(AppFolders.pictureDir, ""), new File(AppFolders.pictureDir, imgUrl + ""))) {
                    return;
                }
                ServerApi.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        final String msg = MessageUtil.toPictureMessage(imgUrl);

                        boolean result;
                        try {
                            // Embedded bytes are decoded and saved first; if saving reports
                            // failure, or decoding or saving throws, the file is downloaded
                            // instead, and only a download calls onPictureSaved.
                            if (FileStore.saveBytes(AppFolders.pictureDir, imgUrl+"", MessageUtil.decodePicture(imgUrl))) {
                                result = ChatDb.insertMessage(
                                    resolver,
                                    buddyId,
                                    msg,
                                    (short) (inserUnread ? 1 : 0),
                                    timeStamp);
                            } else if (FileStore.download(AppFolders.pictureDir, imgUrl)) {
                                MessageUtil.onPictureSaved(imgUrl);
                                result = ChatDb.insertMessage(resolver, buddyId, msg, (short) (inserUnread ? 1 : 0), timeStamp);
                            } else {
                                Log.e("MyGcmListenerService", "ERROR in saveBytesResult");
                                result = false;
                            }
                        } catch (Exception e1) {
                            LogUtil.logError("MyGcmListenerService", "ERROR recv EVENT_NEW_PIC", e1);
                            if (FileStore.download(AppFolders.pictureDir, imgUrl)) {
                                MessageUtil.onPictureSaved(imgUrl);
                                result = ChatDb.insertMessage(resolver, buddyId, msg, (short) (inserUnread ? 1 : 0), timeStamp);
                            } else {
                                Log.e("MyGcmListenerService", "ERROR in saveBytesResult");
                                result = false;
                            }
                        }

                        // A notification follows only a successful insert, so a failed save or
                        // download shows nothing.
                        if (result) {
                            showBuddyNotification(uBuddy, msg, 700);
                        }

                    }
                });
            } else if (mEvent.equals("")) {
                final String duration = data.getString("");
                // The duration is parsed on the calling thread, so a bad value throws before any
                // download starts.
                final int mDuration = Integer.valueOf(duration).intValue();
                final Buddy uBuddy = buddy;
                if (!isInsideFolder(new File(AppFolders.voiceDir, ""), new File(AppFolders.voiceDir, imgUrl))) {
                    return;
                }

                // The same key restore as for pictures, here done after the path check.
                if(ChatCipher.key == null) {
                    String _old = MyPreferences.getActiveKey(this);
                    //初始化 ActiveKey
                    if(_old != null && _old.length() > 0) {
                        String _tkey = TextUtil.getKeyPart(_old);
                        String _tiv = TextUtil.getIvPart(_old);
                        ChatCipher.init(_tkey, _tiv);
                    }
                }

                ServerApi.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        final String msg;
                        final boolean result;
                        // Download and insert failures are logged and dropped, with no
                        // notification.
                        try {
                            msg = MessageUtil.toVoiceMessage(imgUrl, mDuration);
                            if (FileStore.download(AppFolders.voiceDir, imgUrl)) {
                                result = ChatDb.insertMessage(
                                    resolver,
                                    buddyId,
                                    msg,
                                    (short) (inserUnread ? 1 : 0),
                                    timeStamp);
                            } else {
                                Log.e("MyGcmListenerService", "ERROR in saveBytesResult");
                                result = false;
                            }
                            if (result) {
                                showBuddyNotification(uBuddy, getString(R.string.type_recorder), 700);
                            }
                        } catch (Exception e) {
                            LogUtil.logError("MyGcmListenerService", "ERROR recv EVENT_NEW_RECORDER", e);
                        }

                    }
                });
            } else if (mEvent.equals("")) {
                // A gift is stored with a fixed 0 argument; if the insert fails, nothing is shown.
                if (!ChatDb.insertMessage(resolver,
                    buddyId,
                    MessageUtil.toGiftMessage(imgUrl, 0),
                    (short) 0,
                    timeStamp)) {
                    return;
                }
                showBuddyNotification(buddy, getString(R.string.gifts_received), 700);
            }  else if (mEvent.equals("")) {
                final String msg;
                if (ChatDb.insertMessage(resolver,
                    buddyId,
                    msg = MessageUtil.toDisplayMessage(imgUrl),
                    (short) 0,
                    timeStamp)) {
                    showBuddyNotification(buddy, msg, 700);
                }
            } else if (mEvent.equals("")) {
                if (ChatDb.insertMessage(resolver,
                    buddyId,
                    MessageUtil.toVideoMessage(imgUrl, Integer.parseInt(data.getString(""))),
                    (short) 0,
                    timeStamp)) {
                    showBuddyNotification(buddy, getString(R.string.status_video_arrived), 700);
                }
            } else {
                try {
                    // A status payload is stored with the current time, not the payload timestamp.
                    // Its part after ";" is split on ",": for "a,b;c,d", end is ["c","d"]. With no
                    // ";", sts[1] throws, is logged below, and no notification is shown.
                    if (data.containsKey("")) {
                        String gi = data.getString("");
                        final String msg = ""+gi;
                        ChatDb.insertMessage(
                            getContentResolver(),
                            buddy.getId(),
                            msg,
                            (short) 0,
                            System.currentTimeMillis()
                        );
                        String[] sts = gi.split(";");
                        sts[0].split(",");
                        String[] end = sts[1].split(",");
                        NotificationHelper.showBuddyStatusNotification(this, buddy, end);
                        return;
                    }
                    else {
                        boolean result2 = false;

                        // System messages from system ids go to SystemMessages.process, and
                        // result2 stays false, so the check below returns without a chat
                        // notification.
                        if (imgUrl.startsWith("") && TextUtil.isSystemId(buddyId)) {
                            // handled here without a chat notification
                            SystemMessages.process(getApplicationContext(), imgUrl, timeStamp);
                        } else {
                            result2 = ChatDb.insertMessage(
                                resolver,
                                buddyId,
                                imgUrl,
                                (short) (inserUnread ? 1 : 0),
                                timeStamp
                            );
                        }
                        if (!result2) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logException("MyGcmListenerService", e);
                    return;
                }
                // Plain text is announced with its raw payload as the message.
                showBuddyNotification(buddy, imgUrl, 700);
            }
        }

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * added to the prefix stops /d/pics2/a from matching /d/pics. The length check rejects the
     * folder itself. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix) && path.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Notifications respect the user setting, but the badge update and the broadcast of the buddy
     * id run either way.
     */
    private void showBuddyNotification(final Buddy buddy, final String msg, int delay) {
        if (MyPreferences.isNotificationEnabled(this)) {
            if (delay == 0) {
                NotificationHelper.showBuddyMessageNotification(this, buddy, msg);
            } else {
                mBuddy = buddy;
                mMsg = msg;
                // shown later by the handler
                handler.sendEmptyMessageDelayed(999, delay);
            }
        }
        try {
            BadgeCounter mBadge = BadgeCounter.getInstance(getApplicationContext());
            if (mBadge != null) {
                int x = ChatDb.getUnreadCount(getContentResolver());
                // Capped at 99; any error from the badge library is ignored.
                mBadge.setCount( x > 99 ? 99 : x);
            }
        } catch (Exception ex) {
        }
        Intent uData = new Intent("");
        uData.putExtra("", buddy.getId());
        // Limited to this app's package, so only its own receivers get the buddy id.
        uData.setPackage("com.velbetro.sayhi");
        sendBroadcast(uData);
    }

    /**
     * No notification-setting check is made here; the only caller in this class checks it first.
     */
    private void showGroupNotification(final Group group, final String msg, int delay) {
        if (delay == 0) {
            NotificationHelper.showGroupMessageNotification(this, group, msg, true);
        } else {
            mGroup = group;
            mGroupMsg = msg;
            // shown later by the handler
            handler.sendEmptyMessageDelayed(989, delay);
        }
        try {
            BadgeCounter mBadge = BadgeCounter.getInstance(getApplicationContext());
            if (mBadge != null) {
                // One is added to the stored unread count. Example: 120 unread gives 121, which is
                // shown as 99.
                int x = ChatDb.getUnreadCount(getContentResolver()) + 1;
                mBadge.setCount(x > 99 ? 99 : x);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
