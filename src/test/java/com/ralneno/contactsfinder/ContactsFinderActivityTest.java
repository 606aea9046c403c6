package com.ralneno.contactsfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.request.BaseRequest;
import app.request.RegisterReq;
import app.request.TestAccounts;

import b.d.a.c.request.GetBindRequest;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.TestContentProvider;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import contacts.ContactsRepository;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The contacts finder lists the address book: a contact whose number (local numbers get the bound
 * number's country code) belongs to a user can be added and opens the profile; others get an SMS invite.
 */
public class ContactsFinderActivityTest extends ServerTestCase {

    /** The address book: rows of contact id, name, number. */
    public static class Book extends TestContentProvider {
        static Object[][] rows = new Object[0][];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] r : rows) c.addRow(r);
            return c;
        }
    }

    @After
    public void signOut() {
        BaseRequest.sessionId = null;
    }

    /** The finder's intent for an address book of these rows, each {id, name, number}. */
    private static Intent finder(TestAccounts.Account me, Object[]... rows) throws Exception {
        Book.rows = rows;
        // the repository is one per process: a former screen's list (another test's) would fill the rows until this load ends
        ContactsRepository.getInstance().groups.clear();
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // the bound number as the app fetches it for the finder (ActivityHelper.openContactsFinder)
        GetBindRequest bound = new GetBindRequest(me.hi, 0);
        assertEquals(0, bound.execute());
        return new Intent().putExtra("chrl.dt3", bound.response.getString("d"));
    }

    private ContactsFinderActivity open(TestAccounts.Account me, String local, String other) throws Exception {
        ContactsFinderActivity screen = Robolectric.buildActivity(ContactsFinderActivity.class,
                finder(me, new Object[]{1L, "Friend", local}, new Object[]{2L, "Stranger", other})).setup().get();
        RecyclerView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
        }
        assertEquals(2, list.getChildCount());
        return screen;
    }

    @Test
    public void aContactWhoIsAUserIsAddedAndOpened() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String digits = "30" + System.nanoTime() % 1000000000L;
        String phone = "+49" + digits;
        new RegisterReq(c, phone, TestAccounts.pin(phone, "DE"), "Friend", "pw-f", 1, 0,
                new MyLocation(52.5, 13.4, "Germany", "", ""), 631152000000L).execute();
        TestAccounts.Account me = TestAccounts.signUp("Finder", 52.5, 13.4);

        // the address book holds the friend's number in its local form
        ContactsFinderActivity screen = open(me, "0" + digits, "+1555" + System.nanoTime() % 10000000);
        RecyclerView list = screen.findViewById(android.R.id.list);
        Button add = list.getChildAt(0).findViewById(R.id.contact_action);
        assertEquals(screen.getString(R.string.add), add.getText().toString());
        add.performClick();
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ProfileOthersNewActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theContactsReachTheListOnlyWithItsUpdate() throws Exception {
        TestAccounts.Account me = TestAccounts.signUp("Reload", 52.5, 13.4);
        // created only: the UI thread runs nothing posted until it idles below
        ContactsFinderActivity screen = Robolectric.buildActivity(ContactsFinderActivity.class,
                finder(me, new Object[]{1L, "Friend", "+1444" + System.nanoTime() % 10000000})).create().get();
        RecyclerView list = screen.findViewById(android.R.id.list);
        awaitAppExecutorIdle();
        // the contacts are read, but the UI thread has not yet run the update that was posted
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anyoneElseIsInvitedBySms() throws Exception {
        TestAccounts.Account me = TestAccounts.signUp("Inviter", 52.5, 13.4);
        String stranger = "+1555" + System.nanoTime() % 10000000;
        ContactsFinderActivity screen = open(me, "+1444" + System.nanoTime() % 10000000, stranger);
        RecyclerView list = screen.findViewById(android.R.id.list);
        TextView name = list.getChildAt(1).findViewById(R.id.contact_name);
        assertEquals("Stranger", name.getText().toString());
        list.getChildAt(1).findViewById(R.id.contact_action).performClick();
        final ShadowSmsManager.TextSmsParams sms = shadowOf(screen.getSystemService(SmsManager.class))
                .getLastSentTextMessageParams();
        assertEquals(stranger, sms.getDestinationAddress());
        assertEquals("Join me on SayHi and meet people nearby! Get the app here: https://app.invite.example/f",
                sms.getText());
    }
}
