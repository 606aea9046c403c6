package lib.chat.app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallbackGroup;
import com.velbetro.sayhi.R;

import common.customview.CustomAlertBuilder;
import common.utils.Navigator;

import java.util.List;

/**
 * Asks for an ID and opens that user's profile, or, for groups, that group's profile once the
 * server has answered with it.
 */
public class SearchByIdDialog {

    private final Activity activity;
    private final boolean people;

    public SearchByIdDialog(Activity activity, boolean people) {
        this.activity = activity;
        this.people = people;
    }

    public void show() {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new CustomAlertBuilder(activity, 1, true)
                .setTitle(R.string.search_byid)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String id = input.getText().toString().trim();
                        if (id.length() > 0) {
                            open(id);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void open(final String id) {
        if (people) {
            Navigator.openBuddyProfile(activity, new Buddy(id, "", 1));
            return;
        }
        IMWrap.getInstance().getGroupProfileById(activity, id, new ITaskCallbackGroup.Stub() {
            @Override
            public void notifyGroup(final int code, final Group group, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0 && group != null) {
                            Navigator.openGroupProfile(activity, group, 0);
                        } else {
                            Toast.makeText(activity, msg != null ? msg : activity.getString(R.string.error_no_user_found), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void notifyGroups(int code, List<Group> groups, String msg) {
            }
        });
    }
}
