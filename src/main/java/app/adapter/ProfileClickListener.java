/*
 * Handles a tap on a row's label. If labels[0] is one of the current user's hobbies, it shows the
 * large-image view for that label together with the full hobby list. The profile is taken from
 * ServiceStub.myProfile first and from AppPrefs second. If neither has one, the profile is loaded
 * instead of anything being shown.
 */
package app.adapter;

import android.view.View;

import app.ui.widget.GroupHolder;
import com.melrabex.chatroulette.structs.UserProfile;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.ProfileViewController;

import java.util.List;

class ProfileClickListener implements View.OnClickListener {

    final ChatCursorAdapter adapter;
    final GroupHolder info;


    ProfileClickListener(ChatCursorAdapter adapter,
            GroupHolder info) {
        this.adapter = adapter;
        this.info = info;
    }


    @Override
    public void onClick(final View v) {
        if (info.labels != null) {
            IMWrap.getInstance();
            UserProfile pro = ServiceStub.myProfile;
            if (pro == null) {
                pro = AppPrefs.getMyProfile(adapter.activity);
            }
            if (pro != null) {
                final List<String> hobbies = pro.getHobbyList();
                if (hobbies != null) {
                    final String label = info.labels[0];
                    // A label that is not in the hobby list, or a profile with no hobby list, ends
                    // the tap silently.
                    if (hobbies.indexOf(label) != -1) {
                        ProfileViewController.showLargeImage(adapter.activity,
                                    info.labels[0], hobbies, "urpo");
                    }
                }
            } else {
                ProfileViewController.loadMyProfile(adapter.activity, true);
            }
        }
    }
}
