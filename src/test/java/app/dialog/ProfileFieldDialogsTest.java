package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.UserProfile;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.GroupTests;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.profile.ProfileViewController;

import app.request.TestAccounts;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The school ("sc"), relationship ("rs") and height ("hei") rows of my profile: their dialogs set
 * the row, leaving the screen saves them on the server, and the profile loaded again has the new
 * values.
 */
public class ProfileFieldDialogsTest extends ServerTestCase {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Clicks the row (its id is its tag's hash code), types the text and presses OK. */
    private static void edit(MyProfileActivity a, String tag, String text) throws InterruptedException {
        // the rows are built once the profile has loaded
        waitFor(() -> a.findViewById(tag.hashCode()) != null);
        a.findViewById(tag.hashCode()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(text);
        d.findViewById(android.R.id.button1).performClick();
        assertEquals(text, ((TextView) a.getWindow().getDecorView().findViewWithTag(tag)).getText().toString());
    }

    @Test
    public void schoolRelationshipAndHeightAreSavedAndShown() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("Sam", 52.52, 13.40);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        // the chat service, signed in, saves the profile
        GroupTests.serviceSignIn(me, "pw-Sam");
        final MyProfileActivity a = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        IMWrap.getInstance().bindRouletteService(a);
        shadowOf(Looper.getMainLooper()).idle();
        edit(a, "sc", "TU Berlin");
        edit(a, "rs", "Single");
        // the height is picked from its list; the row shows the choice and its index is stored
        a.findViewById("hei".hashCode()).performClick();
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        assertEquals("171 - 175 cm", ((TextView) a.getWindow().getDecorView().findViewWithTag("hei")).getText().toString());
        a.onBackPressed();
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());

        final AtomicReference<Object> loaded = new AtomicReference<>();
        ProfileViewController.fetchMyProfile(a, true, (code, o) -> loaded.set(code == 0 ? ServiceStub.myProfile : "code " + code));
        waitFor(() -> loaded.get() != null);
        final UserProfile profile = (UserProfile) loaded.get();
        assertEquals("TU Berlin", profile.getSchool());
        assertEquals("Single", profile.getRelationship());
        assertEquals("171 - 175 cm", profile.getHeight(a));
    }
}
