package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServerTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** People: a location update places an account, and a nearby search from close by finds it. */
public class PeopleRequestTest extends ServerTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    private void placeAt(double lat, double lng) {
        assertEquals(0, new UpdateLocationRequest(context, new MyLocation(lat, lng, "Lyon", "", ""), false, false)
                .execute());
    }

    @Test
    public void nearbySearchFindsThoseCloseByOnly() throws Exception {
        TestAccounts.Account near = TestAccounts.signUp("Noe", 45.7640, 4.8357);
        placeAt(45.7641, 4.8356);
        TestAccounts.Account far = TestAccounts.signUp("Fae", 45.7640, 4.8357);
        placeAt(-33.8688, 151.2093);
        TestAccounts.signUp("Mae", 45.7640, 4.8357);
        RouletteService.currentLocation = new MyLocation(45.7640, 4.8357, "Lyon", "", "");
        NearbyRequest.clear();
        NearbyRequest search = new NearbyRequest(context, 5000, 0, 0);
        assertEquals(0, search.execute());
        List<String> ids = new ArrayList<>();
        for (Object b : search.getItems()) {
            ids.add(((Buddy) b).getId());
        }
        assertTrue(ids.contains(near.hi));
        assertFalse(ids.contains(far.hi));
    }
}
