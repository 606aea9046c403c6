package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.request.TestAccounts;

import com.melrabex.chatroulette.request.chatroom.ExchangeRedeemRequest;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.ChatRoomMsg;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The old chat room: entering puts our figure on the stage; a text shows in our bubble and the
 * log, and another member's text arrives; an action goes to a figure; long, repeated and reserved
 * texts are refused; a room's entry price is asked.
 */
public class ChatRoomActivityTest extends ServerTestCase {

    /** Waits while the main looper runs, two seconds of its clock at a time (the room asks every two). */
    private static void await(String what, Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (check.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** Another member's client: the room's own call on the site. */
    private static String room(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "chr").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static boolean logged(ChatRoomActivity a, String from, String text) {
        for (int i = 0; i < a.adapter.getCount(); i++) {
            ChatRoomMsg m = a.adapter.getMessage(i);
            if (m.getType().equals("n") && m.getFrom().equals(from) && m.getContent().equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void textsShowOnTheStageAndReachTheRoom() throws Exception {
        TestAccounts.Account bob = TestAccounts.signUp("Bob", 48.2, 16.37);
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 48.2, 16.37);
        InfoPostsTest.signIn(ann, "pw-Ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("chrl.dt", (Parcelable) new Buddy("7001", "Lobby", 9));
        ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        ChatRoomActivity room = controller.get();
        try {
            await("our figure is on the stage", () -> room.stage.findViewWithTag(ann.hi) != null);
            assertTrue(room.userListReceived);

            EditText input = room.findViewById(android.R.id.edit);
            input.setText("Hello room");
            room.findViewById(android.R.id.message).performClick();
            assertEquals("", input.getText().toString());
            await("our text is logged", () -> logged(room, ann.hi, "Hello room"));
            boolean shown = false;
            for (int id : new int[]{android.R.id.button1, android.R.id.text1, android.R.id.text2}) {
                TextView bubble = room.findViewById(id);
                shown |= bubble.getVisibility() == View.VISIBLE && ann.hi.equals(bubble.getTag())
                        && "Hello room".equals(bubble.getText().toString());
            }
            assertTrue("our bubble shows the text", shown);

            // the same text twice, a text over 300 characters and a reserved link are not sent
            input.setText("Hello room");
            room.findViewById(android.R.id.message).performClick();
            assertEquals(room.getString(R.string.warning_no_duplicate_words), ShadowToast.getTextOfLatestToast());
            input.setText(new String(new char[301]).replace('\0', 'a'));
            room.findViewById(android.R.id.message).performClick();
            assertEquals(room.getString(R.string.error_msg_too_long), ShadowToast.getTextOfLatestToast());
            input.setText("W://STAMP x");
            room.findViewById(android.R.id.message).performClick();
            assertEquals(room.getString(R.string.error_invalid), ShadowToast.getTextOfLatestToast());

            // Bob enters and speaks: his figure and text arrive with the room's next events
            assertTrue(room("gt=in&r=7001&h=" + bob.hi).contains("\"r\":0"));
            assertTrue(room("gt=t&r=7001&h=" + bob.hi + "&c=Hi+Ann").contains("\"r\":0"));
            await("Bob's text arrives", () -> logged(room, bob.hi, "Hi Ann"));
            View bobFigure = room.stage.findViewWithTag(bob.hi);
            assertNotNull(bobFigure);

            // Bob's figure's menu: an action (a kiss) is sent to the room and flies to him
            bobFigure.performLongClick();
            android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(4, shadowOf(menu).getItems().length);
            shadowOf(menu).clickOnItem(1);
            android.app.AlertDialog actions = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(actions).clickOnItem(0);
            await("the kiss is logged", () -> {
                for (int i = 0; i < room.adapter.getCount(); i++) {
                    ChatRoomMsg m = room.adapter.getMessage(i);
                    if (m.getType().equals("na") && m.getTo().equals(bob.hi) && m.getAction().equals("kiss")) {
                        return true;
                    }
                }
                return false;
            });

            // a room with an entry price answers 122 with the price, which the screen asks to pay
            room.sendBroadcast(new Intent("chrl.aem").setPackage(room.getPackageName())
                    .putExtra("chrl.dt", 122).putExtra("chrl.dt2", "30"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Entering this room costs 30 points. Pay and enter?",
                    shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            controller.pause().stop().destroy();
        }
        // leaving is told to the room
        assertTrue(drain(200));
        String events = room("gt=ev&r=7001&q=0&h=" + bob.hi);
        assertTrue(events, events.contains("\"t\":\"nl\",\"f\":\"" + ann.hi + "\""));
    }

    /** Opens the room as the signed-in account and answers its price question with Yes once it is asked. */
    private static ActivityController<ChatRoomActivity> payToEnter(String roomId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("chrl.dt", (Parcelable) new Buddy(roomId, "Lounge", 9));
        ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        await("the price is asked", () -> controller.get().entryPoints > 0 && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(50, controller.get().entryPoints);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return controller;
    }

    @Test
    public void aFullRoomTakesItsPriceInPoints() throws Exception {
        for (int i = 0; i < 8; i++) {
            assertTrue(room("gt=in&r=7002&h=" + TestAccounts.signUp("Guest" + i, 48.2, 16.37).hi).contains("\"r\":0"));
        }
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 48.2, 16.37);
        InfoPostsTest.signIn(ann, "pw-Ann");
        ActivityController<ChatRoomActivity> paid = payToEnter("7002");
        await("our figure is on the stage", () -> paid.get().stage.findViewWithTag(ann.hi) != null);
        assertEquals(50, StandInServer.points(ann.hi));
        paid.pause().stop().destroy();
        assertTrue(drain(200));

        // with 40 points left (two top-ups redeemed) the place is refused
        TestAccounts.Account bea = TestAccounts.signUp("Bea", 48.2, 16.37);
        assertEquals(0, new ExchangeRedeemRequest("3", "bea@example.org").getJSONResult());
        assertEquals(0, new ExchangeRedeemRequest("3", "bea@example.org").getJSONResult());
        InfoPostsTest.signIn(bea, "pw-Bea");
        ActivityController<ChatRoomActivity> refused = payToEnter("7002");
        await("too few points are told", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(40, StandInServer.points(bea.hi));
        refused.pause().stop().destroy();
    }
}
