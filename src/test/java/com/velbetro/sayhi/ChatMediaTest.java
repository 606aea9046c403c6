package com.velbetro.sayhi;

import static com.velbetro.sayhi.ChatActivityTest.await;
import static com.velbetro.sayhi.ChatActivityTest.open;
import static com.velbetro.sayhi.ChatActivityTest.serviceLoggedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.renlevik.provider.AimPadContract;
import com.velbetro.sayhi.chatview.SmileyPanel;
import com.velbetro.sayhi.profile.GiftListActivity;
import com.velbetro.sayhi.profile.GiftViewActivity;
import com.velbetro.sayhi.profile.ImageViewActivity2;
import com.velbetro.sayhi.profile.ImageViewActivity2Test;
import com.velbetro.sayhi.vip.VIPListActivity;

import app.request.BaseRequest;
import app.request.ListFetchRequest;
import app.request.TestAccounts;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The chat's media and menu jobs: voice, picture, video, gift, smileys and stamps, likes, the menu and the draft. */
public class ChatMediaTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
        ShadowAudioRecord.clearSource();
    }

    private Intent chatWith(String id, String name) {
        return new Intent(app, ChatActivity.class).putExtra("chrl.dt2", id).putExtra("chrl.dt3", name);
    }

    /** Waits until the receiver's next events hold an event of that kind ("nr" voice, "np" picture...) from the sender. */
    private static void awaitDelivery(TestAccounts.Account from, TestAccounts.Account to, String type) throws Exception {
        final String mine = BaseRequest.sessionId;
        await("a type " + type + " message for " + to.hi, () -> {
            BaseRequest.sessionId = to.session;
            ListFetchRequest fetch = new ListFetchRequest(to.listKey, to.eventsUrl);
            BaseRequest.sessionId = mine;
            if (fetch.execute() != 0) {
                return false;
            }
            for (Object o : fetch.getItems()) {
                EventData e = (EventData) o;
                if (from.hi.equals(e.getFrom2()) && type.equals(e.getJson().optString("e"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The list position of the last stored message of that type. */
    private static int lastOfType(ChatActivity chat, int type) {
        for (int i = chat.getFileService().getItemCount() - 1; i >= 0; i--) {
            if (ProtocolParser.getMessageType(String.valueOf(chat.getFileService().getMessageAt(i))) == type) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(android.R.id.list);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void store(String buddyId, String note, int myself) {
        ContentValues v = new ContentValues();
        v.put("title", buddyId.hashCode());
        v.put("note", note);
        v.put("created", System.currentTimeMillis());
        v.put("myself", myself);
        app.getContentResolver().insert(AimPadContract.CONTENT_URI, v);
    }

    @Test
    public void heldVoiceButtonRecordsSendsAndATapPlaysTheClip() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        serviceLoggedInAs(mia, "pw-Mia");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone gives its bytes in real time (8 kHz, 16 bit), as a device's does: the shadow's own
        // source returns at once, so the clip's size grew with the JVM's speed past the server's upload limit
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        ChatActivity chat = open(chatWith(ole.hi, "Ole"));

        View voice = chat.findViewById(R.id.bt_voice_or_send);
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(chat.inputPanel.isRecording());
        Thread.sleep(1300);
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 10, 10, 0));
        await("the clip in the list", () -> lastOfType(chat, 2) >= 0);
        awaitDelivery(mia, ole, "nr");
        row(chat, lastOfType(chat, 2)).performClick();
        await("the clip playing", () -> chat.mediaRecorder.isPlaying());
        chat.mediaRecorder.stop();
    }

    @Test
    @Config(shadows = ImageViewActivity2Test.RealZoomButtons.class)
    public void pickedPictureIsSentAndATapOpensTheViewer() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        serviceLoggedInAs(mia, "pw-Mia");
        ChatActivity chat = open(chatWith(ole.hi, "Ole"));

        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.onActivityResult(1231, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        awaitDelivery(mia, ole, "np");

        await("the picture in the list", () -> lastOfType(chat, 3) >= 0);
        row(chat, lastOfType(chat, 3)).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ImageViewActivity2.class.getName(), viewer.getComponent().getClassName());
        File stored = new File(viewer.getData().getPath());
        assertTrue(stored.isFile());

        // a picture no longer on the device is fetched from the server before it shows
        assertTrue(stored.delete());
        ImageViewActivity2 shown = Robolectric.buildActivity(ImageViewActivity2.class, viewer).setup().get();
        await("the fetched picture", () -> shown.findViewById(android.R.id.icon1).getVisibility() == View.GONE);
        assertTrue(stored.isFile());
    }

    @Test
    public void capturedVideoIsSent() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        serviceLoggedInAs(mia, "pw-Mia");
        ChatActivity chat = open(chatWith(ole.hi, "Ole"));

        // the capture screen records into recDir under the part of its key past the first '_', plus "_v"
        String key = ProtocolParser.buildFileKey(chat);
        assertTrue(key, key.contains("_" + mia.hi + "_"));
        new File(AppConfig.recDir).mkdirs();
        String clip = AppConfig.recDir + key.substring(key.indexOf('_') + 1) + "_v";
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        // Robolectric decodes no video: the clip's size and frame are given for its thumbnail
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1500000, frame);
        // the row's fetch, asked before the upload has landed, finds nothing yet; a later bind fetches again
        String fileKey = ProtocolParser.parseTextMsg(ProtocolParser.toVideoContent(key, 3));
        String[] bucket = ProtocolParser.parseBucket(fileKey);
        String thumb = AppConfig.picDir + ProtocolParser.thumbFileName(key.substring(key.indexOf('_') + 1));
        ThreadPoolExecutor fetches = (ThreadPoolExecutor) ServiceStub.executor;
        long done = fetches.getCompletedTaskCount();
        IMWrap.getInstance().fetchRemoteImage(bucket[0], bucket[1], thumb, null);
        // the service's event loop runs on while signed in: the fetch, its one short task here, ends first
        await("the early fetch", () -> fetches.getCompletedTaskCount() > done);
        assertFalse(new File(thumb).exists());
        chat.onActivityResult(1240, Activity.RESULT_OK, new Intent().putExtra("chrl.dt", key).putExtra("chrl.dt2", 3));
        await("the video in the list", () -> lastOfType(chat, 15) >= 0);
        awaitDelivery(mia, ole, "nv");
        // the row fetches the clip's thumbnail into the picture folder, where it looks for it
        row(chat, lastOfType(chat, 15));
        await("the thumbnail", () -> new File(thumb).isFile());
    }

    @Test
    public void aVideoFetchedWhileItsViewerIsRecreatedPlaysOnTheNewScreenOnly() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        serviceLoggedInAs(mia, "pw-Mia");
        open(chatWith(ole.hi, "Ole"));
        // a received clip not yet on the device: the viewer fetches it behind its waiting dialog
        String name = "clip" + System.nanoTime() + "_v";
        server.StandInServer.putFile(name, new byte[4096]);
        // the main looper is not idled: the fetch's answer waits in its queue until the screen has turned
        ActivityController<VideoViewActivity> viewer = Robolectric.buildActivity(VideoViewActivity.class,
                new Intent(app, VideoViewActivity.class).putExtra("chrl.dt", ole.hi).putExtra("chrl.dt3", name))
                .create().start().resume();
        VideoView first = (VideoView) ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 200 && !new File(AppConfig.recDir, name).isFile(); i++) {
            Thread.sleep(25);
        }
        viewer.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView second = (VideoView) ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ShadowVideoView.START, shadowOf(second).getCurrentVideoState());
        assertFalse(shadowOf(first).getCurrentVideoState() == ShadowVideoView.START);
    }

    @Test
    public void giftIsSentAndAReceivedGiftOpensItsViewer() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        serviceLoggedInAs(mia, "pw-Mia");
        Intent pick = new Intent(app, GiftListActivity.class)
                .putExtra("chrl.dt", (Parcelable) new Buddy(ole.hi, "Ole", 0)).putExtra("chrl.dt2", false);
        GiftListActivity gifts = Robolectric.buildActivity(GiftListActivity.class, pick).setup().get();
        final GridView[] grid = new GridView[1];
        await("the gift grid", () -> {
            for (Fragment f : gifts.getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && f.getArguments().getInt("chrl.dt", -1) == 0 && f.getView() != null) {
                    grid[0] = (GridView) f.getView();
                }
            }
            return grid[0] != null && grid[0].getAdapter() != null;
        });
        grid[0].performItemClick(null, 0, 0);
        assertTrue(gifts.isFinishing());
        awaitDelivery(mia, ole, "ng");

        // a received gift in the list opens the gift viewer
        store("8777001", "g://0gift_42", 0);
        ChatActivity chat = open(chatWith("8777001", "Kai"));
        await("the gift row", () -> lastOfType(chat, 1) >= 0);
        row(chat, lastOfType(chat, 1)).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(GiftViewActivity.class.getName(), view.getComponent().getClassName());

        // the viewer shows a stored gift picture and stays open
        try (FileOutputStream out = app.openFileOutput("g-f_42", 0)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GiftViewActivity viewer = Robolectric.buildActivity(GiftViewActivity.class, view).setup().get();
        assertFalse(viewer.isFinishing());
        assertNotNull(((android.widget.ImageView) viewer.findViewById(android.R.id.icon)).getDrawable());
    }

    @Test
    public void smileyGoesIntoTheTextAndAStampIntoTheRecentList() {
        ChatActivity chat = open(chatWith("8777002", "Ada"));
        chat.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView()
                .findViewById(android.R.id.custom).performClick();
        assertTrue(chat.inputPanel.emojiPanel.isShowing());
        RecyclerView page = firstGrid(chat.findViewById(R.id.pager));
        assertNotNull(page);
        page.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(((EditText) chat.findViewById(R.id.et)).getText().length() > 0);

        chat.onResult("W://STAMP_hearts_3");
        assertEquals("hearts_3", SmileyPanel.loadRecent(chat).optString(SmileyPanel.loadRecent(chat).length() - 1));
    }

    @Test
    public void stampIsSentWhenItsPackThumbnailIsHere() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        serviceLoggedInAs(mia, "pw-Mia");
        ChatActivity chat = open(chatWith(ole.hi, "Ole"));

        // a stamp whose thumbnail is missing is refused (888) and not stored
        chat.onResult("W://STAMP_gone_1");
        await("the refusal", () -> chat.getString(R.string.error_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, lastOfType(chat, 12));

        // the pack's thumbnail lies in the app's files under the stamp's name
        try (FileOutputStream out = app.openFileOutput("hearts_3", 0)) {
            out.write(new byte[] {1, 2, 3});
        }
        chat.onResult("W://STAMP_hearts_3");
        await("the stamp in the list", () -> lastOfType(chat, 12) >= 0);
        awaitDelivery(mia, ole, "n");
        // a sent stamp plays full screen; background work left by an earlier test in the same JVM may
        // start a screen during this one, so the stamp's own start is waited for, not the first one
        await("the stamp's animation", () -> {
            for (Intent shown; (shown = shadowOf(chat).getNextStartedActivity()) != null; ) {
                if (shown.getComponent() != null && AnimShowActivity.class.getName().equals(shown.getComponent().getClassName())
                        && "hearts_3".equals(shown.getStringExtra(Intent.EXTRA_TEMPLATE))) {
                    return true;
                }
            }
            return false;
        });
    }

    private static RecyclerView firstGrid(ViewGroup pager) {
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 400);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) pager.getChildAt(i);
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 480, 400);
                return rv;
            }
        }
        return null;
    }

    @Test
    public void aLikesRowOpensTheListOfLikers() throws Exception {
        store("8777003", "Z://{\"pic1\":[\"8777101\",\"8777102\"]}", 0);
        ChatActivity chat = open(chatWith("8777003", "Bea"));
        await("the likes row", () -> lastOfType(chat, 23) >= 0);
        ViewGroup likes = (ViewGroup) row(chat, lastOfType(chat, 23));
        ((ViewGroup) likes.getChildAt(1)).getChildAt(0).performClick();
        Intent list = shadowOf(chat).getNextStartedActivity();
        assertEquals(VIPListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getStringArrayListExtra("chrl.dt2").size());
    }

    @Test
    public void menuBlocksReportsAndOpensProfileAndHistory() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account cem = TestAccounts.signUp("Cem", 52.53, 13.41);
        // the first login of the app's process loads the blocked set; the service keeps its recent-chats
        // token for the JVM, so an earlier test's login would have made this one a later login
        java.lang.reflect.Field token = ServiceStub.class.getDeclaredField("recentChatsToken");
        token.setAccessible(true);
        token.set(null, null);
        serviceLoggedInAs(mia, "pw-Mia");
        ChatActivity chat = open(chatWith(cem.hi, "Cem"));
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_block));
        // the login loaded the blocked set: the title and the menu switch to the blocked state
        assertTrue(IMWrap.getInstance().isBlocked(cem.hi));
        assertEquals(chat.getString(R.string.user_name_blocked, "Cem"), String.valueOf(chat.getSupportActionBar().getTitle()));
        assertTrue(chat.optionsMenu.findItem(R.id.menu_chat_unblock).isVisible());
        assertFalse(chat.optionsMenu.findItem(R.id.menu_chat_block).isVisible());
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_unblock));
        assertFalse(IMWrap.getInstance().isBlocked(cem.hi));
        assertEquals("Cem", String.valueOf(chat.getSupportActionBar().getTitle()));
        assertTrue(chat.optionsMenu.findItem(R.id.menu_chat_block).isVisible());
        // the block went out to the server; after unblocking, Cem's texts come in again
        Thread.sleep(500);
        final String mine = BaseRequest.sessionId;
        BaseRequest.sessionId = cem.session;
        app.request.MessageRequest again = new app.request.MessageRequest(app, mia.hi, "back again", 3L, false, false);
        BaseRequest.sessionId = mine;
        assertEquals(0, again.execute());
        await("Cem's text after unblocking", () -> ChatActivityTest.listShows(chat, "back again"));

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_report));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_profile));
        assertEquals(155, shadowOf(chat).getNextStartedActivityForResult().requestCode);
        chat.historyButton.performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chat_end_chat));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theDraftIsKeptPerBuddy() {
        org.robolectric.android.controller.ActivityController<ChatActivity> first =
                Robolectric.buildActivity(ChatActivity.class, chatWith("8777005", "Dan")).setup();
        ((EditText) first.get().findViewById(R.id.et)).setText("half a thought");
        first.pause().stop().destroy();

        ChatActivity other = open(chatWith("8777006", "Eli"));
        assertEquals("", ((EditText) other.findViewById(R.id.et)).getText().toString());
        ChatActivity again = open(chatWith("8777005", "Dan"));
        assertEquals("half a thought", ((EditText) again.findViewById(R.id.et)).getText().toString());
    }
}
