/*
 * Handles taps in the message list by message type. A gift opens its gift view, and a voice clip
 * plays or is fetched. Anything else selects the sender, then either replays an animation or opens
 * the buddy menu. The tapped row's position goes to the recorder as the clip's position.
 */
package com.velbetro.sayhi.chatroom;

import android.view.View;
import android.widget.AdapterView;

import com.melrabex.chatroulette.structs.ChatRoomMsg;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.ServiceBridge;
import com.velbetro.sayhi.AppConfig;

import java.io.File;
import java.io.IOException;

final class ChatRoomActivity$17 implements AdapterView.OnItemClickListener {
    final ChatRoomActivity activity;
    ChatRoomActivity$17(ChatRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * Same containment check as the receiver's: the name must resolve strictly inside recDir.
     * "clip1" passes, while "../clip1", ".", null and empty names fail.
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
    public final void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                  long arg3) {

        final ChatRoomMsg msg = activity.adapter
                .getMessage(position);
        final String eventType = msg.getType();
        if (eventType.equals("ng")) {
            ChatHelper.showGift(activity, msg.getContent());
        } else if (eventType.equals("nr")) {
            String soundName = msg.getVoiceFile();
            // A name outside recDir is ignored without feedback.
            if (!isInVoiceDir(soundName)) {
                return;
            }
            File f = new File(AppConfig.recDir, soundName);
            if (f.exists()) {

                // A tap while a clip plays is ignored, not queued.
                if (!activity.playing) {
                    activity.initRecorder();
                    activity.playing = true;
                    activity.recorder.play(AppConfig.recDir + soundName,
                            new ChatRoomActivity$18(activity), position);
                }

            } else {
                (new Thread(new ChatRoomActivity$17$1(this, soundName, position))).start();
            }
        } else {
            ServiceBridge.getInstance();
            // The static selectedBuddy is overwritten, even with null when the sender is unknown.
            // ChatRoomActivity$3 later sends room actions to it, and sends nothing while it is
            // null.
            ChatRoomActivity.selectedBuddy = ServiceBridge
                    .findBuddy(activity,
                            msg.getFrom());
            final String txt = msg.getContent();
            // Content of type 12 replays its animation even when the sender was not found; other
            // content needs a known sender for the menu.
            switch (ProtocolParser.getMessageType(txt)) {
                case 12:
                    // animation
                    ChatHelper.showAnimation(activity, txt);
                    break;
                default:
                    if (ChatRoomActivity.selectedBuddy != null) {
                        activity.showBuddyMenu(ChatRoomActivity.selectedBuddy);
                    }
                    break;
            }
        }
    }
}
