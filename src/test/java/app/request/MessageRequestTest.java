package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrabex.chatroulette.structs.EventData;
import com.velbetro.sayhi.ServerTestCase;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Messages and events: what one account sends reaches the other on its next events fetch; points move as asked. */
public class MessageRequestTest extends ServerTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    private static EventData messageFrom(List<?> events, String hi) throws Exception {
        for (Object o : events) {
            EventData e = (EventData) o;
            if (e.getEventType().startsWith("n") && hi.equals(e.getFrom2())) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void messageArrivesOnceOnTheReceiversNextFetch() throws Exception {
        TestAccounts.Account bea = TestAccounts.signUp("Bea", 48.13, 11.57);
        TestAccounts.Account abe = TestAccounts.signUp("Abe", 48.14, 11.58);
        MessageRequest send = new MessageRequest(context, bea.hi, "hello there", 1234L, false, false);
        assertEquals(0, send.execute());
        assertTrue(send.getPointsLeft() >= 0);

        bea.use();
        ListFetchRequest fetch = new ListFetchRequest(bea.listKey, bea.eventsUrl);
        assertEquals(0, fetch.execute());
        assertEquals("hello there", messageFrom(fetch.getItems(), abe.hi).getData());
        // the next pull starts from the label of this one, so the message does not come again
        ListFetchRequest next = new ListFetchRequest(fetch.getLabel(), bea.eventsUrl);
        assertEquals(0, next.execute());
        assertNull(messageFrom(next.getItems(), abe.hi));
    }

    @Test
    public void courtesyTextToSupportIsNotSent() {
        BaseRequest.sessionId = "any";
        MessageRequest send = new MessageRequest(context, "10001", "Thanks!", 1L, false, false);
        assertEquals(0, send.execute());
        assertNull(send.response);
    }

    @Test
    public void unlockIsPaidOnce() throws Exception {
        TestAccounts.Account target = TestAccounts.signUp("Tia", 48.10, 11.50);
        TestAccounts.signUp("Uwe", 48.11, 11.51);
        SignedRequest first = new SignedRequest(0, target.hi);
        assertEquals(0, first.execute());
        SignedRequest again = new SignedRequest(0, target.hi);
        assertEquals(0, again.execute());
        // unlocked once: the second unlock costs nothing
        assertEquals(first.getPointsLeft(), again.getPointsLeft());
    }

    @Test
    public void stampTypingAndFeedbackAreSent() throws Exception {
        TestAccounts.Account ola = TestAccounts.signUp("Ola", 48.13, 11.57);
        TestAccounts.Account pit = TestAccounts.signUp("Pit", 48.14, 11.58);
        assertEquals(0, new StampRequest(context, ola.hi, pit.hi, "wave", 5L, false, true).execute());
        assertEquals(0, new PingRequest(ola.hi, true).execute());
        SendMessageRequest feedback = new SendMessageRequest(pit.session, "nice app", pit.hi, 0);
        assertEquals(0, feedback.execute());

        ola.use();
        ListFetchRequest fetch = new ListFetchRequest(ola.listKey, ola.eventsUrl);
        assertEquals(0, fetch.execute());
        List<String> seen = new java.util.ArrayList<>();
        for (Object o : fetch.getItems()) {
            EventData e = (EventData) o;
            if (pit.hi.equals(e.getFrom2())) {
                seen.add(e.getEventType() + ":" + e.getData());
            }
        }
        assertTrue(seen.toString(), seen.contains("n:W://wave"));
        assertTrue(seen.toString(), seen.stream().anyMatch(x -> x.startsWith("t:")));
    }
}
