/*
 * Receives the broadcasts that drive the chat room while the activity is started, and dispatches
 * on the action. Account events can ask for entry points or end the visit. Room events for other
 * rooms are dropped; the rest add, move or remove figures, show bubbles or gifts, play voice clips
 * and append to the message list. The member list places all figures and marks the room as joined.
 * Every branch runs inside one try, so a bad extra is only logged.
 */
package com.velbetro.sayhi.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.dialog.DialogFactory;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.ChatRoomMsg;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ui.EventHandler;

import common.utils.AppUtils;
import common.utils.ErrorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

final class ChatRoomActivity$12 extends BroadcastReceiver {
    final ChatRoomActivity activity;

    ChatRoomActivity$12( ChatRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * True only when name resolves to a file strictly inside recDir. Both paths are made
     * canonical, so ".." parts and links resolve first. The separator added to base keeps a
     * sibling folder whose name merely starts the same from matching. For example, "clip1" passes,
     * while "../clip1" and "." fail, the last because it resolves to recDir itself. Null and empty
     * names, and an IOException, give false.
     */
    private static boolean isInVoiceDir(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            final String base = new File(AppConfig.recDir, ".").getCanonicalPath();
            final String path = new File(AppConfig.recDir, name).getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void onReceive(Context context, Intent aIntent) {
        try {
            String action = aIntent.getAction();
            if (action.equals("chrl.aem")) {
                // A missing chrl.dt extra gives -1, which falls through to EventHandler like any
                // other unlisted id.
                int eventID = aIntent.getIntExtra("chrl.dt", -1);
                if (eventID == 120) {
                    DialogFactory.showNotEnoughPointsDialog(activity);
                } else if (eventID == 122) {
                    // The required points arrive as a string, and a null or non-numeric value
                    // throws into the log at the bottom. A positive count opens dialog 1300, whose
                    // buttons either announce presence with these points or finish the activity.
                    // Zero or less shows the room-full toast and finishes.
                    activity.entryPoints = Integer.valueOf(aIntent.getStringExtra("chrl.dt2"));
                    if (activity.entryPoints > 0) {
                        activity.showDialog(1300);
                    } else {
                        AppUtils.toast(activity,
                                R.string.error_chatroom_full);
                        activity.finish();
                    }
                } else {
                    EventHandler.handle(activity, aIntent);
                }
            } else if (action.equals("chrl.chrmevt")) {
                ChatRoomMsg msg = aIntent.getParcelableExtra("chrl.dt");
                // Room events are matched on the room buddy's id; an event for another room is
                // only logged.
                if (!msg.getRoomId().equals(activity.roomBuddy.getHiNo())) {
                    Log.e("ChatRoomActivity",
                            "ERROR not in this room!!! msgRoomId:"
                                    + msg.getRoomId() + " currentRoomId:"
                                    + activity.roomBuddy.getHiNo());
                } else {
                    final String txt = msg.getType();
                    if (txt.equals("ne")) {
                        final Buddy buddy = msg.getBuddy();
                        final int[] xy = msg.getPosition();
                        new StringBuilder().append("new entered user:")
                                .append(buddy.toString())
                                .append(" position:").append(xy[0])
                                .append(",").append(xy[1]);
                        // addFigure moves the figure instead of adding one when a figure with this
                        // member id already exists.
                        activity.addFigure(buddy, xy);
                        activity.adapter.addMessage(msg);
                    } else if (txt.equals("n")) {
                        activity.showMessage(msg);
                        activity.adapter.addMessage(msg);
                    } else if (txt.equals("nr")) {
                        activity.showMessage(msg);
                        // The chrl.dt2 extra defaults to true when absent, and only an explicit
                        // false makes this receiver start the clip itself. The value returned by
                        // addMessage is passed to play as the clip's position.
                        boolean autoPlaying = aIntent.getBooleanExtra("chrl.dt2", true);

                        int count = activity.adapter.addMessage(msg);

                        if (!autoPlaying) {
                            String filename = msg.getVoiceFile();
                            File f = new File(AppConfig.recDir, filename);
                            // A name outside recDir is only logged. A clip already in recDir plays
                            // at once, or is skipped while another plays; playing is cleared again
                            // by ChatRoomActivity$18. A missing clip is fetched on a new thread by
                            // ChatRoomActivity$12$1, which then plays it through playFetchedClip.
                            if (!isInVoiceDir(filename)) {
                                Log.e("ChatRoomActivity",
                                        "ERROR invalid voice file name:" + filename);
                            } else if (f.exists()) {
                                if (!activity.playing) {
                                    activity.initRecorder();
                                    activity.playing = true;
                                    activity.recorder.play(AppConfig.recDir + filename,
                                            new ChatRoomActivity$18(activity), count);
                                }
                            } else {
                                (new Thread(new ChatRoomActivity$12$1(this, filename, count))).start();
                            }
                        }
                    } else if (txt.equals("nl")) {
                        String fromId = msg.getFrom();
                        // The leaving member's figure is found by its tag, the member id. Its
                        // running move is cleared before removal, and the event is still listed
                        // when no figure exists.
                        View fromV = activity.stage.findViewWithTag(fromId);
                        if (fromV != null) {
                            fromV.clearAnimation();
                            activity.stage.removeView(fromV);
                            activity.stage.postInvalidate();

                        }
                        activity.adapter.addMessage(msg);
                    } else if (txt.equals("ng")) {
                        activity.showMessage(msg);
                        activity.adapter.addMessage(msg);
                    } else if (txt.equals("np")) {
                        // update the position of the sender's figure
                        if (!msg.getFrom().equals(activity.selfId)) {
                            View figure = activity.stage
                                    .findViewWithTag(msg.getFrom());
                            if (figure != null) {
                                // The percent position is scaled with integer arithmetic before
                                // the float conversion: on a 333-pixel-wide stage, 50 gives 16650
                                // / 100 = 166, not 166.5. The true flag makes moveFigure queue
                                // this target behind a move still running for the member.
                                final int[] toTarget = msg.getPosition();
                                int tmpR = activity.stage.getWidth();
                                int tmpB = activity.stage.getHeight();
                                final float xx = (tmpR * toTarget[0]) / 100;
                                final float yy = (toTarget[1] * tmpB) / 100;
                                activity.moveFigure(figure, xx, yy, true);
                            }
                        }
                    } else if (txt.equals("na")) {
                        activity.showMessage(msg);
                        activity.adapter.addMessage(msg);
                    }
                }
            } else if (action.equals("chrl.chrmin")) {
                // userList and the chrl.dt2 array are parallel: dt2[i] is the int[] percent
                // position of userList.get(i). If dt2 is shorter, the loop throws partway, and
                // userListReceived stays false.
                ArrayList<Buddy> userList = aIntent.getParcelableArrayListExtra("chrl.dt");
                final Object[] dt2 = (Object[]) aIntent.getSerializableExtra("chrl.dt2");
                int userCount = userList.size();

                for (int i = 0; i < userCount; i++) {
                    final Buddy u = userList.get(i);
                    activity.addFigure(u, (int[]) dt2[i]);
                }
                // This stops onStart from announcing presence again and lets onDestroy withdraw
                // it.
                activity.userListReceived = true;
                new StringBuilder("userList size:").append(userList.size());
            } else if (action.equals("bdy.s.up")) {
                final Buddy buddy = aIntent.getParcelableExtra("chrl.dt");
                final String tag = buddy.getHiNo();
                // Only a member already on the stage is refreshed, and only from the cached
                // bitmap; if either is missing, nothing changes.
                ImageView figure = (ImageView) activity.stage.findViewWithTag(tag);
                if (figure != null) {
                    // update the bitmap
                    Bitmap twobit = com.velbetro.sayhi.ServiceStub.getCachedBitmap(buddy.getHiNo());
                    if (twobit != null) {
                        activity.setFigureImage(figure, twobit);
                    }
                }
            } else if (action.equals("chrl.gba")) {
                final String name = aIntent.getStringExtra("chrl.dt");
                // show a pending message waiting for this file, if any
                final int pendingCount = activity.pendingMsgs.size();
                int index = 0;

                while (index < pendingCount) {
                    ChatRoomMsg msg = activity.pendingMsgs.get(index);
                    if (msg.getContent().equals(name)) {
                        break;
                    }
                    index++;
                }
                if (index != pendingCount) {
                    ChatRoomMsg msg = activity.pendingMsgs.remove(index);
                    FileInputStream fis = null;
                    try {
                        // The file is opened only to prove it exists before showMessage opens it
                        // again. The message is already removed, so if the open fails it is
                        // dropped.
                        fis = activity.openFileInput(name);
                        activity.showMessage(msg);
                    } catch (FileNotFoundException e) {
                        Log.e("ChatRoomActivity", "ERROR file should be found!!");
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } else if (action.equals("chrl.animadded")) {
                String aniName = aIntent.getStringExtra("chrl.dt");
                activity.inputPanel.addItem(aniName);
            }
        } catch (Exception e) {
            // Missing extras or a null action surface here as exceptions and are only logged,
            // dropping that broadcast.
            ErrorLog.log("ChatRoomActivity", "ERROR in onReceive", e);
        }
    }
}
