package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.renlevik.provider.AimPadContract;

import app.request.BaseRequest;
import app.request.ListFetchRequest;
import app.request.MessageRequest;
import app.request.TestAccounts;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The one-to-one chat: a text goes out and shows, the reply comes in, the rules of the send path, deleting. */
public class ChatActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    /** Logs the account in through the chat service and lets the chat screen bind to that service. */
    public static void serviceLoggedInAs(TestAccounts.Account me, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RouletteService service = Robolectric.buildService(RouletteService.class).create().get();
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = {-1};
        // signUp leaves its account's session set, and a set session counts as logged in already
        BaseRequest.sessionId = null;
        // the login a sign-in screen stores (hi number and password), which the service's stored login sends
        AppPrefs.handleVerify(0, app, password, me.hi, me.hi);
        // the service's login call (as IMWrap makes it)
        service.stub.reportAbuse(password, me.hi, true, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int c, String msg) {
                code[0] = c;
                done.countDown();
            }
        }, "");
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(0, code[0]);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouletteService.class),
                service.onBind(new Intent("com.renlevik.roulette")));
    }

    static ChatActivity open(Intent intent) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent chatWith(String id, String name) {
        return new Intent(app, ChatActivity.class).putExtra("chrl.dt2", id).putExtra("chrl.dt3", name);
    }

    static boolean listShows(ChatActivity activity, String text) {
        app.adapter.ChatCursorAdapter adapter = activity.getFileService();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (String.valueOf(adapter.getMessageAt(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void await(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * The "+" (the arc menu's centre) is in the window above the input, and a tap opens its items as buttons that
     * stand apart in the window, each with its label whole.
     */
    static void plusMenuOpens(AppCompatActivity chat, int... items) {
        final ViewGroup menu = chat.findViewById(R.id.arc_menu);
        final View plus = menu.getChildAt(1);
        final Rect r = new Rect();
        assertTrue(plus.getGlobalVisibleRect(r));
        final int[] input = new int[2];
        chat.findViewById(R.id.tmp3).getLocationInWindow(input);
        assertTrue(r.bottom <= input[1]);
        // with no theme the + keeps its own colour (a white tint hid it on the light chat)
        assertNull(((ImageView) plus).getDrawable().getColorFilter());
        plus.performClick();
        final View[] buttons = new View[items.length];
        for (int i = 0; i < items.length; i++) {
            buttons[i] = chat.findViewById(items[i]);
        }
        opensAsButtons(chat, menu, buttons);
    }

    /**
     * Runs an arc menu's posted toggle, then checks the buttons whole in the window, a button's size and clear of
     * each other, and the menu's labels whole in the window and faded in.
     */
    static void opensAsButtons(AppCompatActivity activity, ViewGroup menu, View... buttons) {
        // the toggle is posted; the open menu's arrows animate forever, so the tasks run one by one, a bounded number
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        final Rect[] bounds = new Rect[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            bounds[i] = new Rect();
            // whole in the window, a button's size (it was squeezed to its 24 px art), clear of the others
            assertTrue(buttons[i].isShown() && buttons[i].getGlobalVisibleRect(bounds[i]));
            assertEquals(buttons[i].getWidth() * buttons[i].getHeight(), bounds[i].width() * bounds[i].height());
            assertTrue(buttons[i].getWidth() >= activity.getResources().getDimensionPixelSize(R.dimen.design_fab_size_mini));
            for (int j = 0; j < i; j++) {
                assertFalse(Rect.intersects(bounds[i], bounds[j]));
            }
        }
        // the labels: the first children of the menu's arc, one an item
        final int width = activity.getWindow().getDecorView().getWidth();
        final ViewGroup arc = (ViewGroup) menu.getChildAt(0);
        for (int i = 0; i < arc.getChildCount() && arc.getChildAt(i) instanceof TextView; i++) {
            final View label = arc.getChildAt(i);
            final int[] at = new int[2];
            label.getLocationInWindow(at);
            final Rect r = new Rect();
            assertTrue(label.isShown() && at[0] >= 0 && at[0] + label.getWidth() <= width);
            assertTrue(label.getGlobalVisibleRect(r) && r.width() == label.getWidth());
            // faded in: a fade shared by the labels held all but the first hidden
            assertNull(label.getAnimation());
        }
    }

    @Test
    public void plusMenuShowsPictureVideoAndGift() {
        plusMenuOpens(open(chatWith("7654327", "Kim")), 192341, 192343, 192342);
    }

    @Test
    public void textGoesOutShowsAndTheReplyArrives() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        serviceLoggedInAs(mia, "pw-Mia");
        ChatActivity chat = open(chatWith(ole.hi, "Ole"));

        EditText input = chat.findViewById(R.id.et);
        input.setText("hello Ole");
        chat.findViewById(R.id.bt_voice_or_send).performClick();
        assertEquals("", input.getText().toString());
        await("own text in the list", () -> listShows(chat, "hello Ole"));

        // Ole's next events fetch holds it (a request takes the session it is built with)
        final String mine = BaseRequest.sessionId;
        await("delivery to Ole", () -> {
            BaseRequest.sessionId = ole.session;
            ListFetchRequest fetch = new ListFetchRequest(ole.listKey, ole.eventsUrl);
            BaseRequest.sessionId = mine;
            if (fetch.execute() != 0) {
                return false;
            }
            for (Object o : fetch.getItems()) {
                EventData e = (EventData) o;
                if (mia.hi.equals(e.getFrom2()) && "hello Ole".equals(e.getData())) {
                    return true;
                }
            }
            return false;
        });

        // Ole answers; the service's event loop stores it and the open chat lists it
        BaseRequest.sessionId = ole.session;
        MessageRequest reply = new MessageRequest(app, mia.hi, "hi Mia", 2L, false, false);
        BaseRequest.sessionId = mine;
        assertEquals(0, reply.execute());
        await("the reply in the list", () -> listShows(chat, "hi Mia"));
    }

    @Test
    public void typingOnAChatReturnedToClearsItsTitle() {
        final ActivityController<ChatActivity> kim = Robolectric.buildActivity(ChatActivity.class,
                chatWith("7654327", "Kim")).setup();
        final String title = String.valueOf(kim.get().getSupportActionBar().getTitle());
        // a second chat opens on top; back on the first, the buddy types
        kim.pause().stop();
        Robolectric.buildActivity(ChatActivity.class, chatWith("7654328", "Lee")).setup().pause().stop();
        kim.restart().resume();
        kim.get().sendBroadcast(new Intent("chrl.typ").putExtra("chrl.dt", 1));
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(title, String.valueOf(kim.get().getSupportActionBar().getTitle()));
    }

    @Test
    public void blankTextIsNotSent() {
        ChatActivity chat = open(chatWith("7654321", "Eve"));
        EditText input = chat.findViewById(R.id.et);
        ChatActivity.lastSentText = "before";
        input.setText("   ");
        chat.findViewById(R.id.bt_voice_or_send).performClick();
        // nothing left the screen: the field keeps its text and the last sent text is unchanged
        assertEquals("   ", input.getText().toString());
        assertEquals("before", ChatActivity.lastSentText);
    }

    @Test
    public void serverCodesShowPointsAndVipDialogs() {
        ChatActivity chat = open(chatWith("7654322", "Ann"));
        ChatActivity.lastSentText = "sent";
        chat.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 120).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog points = ShadowDialog.getLatestDialog();
        assertNotNull(points);
        assertTrue(points.isShowing());
        // a refused send may be tried again
        assertEquals("", ChatActivity.lastSentText);

        points.dismiss();
        chat.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 406).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip != points && vip.isShowing());
    }

    @Test
    public void feverPromptIsDueOncePerHourForAPremiumBuddy() {
        Buddy premium = new Buddy("7654323", "Zoe", 0);
        premium.setLevel(5);
        premium.setLastSeen(System.currentTimeMillis());
        ServiceStub.gender = 0;
        ServiceStub.userType = 0;
        ChatActivity chat = open(new Intent(app, ChatActivity.class).putExtra("chrl.dt", (android.os.Parcelable) premium));
        assertTrue(chat.shouldPromptSend());

        app.getSharedPreferences("srxRmt", 0).edit()
                .putLong("tsL_7654323", System.currentTimeMillis() - 30 * 60000L).commit();
        assertFalse(chat.shouldPromptSend());
        app.getSharedPreferences("srxRmt", 0).edit()
                .putLong("tsL_7654323", System.currentTimeMillis() - 2 * 3600000L).commit();
        assertTrue(chat.shouldPromptSend());

        // an ordinary buddy never gets it
        ChatActivity plain = open(chatWith("7654324", "Tom"));
        assertFalse(plain.shouldPromptSend());
    }

    @Test
    public void holdingTheVoiceButtonWithTextDoesNotRecord() {
        ChatActivity chat = open(chatWith("7654325", "Max"));
        ((EditText) chat.findViewById(R.id.et)).setText("typed");
        long t = SystemClock.uptimeMillis();
        chat.findViewById(R.id.bt_voice_or_send)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(chat.inputPanel.isRecording());
    }

    @Test
    public void aDeletedMessageLeavesTheChat() throws Exception {
        storeMessage("7654326", "see you at eight");
        ChatActivity chat = open(chatWith("7654326", "Ivy"));
        await("the message in the chat", () -> listShows(chat, "see you at eight"));
        // the long press menu's Delete
        chat.getFileService().setSelectedPosition(0);
        chat.showDialog(1189);
        Dialog options = ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 2);
        await("the message gone from the chat", () -> !listShows(chat, "see you at eight"));
    }

    @Test
    public void aPeopleNearbyMessageShowsItsEightPictures() throws Exception {
        storeMessage("7654327", "Q://1,2,3,4,5,6,7,8;a,b,c,d,e,f,g,h");
        ChatActivity chat = open(chatWith("7654327", "Kim"));
        await("the message in the chat", () -> listShows(chat, "Q://"));
        // the row as the list builds it: the time, then the subtitle over two rows of four pictures
        app.adapter.ChatCursorAdapter adapter = chat.getFileService();
        androidx.recyclerview.widget.RecyclerView.ViewHolder row =
                adapter.createViewHolder(new android.widget.FrameLayout(chat), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        ViewGroup box = (ViewGroup) ((ViewGroup) row.itemView).getChildAt(1);
        assertEquals(chat.getString(R.string.checkout_people_nearby), ((android.widget.TextView) box.getChildAt(0)).getText().toString());
        assertEquals(4, ((ViewGroup) box.getChildAt(3)).getChildCount());
    }

    /** A message from the member, stored in the chat pad as the service stores a received one. */
    private void storeMessage(String from, String note) {
        ContentValues v = new ContentValues();
        v.put("title", from.hashCode());
        v.put("note", note);
        v.put("created", 1000L);
        v.put("myself", 4);
        app.getContentResolver().insert(AimPadContract.CONTENT_URI, v);
    }
}
