package app.request;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melrabex.chatroulette.structs.MyLocation;

import org.robolectric.RuntimeEnvironment;

/** Signs accounts up and in through the app's own requests, as the login flow of ServiceStub does. */
public final class TestAccounts {

    /** One signed-in account: what the login reply gave the client. */
    public static final class Account {
        public String hi, session, eventsUrl, listKey, key;

        /** Makes this account the one whose session the next requests carry. */
        public Account use() {
            BaseRequest.sessionId = session;
            return this;
        }
    }

    private TestAccounts() {
    }

    /** Registers by phone (PIN step, then the full registration) at the given place and signs in. */
    public static Account signUp(String name, double lat, double lng) throws Exception {
        return signUp(name, 0, "Berlin", lat, lng);
    }

    /** As above, of the given gender (0 or 1) in the given country. */
    public static Account signUp(String name, int gender, String country, double lat, double lng) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String phone = "+4930" + System.nanoTime();
        RegisterReq reg = new RegisterReq(c, phone, pin(phone, "DE"), name, "pw-" + name, gender, 1 - gender,
                new MyLocation(lat, lng, country, "", ""), 631152000000L);
        assertEquals(0, reg.execute());
        LoginRequest login = new LoginRequest(c, reg.response.getString("h"), "pw-" + name, null, false, 1);
        assertEquals(0, login.executeWithFallback(8000));
        login.decryptKey();
        Account a = new Account();
        a.hi = login.getMyHiNo();
        a.session = login.getSessionId();
        a.eventsUrl = login.getFetchEventsUrl();
        a.listKey = login.getFetchURL();
        a.key = login.getKeyValue();
        return a.use();
    }

    /** The PIN step as the app sends it (the number, its country) and the code the stand-in would text to it. */
    public static String pin(String phone, String country) throws Exception {
        assertEquals(0, new RegisterReq(phone, country).execute());
        return server.StandInAccounts.smsCode(phone);
    }
}
