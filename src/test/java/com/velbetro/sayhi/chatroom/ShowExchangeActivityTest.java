package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.request.chatroom.ExchangeHistoryRequest;
import com.melrabex.chatroulette.request.chatroom.ExchangeRedeemRequest;
import com.melrabex.chatroulette.request.chatroom.ShowGetCrystalReq;
import com.velbetro.sayhi.MyVideoShowListActivity;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The crystals exchange (opened from my shows' crystals line): the items and my crystals from the
 * server, redeeming an item to an e-mail, the order in the redeem history; too few crystals refused.
 */
public class ShowExchangeActivityTest extends ServerTestCase {

    @Before
    @After
    public void dropShowCache() {
        // ShowWrap keeps the balance of the account it served first
        ShowWrap.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ShowExchangeActivity screen, int position) {
        final View v = new View(screen);
        v.setTag(position);
        return v;
    }

    @Test
    public void redeemsAnItemToTheEmailAndListsTheOrder() throws Exception {
        TestAccounts.signUp("Crystals", 52.5, 13.4);
        // from my shows' crystals line
        final MyVideoShowListActivity shows = Robolectric.buildActivity(MyVideoShowListActivity.class, new Intent())
                .setup().get();
        shows.findViewById(android.R.id.message).performClick();
        final Intent open = shadowOf(shows).getNextStartedActivity();
        final ShowExchangeActivity screen = Robolectric.buildActivity(ShowExchangeActivity.class, open).setup().get();
        assertEquals(Map.of(R.id.action_help, screen.getString(R.string.plugin_sayhihelp)), menuItems(screen));
        final RecyclerView list = screen.findViewById(R.id.list);
        final TextView crystals = screen.findViewById(R.id.tv_crystals);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && crystals.length() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.show_crystals_count, "100"), crystals.getText().toString());

        // the third item, a top-up for 30 crystals
        screen.onClick(row(screen, 2));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        final EditText email = findEditText(dialog.getWindow().getDecorView());
        // the field is for the address, not the item's name
        assertEquals("", email.getText().toString());
        email.setText("me@example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.getString(R.string.show_apply_request_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.show_apply_request_sent), ShadowToast.getTextOfLatestToast());

        final ShowGetCrystalReq balance = new ShowGetCrystalReq();
        assertEquals(0, balance.getJSONResult());
        assertEquals(70, balance.response.getLong("d"));
        waitFor(() -> crystals.getText().toString().equals(screen.getString(R.string.show_crystals_count, "70")));
        assertEquals(screen.getString(R.string.show_crystals_count, "70"), crystals.getText().toString());

        final ShowExchangeHistoryActivity history = Robolectric.buildActivity(ShowExchangeHistoryActivity.class,
                new Intent()).setup().get();
        final RecyclerView orders = history.findViewById(R.id.list);
        waitFor(() -> orders.getAdapter().getItemCount() == 1);
        assertEquals(1, orders.getAdapter().getItemCount());
        final ExchangeHistoryRequest mine = new ExchangeHistoryRequest(0);
        assertEquals(0, mine.getJSONResult());
        assertEquals("me@example.org", mine.getResults().get(0).email);
        assertEquals(2, mine.getResults().get(0).status);
    }

    @Test
    public void tooFewCrystalsOpenNoRedeemDialog() throws Exception {
        TestAccounts.signUp("Few", 52.5, 13.4);
        assertEquals(0, new ExchangeRedeemRequest("3", "me@example.org").getJSONResult());
        // 70 left: a second top-up goes through, the 100-crystal card is refused by the server too
        assertEquals(120, new ExchangeRedeemRequest("1", "me@example.org").getJSONResult());

        final ShowExchangeActivity screen = Robolectric.buildActivity(ShowExchangeActivity.class, new Intent())
                .setup().get();
        final RecyclerView list = screen.findViewById(R.id.list);
        final TextView crystals = screen.findViewById(R.id.tv_crystals);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && crystals.length() > 0);
        final Object before = ShadowDialog.getLatestDialog();
        screen.onClick(row(screen, 0));
        assertEquals(screen.getString(R.string.show_error_crystals_not_enough, "100"), ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void theItemsReachTheListOnlyWithItsUpdate() throws Exception {
        TestAccounts.signUp("Items", 52.5, 13.4);
        // the items are kept for the process; a first opening fetches them
        final java.lang.reflect.Field shared = ShowExchangeActivity.class.getDeclaredField("exchangeItems");
        shared.setAccessible(true);
        ((java.util.List<?>) shared.get(null)).clear();
        // created only: the UI thread runs nothing posted until it idles below
        final ShowExchangeActivity screen = Robolectric.buildActivity(ShowExchangeActivity.class, new Intent())
                .create().get();
        final RecyclerView list = screen.findViewById(R.id.list);
        awaitAppExecutorIdle();
        // the fetch is done, but the UI thread has not yet run the update it posted
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void historyFailedOnceLoadsWhenTheListIsScrolled() throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp("Again", 52.5, 13.4);
        assertEquals(0, new ExchangeRedeemRequest("3", "me@example.org").getJSONResult());
        // the session has lapsed when the history opens: the server answers with an error code
        BaseRequest.sessionId = null;
        final ShowExchangeHistoryActivity history = Robolectric.buildActivity(ShowExchangeHistoryActivity.class,
                new Intent()).setup().get();
        final SwipeRefreshLayout pull = history.findViewById(R.id.progressbar);
        waitFor(() -> !pull.isRefreshing());
        me.use();
        final RecyclerView orders = history.findViewById(R.id.list);
        orders.smoothScrollBy(0, 100);
        waitFor(() -> orders.getAdapter().getItemCount() == 1);
        assertEquals(1, orders.getAdapter().getItemCount());
    }

    @Test
    public void theHistoryReachesTheListOnlyWithItsUpdate() throws Exception {
        TestAccounts.signUp("Pages", 52.5, 13.4);
        assertEquals(0, new ExchangeRedeemRequest("3", "me@example.org").getJSONResult());
        // created only: the UI thread runs nothing posted until it idles below
        final ShowExchangeHistoryActivity history = Robolectric.buildActivity(ShowExchangeHistoryActivity.class,
                new Intent()).create().get();
        final RecyclerView orders = history.findViewById(R.id.list);
        awaitAppExecutorIdle();
        // the page is fetched, but the UI thread has not yet run the update it posted
        assertEquals(0, orders.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, orders.getAdapter().getItemCount());
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            final android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                final EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
