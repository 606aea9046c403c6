package common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.IMWrap;

/**
 * Another version's names for handing the user on to a buddy: the profile, the chat (with a
 * text to forward), or a message sent straight away.
 */
public final class ForwardUtils {

    private ForwardUtils() {
    }

    /** The buddy's profile; relationship as Navigator.openBuddyProfileFull takes it. */
    public static void showBuddy(Activity a, Buddy buddy, int relationship) {
        Navigator.openBuddyProfileFull(a, buddy, true, relationship);
    }

    public static void showProfile(Activity a, Buddy buddy, int relationship) {
        showBuddy(a, buddy, relationship);
    }

    /** The profile of the user with this id. */
    public static void openProfile(Activity a, String userId) {
        Navigator.openBuddyProfile(a, new Buddy(userId, "", 1));
    }

    /** What a mask links to: the profile of the user whose id it carries. */
    public static void openUrl(Activity a, String userId) {
        openProfile(a, userId);
    }

    /** The chat with the buddy; a text, when given, is offered there to be sent ("chrl.txt"). */
    public static void openChat(Activity a, Buddy buddy, String text) {
        if (text == null) {
            Navigator.openChat(a, buddy);
            return;
        }
        final Intent intent = new Intent(a, ChatActivity.class);
        intent.putExtra("chrl.dt", (Parcelable) buddy);
        intent.putExtra("chrl.txt", text);
        a.startActivity(intent);
        Navigator.applySlideTransition(a);
    }

    /** Sends the text to the buddy as a chat message. */
    public static void sendMessage(Activity a, Buddy buddy, String text) {
        IMWrap.getInstance().sendText(buddy.getId(), text, false, false, null);
    }
}
