package common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.request.SetOptionsRequest;
import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home list's searches on ServiceStub.executor: the advanced search with a custom field (its
 * reply's points become the user's), and the nearby search without a location, paged by time
 * and throttled to one request in 200 ms.
 */
public class BuddyFinderTest extends ServerTestCase {

    private final int interest = ServiceStub.interestIn;

    @After
    public void tearDown() {
        RouletteService.currentLocation = null;
        ServiceStub.hiNo = "";
        ServiceStub.interestIn = interest;
    }

    private static List<Buddy> await(AtomicReference<List<Buddy>> got) throws InterruptedException {
        for (int i = 0; i < 200 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return got.get();
    }

    private static boolean has(List<Buddy> list, TestAccounts.Account a) {
        return list.contains(new Buddy(a.hi, "", 0));
    }

    private static TestAccounts.Account withSchool(String name, String school) throws Exception {
        final TestAccounts.Account a = TestAccounts.signUp(name, 52.52, 13.40);
        assertEquals(0, new SetOptionsRequest(a.hi, Collections.singletonList("sc"),
                Collections.singletonList(school)).execute());
        return a;
    }

    @Test
    public void advancedSearchMatchesTheFieldAndTakesThePoints() throws Exception {
        final TestAccounts.Account tu = withSchool("Tu", "TU Berlin");
        final TestAccounts.Account lmu = withSchool("Lmu", "LMU");
        ServiceStub.hiNo = TestAccounts.signUp("Seeker", 52.52, 13.40).hi;
        RouletteService.currentLocation = new MyLocation(52.52, 13.40, "Berlin", "", "");
        ServiceStub.points = -7;
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final BuddyFinder finder = BuddyFinder.getInstance(a);
        finder.reset();
        Thread.sleep(200);
        final AtomicReference<List<Buddy>> got = new AtomicReference<>();
        // gender 2 (both), any age, no time limit, school "TU Berlin"
        finder.searchAdvance(a, true, false, 2, 18, 80, 0L, Collections.singletonList("sc"),
                Collections.singletonList("TU Berlin"), (code, list) -> got.set(list), new Handler(Looper.getMainLooper()));
        final List<Buddy> found = await(got);
        assertNotNull(found);
        assertTrue(has(found, tu));
        assertFalse(has(found, lmu));
        assertTrue(has(finder.getBuddies(), tu));
        assertTrue(ServiceStub.points >= 0);
    }

    @Test
    public void withoutALocationNearbyPagesByTimeAndIsThrottled() throws Exception {
        // static: an earlier test class may have left a location, which would take the location path
        RouletteService.currentLocation = null;
        final TestAccounts.Account other = TestAccounts.signUp("Other", 52.52, 13.40);
        ServiceStub.hiNo = TestAccounts.signUp("Finder", 52.52, 13.40).hi;
        // interested in both (0 and 1 pick one gender)
        ServiceStub.interestIn = 2;
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final BuddyFinder finder = BuddyFinder.getInstance(a);
        finder.reset();
        Thread.sleep(200);
        final AtomicReference<List<Buddy>> first = new AtomicReference<>();
        final List<?>[] second = {Collections.emptyList()};
        final Handler main = new Handler(Looper.getMainLooper());
        finder.findMoreWithLocation(a, true, (code, list) -> first.set(list), main);
        // a second call at once is answered empty without a request
        finder.findMoreWithLocation(a, true, (code, list) -> second[0] = list, main);
        assertEquals(null, second[0]);
        assertTrue(has(await(first), other));
        assertTrue(finder.minTime > 0);
    }
}
