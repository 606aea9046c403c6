package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;

import java.util.ArrayList;

import common.utils.AppUtils;

/**
 * The "more" options for a buddy: start a chat (left out when hideStartChat), add to the list,
 * block or unblock, and report.
 */
public class ConfirmDialog extends Dialog {

    private final Activity activity;
    private final Buddy buddy;
    private final boolean hideStartChat;

    public ConfirmDialog(Activity activity, Buddy buddy, boolean hideStartChat) {
        super(activity, R.style.dialog);
        AppUtils.setDialogDim(this, 0.5f);
        this.activity = activity;
        this.buddy = buddy;
        this.hideStartChat = hideStartChat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(activity);
        final ArrayList<Integer> actions = new ArrayList<>();
        if (!hideStartChat) {
            actions.add(R.string.start_chat);
        }
        actions.add(R.string.add_to_list);
        actions.add(IMWrap.getInstance().isBlocked(buddy.getId()) ? R.string.unblock : R.string.block);
        actions.add(R.string.report_abuse);
        final String[] items = new String[actions.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = activity.getString(actions.get(i));
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                final int action = actions.get(position);
                if (action == R.string.start_chat) {
                    ActivityHelper.openChat(activity, buddy, null);
                } else if (action == R.string.add_to_list) {
                    IMWrap.getInstance().addBuddy(activity, buddy.getId(), new ITaskCallback.Stub() {
                        @Override
                        public void notifyTask(int code, String msg) {
                            // the service broadcasts the outcome; nothing more to do here
                        }
                    });
                } else if (action == R.string.report_abuse) {
                    ActivityHelper.setCurrentBuddyId(buddy.getId());
                    ActivityHelper.showReportDialog(activity).show();
                } else {
                    IMWrap.getInstance().setBlocked(buddy.getId(), action == R.string.block);
                }
            }
        });
        setContentView(list);
    }
}
