package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.request.TestAccounts;

import com.melrabex.chatroulette.request.chatroom.UploadShowRequest;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import java.io.File;

import model.ShowItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens declared for the host: a buddy's shows (the buddy in "chrl.dt") listed from the server,
 * and the share panel offered for a new show (link copied, Facebook share sent as text).
 */
public class ShowListActivityTest extends ServerTestCase {

    @Before
    @After
    public void dropShowCache() {
        ShowWrap.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void listsTheBuddysShows() throws Exception {
        final TestAccounts.Account author = TestAccounts.signUp("Author", 52.5, 13.4);
        assertEquals(0, new UploadShowRequest(RuntimeEnvironment.getApplication(), 0,
                File.createTempFile("clip", ".mp4"), File.createTempFile("pic", ".jpg"), 320, 240, 5, true, null,
                false, false, null).getJSONResult());
        TestAccounts.signUp("Viewer", 52.5, 13.4);
        final Buddy buddy = new Buddy(author.hi, "Author", 0);
        final ShowListActivity screen = Robolectric.buildActivity(ShowListActivity.class,
                new Intent().putExtra("chrl.dt", (android.os.Parcelable) buddy)).setup().get();
        assertEquals("Author", screen.getSupportActionBar().getTitle().toString());
        final RecyclerView grid = (RecyclerView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void sharePanelCopiesTheLinkAndSharesToFacebook() throws Exception {
        final ShowShareCreatedActivity panel = Robolectric.buildActivity(ShowShareCreatedActivity.class,
                new Intent().putExtra("chrl.dt", "s1").putExtra("chrl.dt3", "My dance")).setup().get();
        panel.findViewById(R.id.bt_copy_link).performClick();
        final ClipboardManager clip = (ClipboardManager) panel.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("?id=s1"));

        panel.findViewById(R.id.bt_facebook).performClick();
        final Intent chooser = shadowOf(panel).getNextStartedActivity();
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("My dance "));
    }
}
