package com.velbetro.sayhi;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;

import common.utils.MediaUtils;
import common.utils.Navigator;

/**
 * Work of the sharing and map screens and of the push service, the action picking which: 0 sends
 * a shared picture to a group and opens its chat, 5 moves the map to a found place, 6 keeps the
 * key parts a buddy pushed.
 */
public final class SendGroupImageTask implements Runnable {

    private final int action;
    private final Object host;
    private final Object arg;
    private final Object arg2;

    public SendGroupImageTask(int action, Object host, Object arg, Object arg2) {
        this.action = action;
        this.host = host;
        this.arg = arg;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                final Activity activity = (Activity) host;
                final Group group = (Group) arg2;
                final String path = MediaUtils.resolveImagePath(activity, (Uri) arg, false, true);
                if (path == null) {
                    return;
                }
                IMWrap.getInstance().groupSendPic(group.getId(), path, null);
                activity.runOnUiThread(() -> {
                    Navigator.openGroupChat(activity, group);
                    activity.finish();
                });
                break;
            }
            case 5:
                LocateActivity.moveCameraToLocation((LocateActivity) host, (LatLng) arg, (String) arg2);
                break;
            case 6:
                ChatNotifier.addPeer((MyFcmListenerService) host, (Buddy) arg2, (String[]) arg);
                break;
            default:
                break;
        }
    }
}
