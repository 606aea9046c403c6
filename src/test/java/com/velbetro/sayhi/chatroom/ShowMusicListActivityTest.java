package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.TestContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The music picker of the show upload: the device's music listed, a tap plays and selects a piece, OK
 * hands back its file; without the storage permission the screen closes.
 */
public class ShowMusicListActivityTest extends ServerTestCase {

    /** The device's media store, holding two pieces of music. */
    public static final class Music extends TestContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            final MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Morning", "/sdcard/Music/morning.mp3"});
            c.addRow(new Object[]{"Night", "/sdcard/Music/night.mp3"});
            return c;
        }
    }

    @Test
    public void tappedMusicIsHandedBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Music());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/night.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final ActivityController<ShowMusicListActivity> c = Robolectric.buildActivity(ShowMusicListActivity.class,
                new Intent()).setup();
        final ShowMusicListActivity screen = c.get();
        final RecyclerView list = screen.findViewById(R.id.list);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // tapped off and on, then left while the piece prepares: nothing plays once it is ready
        for (int tap = 0; tap < 2; tap++) {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
        }
        c.pause();
        shadowOf(Looper.getMainLooper()).idle();
        c.resume();

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("/sdcard/Music/night.mp3", shadowOf(screen).getResultIntent().getStringExtra("chrl.dt"));
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("chrl.dt2", -1));
        c.pause().destroy();
    }

    @Test
    public void refusedStorageClosesThePicker() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final ShowMusicListActivity screen = Robolectric.buildActivity(ShowMusicListActivity.class, new Intent())
                .setup().get();
        ShowMusicListActivity.onStorageChecked(screen, false);
        assertEquals(screen.getString(R.string.error_no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
