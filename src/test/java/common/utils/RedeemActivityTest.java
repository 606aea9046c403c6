package common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import app.request.BaseRequest;
import app.request.TestAccounts;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The monthly-rank rewards screen opened by its intent: the rewards a top-10 member may choose,
 * redeeming one (the server then answers "redeemed"), and the history; below the top ten the
 * rewards show locked; not signed in it says so.
 */
public class RedeemActivityTest extends ServerTestCase {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("chrl.dt", "201905");
    }

    @Test
    public void notSignedInSaysSo() {
        BaseRequest.sessionId = null;
        final RedeemActivity a = Robolectric.buildActivity(RedeemActivity.class, intent(RedeemActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.error_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void chooseRedeemAndSeeHistory() throws Exception {
        TestAccounts.signUp("Winner", 52.52, 13.40);
        final RedeemActivity a = Robolectric.buildActivity(RedeemActivity.class, intent(RedeemActivity.class))
                .setup().get();
        final RecyclerView list = a.findViewById(R.id.list);
        final TextView msg = a.findViewById(R.id.tv_msg);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(msg.getText().toString().contains(a.getString(R.string.redeem_choose_rewards)));

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> msg.getText().toString().equals(a.getString(R.string.redeem_redeemed_most_recently)));
        assertEquals(a.getString(R.string.redeem_redeemed_most_recently), msg.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());

        final RedeemHistoryActivity h = Robolectric.buildActivity(RedeemHistoryActivity.class,
                intent(RedeemHistoryActivity.class)).setup().get();
        final RecyclerView past = h.findViewById(R.id.list);
        waitFor(() -> past.getAdapter().getItemCount() > 0);
        assertEquals(1, past.getAdapter().getItemCount());
    }

    @Test
    public void belowTheTopTenSeesWhatTheRanksGetButMayNotRedeem() throws Exception {
        final TestAccounts.Account target = TestAccounts.signUp("Rich", 52.52, 13.40);
        for (int i = 0; i < 10; i++) {
            TestAccounts.signUp("Rich" + i, 52.52, 13.40);
        }
        TestAccounts.signUp("Spender", 52.52, 13.40);
        // spending points puts the account below the ten others
        assertEquals(0, new app.request.SignedRequest(0, target.hi).execute());
        final RedeemActivity a = Robolectric.buildActivity(RedeemActivity.class, intent(RedeemActivity.class))
                .setup().get();
        final RecyclerView list = a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(a.getString(R.string.error_not_top_10, 10),
                ((TextView) a.findViewById(R.id.tv_msg)).getText().toString());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.redeem_not_qualified), ShadowToast.getTextOfLatestToast());
    }
}
