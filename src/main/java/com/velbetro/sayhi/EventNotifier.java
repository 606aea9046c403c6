/*
 * Turns incoming chat and group events into stored messages, status-bar notifications and in-app
 * broadcasts. Each buddy event refreshes the buddy record and inserts a recent message through
 * ActivityHelper. When the insert succeeds it calls notifyBuddy, which sends the notification
 * immediately, after a delay or not at all, and then broadcasts the buddy id. Group events go
 * through notifyGroupById and loadGroupAndNotify, which first load the group and the shared
 * ServiceStub.groupList, merging concurrent requests into one, and then hand off to
 * onGroupsPulled. Delayed notifications wait on a NotifyHandler and read the pending fields when
 * they fire; cancelPending can drop them first.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import app.group.request.GroupInfoRequest;
import app.request.ListRequest;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.Prompt;
import com.renlevik.provider.AimPadContract;

import common.utils.AppUtils;
import common.utils.Tracking;

import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventNotifier {
    public EventNotifier(Context context) {
        this.mContext = context;
        this.mResolver = context.getContentResolver();
    }

    /**
     * Holds its EventNotifier only weakly, so a queued message does not keep the notifier alive.
     * If the notifier has been collected, a message that fires is ignored.
     */
    static class NotifyHandler extends Handler {

        public NotifyHandler(EventNotifier listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message message) {
            EventNotifier listener = listenerRef.get();
            if (listener == null) {
                return;
            }

            // 999 belongs to buddy notifications and 989 to group notifications. Each one resends
            // with delay 0 using whatever the pending fields hold at the moment it fires.
            switch (message.what) {
                case 999:
                    if (listener.mPendingBuddy != null) {
                        listener.sendBuddyMessage(listener.mPendingBuddy,
                                listener.mPendingMessage, 0);
                    }
                    break;
                case 989:
                    if (listener.mPendingGroup != null) {
                        listener.sendGroupMessage(listener.mPendingGroup,
                                listener.mPendingGroupMessage, 0);
                    }
                    break;
            }
        }

        private final WeakReference<EventNotifier> listenerRef;
    }

    interface GroupListener {
        void onGroupReady(Group group);
    }

    /**
     * Compares the sender with ServiceStub.currentBuddy. For the current buddy, no notification is
     * sent while Tracking.isActive is true; otherwise it is delayed 500 ms, and
     * cancelPending(false) can drop it during that time. For any other buddy it is sent at once.
     */
    private void notifyBuddy(Buddy buddy, String message) {
        //time to show Notification
        final String chatWithId = buddy.getId();
        final Buddy chatwithBuddy = ServiceStub.currentBuddy;
        if (chatwithBuddy != null && chatwithBuddy.getId().equals(chatWithId)) {
            // this buddy is in conversation with current buddy
            if (!Tracking.isActive()) {
                sendBuddyMessage(buddy, message, 500);
            }
        } else {
            // not in conversation
            sendBuddyMessage(buddy, message, 0);
        }


        // This broadcast is sent whether or not a notification was shown. setPackage limits
        // delivery to receivers inside this app's package.
        final Intent intent = new Intent("chrl.nmsg");
        intent.putExtra("chrl.dt2", buddy.getId());
        intent.setPackage("com.velbetro.sayhi");
        mContext.sendBroadcast(intent);

    }

    /**
     * NotifyHandler uses Handler's no-argument constructor, which binds it to the Looper of the
     * constructing thread. EventNotifier must therefore be created on a thread that has a Looper.
     */
    private final Handler mHandler = new NotifyHandler(this);
    /**
     * Each pending slot holds one value. If a second delayed send happens before the first fires,
     * it replaces the buddy and text, so both queued messages deliver the newer pair.
     */
    private Buddy mPendingBuddy;
    private String mPendingMessage;
    private Group mPendingGroup;
    private String mPendingGroupMessage;

    private final ContentResolver mResolver;
    private final Context mContext;

    private void sendBuddyMessage(Buddy buddy, String message, int delayMillis) {
        // Buddy notifications, both immediate and delayed, go out only while
        // AppPrefs.isExitClearLoc is true. A delayed one is checked again when it fires, because
        // the handler calls this method again with delay 0. Group notifications have no such
        // check.
        if (!AppPrefs.isExitClearLoc(mContext)) {
            return;
        }
        if (delayMillis == 0) {
            ChatNotifier.notifyBuddyMessage(mContext, buddy, message);
        } else {
            mPendingBuddy = buddy;
            mPendingMessage = message;
            mHandler.sendEmptyMessageDelayed(999, delayMillis);
        }
    }

    private void sendGroupMessage(Group group, String message, int delayMillis) {
        if (delayMillis == 0) {
            ChatNotifier.updateGroupNotification(mContext, group, message, false);
        } else {
            mPendingGroup = group;
            mPendingGroupMessage = message;
            mHandler.sendEmptyMessageDelayed(989, delayMillis);
        }
    }

    /**
     * true removes the queued group message (989) and false the buddy one (999). The pending
     * fields are left unchanged.
     */
    public void cancelPending(boolean group) {
        mHandler.removeMessages(group ? 989
                : 999);
    }

    /**
     * Makes sure ServiceStub.groupList exists before calling onGroupsPulled. If the list is
     * present, it is used directly. If it is missing while a refresh is running, a PullListener is
     * queued. If it is missing and no refresh is running, a GroupInfoRequest is started on
     * ServiceStub.executor.
     */
    private void loadGroupAndNotify(final Group group, final Context context) {
        try {
            // the group list is loaded first if it is not there yet
            List<Group> array = ServiceStub.groupList;
            if (array == null) {
                if (mGroupListRefreshStarted) {
                    synchronized (mPendingCallbacks) {
                        mPendingCallbacks.add(new PullListener() {
                            @Override
                            public void onPulled() {
                                onGroupsPulled(group, ServiceStub.groupList);
                            }
                        });
                    }

                } else {
                    // The flag is set before the task is submitted, so a call arriving during the
                    // refresh queues a PullListener instead of starting a second request.
                    mGroupListRefreshStarted = true;
                    ServiceStub.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            final ListRequest<Group> request = new GroupInfoRequest(ServiceStub.hiNo);
                            // A result of 0 is treated as success. On any other result the flag is
                            // reset so the next call retries. Listeners already queued stay in
                            // mPendingCallbacks until some later refresh succeeds.
                            if (request.execute() == 0) {
                                List<Group> glist = request.getItems();
                                List<Group> oldGroups = ServiceStub.groupList;
                                // Falls back to the list saved by saveRecentGroups, so the old
                                // fields can still be copied when no in-memory list exists.
                                if (oldGroups == null) {
                                    oldGroups = AppPrefs.loadRecentGroups(context);
                                }
                                if (oldGroups != null) {
                                    final int sized = oldGroups.size();
                                    if (sized > 0) {
                                       // Groups are matched by indexOf, which relies on
                                       // Group.equals. Unread count is always copied. Members,
                                       // admins and images are copied only if the old group had
                                       // members. The owner is copied only when the new group
                                       // has none.
                                       for (Group newGroup : glist) {
                                           final int certainIndex = oldGroups.indexOf(newGroup);
                                           if (certainIndex != -1) {
                                               Group oldGroup = oldGroups.get(certainIndex);
                                               // copy some info from the old object
                                               newGroup.setUnreadCount(oldGroup.getUnreadCount());
                                               if (oldGroup.hasMembers()) {
                                                   newGroup.setMembers(oldGroup.getMembers());
                                                   newGroup.setAdmins(oldGroup.getAdmins());
                                                   newGroup.setImages(oldGroup.getImages());
                                                   if (newGroup.getOwner() == null) {
                                                       newGroup.setOwner(oldGroup.getOwner());
                                                   }
                                               }
                                           }
                                       }

                                    }
                                }

                                // Once the merged list is published, later calls find groupList
                                // non-null and take the direct path.
                                ServiceStub.groupList = glist;

                                AppPrefs.saveRecentGroups(context, glist);


                                // The group that started the refresh is handled first, then each
                                // queued listener with its own group.
                                onGroupsPulled(group, ServiceStub.groupList);

                                // Uses the same lock as the enqueue path. Clearing the list
                                // afterwards ensures each queued listener runs once.
                                synchronized (mPendingCallbacks) {
                                    for (PullListener pl : mPendingCallbacks) {
                                        pl.onPulled();
                                    }

                                    mPendingCallbacks.clear();
                                }
                            } else {
                                mGroupListRefreshStarted = false;
                            }
                        }
                    });
                }
            } else {
                onGroupsPulled(group, array);
            }
        } catch (Exception ex) {
            Logger.logError("EvtListener", "ERROR in groupPullevent", ex);
        }
    }

    public void notifyNewMessage(Buddy buddy, String message, long theTime) {
        try {
            final String fromId = buddy.getId();

            // check if fromBuddy exists in AIM PAD database
            ActivityHelper.refreshBuddy(mResolver, buddy);

            /// insert the new message to the database
            if (ActivityHelper.insertRecentMessage(mResolver, fromId, message, (short) 0,
                    theTime)) {
                // The notification is raised only if the message was actually inserted.
                notifyBuddy(buddy, message);
            }
        } catch (Exception e) {
            Logger.logException("EvtListener", e);
        }
    }

    /**
     * Stores the notice with type 2 and broadcasts its id. No notification is shown.
     */
    public void storeNotice(String noticeId, String message, long time) {
        ActivityHelper.insertRecentMessage(mResolver, noticeId, message, (short) 2, time);
        Intent intent = new Intent("chrl.nmsg");
        intent.putExtra("chrl.dt2", noticeId);
        intent.setPackage("com.velbetro.sayhi");
        mContext.sendBroadcast(intent);
    }


    public void notifyPicArrived(Buddy buddy, String fileId, long theTime) {

        final String fromId = buddy.getId();
        // check if fromBuddy exists in AIM PAD database
        ActivityHelper.refreshBuddy(mResolver, buddy);

        // The stored row holds the link built by makePicLink, while the notification shows the
        // fixed status_pic_arrived text.
        if (ActivityHelper.insertRecentMessage(mResolver, fromId, ProtocolParser.makePicLink(fileId), (short) 0,
                theTime)) {
            notifyBuddy(buddy, mContext.getString(R.string.status_pic_arrived));
        }
    }

    public void notifyRecorderArrived(Buddy fromBuddy,
                                      String url, int duration, long theTime) {
        String buddyId = fromBuddy.getId();
        // check if fromBuddy exists in AIM PAD database
        ActivityHelper.refreshBuddy(mResolver, fromBuddy);
        if (ActivityHelper.insertRecentMessage(mResolver, buddyId, ProtocolParser.buildRecorderLink(url, duration),
                (short) 0, theTime)) {
            notifyBuddy(fromBuddy, mContext.getString(R.string.status_recorder_arrived));
        }
    }

    public void notifyStatusText(Buddy buddy,
                                 String message, long theTime) {
        String buddyId = buddy.getId();
        ActivityHelper.refreshBuddy(mResolver, buddy);
        // The stored text and the notification text are both the system-link form of the status
        // text.
        message = ProtocolParser.makeSystemLink(message);
        if (ActivityHelper.insertRecentMessage(mResolver, buddyId, message,
                (short) 0, theTime)) {
            notifyBuddy(buddy, message);
        }
    }

    /**
     * Files a batch of offline messages in a single bulkInsert. offLineMsgs must not be empty,
     * because item 0 is read unconditionally.
     */
    public void notifyMessagesArrived(Buddy ds, List<String> offLineMsgs, long l) {
        final Prompt prompt = Prompt.obtainFromRawText(offLineMsgs.get(0));
        // When the prompt built from the first message reports isInstalled, the whole batch is
        // dropped: nothing is stored and no notification is shown.
        if (prompt.isInstalled(mContext)) {
            return;
        }


        final String buddyId = ds.getId();
        // Unlike the other handlers, this uses refreshBuddyIfNotExist.
        ActivityHelper.refreshBuddyIfNotExist(this.mResolver, ds);
        // insert all messages at once

        int sized = offLineMsgs.size();
        ContentValues[] cvs = new ContentValues[sized];
        // Rows get consecutive times starting at l. For example, l=1000 with 3 messages gives
        // created times 1000, 1001 and 1002, and the recent entry below gets 1002 (l+sized-1).
        for (int i = 0; i < sized; ++i) {
            ContentValues v = new ContentValues();
            v.put("title", buddyId.hashCode());
            v.put("note", "o://" + offLineMsgs.get(i));
            v.put("myself", (short) 0);
            v.put("created", l + i);
            cvs[i] = v;
        }
        mResolver.bulkInsert(AimPadContract.CONTENT_URI, cvs);


        ActivityHelper.refreshRecentProvider(this.mResolver,
                buddyId, (short) 0,
                l + sized - 1); // update recent
        // If the prompt has no display text, the generic notif_new_msg string is shown instead.
        prompt.rememberExtra(mContext);
        String message = prompt.getDisplayText();
        if (message == null || message.length() == 0) {
            message = mContext.getString(R.string.notif_new_msg);
        }
        notifyBuddy(ds, message);

    }

    public void notifyVideoArrived(Buddy buddy, String txt, int sn,
                                   long theTime) {
        String fromId = buddy.getId();
        // check if fromBuddy exists in AIM PAD database
        ActivityHelper.refreshBuddy(mResolver, buddy);

        /// insert the new message to the database
        if (ActivityHelper.insertRecentMessage(mResolver, fromId,
                ProtocolParser.makeVoiceLink(txt, sn), (short) 0, theTime)) {
            notifyBuddy(buddy, mContext.getString(R.string.status_video_arrived));
        }
    }

    /**
     * Shows the group notification if it is enabled, then increments the unread count of the
     * matching group in mainack. It is called with a null list when none is loaded.
     */
    public void onGroupsPulled(Group group, List<Group> mainack) {
        try {
            String grappId = group.getGroupId();
            if (IMWrap.isGroupNotifyEnabled(mContext, grappId)) {

                // group notification
                final Group g = ServiceStub.currentGroup;
                // The notification is delayed 700 ms for ServiceStub.currentGroup, so
                // cancelPending(true) can still drop it. Other groups are notified at once.
                if (g != null && g.getGroupId().equals(grappId)) {
                    sendGroupMessage(group, mContext.getString(R.string.group_new_message),
                            700);
                } else {
                    sendGroupMessage(group, mContext.getString(R.string.group_new_message),
                            0);
                }
            }

            boolean updated = false;
            if (mainack != null) {
                // Only the first group with a matching id is incremented. The recent entry is
                // refreshed only on a match, with type -1 where buddy rows use 0.
                for (Group g : mainack) {
                    if (g.getGroupId().equals(grappId)) {
                        g.incrementUnreadCount();
                        updated = true;
                        break;
                    }
                }

                if (updated) {
                    ActivityHelper.refreshRecentProvider(mResolver, grappId,
                            (short) -1,
                            System.currentTimeMillis());
                }

                // The "agpe" broadcast is sent whenever the list is non-null, even when no group
                // matched.
                Intent intent = new Intent("agpe");
                intent.putExtra("chrl.dt2", grappId);
                intent.setPackage("com.velbetro.sayhi");
                mContext.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            Logger.logError("EvtListener", "ERROR in _onNewGrpPull", ex);
        }
    }

    /**
     * This intent carries the buddy as a Parcelable, so buddy must implement Parcelable or the
     * cast throws.
     */
    public void broadcastBuddyUpdate(Buddy buddy) {

        // broadcast buddy update

        Intent intent = new Intent("bdy.s.up");
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        mContext.sendBroadcast(intent);
    }

    /**
     * Posts a "chrl.aem" alert with code -1 and the resolved string as its text, the same shape as
     * broadcastAlertText.
     */
    public void broadcastAlert(int resId) {
        Intent intent = new Intent("chrl.aem");
        intent.putExtra("chrl.dt", -1);
        intent.putExtra("chrl.dt2", mContext.getString(resId));
        mContext.sendBroadcast(intent);
    }


    public void broadcastTyping(boolean started) {
        Intent intent = new Intent("chrl.typ");
        // The "chrl.dt" extra is added only when typing starts, so receivers tell start from stop
        // by whether the extra is present.
        if (started) {
            intent.putExtra("chrl.dt", 0);
        }

        mContext.sendBroadcast(intent);
    }

    public void broadcastEvent(int code, String text) {
        // Codes 44 and 888 are not broadcast. Every other code goes out together with its text.
        if (code != 44 && code != 888) {
            Intent intent = new Intent("chrl.aem");
            intent.putExtra("chrl.dt", code);
            intent.putExtra("chrl.dt2", text);
            mContext.sendBroadcast(intent);

        }
    }

    public void broadcastAlertText(String message) {
        Intent intent = new Intent("chrl.aem");
        intent.putExtra("chrl.dt", -1);
        intent.putExtra("chrl.dt2", message);
        mContext.sendBroadcast(intent);
    }

    /**
     * Like the other message-center notices below, this stores a system-link row under the
     * message-center buddy and notifies even if the insert reports failure.
     */
    public void notifyGroupClosed(String groupName, long theTime) {
        Buddy ds = AppUtils.getMessageCenterBuddy(mContext);
        String message = mContext.getString(R.string.group_closed_msg,groupName);
        ActivityHelper.refreshBuddy(this.mResolver, ds);
        ActivityHelper.insertRecentMessage(mResolver,
                ds.getId(), ProtocolParser.makeSystemLink(message),
                (short) 0, theTime);
        notifyBuddy(ds, message);
    }

    public void notifyGroupCreateResult(String groupName,EventData packet) {
        long theTime = packet.getTimestampOrNow();
        // The create request counts as accepted only when "gt" is 8. Any other value selects the
        // declined text.
        final boolean accepted = (packet.getInt2("gt") == 8);
        final Buddy ds = AppUtils.getMessageCenterBuddy(mContext);
        final String message = accepted ? mContext.getString(R.string.group_create_accepted,
                groupName) : mContext.getString(R.string.group_create_declined,
                groupName);
        ActivityHelper.refreshBuddy(mResolver, ds);
        ActivityHelper.insertRecentMessage(mResolver, ds.getId(),
                ProtocolParser.makeSystemLink(message),
                (short) 0, theTime);
        notifyBuddy(ds, message);
    }

    public void notifyTextMessage(String message,
                                  EventData packet) {
        final Buddy ds = AppUtils.getMessageCenterBuddy(mContext);
        ActivityHelper.refreshBuddy(this.mResolver, ds);
        ActivityHelper.insertRecentMessage(mResolver,
                ds.getId(), ProtocolParser.makeSystemLink(message),
                (short) 0, packet.getTimestampOrNow());
        notifyBuddy(ds, message);
    }

    public void notifyMemberAccepted(Group g,
                                     long theTime) {
        String message = mContext.getString(R.string.group_member_accepted, g.getName());
        Buddy ds = AppUtils.getMessageCenterBuddy(mContext);
        ActivityHelper.refreshBuddy(this.mResolver, ds);
        ActivityHelper.insertRecentMessage(mResolver,
                ds.getId(), ProtocolParser.makeSystemLink(message),
                (short) 0, theTime);

        notifyBuddy(ds, message);
    }

    public void notifyKickedOff(String groupName,EventData packet) {
        final Buddy ds = AppUtils.getMessageCenterBuddy(mContext);
        ActivityHelper.refreshBuddy(this.mResolver, ds);

        final String message = mContext.getString(R.string.group_kick_off, groupName);
        ActivityHelper.insertRecentMessage(mResolver,
                ds.getId(), ProtocolParser.makeSystemLink(message),
                (short) 0, packet.getTimestampOrNow());
        notifyBuddy(ds, message);
    }

    public void markMessagesDone(String grappId) {
        final ContentResolver cr = mResolver;
        // The selection is built from the id's hash, for example "title=-12345 AND myself>5".
        // Every matching row has its myself value set to 3, and then "chrl.sdrs" carries the id.
        final String selection = "title=" + grappId.hashCode() + " AND myself>5";
        final ContentValues cv = new ContentValues();

        cv.put("myself", (short) 3);
        cr.update(AimPadContract.CONTENT_URI, cv, selection, null);
        // show sending status
        Intent intent = new Intent("chrl.sdrs");
        intent.putExtra("chrl.dt2", grappId);
        mContext.sendBroadcast(intent);
    }

    public void notifyGiftArrived(Buddy buddy, String message, int giftId,
                                  long theTime) {
        String fromId = buddy.getId();

        /// insert the new message to the database
        ActivityHelper.refreshBuddy(mResolver, buddy);

        if (ActivityHelper.insertRecentMessage(mResolver, fromId, "g://" + giftId + message,
                (short) 0, theTime)) {
            notifyBuddy(buddy, mContext.getString(R.string.you_receive_gift,
                    buddy.getAccountName()));
        }
    }

    /**
     * Resolves the group for groupId, then runs loadGroupAndNotify on it. If the group is not
     * known locally, only the first call for an id requests the profile; later calls wait in
     * groupWaiters for the same result.
     */
    public void notifyGroupById(final String groupId, final Context context) {
        try {
            final Group groupPointer = IMWrap.getInstance().getGroupByName(context, groupId);
            if (groupPointer == null) {
                if (groupWaiters.containsKey(groupId)) {
                    // a request for this group is already running, wait for it
                    groupWaiters.get(groupId).add(new GroupListener() {
                        @Override
                        public void onGroupReady(Group g) {
                            loadGroupAndNotify(g, context);
                        }
                    });
                } else {
                    // An empty waiter list marks a profile request for this id as in flight.
                    groupWaiters.put(groupId, new ArrayList<GroupListener>());
                    IMWrap.getInstance().getGroupProfileById(mContext, groupId,
                            new ITaskCallbackGroup.Stub() {
                                @Override
                                public void notifyGroup(int i,
                                                        Group g, String s) {

                                    // On success the group is stored in groupMap, the first caller
                                    // is notified, then each waiter is notified, and the entry is
                                    // removed so the next call for this id starts fresh. When g is
                                    // null, the waiters are dropped without being notified.
                                    if (g != null) {
                                        ServiceStub.groupMap.put(g.getGroupId(), g);

                                        loadGroupAndNotify(g, context);

                                        // notify the waiting listeners
                                        if (groupWaiters.containsKey(groupId)) {
                                            for (GroupListener ll : groupWaiters.get(groupId)) {
                                                ll.onGroupReady(g);
                                            }
                                            groupWaiters.remove(groupId);
                                        }
                                    } else {
                                        groupWaiters.remove(groupId);
                                    }
                                }

                                // Only single-group results are used; this list callback does
                                // nothing.
                                @Override
                                public void notifyGroups(int i,
                                                         List<Group> grplist,
                                                         String s) {

                                }
                            });
                }
            } else {
                loadGroupAndNotify(groupPointer, context);
            }
        } catch (Exception ignored) {

        }
    }


    interface PullListener {
        void onPulled();
    }

    /**
     * A key is present only while a profile request for that group id is running.
     */
    private HashMap<String, List<GroupListener>> groupWaiters = new HashMap<>();
    /**
     * Guarded by synchronizing on the list itself, both when listeners are added and when they are
     * run.
     */
    private ArrayList<PullListener> mPendingCallbacks = new ArrayList<>();
    /**
     * volatile because the flag is set on the caller's thread and reset on the executor thread.
     */
    private volatile boolean mGroupListRefreshStarted = false;
}
