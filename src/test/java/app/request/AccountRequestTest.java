package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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
