package common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.profile.LargeAvatarActivity;
import com.velbetro.sayhi.profile.PhotoViewNewActivity;
import com.velbetro.sayhi.profile.ProfileGroupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Where Navigator sends a chat, a profile, a group, photos and the large avatar, with the extras
 * the opened screen reads; and the device id it gives.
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

    @Test
    public void groupsPhotosAndAvatar() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final Group group = Group.ofId("g42");
        Navigator.openGroupProfile(a, group, 7);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ProfileGroupActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(7, next.intent.getIntExtra("chrl.dt2", 0));
        assertEquals("g42", ((Group) next.intent.getParcelableExtra("chrl.dt")).getGroupId());

        Navigator.openGroupChat(a, group);
        next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ChatGroupActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1517, next.requestCode);

        Navigator.openPhotoView(a, 1, new ArrayList<>(Arrays.asList("p1", "p2")), false, "Ann", false, null);
        next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PhotoViewNewActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.intent.getIntExtra("chrl.dt3", 0));
        assertEquals(Arrays.asList("p1", "p2"), next.intent.getStringArrayListExtra("chrl.dt2"));

        Navigator.openLargeAvatar(a, new View(a));
        assertEquals(LargeAvatarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static String freshDeviceId() throws Exception {
        for (String name : new String[]{"sDeviceId", "sid"}) {
            final java.lang.reflect.Field f = Navigator.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        return Navigator.getDeviceId(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deviceIdFallsBackFromAndroidIdToSerialToAnInstallFile() throws Exception {
        final android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", freshDeviceId());
        // the one id many old devices share counts as none
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        final String serial = Build.SERIAL;
        try {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER123");
            assertEquals("SER123", freshDeviceId());
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
            final String installed = freshDeviceId();
            assertEquals(36, installed.length());
            assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "INSTALL_ID").isFile());
            // the same id after a restart
            assertEquals(installed, freshDeviceId());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
            Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, null);
            freshDeviceId();
        }
    }
}
