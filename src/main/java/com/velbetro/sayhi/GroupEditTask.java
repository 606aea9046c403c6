/*
 * Runs an EditGroupRequest for the current user number with the given group fields and member ids.
 * It then reports the result code to an ITaskCallback, with a null message on 0 and "ERROR"
 * otherwise. Exceptions are logged and passed to ServiceStub.sendErrorCallback.
 */
package com.velbetro.sayhi;

import android.content.Context;

import app.group.request.EditGroupRequest;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;

import java.util.List;

import app.util.Logger;

class GroupEditTask implements Runnable {
    final MyLocation location;
    final String groupId;
    final String groupName;
    final String groupDescription;
    final String groupPhoto;
    final String[] memberIds;
    final boolean isEdit;
    final String tag;
    final Context context;
    final ITaskCallback callback;

    GroupEditTask(IMWrap service, MyLocation location, String groupId, String name,
                  String description, String photo, String[] memberIds, boolean isEdit,
                  String tag, Context context, ITaskCallback cb) {
        this.location = location;
        this.groupId = groupId;
        this.groupName = name;
        this.groupDescription = description;
        this.groupPhoto = photo;
        this.memberIds = memberIds;
        this.isEdit = isEdit;
        this.tag = tag;
        this.context = context;
        this.callback = cb;
    }

    public void run() {
        try {
            int code = new EditGroupRequest(ServiceStub.hiNo, location, groupId, groupName,
                    groupDescription, groupPhoto, memberIds, isEdit, tag).execute();
            if (code == 0) {
                // An edit that sets no name, description or photo counts as a member-only change.
                // The locally held group's pending members are replaced by memberIds. If
                // getGroupByName finds no group for groupId, nothing local changes.
                if (isEdit && groupDescription == null && groupName == null && groupPhoto == null) {
                    Group g = IMWrap.getInstance().getGroupByName(context, groupId);
                    if (g != null) {
                        List<String> pending = g.getPendingMembers();
                        // The list returned by getPendingMembers is changed in place. Clearing and
                        // then adding keeps the order of memberIds and any duplicates, and a null
                        // memberIds leaves the list empty.
                        pending.clear();
                        if (memberIds != null) {
                            for (String id : memberIds) {
                                pending.add(id);
                            }
                        }
                    }
                }
                // The local update finishes before the callback, so a listener already sees the
                // new pending list.
                callback.notifyTask(code, null);
            } else {
                callback.notifyTask(code, "ERROR");
            }
        } catch (Exception e) {
            Logger.error("IMWrap", "ERROR in groupEdit", e);
            ServiceStub.sendErrorCallback(context, callback);
        }
    }
}
