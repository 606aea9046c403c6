package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Account job: registration, login by hi number and password, and the rules the login rests on. */
public class AccountRequestTest extends ServerTestCase {

    @Test
    public void registeredAccountLogsInWithSessionKeyAndEventsUrl() throws Exception {
        TestAccounts.Account a = TestAccounts.signUp("Ann", 52.52, 13.40);
        assertTrue(a.session != null && a.session.length() > 0);
        // the events URL of the login reply goes through the one setting
        assertEquals(SERVER, a.eventsUrl);
        // decryptKey unwrapped the session key, so the "ed" parameters can be written
        assertNotEquals("", LoginReq.encryptPayload("h=" + a.hi));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TestAccounts.Account a = TestAccounts.signUp("Bob", 52.50, 13.30);
        LoginRequest login = new LoginRequest(RuntimeEnvironment.getApplication(), a.hi, "not-it",
                null, false, 1);
        assertEquals(119, login.executeWithFallback(8000));
    }

    @Test
    public void thirdPartySignUpCreatesTheAccountOnceAndSignsItInAgain() throws Exception {
        String uid = "fb" + System.nanoTime();
        MyLocation at = new MyLocation(40.41, -3.70, "ES", "Madrid", "");
        SignUpReq first = new SignUpReq(RuntimeEnvironment.getApplication(), 2, "pw-Eva", "", false, null, 1,
                "dev", "Eva", 1, at, "ES", null, uid, null, null, 0L);
        assertEquals(0, first.executeWithFallback(8000));
        first.decryptKey();
        assertEquals("Eva", first.getDisplayName());
        assertEquals(1, first.getGender());
        assertTrue(first.getPointsLeft() > 0);
        SignUpReq again = new SignUpReq(RuntimeEnvironment.getApplication(), 2, "pw-Eva", "", false, null, 1,
                "dev", "Eva", 1, at, "ES", null, uid, null, null, 0L);
        assertEquals(0, again.executeWithFallback(8000));
        assertEquals(first.getMyHiNo(), again.getMyHiNo());
        assertNotEquals(first.getSessionId(), again.getSessionId());
    }

    @Test
    public void unknownAccountIsAnsweredAsNoSuchUser() throws Exception {
        // 160: the sign-in screens start a registration
        LoginRequest login = new LoginRequest(RuntimeEnvironment.getApplication(), "nobody-" + System.nanoTime(),
                "pw", null, false, 1);
        assertEquals(160, login.executeWithFallback(8000));
    }

    @Test
    public void unknownHostFallsBackToTheSecondSite() throws Exception {
        TestAccounts.Account a = TestAccounts.signUp("Cid", 52.40, 13.20);
        String site = AppConfig.siteUrl;
        AppConfig.siteUrl = "http://host.invalid/";
        try {
            LoginRequest login = new LoginRequest(RuntimeEnvironment.getApplication(), a.hi, "pw-Cid",
                    null, false, 1);
            assertEquals(0, login.executeWithFallback(8000));
            assertEquals("UnknownHost", login.getToken());
            assertEquals(SERVER, AppConfig.siteUrl);
        } finally {
            AppConfig.siteUrl = site;
        }
    }

    @Test
    public void sessionRequestIsNotSentWithoutSession() throws Exception {
        BaseRequest.sessionId = null;
        assertEquals(103, new SearchRequest("anyone").execute());
    }

    @Test
    public void deadServerGivesNullReplyCode() throws Exception {
        String site = AppConfig.siteUrl;
        // a closed loopback port: the exchange fails and the request answers 128 (no reply)
        AppConfig.siteUrl = "http://127.0.0.1:1/";
        try {
            BaseRequest.sessionId = "x";
            assertEquals(128, new SearchRequest("anyone").execute());
        } finally {
            AppConfig.siteUrl = site;
        }
    }
}
