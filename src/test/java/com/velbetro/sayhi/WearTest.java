package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import app.net.upload.UploadPhotoRequest;
import app.request.BaseRequest;
import app.request.TestAccounts;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.MessageOptions;
import com.google.android.gms.wearable.Node;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The watch: its requests (version, chat, recent chats, images) are answered from the phone's data; a reply sent from it opens the direct reply, which sends the text through the service. */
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

    /** The watch "watch-1" with every chat capability: what the phone sends it, by path. */
    private static final class Watch {
        final Map<String, String> sent = new HashMap<>();
        final MessageClient messages;
        final CapabilityClient capabilities;

        Watch(Application app) {
            messages = new MessageClient(app, GoogleApi.Settings.DEFAULT_SETTINGS) {
                @Override
                public Task<Integer> sendMessage(String node, String path, byte[] data) {
                    sent.put(node + path, new String(data, StandardCharsets.UTF_8));
                    return Tasks.forResult(1);
                }

                @Override
                public Task<Integer> sendMessage(String node, String path, byte[] data, MessageOptions options) {
                    return sendMessage(node, path, data);
                }

                @Override
                public Task<Void> addListener(OnMessageReceivedListener l) {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Void> addListener(OnMessageReceivedListener l, Uri uri, int filter) {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Boolean> removeListener(OnMessageReceivedListener l) {
                    return Tasks.forResult(true);
                }
            };
            final Node node = new Node() {
                public String getId() {
                    return "watch-1";
                }

                public String getDisplayName() {
                    return "Watch";
                }

                public boolean isNearby() {
                    return true;
                }
            };
            capabilities = new CapabilityClient(app, GoogleApi.Settings.DEFAULT_SETTINGS) {
                @Override
                public Task<CapabilityInfo> getCapability(final String name, int filter) {
                    return Tasks.forResult(new CapabilityInfo() {
                        public String getName() {
                            return name;
                        }

                        public Set<Node> getNodes() {
                            return Collections.singleton(node);
                        }
                    });
                }

                @Override
                public Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) {
                    return Tasks.forResult(Collections.emptyMap());
                }

                @Override
                public Task<Void> addLocalCapability(String name) {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Void> removeLocalCapability(String name) {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Void> addListener(OnCapabilityChangedListener l, String name) {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Boolean> removeListener(OnCapabilityChangedListener l, String name) {
                    return Tasks.forResult(true);
                }

                @Override
                public Task<Void> addListener(OnCapabilityChangedListener l, Uri uri, int filter) {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Boolean> removeListener(OnCapabilityChangedListener l) {
                    return Tasks.forResult(true);
                }
            };
        }

        /** Puts this watch in the listener's place of the Wearable clients. */
        void pairWith(SayHiDataLayerListenerService wear) throws Exception {
            for (String[] f : new String[][]{{"messageClient", "m"}, {"capabilityClient", "c"}}) {
                Field field = SayHiDataLayerListenerService.class.getDeclaredField(f[0]);
                field.setAccessible(true);
                field.set(wear, f[1].equals("m") ? messages : capabilities);
            }
        }
    }

    @Test
    public void theWatchIsAnsweredFromThePhonesChats() throws Exception {
        ServiceStub.buddyCache.put("40002", new Buddy("40002", "Eli", 0));
        ActivityHelper.insertRecentMessage(app.getContentResolver(), "40002", "see you at 8", (short) 1,
                System.currentTimeMillis());
        SayHiDataLayerListenerService wear = Robolectric.buildService(SayHiDataLayerListenerService.class).create().get();
        Watch watch = new Watch(app);
        watch.pairWith(wear);

        wear.onMessageReceived(watchMessage("/check_version", ""));
        assertEquals(1, new JSONObject(watch.sent.get("watch-1/check_version")).getInt("v"));
        wear.onMessageReceived(watchMessage("/update_chat", "40002"));
        wear.onMessageReceived(watchMessage("/recent_session", ""));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject chat = new JSONObject(watch.sent.get("watch-1/update_chat"));
        assertEquals("see you at 8", chat.getJSONArray("d").getJSONObject(0).getString("c"));
        JSONObject recent = new JSONObject(watch.sent.get("watch-1/recent_session")).getJSONArray("d").getJSONObject(0);
        assertEquals("40002", recent.getString("k"));
        assertEquals("see you at 8", recent.getString("c"));
    }

    @Test
    public void anImageTheWatchAsksForIsFetchedAndKeptForIt() throws Exception {
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 48.2, 16.3);
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UploadPhotoRequest upload = new UploadPhotoRequest(ann.hi, picked);
        assertEquals(0, upload.execute());
        String name = upload.response.getString("plk");

        SayHiDataLayerListenerService wear = Robolectric.buildService(SayHiDataLayerListenerService.class).create().get();
        wear.onMessageReceived(watchMessage("/image/", "[\"" + name + "\"]"));
        File kept = new File(new File(wear.getCacheDir(), "wear"), name + ".png");
        for (int i = 0; i < 100 && !kept.isFile(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(kept.length() > 0);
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
        // the reply screen reads what the watch's intent carries
        Robolectric.buildActivity(DirectReplyActivity.class, started).setup();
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
