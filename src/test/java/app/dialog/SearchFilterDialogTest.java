package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.button.MaterialButton;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import app.request.TestAccounts;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen's search filter: the basic tab's search fills the home list with the members
 * nearby, and the by-ID keypad opens the member found.
 */
public class SearchFilterDialogTest extends ServerTestCase {

    @After
    public void noLocation() {
        RouletteService.currentLocation = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static SearchFilterDialog openFilter(ChatrouletteNew home) {
        shadowOf(home).clickMenuItem(R.id.action_search_shout);
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchFilterDialog) ShadowDialog.getLatestDialog();
    }

    private static ChatrouletteNew home() {
        // a stored login, so the home screen stays up (as ChatrouletteNewTest does)
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putInt("rLaN", 1).putString("eml", "home@example.com").putString("pwd", "secret").commit();
        final ChatrouletteNew home = Robolectric.buildActivity(ChatrouletteNew.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start opened is not this test's
        }
        return home;
    }

    @Test
    public void basicSearchFillsTheHomeList() throws Exception {
        final TestAccounts.Account near = TestAccounts.signUp("Nearby Nina", 52.5201, 13.4001);
        TestAccounts.signUp("Seeker", 52.52, 13.40);
        RouletteService.currentLocation = new MyLocation(52.52, 13.40, "Berlin", "", "");
        final ChatrouletteNew home = home();
        final SearchFilterDialog d = openFilter(home);
        // a tab's word is whole and its white text on the button's colour
        final MaterialButton advanced = d.findViewById(R.id.tab_advance);
        assertEquals(1, advanced.getLineCount());
        assertTrue(ColorUtils.calculateContrast(advanced.getCurrentTextColor(),
                advanced.getBackgroundTintList().getColorForState(advanced.getDrawableState(), 0)) > 3);
        d.findViewById(R.id.bt_gender_both).performClick();
        d.findViewById(R.id.bt_ok).performClick();
        final androidx.recyclerview.widget.RecyclerView.Adapter<?> list =
                home.getMainController().getPagerAdapter().getFindList();
        waitFor(() -> common.utils.BuddyFinder.getInstance(home).getBuddies().contains(new Buddy(near.hi, "", 0)));
        assertTrue(common.utils.BuddyFinder.getInstance(home).getBuddies().contains(new Buddy(near.hi, "", 0)));
        assertTrue(list.getItemCount() > 0);
    }

    @Test
    public void byIdKeypadOpensTheMemberFound() throws Exception {
        final TestAccounts.Account wanted = TestAccounts.signUp("Wanted", 48.14, 11.58);
        TestAccounts.signUp("Looker", 52.52, 13.40);
        final ChatrouletteNew home = home();
        final SearchFilterDialog d = openFilter(home);
        d.findViewById(R.id.tab_byid).performClick();
        final ViewGroup pad = d.findViewById(R.id.layout_pad);
        // the keypad's keys are told apart by their labels
        for (char digit : wanted.hi.toCharArray()) {
            key(pad, String.valueOf(digit));
        }
        key(pad, home.getString(R.string.ok));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        final Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileOthersNewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wanted.hi, ((Buddy) profile.getParcelableExtra("chrl.dt")).getId());
    }

    private static void key(ViewGroup pad, String label) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            final ViewGroup row = (ViewGroup) pad.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                final View key = row.getChildAt(j);
                if (((TextView) key).getText().toString().equals(label)) {
                    key.performClick();
                    return;
                }
            }
        }
    }
}
