package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.melrabex.chatroulette.structs.MyLocation;

import app.request.BaseRequest;
import app.request.MessageRequest;
import app.request.TestAccounts;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The chat service as IMWrap binds it: login through the service, the event long-poll, sends, the daily bonus. */
public class ChatServiceTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private RouletteService service;
    private ServiceStub stub;

    @Before
    public void setUp() {
        service = Robolectric.buildService(RouletteService.class).create().get();
        stub = service.stub;
    }

    @After
    public void tearDown() {
        // no session ends the event loop
        BaseRequest.sessionId = null;
    }

    private int loginWithHiNumber(String password, String hi) throws Exception {
        BaseRequest.sessionId = null;
        final int[] code = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        stub.reportAbuse(password, hi, true, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int c, String msg) {
                code[0] = c;
                done.countDown();
            }
        }, "");
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return code[0];
    }

    private Intent awaitBroadcast(String action, String key, String value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction()) && value.equals(intent.getStringExtra(key))) {
                    return intent;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + action + " for " + value);
    }

    @Test
    public void bindingGivesTheStubAndItsTransactionsReachIt() throws Exception {
        assertSame(stub, IIMService.Stub.asInterface(service.onBind(new Intent("com.renlevik.roulette"))));
        assertNotSame(stub, service.onBind(new Intent("com.renlevik.roulette.plug")));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
        // code 16 answers the stub's status code
        assertTrue(stub.transact(16, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(ServiceStub.unsetValue, reply.readInt());
    }

    @Test
    public void loggedInServiceReceivesAnotherAccountsMessageAndSends() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        assertEquals(0, loginWithHiNumber("pw-Mia", mia.hi));
        assertTrue(ServiceStub.isLoggedIn());
        assertEquals(mia.hi, ServiceStub.hiNo);

        // Ole writes to Mia with his own session; the request takes the session when it is built
        String mine = BaseRequest.sessionId;
        BaseRequest.sessionId = ole.session;
        MessageRequest send = new MessageRequest(app, mia.hi, "hello Mia", 1L, false, false);
        BaseRequest.sessionId = mine;
        assertEquals(0, send.execute());

        // the login queued the event check on the service handler; it starts the long-poll
        awaitBroadcast("chrl.nmsg", "chrl.dt2", ole.hi);

        stub.sendText(ole.hi, "hi Ole", true, false);
        awaitBroadcast("chrl.sdrs", "chrl.dt2", ole.hi);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TestAccounts.Account kai = TestAccounts.signUp("Kai", 52.50, 13.30);
        assertEquals(119, loginWithHiNumber("not-his", kai.hi));
        assertTrue(!ServiceStub.isLoggedIn());
    }

    @Test
    public void dailyBonusIsAnnouncedOnceADay() {
        ChatNotifier.setBonusNotification(true);
        stub.notNormalUser = false;
        app.getSharedPreferences("srxRmt", 0).edit()
                .putLong("corgdb", System.currentTimeMillis() - 2 * 86400000L).commit();
        stub.afterLoginSync(true);
        stub.afterLoginSync(true);
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("chrl.prom.dbonus".equals(intent.getAction())) {
                n++;
            }
        }
        assertEquals(1, n);
    }

    private void event(String json) throws Exception {
        stub.groupEventHandler.processEvents(Collections.singletonList(EventData.wrap(new JSONObject(json))));
    }

    @Test
    public void eventsMovePointsBuyVipAndSignOut() throws Exception {
        BaseRequest.sessionId = "s-1";
        BaseRequest.requestCount = 0L;
        ServiceStub.points = 40;
        ServiceStub.userType = 0L;
        // a points event without "pts" adds d
        event("{\"e\":\"esm\",\"gt\":3,\"d\":5}");
        assertEquals(45, ServiceStub.points);
        // with "pts", newer than the login, the total is taken as given
        event("{\"e\":\"esm\",\"gt\":3,\"d\":0,\"pts\":70,\"ts\":5}");
        assertEquals(70, ServiceStub.points);
        // purchase 17 is the VIP
        event("{\"e\":\"esm\",\"gt\":3,\"d\":0,\"k\":17}");
        assertEquals(1L, ServiceStub.userType & 1L);
        // another session's sign-out is ignored, this session's signs out
        event("{\"e\":\"ou\",\"s\":\"s-2\"}");
        assertTrue(ServiceStub.isLoggedIn());
        event("{\"e\":\"ou\",\"s\":\"s-1\"}");
        assertTrue(!ServiceStub.isLoggedIn());
    }

    @Test
    public void refusedSendsAreReportedWithTheirCode() {
        assertFalse(stub.handleSendResult(120, "50001", 1L));
        assertFalse(stub.handleSendResult(123, "50001", 2L));
        int reported = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("chrl.aem".equals(intent.getAction())) {
                int code = intent.getIntExtra("chrl.dt", 0);
                if (code == 120 || code == 123) {
                    reported++;
                }
            }
        }
        assertEquals(2, reported);
        assertTrue(stub.handleSendResult(0, "50001", 3L));
    }

    @Test
    public void registrationWaitingForAPlaceTimesOut() {
        // sendMessage (registration) waits for a location with status 3 and posts what 2 in 16 s
        stub.statusCode = 3;
        stub.handler.handleMessage(Message.obtain(stub.handler, 2));
        assertEquals(ServiceStub.unsetValue, stub.getStatusCode());
        boolean told = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            told |= "chrl.arr".equals(intent.getAction()) && intent.getIntExtra("chrl.dt2", 0) == 2;
        }
        assertTrue(told);
    }

    @Test
    public void groupIsCreatedListedAndTalkedIn() throws Exception {
        TestAccounts.Account gus = TestAccounts.signUp("Gus", 52.40, 13.10);
        assertEquals(0, loginWithHiNumber("pw-Gus", gus.hi));
        RouletteService.currentLocation = new MyLocation(52.40, 13.10, "Potsdam", "BB", "DE");

        final int[] created = {-1};
        final CountDownLatch made = new CountDownLatch(1);
        stub.createGroup("Hikers", "we hike", "", "", "Potsdam", new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int code, String msg) {
                created[0] = code;
                made.countDown();
            }
        });
        assertTrue(made.await(20, TimeUnit.SECONDS));
        assertEquals(0, created[0]);

        ServiceStub.groupList = null;
        final Group[] hikers = {null};
        final CountDownLatch listed = new CountDownLatch(1);
        stub.getGroupList(new ITaskCallbackGroup.Stub() {
            @Override
            public void notifyGroups(int code, List<Group> groups, String msg) {
                for (Group g : groups) {
                    if ("Hikers".equals(g.getName())) {
                        hikers[0] = g;
                    }
                }
                listed.countDown();
            }

            @Override
            public void notifyGroup(int code, Group group, String msg) {
                listed.countDown();
            }
        });
        assertTrue(listed.await(20, TimeUnit.SECONDS));
        assertTrue(hikers[0] != null);

        final int[] sent = {-1};
        final CountDownLatch talked = new CountDownLatch(1);
        stub.sendGroupText(hikers[0].getId(), "hello hikers", new ITaskCallbackGroupMsg.Stub() {
            @Override
            public void onGroupMessage(int result, String gid, GroupMsg msg) {
                sent[0] = result;
                talked.countDown();
            }
        });
        assertTrue(talked.await(20, TimeUnit.SECONDS));
        assertEquals(0, sent[0]);
    }
}
