package com.dorraro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.vip.VIPActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import app.request.TestAccounts;
import common.utils.DensityUtils;
import io.agora.chatroom.R;
import roomapi.RoomApi;

/** The voice rooms: the room list, the own room's creation, joining, chatting, seats, following, the pickers. */
public class VoiceRoomsTest extends ServerTestCase {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the controller lives for the process; each test starts from none joined
        RoomController.getInstance(app, true);
    }

    /** The room list as the module's entry is opened for the signed-in account. */
    private ChatRoomListDynamicActivity openList(TestAccounts.Account a, String name) {
        a.use();
        final Intent i = new Intent(app, ChatRoomListDynamicActivity.class).putExtra("chrl.dt", a.hi)
                .putExtra("chrl.dt2", name).putExtra("chrl.dt3", "").putExtra("chrl.dt4", 2)
                .putExtra("chrl.dt6", new String[]{a.hi, "0", "0"});
        return Robolectric.buildActivity(ChatRoomListDynamicActivity.class, i).setup().get();
    }

    private static TestAccounts.Account withRoom(String name, String title) throws Exception {
        final TestAccounts.Account a = TestAccounts.signUp(name, 52.5, 13.4);
        assertEquals(0, RoomApi.call("create", "n", title).getInt("r"));
        return a;
    }

    /** The room screen as RoomActivityDelegate.openRoom starts it, after the list set the user up. */
    private ChatRoomDynamicActivity openRoom(TestAccounts.Account me, String rid, String rname) {
        final ChatRoomListDynamicActivity list = openList(me, "Me");
        BaseChatRoomActivity.enterRoom(list, rid, rname, false, false);
        final Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatRoomDynamicActivity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatRoomDynamicActivity.class, sent).setup().get();
    }

    private static void await(String what, Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    private static EditText editOf(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final EditText e = editOf(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void theListShowsOthersRoomsAndTheOwnRoomIsCreatedAndEntered() throws Exception {
        withRoom("Lea", "Lea's lounge");
        final TestAccounts.Account max = TestAccounts.signUp("Max", 52.5, 13.4);
        final ChatRoomListDynamicActivity list = openList(max, "Max");
        // the repository lives for the process: read its first page again
        final BaseChatRoomListActivity.RoomListRepository repo = BaseChatRoomListActivity.RoomListRepository.getInstance(list);
        await("the list idle", repo::reset);
        await("Lea's room listed", () -> repo.getRoomLiveData().getValue() != null
                && repo.getRoomLiveData().getValue().stream().anyMatch(r -> r.title.equals("Lea's lounge")));
        final TextView status = list.findViewById(R.id.tv_status);
        await("the own room offered", () -> list.getString(R.string.ch_create_room).contentEquals(status.getText()));

        list.findViewById(R.id.room_me).performClick();
        await("the own room entered", () -> {
            final Intent i = shadowOf(list).peekNextStartedActivity();
            return i != null && ("s_" + max.hi).equals(i.getStringExtra("rid"));
        });
        max.use();
        assertNotNull(RoomApi.call("mine").optJSONObject("o"));
    }

    @Test
    public void joiningARoomShowsItAndAMessageReachesIt() throws Exception {
        final TestAccounts.Account lea = withRoom("Lea", "Lea's lounge");
        final TestAccounts.Account max = TestAccounts.signUp("Max", 52.5, 13.4);
        final String rid = "s_" + lea.hi;
        final ChatRoomDynamicActivity room = openRoom(max, rid, "Lea's lounge");
        final RoomController c = room.getRoomController();
        await("joined", () -> rid.equals(c.getCurrentRoomId()) && c.getRoomInfo().getValue() != null);
        assertEquals("Lea's lounge", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) room.findViewById(R.id.btn_num)).getText().toString());
        assertEquals(10, ((RecyclerView) room.findViewById(R.id.rv_seat_grid)).getAdapter().getItemCount());

        final EditText input = room.findViewById(R.id.et_input);
        // the input shows its hint and has room for it; the music switch reads white on the room's purple
        assertEquals(room.getString(R.string.chat_input_hint), input.getHint().toString());
        assertTrue(input.getWidth() > input.getPaint().measureText(input.getHint().toString()));
        assertEquals(Color.WHITE, ((CheckBox) room.findViewById(R.id.cb_mixing)).getCurrentTextColor());
        input.setText("hello room");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", input.getText().toString());
        await("the message back from the room", () -> c.getMessages().stream().anyMatch(m -> "hello room".equals(m.text)));
        assertTrue(((RecyclerView) room.findViewById(R.id.rv_message_list)).getAdapter().getItemCount() >= 2);

        // leaving: the exit button asks, its first choice leaves the room on the site
        room.findViewById(R.id.btn_exit).performClick();
        final Button exit = buttonOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.exit));
        exit.performClick();
        assertTrue(room.isFinishing());
        // the leave request carries the session in force when it runs: Max's, so the check runs before any other sign-in
        await("Max gone", () -> RoomApi.call("info", "k", rid).getJSONObject("d").getInt("c") == 0);
    }

    private static Button buttonOf(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final Button b = buttonOf(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void aLockedRoomAsksForThePasswordAndOpensWithTheRightOne() throws Exception {
        final TestAccounts.Account lea = withRoom("Lea", "Secret");
        assertEquals(0, RoomApi.call("edit", "k", "s_" + lea.hi, "pw", DensityUtils.encode("1234")).getInt("r"));
        final TestAccounts.Account max = TestAccounts.signUp("Max", 52.5, 13.4);
        final ChatRoomDynamicActivity room = openRoom(max, "s_" + lea.hi, "Secret");
        await("the password asked", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        final AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        final EditText pw = editOf(d.getWindow().getDecorView());
        pw.setText("0000");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("refused", () -> room.getString(com.velbetro.sayhi.R.string.error_wrong_password)
                .equals(ShadowToast.getTextOfLatestToast()));

        final AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        editOf(again.getWindow().getDecorView()).setText("1234");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("joined", () -> ("s_" + lea.hi).equals(room.getRoomController().getCurrentRoomId()));
    }

    @Test
    public void aSeatIsTakenWithTheMicPermissionAndTheFollowButtonFollows() throws Exception {
        final TestAccounts.Account lea = withRoom("Lea", "Lea's lounge");
        final TestAccounts.Account max = TestAccounts.signUp("Max", 52.5, 13.4);
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        final ChatRoomDynamicActivity room = openRoom(max, "s_" + lea.hi, "Lea's lounge");
        final RoomController c = room.getRoomController();
        await("joined", () -> c.getRoomInfo().getValue() != null);

        room.requestSeat(3);
        await("on seat 4", () -> c.getSeatManager().indexOf("s_" + max.hi) == 3);
        assertTrue(!c.getAudioEngine().getMixingState().micDisabled);

        final Button follow = room.findViewById(R.id.bt_follow);
        // a room reply still on its way (read before the follow) would set the button back: let them all land first
        await("the room's requests answered", () -> ((ThreadPoolExecutor) AppConfig.executor).getActiveCount() == 0);
        follow.performClick();
        await("followed", () -> room.getString(R.string.followed).contentEquals(follow.getText()));
        max.use();
        assertTrue(RoomApi.call("followed").getJSONArray("d").getJSONObject(0).getBoolean("f"));
    }

    @Test
    public void aGiftFromTheCatalogueGoesToTheHost() throws Exception {
        final TestAccounts.Account lea = withRoom("Lea", "Lea's lounge");
        final TestAccounts.Account max = TestAccounts.signUp("Max", 52.5, 13.4);
        final String rid = "s_" + lea.hi;
        final ChatRoomDynamicActivity room = openRoom(max, rid, "Lea's lounge");
        final RoomController c = room.getRoomController();
        await("joined", () -> c.getRoomInfo().getValue() != null);

        room.findViewById(R.id.btn_gift).performClick();
        await("the catalogue", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await("the rose in the room", () -> c.getMessages().stream().anyMatch(m -> "g".equals(m.type) && "rose".equals(m.text)));
        final JSONObject top = RoomApi.call("rank", "k", rid).getJSONArray("d").getJSONObject(0);
        assertEquals(max.hi, top.getString("u"));
        assertEquals(10, top.getInt("p"));

        // the ranking button's list, under its title
        room.findViewById(R.id.iv_ranking).performClick();
        await("the ranking", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 1);
        final AlertDialog rank = (AlertDialog) ShadowDialog.getLatestDialog();
        final String title = room.getString(com.velbetro.sayhi.R.string.rank_stats);
        assertEquals(title, ((TextView) rank.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(title, room.findViewById(R.id.iv_ranking).getContentDescription().toString());
    }

    @Test
    public void aMissingRoomClosesItsScreen() throws Exception {
        final TestAccounts.Account max = TestAccounts.signUp("Max", 52.5, 13.4);
        final ChatRoomDynamicActivity room = openRoom(max, "s_1", "Gone");
        await("closed", room::isFinishing);
        assertEquals(room.getString(R.string.error_room_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstTemplateCellClearsTheOwnBackground() throws Exception {
        final TestAccounts.Account lea = withRoom("Lea", "Lea's lounge");
        assertEquals(0, RoomApi.call("bkg", "k", "s_" + lea.hi, "b", "1jz3").getInt("r"));
        openList(lea, "Lea");
        room.RoomState.currentId = "s_" + lea.hi;
        final BkgTemplateActivity t = Robolectric.buildActivity(BkgTemplateActivity.class,
                new Intent(app, BkgTemplateActivity.class).putExtra("chrl.dt", "1jz3")).setup().get();
        final RecyclerView grid = t.findViewById(R.id.list);
        await("the grid laid out", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        await("closed", t::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertEquals("", shadowOf(t).getResultIntent().getStringExtra("chrl.dt"));
        lea.use();
        final JSONObject info = RoomApi.call("info", "k", "s_" + lea.hi).getJSONObject("d");
        assertEquals("", info.getString("bg"));
    }

    @Test
    public void anEntryEffectIsForVipsOnly() throws Exception {
        final TestAccounts.Account lea = withRoom("Lea", "Lea's lounge");
        openList(lea, "Lea");
        final RoomEffectPreviewActivity p = Robolectric.buildActivity(RoomEffectPreviewActivity.class,
                new Intent(app, RoomEffectPreviewActivity.class)).setup().get();
        RoomEffectPreviewActivity.selectEffect(p, "nebula");
        p.findViewById(R.id.bt_action).performClick();
        assertEquals(p.getString(com.velbetro.sayhi.R.string.vip_only), ShadowToast.getTextOfLatestToast());
        assertEquals(VIPActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        lea.use();
        assertEquals("", RoomApi.call("info", "k", "s_" + lea.hi).getJSONObject("d").getString("ef"));
    }
}
