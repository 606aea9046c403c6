package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** People: finding others (nearby, lists, search, profiles) and keeping contacts, nicknames and options. */
public class PeopleRequestTest extends ServerTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    private void placeAt(double lat, double lng) {
        assertEquals(0, new UpdateLocationRequest(context, new MyLocation(lat, lng, "Lyon", "", ""), false, false)
                .execute());
    }

    private static List<String> ids(ListRequest request) {
        assertEquals(0, request.execute());
        List<String> ids = new ArrayList<>();
        for (Object b : request.getItems()) {
            ids.add(((Buddy) b).getId());
        }
        return ids;
    }

    private List<String> nearby() {
        RouletteService.currentLocation = new MyLocation(45.7640, 4.8357, "Lyon", "", "");
        NearbyRequest.clear();
        return ids(new NearbyRequest(context, 5000, 0, 0));
    }

    @Test
    public void nearbySearchFindsThoseCloseByOnly() throws Exception {
        TestAccounts.Account near = TestAccounts.signUp("Noe", 45.7640, 4.8357);
        placeAt(45.7641, 4.8356);
        TestAccounts.Account far = TestAccounts.signUp("Fae", 45.7640, 4.8357);
        placeAt(-33.8688, 151.2093);
        TestAccounts.signUp("Mae", 45.7640, 4.8357);
        List<String> ids = nearby();
        assertTrue(ids.contains(near.hi));
        assertFalse(ids.contains(far.hi));
    }

    @Test
    public void privacyLevelShiftsTheSentPlaceOnlyByItsDistance() throws Exception {
        TestAccounts.Account shy = TestAccounts.signUp("Shy", 45.7640, 4.8357);
        // GPS privacy level 2: the place sent is moved by 200 m, longitude first like every "lc"
        context.getSharedPreferences("srxRmt", 0).edit().putInt("gpsDev", 2).commit();
        try {
            placeAt(45.7650, 4.8360);
        } finally {
            context.getSharedPreferences("srxRmt", 0).edit().remove("gpsDev").commit();
        }
        TestAccounts.signUp("Seeker", 45.7640, 4.8357);
        assertTrue(nearby().contains(shy.hi));
    }

    @Test
    public void listsSearchAndProfilesFindTheOthers() throws Exception {
        String country = "Q" + System.nanoTime();
        TestAccounts.Account yan = TestAccounts.signUp("Yan", 1, country, 10.0, 10.0);
        SetOptionsRequest status = new SetOptionsRequest(yan.hi, Collections.singletonList("sm"),
                Collections.singletonList("likes sailing"));
        assertEquals(0, status.execute());
        TestAccounts.Account xia = TestAccounts.signUp("Xia", 0, country, 10.1, 10.1);

        assertTrue(ids(new FindBuddyRequest(true, 0, -1)).contains(yan.hi));
        assertTrue(ids(new NearbyBuddyRequest(true, -1, new MyLocation(10.0, 10.0, country, "", "")))
                .contains(yan.hi));
        // candidates are of the other gender than the one given; the ranking lists one gender
        assertEquals(Collections.singletonList(yan.hi), ids(new GetCandidatesRequest(xia.hi, 0, country, 0)));
        assertEquals(Collections.singletonList(xia.hi), ids(new GetRelationListRequest(0, 0, country)));
        AdvertiseSearchRequest advanced = new AdvertiseSearchRequest(xia.hi, 0, country, "sailing", 1, 18, 80,
                0, null, null);
        assertEquals(Collections.singletonList(yan.hi), ids(advanced));
        assertTrue(advanced.getPoints() >= 0);
        // an upper age bound of Yan's own age (born 1 January 1990) still finds Yan
        int age = java.time.Period.between(java.time.LocalDate.of(1990, 1, 1), java.time.LocalDate.now()).getYears();
        assertEquals(Collections.singletonList(yan.hi), ids(new AdvertiseSearchRequest(xia.hi, 0, country, "sailing", 1, 18,
                age, 0, null, null)));
        assertEquals(Collections.singletonList(yan.hi),
                ids(new GetUserHistoryRequest(Collections.singleton(yan.hi))));

        // a charged profile view costs points and leaves a visit
        int before = server.StandInServer.points(xia.hi);
        GetPlacesRequest profile = new GetPlacesRequest(yan.hi, false, true, 0);
        assertEquals(0, profile.execute());
        assertEquals("likes sailing", profile.response.getString("sm"));
        assertTrue(server.StandInServer.points(xia.hi) < before);
        yan.use();
        assertEquals(Collections.singletonList(xia.hi), ids(new GetVisitorsRequest(context, 0)));
    }

    @Test
    public void contactsNicknamesBlockAndOptions() throws Exception {
        TestAccounts.Account kim = TestAccounts.signUp("Kim", 50.0, 8.0);
        TestAccounts.Account lou = TestAccounts.signUp("Lou", 50.0, 8.0);
        assertEquals(0, new MessageRequest(context, kim.hi, "hi Kim", 1L, false, false).execute());
        assertEquals(Collections.singletonList(kim.hi), ids(new GetContactsRequest(lou.hi, true)));
        assertEquals(0, new RemoveContactRequest(lou.hi, kim.hi).execute());
        assertTrue(ids(new GetContactsRequest(lou.hi, true)).isEmpty());

        assertEquals(0, new SetNicknameRequest(kim.hi, "Kimmy").execute());
        GetNicknameRequest names = new GetNicknameRequest();
        assertEquals(0, names.execute());
        assertEquals(Collections.singletonList(new Pair<>(kim.hi, "Kimmy")), names.getItems());

        assertEquals(0, new SetOptionsRequest(lou.hi, Arrays.asList("n", "sm"), Arrays.asList("Louis", "at sea"))
                .execute());
        GetMpRequest mine = new GetMpRequest();
        assertEquals(0, mine.execute());
        assertEquals("Louis", mine.response.getString("n"));
        assertEquals("at sea", mine.response.getString("sm"));

        // the chat id others search by
        SearchRequest chatId = new SearchRequest("lou.sailor");
        assertEquals(0, chatId.execute());
        assertEquals("lou.sailor", chatId.response.getString("d"));
        assertEquals(0, new ReportAbuseRequest(lou.hi, kim.hi, "spam", "ads").execute());
        assertEquals(0, new BlockUserRequest(kim.hi).execute());
        assertFalse(ids(new FindBuddyRequest(true, 0, -1)).contains(kim.hi));
    }

    @Test
    public void roomRankIsRaisedForPoints() throws Exception {
        TestAccounts.Account rik = TestAccounts.signUp("Rik", 1, "R" + System.nanoTime(), 1.0, 1.0);
        GetRoomsRequest rank = new GetRoomsRequest(rik.hi, new MyLocation(1.0, 1.0, "R", "", ""), 1);
        assertEquals(0, rank.execute());
        int price = rank.response.getInt("pts");
        int before = server.StandInServer.points(rik.hi);
        BrrRequest raise = new BrrRequest(rik.hi);
        assertEquals(0, raise.execute());
        assertEquals(before - price, raise.response.getInt("pts"));
        GetPluginListRequest plugins = new GetPluginListRequest(context, "all", "R", 0, 0L, false);
        assertEquals(0, plugins.execute());
    }
}
