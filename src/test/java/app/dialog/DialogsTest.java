package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.points.BuyPointsActivity;

import app.request.ListFetchRequest;
import app.request.TestAccounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shared dialogs as their screens open them: the paid chat (fever) offer, the shout, the
 * "not enough points" prompt and the search filter's advanced tab.
 */
public class DialogsTest extends ServerTestCase {

    private static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feverWithFewPointsSendsToBuyPoints() {
        final AppCompatActivity a = host();
        ServiceStub.points = 9;
        FeverDialog.tmpBuddy = new Buddy("2345678", "Ann", 1);
        final FeverDialog d = new FeverDialog(a);
        d.show();
        idle();
        assertEquals(a.getString(R.string.fever_ask_to_add_points),
                ((TextView) d.findViewById(android.R.id.text2)).getText().toString());
        d.findViewById(android.R.id.button1).performClick();
        final Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BuyPointsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(d.isShowing());
    }

    @Test
    public void feverWithTenPointsBuys() {
        final AppCompatActivity a = host();
        ServiceStub.points = 10;
        FeverDialog.tmpBuddy = new Buddy("2345678", "Ann", 1);
        final boolean[] bought = {false};
        final FeverDialog d = new FeverDialog(a);
        d.setCallback(() -> bought[0] = true);
        d.show();
        idle();
        d.findViewById(android.R.id.button1).performClick();
        assertTrue(bought[0]);
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
    }

    @Test
    public void feverSecondButtonOpensVip() {
        final AppCompatActivity a = host();
        ServiceStub.points = 10;
        FeverDialog.tmpBuddy = new Buddy("2345678", "Ann", 1);
        final FeverDialog d = new FeverDialog(a);
        d.show();
        idle();
        d.findViewById(android.R.id.button2).performClick();
        assertEquals(com.velbetro.sayhi.vip.VIPActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(d.isShowing());
    }

    @Test
    public void shoutRefusesBlankTextAndSendsText() throws Exception {
        final TestAccounts.Account hearer = TestAccounts.signUp("Hearer", 52.52, 13.40);
        final TestAccounts.Account shouter = TestAccounts.signUp("Shouter", 52.52, 13.40);
        final AppCompatActivity a = host();
        final ShoutDialog d = new ShoutDialog(a);
        d.show();
        idle();
        final EditText input = d.findViewById(android.R.id.edit);
        input.setText("   ");
        d.findViewById(android.R.id.button1).performClick();
        assertTrue("a blank shout is refused", d.isShowing());
        final ThreadPoolExecutor sends = (ThreadPoolExecutor) ServiceStub.executor;
        final long done = sends.getCompletedTaskCount();
        input.setText("anyone for coffee?");
        d.findViewById(android.R.id.button1).performClick();
        assertFalse(d.isShowing());
        // the shout leaves on the service's executor with the session of that moment: switch to the hearer once it left
        for (int i = 0; i < 200 && (sends.getCompletedTaskCount() == done || sends.getActiveCount() > 0); i++) {
            Thread.sleep(50);
        }
        // the shout reaches the people nearby on their next events fetch
        hearer.use();
        String heard = null;
        for (int i = 0; i < 100 && heard == null; i++) {
            Thread.sleep(50);
            final ListFetchRequest fetch = new ListFetchRequest(hearer.listKey, hearer.eventsUrl);
            assertEquals(0, fetch.execute());
            for (Object o : fetch.getItems()) {
                if (shouter.hi.equals(((EventData) o).getFrom2())) {
                    heard = ((EventData) o).getData();
                }
            }
        }
        assertTrue(heard, heard != null && heard.endsWith("anyone for coffee?"));
    }

    @Test
    public void messageDetailsShowTypeSenderAndTime() {
        final AppCompatActivity a = host();
        MessageDetailsDialog.setDetails(new Buddy("2345678", "Ann", 1), "p://201905_1_2-jpg", -1600000000000L, false);
        final MessageDetailsDialog d = new MessageDetailsDialog(a);
        d.show();
        idle();
        assertEquals(a.getString(R.string.msg_details_type, a.getString(R.string.type_pic)),
                ((TextView) d.findViewById(R.id.text1)).getText().toString());
        assertEquals(a.getString(R.string.msg_details_from, "Ann"),
                ((TextView) d.findViewById(R.id.text2)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.text3)).getText().toString().contains("2020"));
    }

    @Test
    public void notEnoughPointsLeadsToBuyPoints() {
        final AppCompatActivity a = host();
        DialogFactory.showNotEnoughPointsDialog(a);
        idle();
        final AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BuyPointsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advancedSearchFromHomeNeedsAFilledProfile() {
        // a stored login, so the home screen stays up (as ChatrouletteNewTest does)
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit()
                .putInt("rLaN", 1).putString("eml", "home@example.com").putString("pwd", "secret").commit();
        final ChatrouletteNew home = Robolectric.buildActivity(ChatrouletteNew.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        ServiceStub.myProfile = null;
        shadowOf(home).clickMenuItem(R.id.action_search_shout);
        idle();
        final SearchFilterDialog d = (SearchFilterDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tab_advance).performClick();
        d.findViewById(R.id.bt_ok).performClick();
        idle();
        assertEquals(home.getString(R.string.please_finish_profile), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
    }
}
