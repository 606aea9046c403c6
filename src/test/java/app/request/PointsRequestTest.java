package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.request.misc.BonusRequest;
import app.request.misc.FreePointsStatRequest;
import app.request.misc.LeaderBoardRequest;
import app.request.misc.LocationRequest;
import app.request.misc.PromoCountRequest;
import app.request.misc.ReplaceAndRefreshRequest;
import app.request.misc.RvpRequest;

import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.GiftReceived;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.chensj.richleaderboard.ItemBoard;
import com.velbetro.sayhi.ServerTestCase;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Points and ranks: gifts, the daily bonus and the leaderboard move points only as the requests ask. */
public class PointsRequestTest extends ServerTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void giftFromTheCatalogueCostsItsPriceAndIsReceived() throws Exception {
        TestAccounts.Account ria = TestAccounts.signUp("Ria", 1.0, 1.0);
        TestAccounts.Account sam = TestAccounts.signUp("Sam", 1.0, 1.0);
        GiftListRequest catalogue = new GiftListRequest("common");
        assertEquals(0, catalogue.execute());
        Gift gift = (Gift) catalogue.getItems().get(0);
        SgRequest send = new SgRequest(ria.hi, gift.getName(), 0, 77L);
        assertEquals(0, send.execute());
        assertEquals(100 - gift.getCount(), send.getPointsLeft());

        ria.use();
        GiftReceivedRequest received = new GiftReceivedRequest(0);
        assertEquals(0, received.execute());
        GiftReceived got = (GiftReceived) received.getItems().get(0);
        assertEquals(gift.getName(), got.gift.getName());
        assertEquals(sam.hi, got.senderName);
    }

    @Test
    public void bonusIsGivenOncePerDay() throws Exception {
        TestAccounts.Account bo = TestAccounts.signUp("Bo", 1.0, 1.0);
        int start = StandInServer.points(bo.hi);
        BonusRequest first = new BonusRequest("device");
        assertEquals(0, first.execute());
        int after = StandInServer.points(bo.hi);
        assertTrue(after > start);
        // once taken, the answer is the wait in seconds until the next day's bonus (the lucky wheel's "try later")
        BonusRequest again = new BonusRequest("device");
        assertTrue(again.execute() != 0);
        assertTrue(again.getBonus() > 0 && again.getBonus() <= 86400);
        assertEquals(after, StandInServer.points(bo.hi));
        FreePointsStatRequest stat = new FreePointsStatRequest();
        assertEquals(0, stat.execute());
        assertEquals(1, stat.response.getInt("d"));
    }

    @Test
    public void leaderboardPlaceIsBoughtWithPointsOnly() throws Exception {
        TestAccounts.Account lea = TestAccounts.signUp("Lea", 1.0, 1.0);
        String board = "B" + System.nanoTime();
        ReplaceAndRefreshRequest buy = new ReplaceAndRefreshRequest(board, 40, lea.session);
        assertEquals(0, buy.execute());
        assertEquals(60, buy.getPoints());
        // more points than there are: refused with 120 and nothing taken
        assertEquals(120, new ReplaceAndRefreshRequest(board, 61, lea.session).execute());
        assertEquals(60, StandInServer.points(lea.hi));

        LeaderBoardRequest list = new LeaderBoardRequest(board, 0, lea.session);
        assertEquals(0, list.execute());
        List<ItemBoard> items = list.getItems();
        assertEquals(lea.hi, items.get(0).hiNo);
        RvpRequest mine = new RvpRequest(lea.session, lea.hi, "0", board);
        assertEquals(0, mine.execute());
        assertEquals("40", mine.response.getString("pts"));
    }

    @Test
    public void placeListAndPromotionCount() throws Exception {
        String country = "P" + System.nanoTime();
        TestAccounts.Account pat = TestAccounts.signUp("Pat", 0, country, 3.0, 3.0);
        assertEquals(0, new SetOptionsRequest(pat.hi, Collections.singletonList("sm"),
                Collections.singletonList("see promo" + country)).execute());
        TestAccounts.Account quin = TestAccounts.signUp("Quin", 1, country, 3.0, 3.0);
        LocationRequest here = new LocationRequest(context, new MyLocation(3.0, 3.0, country, "", ""), quin.hi, 0, 0);
        assertEquals(0, here.execute());
        assertEquals(1, here.getItems().size());
        assertTrue(((String) here.getItems().get(0)).contains(pat.hi));
        PromoCountRequest promo = new PromoCountRequest(null, false, "promo" + country);
        assertEquals(0, promo.execute());
        assertEquals(1, promo.response.getInt("d"));
    }
}
