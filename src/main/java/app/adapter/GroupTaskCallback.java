/*
 * Answers group-profile requests made by ChatListAdapter. On success with a non-null group, it
 * clears the id from the owner's pendingIds and then redraws the list on the UI thread.
 */
package app.adapter;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ITaskCallbackGroup;

import java.util.List;

class GroupTaskCallback extends ITaskCallbackGroup.Stub {

    final ChatListAdapter owner;

    GroupTaskCallback(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void notifyGroup(int errCode, Group group, String result) {
        if (errCode == 0) {
            if(group != null){
                // Removing the id lets a later bind request this group again if it is still
                // missing.
                owner.pendingIds.remove(group.getGroupId());
                owner.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        owner.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void notifyGroups(int i, List<Group> list, String s) {

    }
}
