package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.provider.AimPadContract;

import app.group.request.GroupHandleRequest;
import app.group.request.GroupTextRequest;
import app.group.request.JoinGroupRequest;
import app.request.BaseRequest;
import app.request.LoginRequest;
import app.request.MessageRequest;
import app.request.RegisterReq;
import app.request.TestAccounts;
import app.request.account.BindEmailRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import server.StandInAccounts;

/** The chat service as IMWrap binds it: its logins and relogins, the event channel, sends and resends, groups, uploads, the daily bonus. */
public class ChatServiceTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RouletteService> controller;
    private RouletteService service;
    private ServiceStub stub;

    @Before
    public void setUp() throws Exception {
        // nothing left by an earlier test may set the session again or deliver into this one
        assertTrue("background work still running", drain(1200));
        controller = Robolectric.buildService(RouletteService.class).create();
        service = controller.get();
        stub = service.stub;
    }

    @After
    public void tearDown() throws Exception {
        assertTrue(drain(1200));
        // the service stops as the system stops it: its static place, session and profile go with it
        controller.destroy();
        // what the tests set by hand (a bought VIP, points, an avatar, the open chat) is no other test's account
        ServiceStub.userType = 0L;
        ServiceStub.points = 0;
        ServiceStub.avatarUrl = "";
        ServiceStub.currentBuddy = null;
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
        return awaitIntent(action, i -> value.equals(i.getStringExtra(key)));
    }

    private Intent awaitIntent(String action, Predicate<Intent> matches) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction()) && matches.test(intent)) {
                    return intent;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + action);
    }

    /** Runs the main looper until the service holds a session other than the given ones. */
    private String awaitNewSession(String... old) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String s = BaseRequest.sessionId;
            if (s != null && !Arrays.asList(old).contains(s)) {
                return s;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no new session");
    }

    /** A service callback keeping the code it is told. */
    private static final class Told extends ITaskCallback.Stub {
        private final CountDownLatch done = new CountDownLatch(1);
        private int code = -1;

        @Override
        public void notifyTask(int c, String msg) {
            code = c;
            done.countDown();
        }

        int code() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return code;
        }
    }

    /** A group send's callback keeping the result. */
    private static final class SentToGroup extends ITaskCallbackGroupMsg.Stub {
        private final CountDownLatch done = new CountDownLatch(1);
        private int result = -1;

        @Override
        public void onGroupMessage(int r, String gid, GroupMsg msg) {
            result = r;
            done.countDown();
        }

        int result() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return result;
        }
    }

    /** A group request's callback keeping the code and the groups. */
    private static final class GroupsTold extends ITaskCallbackGroup.Stub {
        private final CountDownLatch done = new CountDownLatch(1);
        private int code = -1;
        private List<Group> groups;

        @Override
        public void notifyGroups(int c, List<Group> g, String msg) {
            code = c;
            groups = g;
            done.countDown();
        }

        @Override
        public void notifyGroup(int c, Group group, String msg) {
            code = c;
            done.countDown();
        }

        int code() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return code;
        }
    }

    private static File file(String dir, String name) throws Exception {
        new File(dir).mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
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
        // stored in the chat provider and notified
        try (Cursor c = app.getContentResolver().query(AimPadContract.CONTENT_URI, new String[]{"note"},
                "title=" + ole.hi.hashCode(), null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello Mia", c.getString(0));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(ole.hi.hashCode()) != null);

        stub.sendText(ole.hi, "hi Ole", true, false);
        awaitBroadcast("chrl.sdrs", "chrl.dt2", ole.hi);
        // the reply's points are the client's
        awaitIntent("chrl.pcd", i -> true);
        assertTrue(ServiceStub.points >= 0);

        // a stamp goes by its body ("W://STAMP_" + name); its file is the pack's thumbnail in the app's files
        Told stamp = new Told();
        file(app.getFilesDir().getPath(), "pack_3");
        stub.sendFile(ole.hi, "W://STAMP_pack_3", 0, true, false, stamp);
        assertEquals(0, stamp.code());
    }

    @Test
    public void loginsByEmailThirdPartyIdAndPhoneRegistration() throws Exception {
        TestAccounts.Account eva = TestAccounts.signUp("Eva", 52.52, 13.40);
        String mail = "eva" + eva.hi + "@mail.example";
        assertEquals(0, new BindEmailRequest(mail, "", eva.hi).execute());
        BaseRequest.sessionId = null;
        Told byMail = new Told();
        stub.signUp(true, "pw-Eva", mail, true, byMail, "");
        assertEquals(0, byMail.code());
        assertTrue(ServiceStub.isLoggedIn());

        // a third-party id (type 6) unknown to the server signs up with the name and place it brings
        assertTrue(drain(1200));
        String uid = "fb-" + System.nanoTime();
        Told byId = new Told();
        stub.updateProfile(6, "Tom Fb", uid, true, byId, "", null, "Tom", 0,
                new MyLocation(52.5, 13.4, "Berlin", "", ""), "DE", null, uid, null, null, 0L);
        assertEquals(0, byId.code());
        assertTrue(ServiceStub.isLoggedIn());
        assertFalse(eva.hi.equals(ServiceStub.hiNo));

        // registration by phone after the PIN step: the new hi number is announced
        assertTrue(drain(1200));
        String phone = "+4930" + System.nanoTime();
        final String pin = TestAccounts.pin(phone, "DE");
        RouletteService.currentLocation = new MyLocation(52.5, 13.4, "Berlin", "", "");
        stub.sendMessage(phone, pin, "Ida", "pw-Ida", 1, 0, 631152000000L);
        Intent registered = awaitBroadcast("chrl.arr", "chrl.dt3", phone);
        assertTrue(registered.getStringExtra("chrl.dt").length() > 0);
    }

    @Test
    public void aLostSessionAndTheNetworksReturnLogInAgainWithTheStoredAccount() throws Exception {
        TestAccounts.Account kai = TestAccounts.signUp("Kai", 52.50, 13.30);
        // the login screen keeps the account
        AppPrefs.saveAccount(kai.hi, app, "", "pw-Kai", "");
        assertEquals(0, loginWithHiNumber("pw-Kai", kai.hi));
        String first = BaseRequest.sessionId;
        // signing in on another device ends this session: the next event fetch is answered 44
        LoginRequest other = new LoginRequest(app, kai.hi, "pw-Kai", null, false, 1);
        assertEquals(0, other.executeWithFallback(8000));
        awaitNewSession(first, other.getSessionId());

        assertTrue(drain(1200));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        awaitNewSession();
        assertEquals(kai.hi, ServiceStub.hiNo);
    }

    @Test
    public void aSuspendedAccountsLoginStopsWithItsNotice() throws Exception {
        TestAccounts.Account sam = TestAccounts.signUp("Sam", 52.50, 13.30);
        StandInAccounts.addUserType(sam.hi, 4L);
        BaseRequest.sessionId = null;
        stub.reportAbuse("pw-Sam", sam.hi, true, null, "");
        awaitIntent("chrl.aem", i -> i.getIntExtra("chrl.dt", 0) == 405);
        assertFalse(ServiceStub.isLoggedIn());
        // the stopped login is over: another account signs in
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        assertEquals(0, loginWithHiNumber("pw-Mia", mia.hi));
    }

    @Test
    public void aTextQueuedSignedOutGoesAfterTheLoginAndAFailedOneIsResent() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        BaseRequest.sessionId = null;
        stub.sendText(ole.hi, "queued", true, false);
        assertEquals(0, loginWithHiNumber("pw-Mia", mia.hi));
        awaitBroadcast("chrl.sdrs", "chrl.dt2", ole.hi);

        // a send that failed (state 4) in the open chat is sent again by its time
        shadowOf(app).clearBroadcastIntents();
        long failedAt = System.currentTimeMillis() - 60000L;
        ContentValues v = new ContentValues();
        v.put("title", ole.hi.hashCode());
        v.put("note", "again");
        v.put("created", failedAt);
        v.put("myself", 4);
        app.getContentResolver().insert(AimPadContract.CONTENT_URI, v);
        ServiceStub.currentBuddy = new Buddy(ole.hi, "Ole", 0);
        stub.markRead(failedAt, false);
        awaitBroadcast("chrl.sdrs", "chrl.dt2", ole.hi);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TestAccounts.Account kai = TestAccounts.signUp("Kai", 52.50, 13.30);
        assertEquals(119, loginWithHiNumber("not-his", kai.hi));
        assertTrue(!ServiceStub.isLoggedIn());
    }

    @Test
    public void aReloginKeepsTheChats() throws Exception {
        TestAccounts.Account ida = TestAccounts.signUp("Ida", 52.50, 13.30);
        assertEquals(0, loginWithHiNumber("pw-Ida", ida.hi));
        assertTrue(drain(1200));
        ActivityHelper.insertRecentMessage(app.getContentResolver(), "40009", "hello", (short) 1, 1000L);
        ContentValues entry = new ContentValues();
        entry.put("created", 1000L);
        app.getContentResolver().insert(com.renlevik.provider.PhonebookPadContract.CONTENT_URI, entry);
        final int chats = chatRows();
        // the level the recents were synced at is kept: the same level at the next login keeps the chats
        assertEquals(0, loginWithHiNumber("pw-Ida", ida.hi));
        assertTrue(drain(1200));
        assertEquals(chats, chatRows());
    }

    @Test
    public void aReloginWithoutRecentsSyncsTheContactsById() throws Exception {
        TestAccounts.Account ida = TestAccounts.signUp("Ida", 52.50, 13.30);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.51, 13.31);
        // a sync that an earlier test's sign-out answered other than 0 leaves the client's loading flag set
        org.robolectric.util.ReflectionHelpers.setField(IMWrap.getInstance(), "isLoadingBuddies", false);
        assertEquals(0, loginWithHiNumber("pw-Ida", ida.hi));
        // who Ida writes to is her contact
        stub.sendText(ole.hi, "hello", true, false);
        awaitBroadcast("chrl.sdrs", "chrl.dt2", ole.hi);
        assertTrue(drain(1200));
        // a later login (no longer the first) finds no recents: the contacts come back by their ids
        app.getContentResolver().delete(com.renlevik.provider.PhonebookPadContract.CONTENT_URI, null, null);
        assertEquals(0, loginWithHiNumber("pw-Ida", ida.hi));
        GroupTests.await("Ole among the recents again", () -> {
            try (Cursor c = app.getContentResolver().query(com.renlevik.provider.PhonebookPadContract.CONTENT_URI, null,
                    "_id=" + ole.hi, null, null)) {
                return c.getCount() == 1;
            }
        });
    }

    private int chatRows() {
        try (Cursor c = app.getContentResolver().query(AimPadContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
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
        // a real session: what the events start in the background (e.g. a profile reload) must not be refused 44
        TestAccounts.Account vic = TestAccounts.signUp("Vic", 52.50, 13.30);
        String mine = vic.session;
        // the server has the VIP bit once bought: the profile that event 17 reloads keeps it
        StandInAccounts.addUserType(vic.hi, 1L);
        BaseRequest.requestCount = 0L;
        BaseRequest.lastRequestTime = 0L;
        ServiceStub.points = 40;
        ServiceStub.userType = 0L;
        // a points event without "pts" adds d
        event("{\"e\":\"esm\",\"gt\":3,\"d\":5}");
        assertEquals(45, ServiceStub.points);
        // with "pts", newer than the login, the total is taken as given
        event("{\"e\":\"esm\",\"gt\":3,\"d\":0,\"pts\":70,\"ts\":5}");
        assertEquals(70, ServiceStub.points);
        // purchase 15 (points) ends the batch: the event after it waits for the next fetch
        stub.groupEventHandler.processEvents(Arrays.asList(
                EventData.wrap(new JSONObject("{\"e\":\"esm\",\"gt\":3,\"d\":10,\"k\":15}")),
                EventData.wrap(new JSONObject("{\"e\":\"esm\",\"gt\":3,\"d\":1}"))));
        assertEquals(80, ServiceStub.points);
        // purchase 16 is the monthly service: its end in seconds (a month on) above the nine flag bits
        event("{\"e\":\"esm\",\"gt\":3,\"d\":3,\"k\":16}");
        assertTrue((ServiceStub.userType >> 9) >= System.currentTimeMillis() / 1000L + 2678400L - 60L);
        ServiceStub.userType = 0L;
        // purchase 17 is the VIP
        event("{\"e\":\"esm\",\"gt\":3,\"d\":0,\"k\":17}");
        assertEquals(1L, ServiceStub.userType & 1L);
        // another session's sign-out is ignored, this session's signs out
        event("{\"e\":\"ou\",\"s\":\"s-2\"}");
        assertTrue(ServiceStub.isLoggedIn());
        event("{\"e\":\"ou\",\"s\":\"" + mine + "\"}");
        assertTrue(!ServiceStub.isLoggedIn());
    }

    @Test
    public void refusedSendsAreReportedWithTheirCode() throws Exception {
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
        // 98: the buddy takes only premium levels' messages; his level is raised and the screen told
        ServiceStub.buddyCache.put("50001", new Buddy("50001", "Lu", 0));
        assertFalse(stub.handleSendResult(98, "50001", 4L));
        assertEquals(5, ServiceStub.buddyCache.get("50001").getLevel());
        awaitBroadcast("chrl.sdfver", "chrl.dt", "50001");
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
    public void aRegistrationWaitingForAPlaceGoesOnceWithThePlacePicked() throws Exception {
        // the stand-in names a place by its accounts' places
        TestAccounts.signUp("Eva", 52.52, 13.40);
        BaseRequest.sessionId = null;
        String phone = "+4930" + System.nanoTime();
        final String pin = TestAccounts.pin(phone, "DE");
        RouletteService.currentLocation = null;
        stub.sendMessage(phone, pin, "Ida", "pw-Ida", 1, 0, 631152000000L);
        // the locate step's pick (as LocateActivity broadcasts it) is geocoded, and the waiting sign-up goes
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("serv.choo.loc").putExtra("chrl.dt", 52.52).putExtra("chrl.dt2", 13.40)
                .putExtra("chrl.dt4", 1).putExtra("chrl.dt5", "Ida").putExtra("chrl.dt6", 0));
        awaitBroadcast("chrl.arr", "chrl.dt3", phone);
        assertTrue(drain(1200));
        // once: a second sign-up would find the PIN spent and tell the user the code was wrong (193)
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("chrl.aem".equals(intent.getAction()) && intent.getIntExtra("chrl.dt", 0) == 193);
        }
    }

    @Test
    public void photosAndTheAvatarAreUploadedAndDeletedThroughTheService() throws Exception {
        TestAccounts.Account pia = TestAccounts.signUp("Pia", 52.52, 13.40);
        assertEquals(0, loginWithHiNumber("pw-Pia", pia.hi));
        File photo = file(AppConfig.picDir, "M_7_1-jpg");
        stub.uploadPhoto(photo.getName());
        awaitIntent("chrl.mpa", i -> true);
        String link = ServiceStub.groupMembers.get(pia.hi).get(0);
        shadowOf(app).clearBroadcastIntents();
        stub.removeFriend(link);
        awaitIntent("chrl.mpa", i -> true);
        assertFalse(ServiceStub.groupMembers.get(pia.hi).contains(link));

        Told verification = new Told();
        stub.uploadVerificationPhoto(java.nio.file.Files.readAllBytes(photo.toPath()), verification);
        assertEquals(0, verification.code());

        // the avatar goes out on the service's executor
        CountDownLatch set = new CountDownLatch(1);
        IMWrap.getInstance().uploadPhotoAndSave(app, "M_a_1-jpg", photo, photo, (c, o) -> set.countDown());
        assertTrue(set.await(20, TimeUnit.SECONDS));
        assertEquals("M_a_1-jpg", ServiceStub.avatarUrl);
    }

    @Test
    public void groupJoinMediaNearbyAndKickGoThroughTheService() throws Exception {
        TestAccounts.Account gus = TestAccounts.signUp("Gus", 52.52, 13.40);
        TestAccounts.Account ida = TestAccounts.signUp("Ida", 52.52, 13.41);
        String gid = GroupTests.createGroup(gus.use(), "Climbers", "we climb");
        assertEquals(0, new JoinGroupRequest(ida.use().hi, gid, "hello").execute());
        assertEquals(0, loginWithHiNumber("pw-Gus", gus.hi));
        Told accepted = new Told();
        stub.handleGroupApply(gid, ida.hi, accepted);
        assertEquals(0, accepted.code());

        // picture (with its small copy), voice and video from the app's folders
        file(AppConfig.picDir, "M_9_1-jpg");
        file(AppConfig.picDir, ProtocolParser.makeSmallPicName("M_9_1-jpg"));
        file(AppConfig.recDir, "a9.ilbc");
        String clip = file(AppConfig.recDir, "v9").getPath();
        // the clip's first frame, which the upload sends ahead of it
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        SentToGroup pic = new SentToGroup();
        stub.fetchGroupMessages(gid, "M_9_1-jpg", pic);
        assertEquals(0, pic.result());
        SentToGroup voice = new SentToGroup();
        stub.sendGroupRecorder(gid, 3, "a9.ilbc", voice);
        assertEquals(0, voice.result());
        SentToGroup video = new SentToGroup();
        stub.editGroupMessage(gid, 4, "v9", video);
        assertEquals(0, video.result());

        RouletteService.currentLocation = new MyLocation(52.52, 13.40, "Berlin", "", "");
        GroupsTold nearby = new GroupsTold();
        stub.getGroupMembers(0, 15, nearby);
        assertEquals(0, nearby.code());
        boolean found = false;
        for (Group g : nearby.groups) {
            found |= gid.equals(g.getId());
        }
        assertTrue(found);

        GroupsTold kicked = new GroupsTold();
        stub.updateGroup(GroupTests.load(gid), ida.hi, kicked);
        assertEquals(0, kicked.code());
        assertFalse(GroupTests.load(gid).getMembers().contains(ida.hi));
    }

    @Test
    public void aGroupMessageArrivesByTheEventsAndTheHistoryIsPulled() throws Exception {
        TestAccounts.Account gus = TestAccounts.signUp("Gus", 52.52, 13.40);
        TestAccounts.Account ida = TestAccounts.signUp("Ida", 52.52, 13.41);
        String gid = GroupTests.createGroup(gus.use(), "Runners", "we run");
        assertEquals(0, new JoinGroupRequest(ida.use().hi, gid, "hello").execute());
        assertEquals(0, new GroupHandleRequest(gus.use().hi, gid, ida.hi).execute());
        assertEquals(0, loginWithHiNumber("pw-Ida", ida.hi));
        String mine = BaseRequest.sessionId;
        BaseRequest.sessionId = gus.session;
        assertEquals(0, new GroupTextRequest(app, gus.hi, gid, 0, "run at 7").execute());
        BaseRequest.sessionId = mine;

        // the group event tells the group has news (its unread count and notification); the pull fetches them
        awaitBroadcast("agpe", "chrl.dt2", gid);
        final List<GroupMsg> pulled = new java.util.ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        stub.fetchHistory(gid, 0, new ITaskCallbackListGroupMsg.Stub() {
            @Override
            public void onGroupMessageList(int result, String g, List<GroupMsg> msgs) {
                if (msgs != null) {
                    pulled.addAll(msgs);
                }
                done.countDown();
            }
        }, false, -1L, 0L, false);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        boolean found = false;
        for (GroupMsg m : pulled) {
            found |= "run at 7".equals(m.content) && gus.hi.equals(m.sender);
        }
        assertTrue(found);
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
