package common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Where Navigator sends a chat or a profile, and the extras the opened screen reads.
 */
public class NavigatorTest extends ServerTestCase {

    @Test
    public void chatsGoToTheRightScreen() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the team's accounts (five digits from 100) chat on the official screen
        Navigator.openChat(a, new Buddy("10003", "Message center", 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatOfficialActivity.class.getName(), next.getComponent().getClassName());

        final Buddy member = new Buddy("2345678", "Ann", 1);
        Navigator.openChat(a, member);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2345678", ((Buddy) next.getParcelableExtra("chrl.dt")).getId());
    }

    @Test
    public void profileWithoutChatButton() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Navigator.openBuddyProfileFull(a, new Buddy("2345678", "Ann", 1), false, 3);
        final ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ProfileOthersNewActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(155, next.requestCode);
        assertFalse(next.intent.getBooleanExtra("chrl.dt3", true));
        assertEquals(3, next.intent.getIntExtra("chrl.dt8", 0));
    }
}
