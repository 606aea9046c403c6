package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.request.BaseRequest;
import app.request.TestAccounts;

import com.google.android.gms.wearable.MessageEvent;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The watch: a reply sent from it opens the direct reply, which sends the text through the service. */
public class WearTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    private static MessageEvent watchMessage(final String path, final String text) {
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return text.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getSourceNodeId() {
                return "watch-1";
            }
        };
    }

    @Test
    public void watchReplyReachesTheReplyScreen() {
        ServiceStub.buddyCache.put("40001", new Buddy("40001", "Dan", 0));
        SayHiDataLayerListenerService wear = Robolectric.buildService(SayHiDataLayerListenerService.class).create().get();
        wear.onMessageReceived(watchMessage("/send/40001", "on my way"));
        Intent started = shadowOf(wear).getNextStartedActivity();
        assertEquals(DirectReplyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("on my way", started.getStringExtra("chrl.dt2"));
        assertTrue(started.getStringExtra("chrl.dt").startsWith("40001_"));
    }

    @Test
    public void directReplyIsSent() throws Exception {
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 48.2, 16.3);
        TestAccounts.Account ben = TestAccounts.signUp("Ben", 48.3, 16.4);
        ServiceStub stub = Robolectric.buildService(RouletteService.class).create().get().stub;
        BaseRequest.sessionId = null;
        final CountDownLatch done = new CountDownLatch(1);
        stub.reportAbuse("pw-Ann", ann.hi, true, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int code, String msg) {
                done.countDown();
            }
        }, "");
        assertTrue(done.await(20, TimeUnit.SECONDS));
        IMWrap.getInstance().service = stub;

        Intent reply = new Intent(app, DirectReplyActivity.class)
                .putExtra("chrl.dt", ben.hi + "_0_1_5").putExtra("chrl.dt2", "see you");
        Robolectric.buildActivity(DirectReplyActivity.class, reply).setup();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("chrl.sdrs".equals(intent.getAction()) && ben.hi.equals(intent.getStringExtra("chrl.dt2"))) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the reply was not sent");
    }
}
