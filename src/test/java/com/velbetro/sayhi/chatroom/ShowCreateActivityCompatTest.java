package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.request.TestAccounts;

import com.melrabex.chatroulette.request.chatroom.ShowsByIdRequest;
import com.melrabex.chatroulette.request.chatroom.TipPointsRequest;
import com.melrabex.chatroulette.request.chatroom.UploadShowRequest;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.MyVideoShowListActivity;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Recording a show from My shows: the camera records a clip, the upload screen puts music under it, asks
 * a price and a title and uploads it, and the new show is in My shows and in the author's list another
 * account sees; a paid price needs 100 crystals earned and a price from 10 to 1000.
 */
public class ShowCreateActivityCompatTest extends ServerTestCase {
    private static final byte[] FRAMES = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'};
    private static final byte[] MUSIC = {'I', 'D', '3', 4, 0, 0};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void dropShowCache() {
        ShowWrap.getInstance(app).clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(TestAccounts.Account account) {
        account.use();
        ServiceStub.hiNo = account.hi;
        AppPrefs.saveAccount(account.hi, RuntimeEnvironment.getApplication(), "+49301" + account.hi, "pw", null);
    }

    /** An earlier show of the author, tipped 100 points by a fan: 100 crystals earned. */
    private static void earnCrystals(TestAccounts.Account author) throws Exception {
        author.use();
        final UploadShowRequest upload = new UploadShowRequest(RuntimeEnvironment.getApplication(), 0,
                File.createTempFile("clip", ".mp4"), File.createTempFile("pic", ".jpg"), 320, 240, 5, true, null,
                false, false, null);
        assertEquals(0, upload.getJSONResult());
        TestAccounts.signUp("Fan", 52.5, 13.4);
        assertEquals(0, new TipPointsRequest(RuntimeEnvironment.getApplication(), 100,
                upload.response.getString("k"), 0).getJSONResult());
        signIn(author);
    }

    /** The clip the camera wrote at path: its frames, size, length and picture. */
    private static void recorded(String path) throws Exception {
        Files.write(new File(path).toPath(), FRAMES);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), FRAMES);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    /** Robolectric's media extractor, keeping where the music was sought (microseconds). */
    @Implements(MediaExtractor.class)
    public static class SeekingExtractor extends ShadowMediaExtractor {
        static long soughtUs = -1;

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            soughtUs = timeUs;
        }
    }

    /** The music panel's "local music" row, and the device's music picked there to start at startMs. */
    private static void pickMusic(ShowUploadConfigureActivity upload, String path, int startMs) {
        upload.findViewById(R.id.bt_music).performClick();
        final RecyclerView music = upload.findViewById(R.id.list_music);
        music.measure(0, 0);
        music.layout(0, 0, 480, 400);
        music.findViewHolderForAdapterPosition(1).itemView.performClick();
        final Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(ShowMusicListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("chrl.dt", path).putExtra("chrl.dt2", startMs));
    }

    /** The local file of the show's video: where the upload leaves it and a player downloads it to. */
    private static File sent(String key) {
        return new File(AppConfig.cacheDir, common.utils.DensityUtils.hashString(AppConfig.videoPrefix + key + ".mp4"));
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    @Config(shadows = SeekingExtractor.class)
    public void recordsAClipAndUploadsItWithMusicPriceAndTitle() throws Exception {
        final TestAccounts.Account maker = TestAccounts.signUp("Maker", 52.5, 13.4);
        earnCrystals(maker);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        // My shows, its crystals line loaded, and its "create" button
        final MyVideoShowListActivity myShows = Robolectric.buildActivity(MyVideoShowListActivity.class,
                new Intent()).setup().get();
        final TextView crystals = myShows.findViewById(android.R.id.message);
        waitFor(() -> crystals.length() > 0);
        myShows.findViewById(R.id.floating).performClick();
        final Intent create = shadowOf(myShows).getNextStartedActivityForResult().intent;
        final ActivityController<ShowCreateActivityCompat> creating =
                Robolectric.buildActivity(ShowCreateActivityCompat.class, create).setup();
        final ShowCreateActivityCompat creator = creating.get();
        shadowOf(Looper.getMainLooper()).idle();
        final CaptureFragment camera = (CaptureFragment) creator.getSupportFragmentManager()
                .findFragmentByTag("VideoCapture");
        waitFor(camera::cameraReady);

        // record: the camera writes the clip while the recorder runs
        camera.getView().findViewById(R.id.bt_record).performClick();
        waitFor(() -> camera.mode == CaptureFragment.CaptureMode.RECORDING);
        final String clip = shadowOf(camera.recorder).getOutputPath();
        recorded(clip);
        camera.getView().findViewById(R.id.bt_record).performClick();
        assertEquals(CaptureFragment.CaptureMode.RECORDED, camera.mode);
        final Intent configure = shadowOf(creator).getNextStartedActivityForResult().intent;
        assertEquals(new File(clip).getName(), configure.getStringExtra("chrl.dt"));

        // the upload: music picked from the device, 100 points, a title
        final ShowUploadConfigureActivity upload = Robolectric.buildActivity(ShowUploadConfigureActivity.class,
                configure).setup().get();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/Music/beat.mp3"),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), MUSIC);
        pickMusic(upload, "/sdcard/Music/beat.mp3", 1500);
        upload.findViewById(R.id.bt_price).performClick();
        upload.findViewById(R.id.tv_price4).performClick();
        ((EditText) upload.findViewById(R.id.et_title)).setText("My dance");
        upload.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        waitFor(upload::isFinishing);
        assertTrue(upload.isFinishing());
        final Intent uploaded = shadowOf(upload).getResultIntent();
        final String key = uploaded.getStringExtra("chrl.dt");
        assertEquals("My dance", uploaded.getStringExtra("chrl.dt3"));

        // the creation screen closes with the upload's result
        shadowOf(creator).receiveResult(configure, Activity.RESULT_OK, uploaded);
        assertTrue(creator.isFinishing());
        assertEquals(key, shadowOf(creator).getResultIntent().getStringExtra("chrl.dt"));
        creating.pause().stop().destroy();

        // what went up is the clip with the music under it from the start point picked, at its price
        assertEquals(1500000, SeekingExtractor.soughtUs);
        final ByteArrayOutputStream mixed = new ByteArrayOutputStream();
        mixed.write(FRAMES);
        mixed.write(MUSIC);
        assertArrayEquals(mixed.toByteArray(), Files.readAllBytes(sent(key).toPath()));
        sent(key).delete();
        final ShowsByIdRequest stored = new ShowsByIdRequest(key);
        assertEquals(0, stored.getJSONResult());
        assertEquals(100, stored.getList().get(0).getPrice());

        // listed first in My shows, and in the maker's shows another account opens
        final MyVideoShowListActivity again = Robolectric.buildActivity(MyVideoShowListActivity.class,
                new Intent()).setup().get();
        final RecyclerView mine = (RecyclerView) again.getSupportFragmentManager().findFragmentByTag("f0").getView();
        waitFor(() -> count(mine) == 2);
        assertEquals(2, count(mine));
        assertEquals(key, ShowWrap.getInstance(app).mMyUploadList.get(0));
        ShowWrap.getInstance(app).clear();
        signIn(TestAccounts.signUp("Viewer", 52.5, 13.4));
        final ShowListActivity theirs = Robolectric.buildActivity(ShowListActivity.class,
                new Intent().putExtra("chrl.dt", (android.os.Parcelable) new Buddy(maker.hi, "Maker", 0))).setup().get();
        final RecyclerView grid = (RecyclerView) theirs.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> count(grid) == 2);
        assertEquals(2, count(grid));
        assertTrue(ShowWrap.getInstance(app).mOthersShowList.get(maker.hi).contains(key));

        // its page, opened by key (fetched, as Robolectric makes no surface to start the player), downloads the
        // clip that went up for the viewer's player (the preview: not unlocked)
        ShowWrap.SHOW_ITEM_HASH_MAP.clear();
        AppPrefs.setBulletScreenOn(app, false);
        final ActivityController<ShowViewActivity> viewing = Robolectric.buildActivity(ShowViewActivity.class,
                new Intent().putExtra("chrl.dt", key)).setup();
        waitFor(() -> sent(key).exists() && common.utils.DownloadManager.pendingDownloads.isEmpty());
        assertArrayEquals(mixed.toByteArray(), Files.readAllBytes(sent(key).toPath()));
        sent(key).delete();
        viewing.pause().stop().destroy();
    }

    @Test
    public void musicThatCannotBeMixedLeavesTheClipAsItWas() throws Exception {
        signIn(TestAccounts.signUp("Maker", 52.5, 13.4));
        final File clip = new File(AppConfig.cacheDir, "show_" + System.nanoTime() + ".mp4");
        recorded(clip.getPath());
        final ShowUploadConfigureActivity upload = Robolectric.buildActivity(ShowUploadConfigureActivity.class,
                new Intent(app, ShowUploadConfigureActivity.class).putExtra("chrl.dt", clip.getName())
                        .putExtra("chrl.dt3", 240).putExtra("chrl.dt4", 320)).setup().get();
        pickMusic(upload, "/sdcard/Music/not-music.txt", 0);
        upload.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        waitFor(upload::isFinishing);
        assertTrue(upload.isFinishing());
        final String key = shadowOf(upload).getResultIntent().getStringExtra("chrl.dt");
        assertArrayEquals(FRAMES, Files.readAllBytes(sent(key).toPath()));
        sent(key).delete();
    }

    @Test
    public void aPaidShowNeedsCrystalsEarnedAndAPriceFrom10To1000() throws Exception {
        final TestAccounts.Account maker = TestAccounts.signUp("Maker", 52.5, 13.4);
        signIn(maker);
        final ShowUploadConfigureActivity upload = Robolectric.buildActivity(ShowUploadConfigureActivity.class,
                new Intent(app, ShowUploadConfigureActivity.class).putExtra("chrl.dt", "show_1.mp4")
                        .putExtra("chrl.dt3", 480).putExtra("chrl.dt4", 640)).setup().get();
        // the toolbar's Ok reads light over the black screen
        final TextView ok = upload.findViewById(R.id.action_ok);
        assertEquals(upload.getString(R.string.ok), ok.getText().toString());
        assertTrue(Color.luminance(ok.getCurrentTextColor()) > 0.5f);
        final String shortOfCrystals = upload.getString(R.string.video_upload_failed_crystals_require);
        upload.findViewById(R.id.tv_price2).performClick();
        waitFor(() -> shortOfCrystals.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shortOfCrystals, ShadowToast.getTextOfLatestToast());

        earnCrystals(maker);
        ShowWrap.getInstance(app).clear();
        final TextView custom = upload.findViewById(R.id.tv_price_custom);
        final String wrongPrice = upload.getString(R.string.error_wrong_price);
        for (String price : new String[]{"9", "1001", "1000"}) {
            ShadowToast.reset();
            custom.performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            find(dialog.getWindow().getDecorView()).setText(price);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (price.equals("1000")) {
                assertEquals("1000P", custom.getText().toString());
            } else {
                assertEquals(wrongPrice, ShadowToast.getTextOfLatestToast());
            }
        }

        // with no network the upload says so and its dialog goes
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        upload.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(upload.getString(R.string.error_network_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static EditText find(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            final android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                final EditText e = find(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
