package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.GroupTests;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rise-up dialog: it shows the user's rank from the server, and its button raises the user and closes it. */
public class RiseUpDialogFragmentTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
        RouletteService.currentLocation = null;
    }

    @Test
    public void showsTheRankAndTheButtonRisesUp() throws Exception {
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 59.91, 10.75);
        GroupTests.serviceSignIn(ole, "pw-Ole");
        ServiceStub.hiNo = ole.hi;
        // the rank is the user's place in the city
        RouletteService.currentLocation = new MyLocation(59.91, 10.75, "Oslo", "", "Oslo");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IMWrap.getInstance().bindRouletteService(activity);
        shadowOf(Looper.getMainLooper()).idle();

        final boolean[] shown = {false};
        // as the profile screen's raise action opens it
        DialogFactory.showRiseUpDialog(activity, 19848, (action, item) -> shown[0] = true);
        GroupTests.await("the rank in the dialog", () -> shown[0]);
        RiseUpDialogFragment dialog = (RiseUpDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        String rank = ((TextView) dialog.getDialog().findViewById(R.id.tv)).getText().toString();
        assertTrue(rank, rank.matches(activity.getString(R.string.rise_up_message_rank, "[1-9]\\d*", "\\d+")
                .replace(".", "\\.")));

        TextView button = dialog.getDialog().findViewById(R.id.bt_riseup);
        assertEquals(activity.getString(R.string.increase_popularity_rise_up), button.getText().toString());
        button.performClick();
        GroupTests.await("the dialog closes", () -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}
