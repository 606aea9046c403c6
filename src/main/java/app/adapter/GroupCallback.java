/*
 * Receives group results for a ContactListAdapter. Any group-list result, whatever its outcome,
 * refreshes the adapter on its activity's UI thread, and a single-group result shows its message
 * as a short notice.
 */
package app.adapter;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ITaskCallbackGroup;
import common.utils.AppUtils;

import java.util.List;

class GroupCallback extends ITaskCallbackGroup.Stub {

    final ContactListAdapter adapter;

    GroupCallback(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void notifyGroups(int result, List<Group> list, String msg) {
        this.adapter.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyGroup(int result, Group group, String msg) {
        AppUtils.showShortMessage(adapter.activity, msg);
    }
}
