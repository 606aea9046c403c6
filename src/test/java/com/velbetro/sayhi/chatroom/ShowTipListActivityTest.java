package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.request.TestAccounts;

import com.melrabex.chatroulette.request.chatroom.TipPointsRequest;
import com.melrabex.chatroulette.request.chatroom.UploadShowRequest;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.wxapi.WXEntryActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import model.ShowItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A show's tippers (opened from the show's page with its key): the tippers from the server, most
 * points first, and a tip from the list's button that the list then shows; a guest signs in first.
 */
public class ShowTipListActivityTest extends ServerTestCase {

    @Before
    @After
    public void dropShowCache() {
        ShowWrap.SHOW_TIP_MAP.clear();
        ShowWrap.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A show by a new author, tipped 50 by another account, known to the show cache; a third account signed in. */
    private static String tippedShow() throws Exception {
        TestAccounts.signUp("Author", 52.5, 13.4);
        final UploadShowRequest upload = new UploadShowRequest(RuntimeEnvironment.getApplication(), 0,
                File.createTempFile("clip", ".mp4"), File.createTempFile("pic", ".jpg"), 320, 240, 5, true, null,
                false, false, null);
        assertEquals(0, upload.getJSONResult());
        final ShowItem item = ShowItem.fromJson(upload.response);
        ShowWrap.SHOW_ITEM_HASH_MAP.put(item.thumbKey, item);
        TestAccounts.signUp("Fan", 52.5, 13.4);
        assertEquals(0, new TipPointsRequest(RuntimeEnvironment.getApplication(), 50, item.thumbKey, 4).getJSONResult());
        final TestAccounts.Account viewer = TestAccounts.signUp("Viewer", 52.5, 13.4);
        // the viewer signed in with a phone and password, as the login screen saves it
        AppPrefs.saveAccount(viewer.hi, RuntimeEnvironment.getApplication(), "+4930123", "pw-Viewer", null);
        return item.thumbKey;
    }

    private static ShowTipListActivity open(String key) {
        return Robolectric.buildActivity(ShowTipListActivity.class, new Intent().putExtra("chrl.dt", key)).setup().get();
    }

    @Test
    public void listsTheTippersAndAddsMyTip() throws Exception {
        final String key = tippedShow();
        ServiceStub.points = 100;
        final ShowTipListActivity screen = open(key);
        final RecyclerView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(50, ShowWrap.SHOW_TIP_MAP.get(key).get(0).points);

        final View tip = screen.findViewById(R.id.bt_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        final ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 0, 0); // 10 points: sent without a second question
        // the tip is first added to the cached list, then the list is cleared and
        // fetched again (the result set OK marks that): wait for the fetched list, not the first
        waitFor(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(90, ServiceStub.points);
        assertEquals("Fan", ShowWrap.SHOW_TIP_MAP.get(key).get(0).name);
        assertEquals(10, ShowWrap.SHOW_TIP_MAP.get(key).get(1).points);
    }

    @Test
    public void aTipTheServerRefusesClosesTheWait() throws Exception {
        final String key = tippedShow();
        ServiceStub.points = 1000; // the server holds 100 for the viewer
        final ShowTipListActivity screen = open(key);
        screen.findViewById(R.id.bt_tip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3); // 500 points
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
    }

    @Test
    public void aGuestIsSentToSignInInsteadOfTipping() throws Exception {
        final String key = tippedShow();
        // a device login without a password
        RuntimeEnvironment.getApplication().getSharedPreferences("rxs", 0).edit().clear().apply();
        final ShowTipListActivity screen = open(key);
        final Object before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.bt_tip).performClick();
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
