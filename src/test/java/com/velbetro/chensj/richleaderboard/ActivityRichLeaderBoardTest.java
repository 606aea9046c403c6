package com.velbetro.chensj.richleaderboard;

import static com.velbetro.sayhi.profile.ProfileOthersNewActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import app.request.BaseRequest;
import app.request.GetPlacesRequest;
import app.request.TestAccounts;

import server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rich leaderboard: buying a free rank with points, and the refusal when points are short. */
public class ActivityRichLeaderBoardTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        IMWrap.getInstance().leaderboard.clear();
        board = null;
    }

    /** The board last opened: it stops when the next one opens, as a screen left behind does. */
    private static ActivityController<ActivityRichLeaderBoard> board;

    private static ActivityRichLeaderBoard open(String name, String city) throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp(name, 52.5, 13.4);
        AppPrefs.saveAccount(me.hi, RuntimeEnvironment.getApplication(), "", "", "");
        ServiceStub.hiNo = me.hi;
        RouletteService.currentLocation = new MyLocation(52.5, 13.4, city, "", "");
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PluginItem.openRichLeaderBoard(home);
        if (board != null) board.pause().stop();
        board = Robolectric.buildActivity(ActivityRichLeaderBoard.class, shadowOf(home).getNextStartedActivity()).setup();
        final ActivityRichLeaderBoard a = board.get();
        await(() -> ((ViewGroup) a.findViewById(R.id.layout_first_row)).getChildAt(0).getId() == 0);
        return a;
    }

    /** Taps the free first rank and confirms the purchase of the entry price. */
    private static void buyFirstRank(ActivityRichLeaderBoard a) {
        ((ViewGroup) a.findViewById(R.id.layout_first_row)).getChildAt(0).performClick();
        final RankConfirmDialog confirm = (RankConfirmDialog) ShadowDialog.getLatestDialog();
        // a free rank's entry price
        assertEquals("Pay 100 points", ((TextView) confirm.findViewById(R.id.dlg_rlb_confirm_txt1)).getText()
                + " " + ((TextView) confirm.findViewById(R.id.dlg_rlb_confirm_txt2)).getText());
        confirm.findViewById(R.id.dlg_confirm_btn_yes).performClick();
    }

    @Test
    public void aFreeRankIsBoughtWithPoints() throws Exception {
        final ActivityRichLeaderBoard a = open("Dan", "Rankton");
        buyFirstRank(a);
        await(() -> IMWrap.getInstance().leaderboard.size() > 0
                && ServiceStub.hiNo.equals(IMWrap.getInstance().leaderboard.get(0).hiNo));
        assertEquals(ServiceStub.hiNo, IMWrap.getInstance().leaderboard.get(0).hiNo);
        assertEquals(0, StandInServer.points(ServiceStub.hiNo));

        // another user taps the taken rank: its card offers the holder's profile by its word and tells how long
        // the rank has been held: just taken
        final ActivityRichLeaderBoard b = open("Eve", "Rankton");
        ((ViewGroup) b.findViewById(R.id.layout_first_row)).getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final RankIntroDialog intro = (RankIntroDialog) ShadowDialog.getLatestDialog();
        final TextView show = intro.findViewById(R.id.rlb_intro_btn_show);
        assertEquals(b.getString(R.string.dlg_rlb_intro_btn_show), show.getText().toString());
        assertTrue(show.getWidth() > 0 && show.getHeight() > 0);
        assertEquals(b.getString(R.string.dlg_rlb_intro_time_just),
                ((TextView) intro.findViewById(R.id.rlb_intro_txt_time)).getText().toString());
    }

    @Test
    public void tooFewPointsForTheEntryPriceIsRefused() throws Exception {
        final TestAccounts.Account other = TestAccounts.signUp("Fay", 52.5, 13.4);
        final ActivityRichLeaderBoard a = open("Gil", "Shortburg");
        // a paid profile view leaves 40 of the 100 start points
        assertEquals(0, new GetPlacesRequest(other.hi, true, true, 60).execute());
        buyFirstRank(a);
        await(() -> ShadowDialog.getLatestDialog() instanceof RankMessageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(40, StandInServer.points(ServiceStub.hiNo));
        assertEquals("", IMWrap.getInstance().leaderboard.get(0).hiNo);
    }
}
