package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.GroupTests;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.vip.VIPActivity;

import app.request.BaseRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * DialogFactory's dialogs as their callers open them: binding an e-mail and sending its
 * verification again (password first), applying to join a group, and the VIP-expired prompt.
 */
public class DialogFactoryTest extends ServerTestCase {

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ServiceStub.hiNo = "";
        ServiceStub.groupList = null;
    }

    private static AppCompatActivity signedInHost(String name) throws Exception {
        final TestAccounts.Account me = TestAccounts.signUp(name, 52.52, 13.40);
        GroupTests.serviceSignIn(me, "pw-" + name);
        ServiceStub.hiNo = me.hi;
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IMWrap.getInstance().bindRouletteService(a);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Presses the dialog's positive button (its listener runs through the looper). */
    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void boundEmailGetsItsVerificationSentAgain() throws Exception {
        final AppCompatActivity a = signedInHost("Mailer");
        // signed in by phone and password (login type 3): the stored password is asked for
        AppPrefs.saveAccount(ServiceStub.hiNo, a, "+4930123", "pw-Mailer", "");
        final AlertDialog bind = (AlertDialog) DialogFactory.createBindEmailDialog(a);
        bind.show();
        // the address, the password and its confirmation alone
        assertNull(bind.findViewById(R.id.tv));
        type(bind, R.id.et, "Mailer@Example.com");
        type(bind, R.id.et_pwd, "not-mine");
        ok(bind);
        assertEquals(a.getString(R.string.error_wrong_password), ShadowToast.getTextOfLatestToast());
        bind.show();
        type(bind, R.id.et_pwd, "pw-Mailer");
        ok(bind);
        GroupTests.await("the e-mail is bound", () -> (ServiceStub.score & 0x800000000L) != 0);

        final AlertDialog bound = (AlertDialog) DialogFactory.createAlreadyBoundDialog(a, "mailer@example.com");
        bound.show();
        ok(bound);
        final AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ok(password);
        assertEquals(a.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        password.show();
        type(password, R.id.et, "pw-Mailer");
        ok(password);
        GroupTests.await("the sent toast", () ->
                a.getString(R.string.verification_email_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void joinRequestNeedsATextAndIsSent() throws Exception {
        final TestAccounts.Account owner = TestAccounts.signUp("Owner", 52.52, 13.40);
        final String gid = GroupTests.createGroup(owner, "Runners", "Sunday runs");
        final Group group = GroupTests.load(gid);
        final AppCompatActivity a = signedInHost("Joiner");
        // just signed in: my groups are not loaded yet, the first apply still opens the dialog
        ServiceStub.groupList = null;
        ActivityHelper.joinGroup(a, group);
        GroupTests.await("the join dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        final AlertDialog join = (AlertDialog) ShadowDialog.getLatestDialog();
        // the request's text alone: no password fields
        assertNull(join.findViewById(R.id.et_pwd));
        ok(join);
        assertEquals(a.getString(R.string.group_error_should_not_be_empty), ShadowToast.getTextOfLatestToast());
        join.show();
        type(join, R.id.et, "I run 10k");
        ok(join);
        GroupTests.await("the request is sent", () ->
                a.getString(R.string.group_request_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vipExpiredLeadsToVip() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogFactory.showVipExpiredDialog(a);
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VIPActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void listDialogShowsItsItemsAndAnswersThePick() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final int[] picked = {-1};
        DialogFactory.showListDialog(a, java.util.Arrays.asList("Camera", "Gallery"), "Send a picture", null,
                (d, which) -> picked[0] = which);
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        final android.widget.ListView list = shown.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gallery", list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked[0]);
    }
}
