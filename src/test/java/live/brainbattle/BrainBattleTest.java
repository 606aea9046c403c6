package live.brainbattle;

import static live.alohanow.MatchFlipActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renlevik.plugin.moxi.MoxiMainActivity;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import effect.EffectMessage;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.concurrent.TimeUnit;

import app.request.HttpHelper;
import app.request.TestAccounts;
import sg.AppExecutors;
import sg.LevelStats;

/** The brain battle ("10 seconds"): the match the plug-in's .brainbattle action opens, and a challenge of one partner. */
public class BrainBattleTest extends ServerTestCase {

    /** The partner's device in the battle's room: answers the offer, stops its clock when told. */
    private static final class Partner implements AppRTCClient.SignalingEvents {
        final WebSocketRTCClient client = new WebSocketRTCClient(this);
        JSONObject lastPress;

        void join(String room) {
            client.connectToRoom(new AppRTCClient.RoomConnectionParameters("https://signal.example", room, false, null));
        }

        void press(int round, int ms) throws Exception {
            client.sendEvent(EffectMessage.create(new JSONObject().put("e", "bb").put("r", round).put("ms", ms)));
        }

        @Override
        public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
            if (params.offerSdp != null) {
                client.sendAnswerSdp(new SessionDescription(SessionDescription.Type.ANSWER, "v=0\r\ns=answer\r\n"));
            }
        }

        @Override public void onRemoteDescription(SessionDescription sdp) { }
        @Override public void onRemoteIceCandidate(IceCandidate candidate) { }
        @Override public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onChannelClose() { }
        @Override public void onChannelError(String description) { }
        @Override public void onWebSocketMessage(String type, JSONObject data) { lastPress = data; }
    }

    private ActivityController<? extends MatchFlipActivityApp> controller;
    private Partner partner;

    @Before
    public void grantCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void leave() {
        if (partner != null) {
            partner.client.disconnectFromRoom();
        }
        if (controller != null) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        AppExecutors.hp = 5;
        LevelStats.stars = 0;
        waitFor(() -> true);
    }

    private static JSONObject queue(TestAccounts.Account who, String action) {
        HttpHelper h = new HttpHelper();
        h.put("s", who.session);
        return h.postJson(AppConfig.server(AppConfig.siteUrl) + "brainbattle/" + action, false);
    }

    private static String text(MatchFlipActivityApp a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theMatchPairsTwoPlayersAndALostRoundCostsHalfAHeart() throws Exception {
        TestAccounts.Account other = TestAccounts.signUp("Bea", 52.5, 13.4);
        TestAccounts.Account me = TestAccounts.signUp("Ben", 52.5, 13.4);
        assertEquals("", queue(other, "join").optString("c"));

        Intent action = new Intent("com.renlevik.plugin.moxi.brainbattle").putExtra("chrl.dt9", "{}")
                .putExtra("chrl.dt10", me.hi).putExtra("chrl.dt3", me.session);
        MoxiMainActivity main = Robolectric.buildActivity(MoxiMainActivity.class, action).setup().get();
        Intent battle = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchFlipActivityApp.class.getName(), battle.getComponent().getClassName());
        controller = Robolectric.buildActivity(MatchFlipActivityApp.class, battle).setup();
        MatchFlipActivityApp a = controller.get();

        assertTrue(waitFor(() -> a.getChannelId() != null));
        String channel = a.getChannelId();
        assertEquals(channel, queue(other, "poll").getString("c"));
        partner = new Partner();
        partner.join(channel);
        assertTrue(waitFor(() -> a.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE));
        TextView name = a.pagerAdapter.getPageView(0).findViewById(R.id.tv_big_name);
        assertEquals("Bea", name.getText().toString());

        // the countdown, then I stop my clock about 7 s in and the partner at 10 s: the partner was nearer
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        a.findViewById(R.id.bt_stop).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, partner.lastPress.getInt("r"));
        int mine = partner.lastPress.getInt("ms");
        assertTrue(mine >= 7000 && mine < 9000);
        partner.press(1, 10000);
        // the server's answer: four and a half hearts of five, drawn
        ImageView hearts = a.findViewById(R.id.hp_hearts);
        assertTrue(waitFor(() -> ((LayerDrawable) hearts.getDrawable()).getDrawable(1).getLevel() == 9000));
        assertEquals(4.5, AppExecutors.getHp(), 0);
        assertEquals(a.getString(R.string.you_lose), text(a, R.id.tv_result));
        assertEquals("10.00", text(a, R.id.tv_time_left));

        // the partner leaves: the screen says so
        partner.client.disconnectFromRoom();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.error_hang_by_remote), text(a, R.id.tv_wait_hint));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_wait_hint).getVisibility());
    }

    @Test
    public void aChallengePlaysInItsRoomAndEndsWhenDeclined() {
        String room = "mx" + System.nanoTime();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SoloGameActivityApp.class)
                .putExtra("org.appspot.apprtc.ROOMID", room)
                .putExtra("chrl.dt", "{\"h\":\"77\",\"n\":\"Cleo\"}");
        controller = Robolectric.buildActivity(SoloGameActivityApp.class, i).setup();
        SoloGameActivityApp a = (SoloGameActivityApp) controller.get();
        partner = new Partner();
        partner.join(room);
        assertTrue(waitFor(() -> a.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE));
        assertEquals(room, a.getChannelId());
        TextView name = a.pagerAdapter.getPageView(0).findViewById(R.id.tv_big_name);
        assertEquals("Cleo", name.getText().toString());

        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("aha.friend.decline")
                .putExtra("chrl.dt", room).putExtra("chrl.dt2", 1));
        assertTrue(waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.call_busy), ShadowToast.getTextOfLatestToast());
    }
}
