/*
 * Turns chat-server events into local state changes, stored group messages, notifications and
 * broadcasts. processEvents walks a batch of EventData by event type: receipts, typing, session
 * logout, system messages about points, purchases and moderation, group events, and direct
 * messages, pictures, recordings and videos from buddies. Group events and every event fetched by
 * pullGroupMsgs pass through buildGroupMsg, which either reacts at once (notify true) or turns the
 * event into a GroupMsg for storage (notify false). The code shares static state with ServiceStub
 * (groupList, groupMap, points, userType, score) and keeps per-group resume points in
 * lastMidByGroup; network work runs on ServiceStub.executor, and the busy flag makes pullGroupMsgs
 * return early while one of its tasks has it set.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.DownloadHelper;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.GiftReceived;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.renlevik.provider.GroupPadContract;
import com.velbetro.sayhi.profile.ProfileViewController;
import com.velbetro.sayhi.vip.VIPListActivity;

import app.ui.widget.BuddyCallback;
import app.request.JsonRequest;
import app.request.ListRequest;
import app.request.BaseRequest;
import app.group.request.GroupCheckRequest;
import app.group.request.GroupEventsRequest;
import app.group.request.GroupInfoRequest;
import app.util.Logger;
import common.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupEventHandler {

    /**
     * Receives user-facing notices and broadcasts. In handleSendResult a parameter named handler
     * shadows this field, so that method reaches it only through this.handler.
     */
    final EventNotifier handler;
    final RouletteService service;
    /**
     * Supplies the content resolver, relogin, reportUser, the current chat buddy and the
     * sessionValid flag used below.
     */
    private final ServiceStub stub;
    /**
     * Set true at the start of each pull task and back to false when it ends, on success or
     * exception. While it is true, pullGroupMsgs returns at once and the caller's callback gets no
     * reply at all.
     */
    private boolean busy = false;

    GroupEventHandler(RouletteService service, ServiceStub stub, EventNotifier handler) {

        this.stub = stub;
        this.service = service;
        this.handler = handler;
    }

    /**
     * Maps the "gt" subtype of a group event to either a GroupMsg to store or null. notify is true
     * for live events and false when pullGroupMsgs replays history, and several subtypes act
     * differently between the two. Some branches also start an asynchronous profile fetch through
     * IMWrap; its callback updates ServiceStub.groupList later, so the returned message never
     * waits for it. Null is returned for subtypes handled only by notification and for any unknown
     * subtype, and callers skip nulls.
     */
    private GroupMsg buildGroupMsg(final EventData ed, final boolean notify) {

        final GroupMsg gmsg;
        // Read once and reused for the shared 8/10 and 9/11 branches to tell the two subtypes
        // apart.
        final int groupType = ed.getInt2("gt");
        switch (groupType) {
            // Never yields a message, even in replay; it only raises a chat notification when
            // notify is true.
            case 0: {
                final String from = ed.getString2("h");
                final String gid = ed.getString2("gid");
                final String re = ed.getString2("rea");
                // Sender comes from "h", group id from "gid" and the text from "rea"; the event
                // time falls back to now when the event has none.
                if (notify) ChatNotifier.notifyMessage(service, from, gid, re, ed.getTimestampOrNow());
            }
            return null;
            // A member joined: the group profile is refreshed in every case, but a GroupMsg is
            // built only in replay, with sender "h" and subtype 1.
            case 1: {
                final String gName = ed.getString2("gid");
                IMWrap.getInstance().getGroupProfileById(service, gName, new ITaskCallbackGroup.Stub() {
                    @Override
                    public void notifyGroup(int err, Group result, String msg) {
                        if (result != null) {
                            List<Group> glist = ServiceStub.groupList;

                            // Upsert into the shared list: create it when absent, replace the
                            // matching entry found by Group.equals, or append when none matches.
                            if (glist == null) {// no group
                                ServiceStub.groupList = new ArrayList<>();
                                ServiceStub.groupList.add(result);
                            } else {
                                final int idx = glist.indexOf(result);
                                if (idx == -1) {
                                    ServiceStub.groupList.add(result);
                                } else {
                                    ServiceStub.groupList.set(idx, result);
                                }
                            }

                            // finish false tells listeners to refresh the group, not to close it.
                            broadcastGroupChange(service, gName, false);
                            if (notify) {
                                // The live notice fires only after the fresh profile arrives, so a
                                // failed fetch (null result) gives no notice.
                                handler.notifyMemberAccepted(result, ed.getTimestampOrNow());
                            }
                        }
                    }

                    @Override
                    public void notifyGroups(int err, List<Group> result, String msg) {
                    }
                });
                // Live events stop here; the callback above handles the notice and nothing is
                // stored.
                if (notify) return null;
                gmsg = new GroupMsg(gName, service.getString(R.string.group_new_member_joined),
                        ed.getString2("h"), ed.getTimestampOrNow(), ed.getTimestamp(),
                        (short) 1);
            }
            break;
            // Group closed: the name comes from "d" rather than "gid", and nothing is stored.
            case 3: {

                String name = ed.getString2("d");
                handler.notifyGroupClosed(name, ed.getTimestampOrNow());
                gmsg = null;
            }
            break;
            // Plain text: the event's data field becomes the message body unchanged.
            case 4: {
                gmsg = new GroupMsg(ed.getString2("gid"),
                        ed.getData(), ed.getString2("h"),
                        ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;
            // Picture: the data field is turned into a picture link through makePicLink before
            // storage.
            case 5: {
                String name = ProtocolParser.makePicLink(ed.getData());
                gmsg = new GroupMsg(ed.getString2("gid"),
                        name, ed.getString2("h"), ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;
            // Recording: data plus the "du" duration become a link through buildRecorderLink;
            // subtype 18 below uses makeVoiceLink instead.
            case 6: {
                String name = ed.getData();
                int duration = ed.getInt2("du");
                name = ProtocolParser.buildRecorderLink(name, duration);
                gmsg = new GroupMsg(ed.getString2("gid"),
                        name, ed.getString2("h"), ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;
            case 7: {
                gmsg = new GroupMsg(ed.getString2("gid"),
                        ed.getData(), ed.getString2("h"), ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;

            // Group-creation results share this branch; only subtype 8 refreshes the group
            // profile, and both return null.
            case 8:
            case 10: {
                String name = ed.getString2("d");
                final String gid = ed.getString2("gid");

                // The refresh upserts into groupList the same way as subtype 1 but raises no
                // notice.
                if (groupType == 8) {
                    IMWrap.getInstance().getGroupProfileById(
                            service, gid, new ITaskCallbackGroup.Stub() {
                                @Override
                                public void notifyGroup(int err, Group result, String msg) {
                                    if (result != null) {
                                        List<Group> glist = ServiceStub.groupList;

                                        if (glist == null) {// no group
                                            ServiceStub.groupList = new ArrayList<>();
                                            ServiceStub.groupList.add(result);
                                        } else {
                                            int idx = glist.indexOf(result);
                                            if (idx == -1) {
                                                ServiceStub.groupList.add(result);
                                            } else {
                                                ServiceStub.groupList.set(idx, result);
                                            }
                                        }
                                        broadcastGroupChange(service, gid, false);
                                    }
                                }

                                @Override
                                public void notifyGroups(int err, List<Group> result,
                                                         String msg) {

                                }

                            }
                    );
                }
                // Runs whatever notify is, so replayed events of these subtypes also reach the
                // notifier.
                handler.notifyGroupCreateResult(name, ed);

                gmsg = null;
            }
            break;

            // Edit accepted (9) or declined (11): the group id comes from "d", not "gid", and the
            // text is chosen from the subtype.
            case 9:
            case 11: {
                String name = ed.getInt2("gt") == 9 ? service.getString(R.string.group_info_edit_accepted)
                        : service.getString(R.string.group_info_edit_declined);
                final String gid = ed.getString2("d");
                // Only accepted edits refresh the group, and only an entry already present in
                // groupList is updated in place through updateFrom; unlike subtype 1, nothing is
                // appended and a missing list is left null.
                if (groupType == 9) {
                    IMWrap.getInstance().getGroupProfileById(
                            service, gid, new ITaskCallbackGroup.Stub() {
                                @Override
                                public void notifyGroup(int err, Group result, String msg) {

                                    if (result == null) {
                                        return;
                                    }
                                    List<Group> glist = ServiceStub.groupList;

                                    if (glist == null) {
                                        return;
                                    }
                                    int idx = glist.indexOf(result);
                                    if (idx == -1) {
                                        return;
                                    }
                                    ServiceStub.groupList.get(idx).updateFrom(result);
                                    broadcastGroupChange(service, gid, false);
                                }

                                @Override
                                public void notifyGroups(int err, List<Group> result,
                                                         String msg) {

                                }

                            }
                    );
                }

                // Live events also reach the notifier, but both modes build and return the system
                // message.
                if (notify) handler.notifyTextMessage(name, ed);
                // Stored with the fixed sender id "10003", the same one subtype 14 uses.
                gmsg = new GroupMsg(gid, name, "10003", ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;

            // Member removed. Live: the group is dropped from groupList, its stored messages are
            // deleted, listeners get finish true and the notifier gets the "d" value. Replay: a
            // "REM" system link naming the removed member "h" is stored.
            case 12: {
                if (notify) {
                    String gid = ed.getString2("gid");
                    String hino = ed.getString2("d");
                    if (ServiceStub.groupList != null) {
                        int idx = -1;
                        // A linear search by group id, because only the id is known here and
                        // indexOf would need a Group.
                        for (int i = 0; i < ServiceStub.groupList.size(); ++i) {
                            if (ServiceStub.groupList.get(i).getGroupId().equals(gid)) {
                                idx = i;
                                break;
                            }
                        }
                        if (idx != -1) {
                            ServiceStub.groupList.remove(idx);
                        }
                    }
                    ActivityHelper.deleteMessages(service, gid);
                    // finish true adds the "chrl.dt2" extra so listeners can close the group
                    // screen.
                    broadcastGroupChange(service, gid, true);
                    handler.notifyKickedOff(hino, ed);
                    gmsg = null;
                } else {
                    String gid = ed.getString2("gid");
                    broadcastGroupChange(service, gid, false);
                    final String tohi = ed.getString2("h");
                    gmsg = new GroupMsg(gid, ProtocolParser.makeSystemLink("REM" + tohi),
                            tohi, ed.getTimestampOrNow(), ed.getTimestamp(),
                            (short) 1);
                }
            }
            break;
            // Member left: the member "h" is removed from the groupMap entry and from the matching
            // groupList entry, and a "LFT" system link is stored in both modes.
            case 13: {
                String gid = ed.getString2("gid");
                String hi = ed.getString2("h");
                if (ServiceStub.groupMap.containsKey(gid)) {
                    Group g = ServiceStub.groupMap.get(gid);
                    if (g.hasMemberList()) {
                        g.removeMember(hi);
                    }
                }

                if (ServiceStub.groupList != null) {
                    for (Group g2 : ServiceStub.groupList) {
                        if (g2.getGroupId().equals(gid)) {
                            // The broadcast fires only when the groupList entry has a member list
                            // and removeMember reports a change.
                            if (g2.hasMemberList() && g2.removeMember(hi)) {
                                broadcastGroupChange(service, gid, false);
                            }
                            break;
                        }
                    }
                }
                gmsg = new GroupMsg(gid, ProtocolParser.makeSystemLink("LFT" + hi),
                        hi, ed.getTimestampOrNow(), ed.getTimestamp(),
                        (short) 1);
            }
            break;
            // Group removed. Live events take the id from "d" and also post a message-center
            // notice and a group refresh; replay takes it from "gid". Both mark the cached group
            // removed and store a system message.
            case 14: {
                String name = service.getString(R.string.group_info_removed);
                String gid;
                if (notify) {
                    gid = ed.getString2("d");
                    Buddy be = AppUtils.getMessageCenterBuddy(service);
                    handler.notifyStatusText(be, service.getString(R.string.group_info_removed),
                            System.currentTimeMillis());
                    handler.notifyGroupById(gid, service);
                } else {
                    gid = ed.getString2("gid");
                }

                Group g = IMWrap.getInstance().getGroupByName(service, gid);
                if (g != null) {
                    g.markRemoved();
                    broadcastGroupChange(service, gid, false);
                }
                gmsg = new GroupMsg(gid, ProtocolParser.makeSystemLink(name),
                        "10003", ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;
            case 15: {
                String gid = ed.getString2("gid");
                String invited = ed.getString2("nid");
                String from = ed.getString2("h");

                gmsg = new GroupMsg(gid, "A://" + invited, from, ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;
            case 16: {

                String gid = ed.getString2("gid");
                String joined = ed.getString2("nid");
                String from = ed.getString2("h");
                gmsg = new GroupMsg(gid, "J://" + joined, from, ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;
            // Admin granted: live events only post a message-center notice and store nothing;
            // replay stores an "ADM" system link naming "h".
            case 17: {
                if (notify) {
                    String name = service.getString(R.string.group_became_admin);
                    Buddy be = AppUtils.getMessageCenterBuddy(service);
                    handler.notifyStatusText(be, name, ed.getTimestampOrNow());
                    gmsg = null;

                } else {
                    String gid = ed.getString2("gid");
                    final String tohi = ed.getString2("h");
                    gmsg = new GroupMsg(gid, ProtocolParser.makeSystemLink("ADM" + tohi), tohi,
                            ed.getTimestampOrNow(), ed.getTimestamp(),
                            (short) 1);
                }
            }
            break;
            // Voice message: data and the "du" duration become a link through makeVoiceLink.
            case 18: {
                String name = ed.getData();
                int duration = ed.getInt2("du");
                name = ProtocolParser.makeVoiceLink(name, duration);
                gmsg = new GroupMsg(ed.getString2("gid"),
                        name, ed.getString2("h"), ed.getTimestampOrNow(),
                        ed.getTimestamp(), (short) 1);
            }
            break;

            // Unknown subtypes yield null, so pullGroupMsgs drops them and processEvents ignores
            // them.
            default:
                gmsg = null;
        }

        return gmsg;
    }

    /**
     * Projection for getLastMid, which reads index 1 ("myself") as a short type and index 2 as the
     * mid, so column order matters.
     */
    public static final String[] messageColumns = new String[]{
            "_id",
            "myself",
            "mid",
    };

    /**
     * Returns the mid of the newest stored row for a group whose "myself" value is neither 4 nor
     * 5, scanning rows in descending mid order. Example: rows mid 120 (value 4), 118 (value 1)
     * give 118. It returns 0 when there are no rows, when every row is skipped, or on any error.
     */
    private static long getLastMid(RouletteService service, String title) {
        Cursor c = null;
        long mid = 0;
        try {
            ContentResolver resolver = service.getContentResolver();
            c = resolver.query(GroupPadContract.CONTENT_URI, messageColumns,
                    "title=?", new String[]{title}, "mid DESC");

            // The count check keeps moveToFirst away from an empty cursor.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    short type = c.getShort(1);
                    if (type != 4 && type != 5) {
                        mid = c.getLong(2);
                        break;
                    }
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            // Errors are only logged, and the method still returns whatever mid holds, normally 0.
            Logger.error("EvnHandler", "ERROR in retrieveLastMsg()!!", e);
        } finally {
            if (c != null) {
                c.close();
            }

        }
        return mid;
    }

    /**
     * Tells listeners a group changed. The group id goes in "chrl.dt", and "chrl.dt2" is added
     * only when finish is true, so receivers must treat its absence as false.
     */
    public static void broadcastGroupChange(Context context, String title, boolean finish) {
        Intent i = new Intent("agifud");
        i.putExtra("chrl.dt", title);
        if (finish) {
            i.putExtra("chrl.dt2", true);
        }
        context.sendBroadcast(i);
    }

    /**
     * Handles the server's answer to a sent group message. On 0 the stored row gets the request's
     * timestamp as its mid, a subtype-6 GroupMsg carrying mediaUrl goes to the callback and the
     * result is true. 44 and 101 trigger a relogin; 122 and every other code mark the row with
     * status 4 and broadcast an error; all nonzero codes report to the callback with null data and
     * return false.
     */
    public boolean handleSendResult(int err, final String title, final String myhi, final long now
            , String mediaUrl, ITaskCallbackGroupMsg handler, JsonRequest request) {
        GroupMsg gmsg = null;
        try {
            switch (err) {
                case 0: {
                    // The request timestamp serves as both the stored row's new mid and the
                    // GroupMsg's fifth argument.
                    long stamp = request.getTimestamp();
                    ActivityHelper.updateMessageMid(this.stub.resolver, title, myhi, now, stamp);
                    gmsg = new GroupMsg(title, mediaUrl, myhi, now, stamp,
                            (short) 6);
                }
                break;
                case 44: {
                    // For errors 44 and 101, relogin is called before reporting the
                    // failure. The local row's status is not changed.
                    stub.relogin(null);
                    // This handler is the ITaskCallbackGroupMsg parameter; the EventNotifier is
                    // reached through this.handler.
                    handler.onGroupMessage(err, null, null);
                    return false;
                }
                case 101: {
                    stub.relogin(null);
                    handler.onGroupMessage(err, null, null);
                    return false;
                }
                case 122: {
                    this.handler.broadcastEvent(err,
                            this.service.getString(R.string.error_daily_limit_reached));
                    // The row is found by group, sender and the send time now, so now must match
                    // the value used when the row was inserted.
                    ActivityHelper.updateMessageStatus(this.stub.resolver, title, myhi,
                            (short) 4, now);
                    handler.onGroupMessage(err, null, null);
                    return false;
                }

                default: {
                    this.handler.broadcastEvent(err, "Unknow Error");
                    ActivityHelper.updateMessageStatus(this.stub.resolver, title, myhi,
                            (short) 4, now);
                    handler.onGroupMessage(err, null, null);
                    return false;
                }
            }

        } catch (Exception e) {
            // An exception anywhere above, including from a callback in an error branch, ends in
            // false with no further callback.
            return false;
        }

        try {
            // A failing success callback is ignored, so the method still returns true.
            handler.onGroupMessage(err, null, gmsg);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Pulls group messages from the server in three modes. finish false: a first load (count 0) or
     * a caller-positioned load (count not 0) from a starting mid. finish true with loadLocal:
     * answers "NOMOREPULL" at once without network. finish true without loadLocal: continues from
     * the mid saved in lastMidByGroup. Fetched events are converted, stored and returned together
     * with local history, and all results go to ITaskCallback from an executor thread.
     */
    public void pullGroupMsgs(final String title, final int count, final ITaskCallbackListGroupMsg
            ITaskCallback, boolean finish, final long stamp,
                              long mid,
                              final boolean loadLocal) throws RemoteException {
        // A pull in progress causes an early return with no callback.
        if (this.busy) return;

        if (!finish) {
            long lastMid;
            // A first load starts from the newest local mid and saves it as the group's resume
            // point; later loads use the caller's mid.
            if (count == 0) {
                long localMid = getLastMid(service, title);
                // Only the first saved value is kept, so repeated first loads do not move the
                // resume point the continuation mode reads.
                if (!lastMidByGroup.containsKey(title)) {
                    lastMidByGroup.put(title, localMid);
                }
                lastMid = localMid;
            } else {
                lastMid = mid;
            }
            final long fromMid = lastMid;

            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Local flag shadowing the parameter; it stays true unless the page shows
                        // more may remain.
                        boolean finish = true;
                        // busy is set only once the executor runs this task, not when it is
                        // queued.
                        busy = true;
                        GroupEventsRequest request = new GroupEventsRequest(
                                IMWrap.getInstance().getMyHiNo(),
                                title, fromMid, -1L);

                        int err = request.execute();
                        List<GroupMsg> gmsgLocals = null;
                        if (err != 0) {
                            ITaskCallback.onGroupMessageList(err, "ERROR", null);
                        } else {
                            List<EventData> result = request.getItems();
                            // Reversed before conversion, so stored and returned messages run in
                            // the opposite order to the server's list.
                            Collections.reverse(result);

                            ArrayList<GroupMsg> gmsgs = new ArrayList<>();

                            GroupMsg gmsg;

                            for (EventData ed : result) {

                                // notify false makes events become stored messages rather than
                                // live notices; nulls are dropped.
                                gmsg = buildGroupMsg(ed, false);
                                if (gmsg != null) {
                                    gmsgs.add(gmsg);
                                }
                            }

                            // More may remain when the page has at least 30 messages or a stamp
                            // was given. Example: 12 messages and stamp -1 keep finish true and
                            // load up to 288 local rows; 30 messages set finish false and load
                            // none.
                            if (gmsgs.size() >= 30 || stamp != -1L) {
                                finish = false;
                            } else {
                                // getLastMid runs before this page is inserted, so the local
                                // history reflects rows already stored when the fetch finished.
                                gmsgLocals = loadHistory(service, title, 300 - gmsgs.size(),
                                        getLastMid(service, title));
                            }

                            if (gmsgs.size() > 0) {
                                // Stored under ServiceStub.hiNo; with no fetched messages nothing
                                // is written.
                                ActivityHelper.bulkInsertGroupMsgs(service.getContentResolver(),
                                        ServiceStub.hiNo, gmsgs);

                                // Output order is local history first, oldest first, then the
                                // fetched page.
                                List<GroupMsg> gmsgs_out = new ArrayList<>();
                                if (gmsgLocals != null) {
                                    gmsgs_out.addAll(gmsgLocals);
                                }
                                gmsgs_out.addAll(gmsgs);

                                // The status is "true" or "false" from finish OR loadLocal; finish
                                // false with loadLocal false gives "false".
                                ITaskCallback.onGroupMessageList(0, String.valueOf(finish | loadLocal), gmsgs_out);

                            } else {
                                // With an empty page, gmsgLocals may be null (finish false, or no
                                // local rows) and is passed on as is.
                                ITaskCallback.onGroupMessageList(0, String.valueOf(finish | loadLocal), gmsgLocals);
                            }

                            // Reported only after a successful fetch, not after a server error.
                            GroupEventHandler.this.stub.reportUser(title, 0);
                        }

                        busy = false;
                    } catch (Exception ex) {
                        Logger.error("EvnHandler", "ERROR in GrpCreat", ex);
                        busy = false;
                    }
                }
            });
        } else if (loadLocal) {
            ITaskCallback.onGroupMessageList(0, "NOMOREPULL", null);
        } else {
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Resume point saved by a first load. If the group has none, unboxing
                        // throws before busy is set, the catch only logs and the callback is never
                        // called.
                        long mid = lastMidByGroup.get(title);
                        busy = true;
                        GroupEventsRequest request = new GroupEventsRequest(
                                IMWrap.getInstance().getMyHiNo(), title, mid, stamp);

                        int err = request.execute();
                        if (err != 0) {
                            ITaskCallback.onGroupMessageList(err, "ERROR", null);
                        } else {
                            List<EventData> result = request.getItems();
                            Collections.reverse(result);

                            ArrayList<GroupMsg> gmsgs = new ArrayList<>();

                            GroupMsg gmsg;

                            for (EventData ed : result) {
                                gmsg = buildGroupMsg(ed, false);
                                if (gmsg != null) {
                                    gmsgs.add(gmsg);
                                }
                            }

                            List<GroupMsg> gmsgs_out = new ArrayList<>();
                            String status;
                            // Fewer than 30 messages means the server has no more. Example: 7
                            // fetched give "NOMOREPULL", local rows up to the first fetched mid
                            // minus 1, at most 293 of them, and the resume point is dropped.
                            if (gmsgs.size() < 30) {
                                status = "NOMOREPULL";
                                // Minus 1 keeps the first fetched message from also coming back
                                // from the local store; with an empty page the newest local mid is
                                // used.
                                long firstMid = gmsgs.size() == 0 ? getLastMid(
                                        service,
                                        title) : gmsgs.get(0).mid - 1L;

                                List<GroupMsg> gmsgLocals = loadHistory(service, title,
                                        300 - gmsgs.size(), firstMid);
                                if (gmsgLocals != null) {
                                    gmsgs_out.addAll(gmsgLocals);
                                }

                                // With the resume point removed, a later continuation for this
                                // group needs a new first load.
                                lastMidByGroup.remove(title);
                            } else {
                                status = "PULL";
                            }

                            // Both branches give the same callback; only a non-empty page is
                            // inserted and appended after the local rows.
                            if (gmsgs.size() > 0) {

                                ActivityHelper.bulkInsertGroupMsgs(service.getContentResolver(),
                                        ServiceStub.hiNo, gmsgs);
                                gmsgs_out.addAll(gmsgs);

                                ITaskCallback.onGroupMessageList(0, status, gmsgs_out);
                            } else {
                                ITaskCallback.onGroupMessageList(0, status, gmsgs_out);
                            }
                        }
                        busy = false;
                    } catch (Exception ex) {
                        Logger.error("EvnHandler", "ERROR in GrpCreat", ex);
                        busy = false;
                    }
                }
            });
        }
    }

    /**
     * Per-group resume mids, keyed by group id and static so all instances share them. Entries are
     * written by pullGroupMsgs before a task is queued, and read and removed inside continuation
     * tasks on executor threads.
     */
    private static final HashMap<String, Long> lastMidByGroup = new HashMap<>();

    /**
     * Reads up to count stored rows of a group with mid at most the given value, newest created
     * first, then reverses them so callers get oldest first. It returns null, not an empty list,
     * when no row matches or on error, and an empty list when rows exist but count is 0 or less.
     * Columns come from HistoryGroupActivity.PROJECTION: 1 text, 2 type, 3 time, 4 sender, 5 mid.
     */
    static List loadHistory(RouletteService service, String title, int count, long mid) {

        ContentResolver resolver = service.getContentResolver();
        Cursor c = null;
        List<GroupMsg> list = null;

        try {
            c = resolver.query(GroupPadContract.CONTENT_URI, HistoryGroupActivity.PROJECTION,
                    "title=? AND mid<=" + mid, new String[]{title}, "created DESC");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                list = new ArrayList<>();
                String desc;
                String hi;
                long stamp;
                short type;

                // count doubles as the remaining row budget, so the loop ends at that many rows or
                // at the cursor's end.
                while (!c.isAfterLast() && count > 0) {
                    desc = c.getString(1);
                    stamp = c.getLong(3);
                    hi = c.getString(4);
                    type = c.getShort(2);

                    list.add(new GroupMsg(title, desc, hi, stamp, c.getLong(5), type));

                    c.moveToNext();
                    --count;
                }
                // Rows were read newest first, so reversing gives chronological order for
                // appending fetched pages after them.
                Collections.reverse(list);
            }
        } catch (Exception e) {
            Logger.error("EvnHandler", "ERROR in retrieveLastMsg()!!", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Refreshes the user's group list in the background. With a valid session it is skipped within
     * a day of the stored time; it also needs a login and a network. The task fetches the groups,
     * stores them, collects each group's last local mid, waits 10 seconds, sends a check request,
     * and replaces groupList with the checked result. The callback is called at most once, with
     * (0, null), and only when some group has unread messages.
     */
    public void loadGroupList(final ITaskCallback ITaskCallback) {
        if (this.stub.sessionValid) {

            final SharedPreferences prefs;
            prefs = service.getSharedPreferences("sFgUcT", Context.MODE_PRIVATE);
            // The stored milliseconds default to 0, so a first run is never stopped by the day
            // check.
            final long stamp = prefs.getLong("sFgUcT", 0L);

            // Example: a stamp 3 hours old is under the 86,400,000 ms limit, so the method returns
            // without running a task or calling the callback.
            if (System.currentTimeMillis() - stamp <= MILLIS_PER_STUFF) {
                // load again if more than one day
                return;
            }

            // The foreground time is saved before the fetch starts and again after a successful
            // fetch.
            AppPrefs.saveForegroundTime(service);
        }

        // Without a valid session the day check is skipped, but login and network are still
        // required.
        if (!ServiceStub.isLoggedIn() || !AppUtils.isNetworkAvailable(service)) {
            return;
        }

        ServiceStub.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String hino = IMWrap.getInstance().getMyHiNo();
                    final ListRequest<Group> request = new GroupInfoRequest(hino);
                    int err = request.execute();

                    // On error only a log line is written and groupList keeps its earlier value.
                    if (err != 0) {
                        String error = "ERROR in getMyGroupList!:" + err;
                        Log.e("EvnHandler", error);
                        return;
                    }

                    // Replaces the shared list in one assignment; the cast needs getItems to
                    // return an ArrayList, and any failure lands in the catch.
                    ArrayList<Group> groupList = (ArrayList<Group>) (ServiceStub.groupList = request.getItems());

                    AppPrefs.saveRecentGroups(service, groupList);
                    AppPrefs.saveForegroundTime(service);

                    // With no groups there is nothing to check and the callback is not called.
                    if (ServiceStub.groupList.size() == 0) {
                        return;
                    }
                    // One mid per group, in groupList's order, because GroupCheckRequest receives
                    // the list and the array together; each entry costs one provider query.
                    long[] mids = new long[ServiceStub.groupList.size()];
                    int n = 0;
                    for (Group g : ServiceStub.groupList) {
                        mids[n] = getLastMid(service, g.getGroupId());
                        ++n;
                    }

                    // Blocks this executor thread for 10 seconds before the check.
                    Thread.sleep(10000);

                    GroupCheckRequest request1 = new GroupCheckRequest(hino, ServiceStub.groupList, mids);
                    List<Group> list;
                    // A failed check leaves groupList as set by the info request.
                    if (request1.execute() != 0) {
                        list = null;
                    } else {
                        list = request1.updateGroups(service);

                    }

                    if (list != null) {
                        ServiceStub.groupList = list;

                        // Stops at the first group with unread messages, so the callback fires at
                        // most once.
                        for (Group g : list) {
                            if (g.getUnreadCount() > 0) {
                                ITaskCallback.notifyTask(0, null);
                                break;
                            }
                        }
                    }

                } catch (Exception ex) {
                    Logger.error("EvnHandler", "ERROR in GrpCreat", ex);
                }
            }
        });
    }

    /**
     * Dispatches a batch of server events in order. System types (receipts, typing, session
     * logout, system messages, group events, links) are handled and skipped; every other type is
     * treated as coming from a buddy and, for "n", "ng", "nr", "np" and "nv", delivered as
     * content. A matching session logout and purchase results return early and drop the rest of
     * the batch. JSONException from strict JSON reads escapes to the caller.
     */
    public void processEvents(List<EventData> events) throws JSONException {

        for (final EventData ed : events) {

            final String type = ed.getEventType();
            ed.toString();

            if (type.equals("o")) {
                continue;
            } else if (type.equals("r")) {
                // A read receipt marks messages to that sender done and records when it arrived.
                handler.markMessagesDone(ed.getFrom2());
                lastReceivedTimes.put(ed.getFrom2(), System.currentTimeMillis());
                continue;
            } else if (type.equals("t")) {
                // Typing is forwarded only for the buddy whose chat is open; the presence of field
                // "d" is the flag passed on.
                if (ed.getFrom2().equals(stub.getCurrentBuddyId())) {
                    handler.broadcastTyping(ed.hasField("d"));
                }
                continue;
            } else if (type.equals("ou")) {
                String ses = ed.getString2("s");
                // A logout for this session clears the session id and stops the batch; logouts for
                // other session ids are ignored.
                if (ses.equals(BaseRequest.sessionId)) {
                    BaseRequest.sessionId = null;
                    return;
                } else {
                    continue;
                }
            } else if (type.equals("es")) {
                ed.toString();
                // Of this event's keys only "d" is used, an array of ids whose messages are marked
                // done; each entry is cast to String.
                JSONObject arrJson = ed.getJson();
                Iterator keys = arrJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (key.equals("e")) {
                        continue;
                    } else if (key.equals("d")) {
                        JSONArray array = arrJson.getJSONArray(key);
                        for (int i = 0, count = array.length(); i < count; i++) {
                            final String to = (String) array.get(i);
                            handler.markMessagesDone(to);
                        }
                    }
                }
                continue;
            } else if (type.equals("esm")) {
                // getInt here throws JSONException when "gt" is missing, unlike getInt2 used
                // elsewhere.
                int code = ed.getJson().getInt("gt");
                switch (code) {
                    // Points update: "d" is the amount, and negative values are ignored entirely.
                    case 3: {
                        int err = ed.getInt2("d");
                        if (err > -1) {
                            // With "pts" the total is replaced, but only when the event is newer
                            // than BaseRequest.requestCount, the marker gift events advance;
                            // otherwise the amount is added. Example: 50 points and "d" 10 without
                            // "pts" give 60.
                            if (ed.hasField("pts")) {
                                if (ed.getTimestamp() > BaseRequest.requestCount) {
                                    ServiceStub.points = ed.getInt2("pts");
                                }
                            } else {
                                ServiceStub.points += err;
                            }
                            final long timestamp = ed.getTimestampOrNow();
                            final Buddy be = AppUtils.getMessageCenterBuddy(service);
                            int msgId = R.string.sys_msg_new_points_added;

                            // "k" picks the notice; kinds 15 to 18 post their own notice and
                            // return from processEvents, while kinds 1 to 5 and unknown kinds fall
                            // through to the shared notice below.
                            if (ed.hasField("k")) {
                                int kind = ed.getInt2("k");
                                switch (kind) {
                                    case 4:// email verification
                                        msgId = R.string.bonus_message_verify_email;
                                        // Sets the bits of that constant in ServiceStub.score
                                        // without touching the others.
                                        ServiceStub.score |= 0XC00000000L;
                                        break;
                                    case 3:
                                        msgId = R.string.bonus_message_update_profile;
                                        break;
                                    case 2:
                                        msgId = R.string.bonus_message_verify_avatar;
                                        break;
                                    case 1:
                                        msgId = R.string.bonus_message_set_avatar;
                                        break;
                                    case 15: {
                                        // The notice includes the updated total; the profile is
                                        // updated, broadcast and saved only when it is loaded.
                                        String msg = service.getString(R.string.purchase_succeed) +
                                                service.getString(R.string.you_have_points_now, ServiceStub
                                                        .points);
                                        handler.notifyStatusText(be, msg, timestamp);
                                        if (ServiceStub.myProfile != null) {
                                            ServiceStub.myProfile.setPoints(ServiceStub.points);
                                            Intent intent = new Intent("chrl.pts.chnd");
                                            service.sendBroadcast(intent);
                                            AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                                        }
                                        return;
                                    }
                                    case 16: {
                                        // The value from getServerTimeOffset is divided by 1000
                                        // and a number of seconds added, then shifted left 9 bits,
                                        // while the low 9 bits of userType are kept. Example for
                                        // "d" 3: 1000 plus 2678400 (31 days) gives (2679400 << 9)
                                        // plus the old low bits. "d" 4, 5 and 6 add 92, 183 and
                                        // 365 days; other values leave userType as it was but
                                        // still post the notice.
                                        if (err == 3) {
                                            ServiceStub.userType = ((IMWrap.getInstance()
                                                    .getServerTimeOffset() / 1000L + 2678400L) << 9)
                                                    + (0x1ffL & ServiceStub.userType);
                                        } else if (err == 4) {
                                            // 3 MONTH
                                            ServiceStub.userType = ((IMWrap.getInstance()
                                                    .getServerTimeOffset() / 1000L + 7948800L) << 9)
                                                    + (0x1ffL & ServiceStub.userType);
                                        } else if (err == 5) {
                                            ServiceStub.userType = ((IMWrap.getInstance()
                                                    .getServerTimeOffset() / 1000L + 15811200L) << 9)
                                                    + (0x1ffL & ServiceStub.userType);
                                        } else if (err == 6) {
                                            ServiceStub.userType = ((IMWrap.getInstance()
                                                    .getServerTimeOffset() / 1000L + 31536000L) << 9)
                                                    + (0x1ffL & ServiceStub.userType);
                                        }

                                        if (ServiceStub.myProfile != null) {
                                            AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                                        }

                                        handler.notifyStatusText(be, service.getString(
                                                R.string.chat_freely_monthly_service_purchase_succeed
                                        ), timestamp);
                                        return;
                                    }
                                    case 17: {
                                        // Sets bit 0 of userType, reloads the profile, clears the
                                        // cached VIP list and broadcasts; kind 18 does the same
                                        // with bit 1.
                                        ServiceStub.userType |= 1;
                                        ProfileViewController.loadMyProfile(service, true);
                                        VIPListActivity.buddyList.clear();
                                        Intent si = new Intent("chrl.bvsd");
                                        service.sendBroadcast(si);
                                        handler.notifyStatusText(be, service.getString(R.string.sys_msg_buy_vip_succeed),
                                                timestamp);
                                        if (ServiceStub.myProfile != null) {
                                            AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                                        }
                                        return;
                                    }
                                    case 18:// super vip
                                    {
                                        ServiceStub.userType |= 2;
                                        ProfileViewController.loadMyProfile(service, true);
                                        VIPListActivity.buddyList.clear();
                                        Intent si = new Intent("chrl.bvsd");
                                        service.sendBroadcast(si);
                                        handler.notifyStatusText(be,
                                                service.getString(R.string.sys_msg_buy_super_vip_succeed), timestamp);
                                        if (ServiceStub.myProfile != null) {
                                            AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                                        }
                                        return;
                                    }
                                    case 5: {
                                        msgId = R.string.bonus_message_invite_phone;

                                        // Read before the task is queued, so a missing "t" object
                                        // throws JSONException out of processEvents.
                                        final JSONObject obj = ed.getJson().getJSONObject("t");

                                        ServiceStub.executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Waits 8 seconds once when no sync key exists yet
                                                    // and gives up if there is still none.
                                                    if (AppPrefs.getSyncKey(service) == -1) {
                                                        Thread.sleep(8000);
                                                    }

                                                    if (AppPrefs.getSyncKey(service) == -1) {
                                                        return;
                                                    }

                                                    String hi = obj.getString("h");
                                                    final String nick = obj.getString("n");
                                                    // Three chained steps: fetch the buddy, update its
                                                    // interaction record, then store a notice with the
                                                    // nick. Any step failing ends the chain with no
                                                    // notice.
                                                    IMWrap.getInstance().fetchAndStoreBuddy(
                                                            service, hi, new BuddyCallback() {
                                                                @Override
                                                                public void onBuddy(int err, final Buddy b) {
                                                                    if (err == 0) {
                                                                        ArrayList<Buddy> buddies =
                                                                                new ArrayList<>();
                                                                        buddies.add(b);
                                                                        IMWrap.getInstance().updateBuddyInteraction(
                                                                                service, buddies, new ITaskCallback.Stub() {
                                                                                    @Override
                                                                                    public void notifyTask(int err, String msg) {
                                                                                        if (err == 0) {
                                                                                            String message = service.getString(R.string.hello_message_from_phone
                                                                                                    , nick);
                                                                                            handler.storeNotice(b.getId(), message,
                                                                                                    System.currentTimeMillis());
                                                                                        }
                                                                                    }
                                                                                }
                                                                        );
                                                                    }
                                                                }
                                                            }
                                                    );

                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    break;
                                    default:

                                }
                                // Kinds 1 to 5 and unknown kinds post a notice only for a positive
                                // amount; without "k" the notice is posted even for 0.
                                if (err > 0) {
                                    String msg = service.getString(msgId, err);
                                    handler.notifyStatusText(be, msg, timestamp);
                                }

                            } else {
                                String msg = service.getString(R.string.sys_msg_new_points_added, err);
                                handler.notifyStatusText(be, msg, timestamp);
                            }

                            // Points go to the loaded profile and a broadcast, but the profile is
                            // not saved here.
                            if (ServiceStub.myProfile != null) {
                                ServiceStub.myProfile.setPoints(ServiceStub.points);
                                Intent intent = new Intent("chrl.pts.chnd");
                                service.sendBroadcast(intent);
                            }
                        }
                    }
                    break;
                    // Moderation notice: "d" 1 to 7 names which profile part was removed and
                    // prefixes the abuse warning; any other value shows the warning alone.
                    case 5: {
                        final long timestamp = ed.getTimestampOrNow();
                        final Buddy be = AppUtils.getMessageCenterBuddy(service);
                        String msg;
                        int err = ed.getInt2("d");
                        switch (err) {
                            case 1:
                                msg = service.getString(R.string.profile_removed_status) + service.getString
                                        (R.string.sys_msg_abuse_warning);
                                break;
                            case 2:
                                msg = service.getString(R.string.profile_removed_introduction) +
                                        service.getString(R.string.sys_msg_abuse_warning);
                                break;
                            case 3:
                                msg = service.getString(R.string.profile_removed_name) + service.getString(R.string
                                        .sys_msg_abuse_warning);
                                break;
                            case 4:
                                msg = service.getString(R.string.profile_removed_avatar) + service.getString(R
                                        .string.sys_msg_abuse_warning);
                                break;
                            case 5:
                                msg = service.getString(R.string.profile_removed_photo) + service.getString(R.string
                                        .sys_msg_abuse_warning);
                                break;
                            case 6:
                                msg = service.getString(R.string.profile_removed_others) + service.getString(R
                                        .string.sys_msg_abuse_warning);
                                break;
                            case 7:
                                msg = service.getString(R.string.profile_removed_voice_show) + service
                                        .getString(R.string.sys_msg_abuse_warning);
                                break;
                            default:
                                msg = service.getString(R.string.sys_msg_abuse_warning);
                        }
                        handler.notifyStatusText(be, msg, timestamp);
                    }
                    break;
                    case 6: {
                        // Clears the two lowest bits of userType, the ones kinds 17 and 18 set.
                        // Example: 0x13 becomes 0x10.
                        long ut = ServiceStub.userType;
                        ut >>= 2;
                        ut <<= 2;
                        ServiceStub.userType = ut;
                        Intent intent = new Intent("chrl.aem");
                        intent.putExtra("chrl.dt", 406);
                        service.sendBroadcast(intent);
                        continue;
                    }
                    case 7: {
                        // The message-center buddy is marked seen now before the suspension notice
                        // is posted to it.
                        final Buddy be = AppUtils.getMessageCenterBuddy(service);
                        be.setLastSeen(System.currentTimeMillis());
                        final long timestamp = ed.getTimestampOrNow();
                        AppUtils.getSupportEmail();
                        handler.notifyStatusText(be, service.getString(R.string.sys_msg_account_suspended,
                                "reinstate@support.example"), timestamp);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(5000);
                                } catch (Exception e) {
                                    BaseRequest.sessionId = null;
                                }
                            }
                        });
                    } continue;
                    // Avatar verification: "d" -1 and 0 are failures that reset the saved time to
                    // 0; any other value sets bit 0x10 of userType and saves the loaded profile.
                    case 8: {
                        int err = ed.getInt2("d");
                        String msg;
                        final long timestamp = ed.getTimestampOrNow();
                        final Buddy be = AppUtils.getMessageCenterBuddy(service);
                        be.setLastSeen(System.currentTimeMillis());

                        if (err == -1) {
                            msg = service.getString(R.string.msg_verify_avatar_failed_upload_new_avatar);
                            AppPrefs.saveUvTime(service, 0L);
                        } else if (err == 0) {
                            msg = service.getString(R.string.msg_verify_avatar_failed_no_match);
                            AppPrefs.saveUvTime(service, 0L);
                        } else {
                            ServiceStub.userType |= 0x10;
                            if (ServiceStub.myProfile != null) {
                                ServiceStub.myProfile.setUserType(ServiceStub.userType);
                                AppPrefs.saveMyProfile(service, ServiceStub.myProfile);
                            }
                            msg = service.getString(R.string.msg_verify_avatar_succeed);
                        }

                        handler.notifyStatusText(be, msg, timestamp);
                    }
                    continue;
                    // Account deletion: "d" 0 shows a failure alert; any other value broadcasts
                    // event 407 and turns hide-location off.
                    case 9: {
                        int err = ed.getInt2("d");
                        if (err == 0) {
                            handler.broadcastAlertText(service.getString(R.string.delete_account_result_failed));
                        } else {
                            handler.broadcastEvent(407, service
                                    .getString(R.string.account_deleted));
                            this.stub.setHideLocation(false);
                        }
                    }
                    continue;
                    // Background image removed: the image URL is built from "d" through
                    // AppConfig.server, the cached copy named by the md5 of that URL is deleted,
                    // and the saved backup path is cleared.
                    case 10: {
                        final long timestamp = ed.getTimestampOrNow();
                        final Buddy be = AppUtils.getMessageCenterBuddy(service);
                        be.setLastSeen(System.currentTimeMillis());

                        String imgName = AppConfig.server("http://s3.cn-north-1.amazonaws.com.cn/urpo/" + ed.getString2("d"));
                        File file = new File(AppConfig.cacheDir + AppUtils.md5(imgName));
                        if (file.exists()) file.delete();

                        AppPrefs.saveBackupPath(service, null);
                        String msg = service.getString(R.string.msg_background_img_removed);
                        handler.notifyStatusText(be, msg, timestamp);
                    }
                    continue;
                    // Ban response: "d" is inserted into the notice text.
                    case 14: {
                        final long timestamp = ed.getTimestampOrNow();
                        final Buddy be = AppUtils.getMessageCenterBuddy(service);
                        String msg = service.getString(R.string.report_abuse_response_banned, ed.getString2("d"));
                        handler.notifyStatusText(be, msg, timestamp);
                    }
                    continue;
                    // Unknown system codes are ignored.
                    default:

                }
                continue;
            } else if (type.equals("ce")) {
                continue;
            } else if (type.equals("egm")) {
                // Group events with a "gt" subtype run through buildGroupMsg as live events and
                // any result is discarded; others only refresh the group named by "d".
                if (ed.hasField("gt")) buildGroupMsg(ed, true);
                else {
                    String gname = ed.getString2("d");
                    handler.notifyGroupById(gname, service);
                }
                continue;
            } else if (type.equals("lp")) {
                final Buddy be = AppUtils.getMessageCenterBuddy(service);
                final String link = ed.getString2("d");
                if (ServiceStub.hiNo != null)
                    ServiceStub.buddyCache.remove(ServiceStub.hiNo);
                handler.notifyNewMessage(be, "Z://" + link, ed.getTimestampOrNow());
                continue;
            }

            final String from = ed.getFrom2();
            // Recorded before the chatSet check, so even skipped senders update their receipt
            // time.
            lastReceivedTimes.put(from, System.currentTimeMillis());
            // Senders in chatSet are skipped for all content types.
            if (ServiceStub.chatSet != null && ServiceStub.chatSet.contains(from)) {
                continue;
            }

            Buddy buddy = ServiceStub.getBuddy(service, from);

            // An unknown sender gets a placeholder from the event's name and gender; only when
            // AppUtils.isUserId rejects the id is it cached and fetched in the background.
            if (buddy == null) {
                buddy = new Buddy(from, ed.getName2(), ed.getGender2());
                if (!AppUtils.isUserId(from)) {
                    ServiceStub.buddyCache.put(from, buddy);
                    IMWrap.getInstance().fetchAndStoreBuddy(service, from, null);
                }
            }
            final Buddy sender = buddy;
            sender.setLastSeen(System.currentTimeMillis());

            if (type.equals("n")) {
                final String data = ed.getData();
                if (data.length() > 4 && data.charAt(1) == ':' && data.charAt(2) == '/' && data.charAt(3) == '/') {
                    if (data.charAt(0) == 'b') {
                        // Broadcast messages are dropped while ChatNotifier reports broadcasts
                        // disabled.
                        if (!ChatNotifier.isDisableBroadcast()) {
                            sender.setLastSeen(System.currentTimeMillis());
                            handler.notifyNewMessage(sender, data, ed.getTimestampOrNow());
                        }
                    } else if (data.charAt(0) == 'x' && AppUtils.isUserId(from)) {
                        final Context context = service;
                        long stamp = ed.getTimestampOrNow();
                        // Call signals are dropped when their time differs by more than 200000
                        // from the value returned by getServerTimeOffset.
                        if (Math.abs(IMWrap.getInstance().getServerTimeOffset() - stamp) > 200000) {
                            continue;
                        }
                        String text = data.substring(4);
                        String[] parts = text.split(",");

                        // Code "0" opens VideoAskActivity with the caller and the raw text. A
                        // recent contact is looked up through getBuddy, anyone else through
                        // getBuddyByHiNoW, and when neither finds the buddy it is fetched and the
                        // screen opened from the callback.
                        if (parts[0].equals("0")) {
                            if (ActivityHelper.existsRecent(context, parts[1])) {
                                Buddy be = ServiceStub.getBuddy(context, parts[1]);
                                if (be != null) {
                                    Intent intent = new Intent(context, VideoAskActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("chrl.dt", (Parcelable) be);
                                    intent.putExtra("chrl.dt2", text);
                                    context.startActivity(intent);

                                } else {
                                    IMWrap.getInstance().fetchAndStoreBuddy(
                                            context, parts[1], new VideoAskLaunchCallback(
                                                    context, text));
                                }
                            } else {
                                Buddy be = IMWrap.getInstance().getBuddyByHiNoW(
                                        context.getContentResolver(), parts[1]);
                                if (be == null) {
                                    IMWrap.getInstance().fetchAndStoreBuddy(
                                            context, parts[1], new VideoAskLauncher(
                                                    context, text));
                                } else {
                                    Intent intent = new Intent(context, VideoAskActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("chrl.dt", (Parcelable) be);
                                    intent.putExtra("chrl.dt2", text);
                                    context.startActivity(intent);

                                }
                            }
                        } else if (parts[0].equals("5")) {
                            // Codes "5", "2" and "3" become broadcasts; "1" and unknown codes do
                            // nothing.
                            context.sendBroadcast(new Intent("chrl.accped"));
                        } else if (parts[0].equals("1")) {
                        } else if (parts[0].equals("2")) {
                            context.sendBroadcast(new Intent("chrl.rejected"));
                        } else if (parts[0].equals("3")) {
                            context.sendBroadcast(new Intent("chrl.bzy"));
                        }
                        continue;
                    } else if (data.charAt(0) == 'V' && AppUtils.isUserId(from)) {

                        // 'V' messages from user ids are dropped without notice.
                        continue;
                    } else if (data.charAt(0) == 'w') {
                        handler.notifyNewMessage(sender, data, ed.getTimestampOrNow());
                    } else if (data.charAt(0) == 'W') {// stamp
                        String stamp = data.substring(4);

                        if (stamp.startsWith("STAMP")) {
                            stamp = stamp.substring(6);

                            int idx = stamp.indexOf('_');
                            if (idx > -1) {
                                String id = stamp.substring(0, idx);
                                String pkg = "com.renlevik.plugin." + id;
                                if (ActivityHelper.isPackageInstalled(service, pkg)) {
                                    handler.notifyNewMessage(sender, data, ed.getTimestampOrNow());
                                } else {
                                    ServiceStub.executor.execute(new StampMessageSender(this, pkg, stamp, sender, data, ed, id));
                                }
                            } else {
                                handler.notifyNewMessage(sender, data, ed.getTimestampOrNow());
                            }
                        } else {
                            handler.notifyNewMessage(sender, data, ed.getTimestampOrNow());
                        }

                    } else {
                        handler.notifyNewMessage(sender, data, ed.getTimestampOrNow());
                    }
                } else {
                    handler.notifyNewMessage(sender, data, ed.getTimestampOrNow());
                }
            } else if (type.equals("ng")) {
                final String gift = ed.getString2("d");
                int gt = ed.getInt2("gt");

                // A newer gift advances BaseRequest.requestCount and reads the score from "j"; a
                // missing field is ignored. The same marker gates absolute point updates in system
                // events.
                if (ed.getTimestamp() > BaseRequest.requestCount) {
                    BaseRequest.requestCount = ed.getTimestamp();
                    try {
                        ServiceStub.score = ed.getLong("j");
                    } catch (Exception ex) {
                    }
                }

                // Gifts are prepended, so the list stays newest first; nothing is kept when the
                // list is not loaded.
                if (ServiceStub.giftsReceived != null) {
                    final GiftReceived gr = new GiftReceived(sender, gift, gt, ed.getTimestamp());
                    ServiceStub.giftsReceived.add(0, gr);
                }
                handler.notifyGiftArrived(sender, gift, gt, ed.getTimestampOrNow());
            } else if (type.equals("nr")) {
                final String fileName = ed.getString2("d");
                // The name must resolve inside AppConfig.recDir; otherwise the event is logged and
                // dropped.
                if (!isInsideDir(String.valueOf(AppConfig.recDir), fileName)) {
                    Log.e("EvnHandler", "ERROR recv EVENT_NEW_RECORDER");
                    continue;
                }
                final int duration = ed.getInt2("du");
                final long time = ed.getTimestampOrNow();
                ServiceStub.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean saveResult;
                        try {
                            saveResult = DownloadHelper.saveStoredFile(AppConfig.recDir, fileName);

                            if (saveResult) {
                                // The notice is sent only after the file has been saved.
                                handler.notifyRecorderArrived(sender, fileName, duration, time);
                            } else {
                                String error = "ERROR in saveBytesResult";
                                Log.e("EvnHandler", error);
                            }

                        } catch (Exception ex) {
                            Logger.error("EvnHandler", "ERROR recv EVENT_NEW_RECORDER", ex);
                        }
                    }
                });
            } else if (type.equals("np")) {
                final String fileName = ed.getString2("d");
                if (!isInsideDir(String.valueOf(AppConfig.picDir), fileName)) {
                    Log.e("EvnHandler", "ERROR recv EVENT_NEW_PIC");
                    continue;
                }
                final long time = ed.getTimestampOrNow();
                ServiceStub.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Tries the server's small version, fileName plus "_s", first; if it
                            // is not saved, the full file is saved and a small copy made from it.
                            // The catch repeats that fallback, and the catch itself has no handler
                            // around it.
                            boolean saveResult = DownloadHelper.saveStoredFileAs(AppConfig.picDir, fileName + "_s", ProtocolParser.makeSmallPicName(fileName));

                            if (saveResult) {
                                handler.notifyPicArrived(sender, fileName, time);
                            } else {
                                saveResult = DownloadHelper.saveStoredFile(AppConfig.picDir, fileName);
                                if (saveResult) {
                                    ProtocolParser.saveSmallPic(fileName);
                                    handler.notifyPicArrived(sender, fileName, time);
                                } else {
                                    String error = "ERROR in saveBytesResult";
                                    Log.e("EvnHandler", error);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.error("EvnHandler", "ERROR recv EVENT_NEW_PIC", ex);
                            boolean saveResult = DownloadHelper.saveStoredFile(AppConfig.picDir, fileName);
                            if (saveResult) {
                                ProtocolParser.saveSmallPic(fileName);
                                handler.notifyPicArrived(sender, fileName, time);
                            } else {
                                String error = "ERROR in saveBytesResult";
                                Log.e("EvnHandler", error);

                            }
                        }
                    }
                });
            } else if (type.equals("nv")) {
                String fileName = ed.getString2("d");

                long time = ed.getTimestampOrNow();
                int duration = ed.getInt2("du");
                // Videos are not downloaded here; name, duration and time go straight to the
                // notifier.
                handler.notifyVideoArrived(sender, fileName, duration, time);
            }
        }

    }

    /**
     * Resolves both paths canonically and accepts the name only when the result lies strictly
     * below the base, so the base itself is rejected. Example: base /data/rec with "a.amr" gives
     * /data/rec/a.amr, accepted; "../b" gives /data/b, rejected. Null or empty names are rejected,
     * a null or empty dir means ".", and an IOException gives false.
     */
    private static boolean isInsideDir(String dir, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = new File(dir == null || dir.isEmpty() ? "." : dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 86,400,000 ms, the minimum gap between refreshes in loadGroupList.
     */
    private static final long MILLIS_PER_STUFF = 24 * 60 * 60 * 1000;

    /**
     * Last event time in local milliseconds per sender id, written by processEvents for receipts
     * and buddy events; entries are never removed here.
     */
    static final HashMap<String, Long> lastReceivedTimes = new HashMap<>();

}
