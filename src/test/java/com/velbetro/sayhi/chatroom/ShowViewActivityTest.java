package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.request.TestAccounts;

import com.melrabex.chatroulette.request.chatroom.CommentListRequest;
import com.melrabex.chatroulette.request.chatroom.CommentPostRequest;
import com.melrabex.chatroulette.request.chatroom.ShowActionRequest;
import com.melrabex.chatroulette.request.chatroom.ShowsByIdRequest;
import com.melrabex.chatroulette.request.chatroom.UploadShowRequest;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.ShowComment;
import model.ShowItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * A show's page (opened with the show's key): its video is fetched and plays, its comments are listed,
 * a comment is posted and liked, a paid show plays in full once unlocked with points, the owner deletes
 * it, a viewer reports it.
 */
public class ShowViewActivityTest extends ServerTestCase {
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
    private ActivityController<ShowViewActivity> controller;

    @Before
    @After
    public void dropShowState() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        ShowViewActivity.commentCache.clear();
        ShowWrap.COMMENT_ID_CACHE.clear();
        ShowWrap.SHOW_ITEM_HASH_MAP.clear();
        ShowItem.ACCESS_TOKENS.clear();
        ShowItem.INFO_CACHE.clear();
        ShowWrap.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The local file a show's video (key + path) downloads to. */
    private static File video(String keyAndPath) throws Exception {
        StandInServer.putFile("video/" + keyAndPath + ".mp4", VIDEO);
        final String name = common.utils.DensityUtils.hashFileName(AppConfig.videoBaseUrl + keyAndPath + ".mp4");
        final File file = new File(AppConfig.cacheDir, name);
        file.delete();
        file.deleteOnExit();
        return file;
    }

    /** A show by a new author that the author commented on, priced price points; returns its key. */
    private static String show(int price) throws Exception {
        final TestAccounts.Account author = TestAccounts.signUp("Author", 52.5, 13.4);
        final UploadShowRequest upload = new UploadShowRequest(RuntimeEnvironment.getApplication(), 0,
                File.createTempFile("clip", ".mp4"), File.createTempFile("pic", ".jpg"), 320, 240, 5, true, null,
                false, false, null);
        assertEquals(0, upload.getJSONResult());
        final String key = upload.response.getString("k");
        assertEquals(0, new CommentPostRequest("First!", null, key).getJSONResult());
        if (price > 0) assertEquals(0, new ShowActionRequest(key, 3, price).getJSONResult());
        signIn(author);
        return key;
    }

    private static void signIn(TestAccounts.Account account) throws Exception {
        account.use();
        ServiceStub.hiNo = account.hi;
        AppPrefs.saveAccount(account.hi, RuntimeEnvironment.getApplication(), "+49301" + account.hi, "pw", null);
    }

    private ShowViewActivity open(String key) throws Exception {
        // bullet comments off: their endless flights keep Robolectric's frame clock running
        AppPrefs.setBulletScreenOn(RuntimeEnvironment.getApplication(), false);
        controller = Robolectric.buildActivity(ShowViewActivity.class, new Intent().putExtra("chrl.dt", key)).setup();
        final ShowViewActivity screen = controller.get();
        waitFor(() -> screen.adapter != null && screen.adapter.getItemCount() >= 3);
        return screen;
    }

    private static void pick(int row) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesTheShowItsVideoAndItsComments() throws Exception {
        final String key = show(0);
        signIn(TestAccounts.signUp("Viewer", 52.5, 13.4));
        final File file = video(key);
        final ShowViewActivity screen = open(key);
        waitFor(() -> file.exists() && common.utils.DownloadManager.pendingDownloads.isEmpty());
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        final List<ShowComment> comments = ShowViewActivity.commentCache.get(key);
        assertEquals(1, comments.size());
        assertEquals("First!", comments.get(0).content);
        assertEquals("", comments.get(0).authorId); // by the show's author
        assertEquals(View.GONE, screen.findViewById(R.id.layout_lock).getVisibility());
    }

    @Test
    public void postsACommentAndLikesIt() throws Exception {
        final String key = show(0);
        signIn(TestAccounts.signUp("Viewer", 52.5, 13.4));
        video(key);
        final ShowViewActivity screen = open(key);
        final RecyclerView list = screen.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_sub_comment).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_comment).getVisibility());
        ((EditText) screen.findViewById(R.id.et_comment)).setText("Nice");
        screen.findViewById(R.id.bt_send).performClick();
        final List<ShowComment> comments = ShowViewActivity.commentCache.get(key);
        waitFor(() -> comments.size() == 2);
        assertEquals("Nice", comments.get(0).content);
        final CommentListRequest listed = new CommentListRequest(key);
        assertEquals(0, listed.getJSONResult());
        assertEquals("Nice", listed.getList().get(0).content);

        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_zan).performClick();
        waitFor(() -> comments.get(0).likeCount == 1);
        assertEquals(1, comments.get(0).likeCount);
    }

    @Test
    public void aLikeTakenBackStaysGoneAfterARestart() throws Exception {
        final String key = show(0);
        signIn(TestAccounts.signUp("Viewer", 52.5, 13.4));
        video(key);
        final ShowViewActivity screen = open(key);
        final View like = ((RecyclerView) screen.findViewById(R.id.list)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.bt_like);
        final ShowWrap wrap = ShowWrap.getInstance(RuntimeEnvironment.getApplication());
        // the screen's like state from the server comes first, so it can't overwrite the clicks
        waitFor(() -> model.ShowItem.INFO_CACHE.containsKey(key));
        like.performClick();
        waitFor(() -> wrap.mShowLikeThumbKeyList != null && wrap.mShowLikeThumbKeyList.contains(key));
        like.performClick(); // the only like is taken back
        waitFor(() -> !wrap.mShowLikeThumbKeyList.contains(key));
        assertTrue(wrap.mShowLikeThumbKeyList.isEmpty());

        // started again, the likes come from the file
        wrap.clear();
        final ShowWrap restarted = ShowWrap.getInstance(RuntimeEnvironment.getApplication());
        restarted.showLikesListRetrieve(screen, (code, data) -> {
        });
        waitFor(() -> restarted.mShowLikeThumbKeyList != null);
        assertTrue(restarted.mShowLikeThumbKeyList.isEmpty());
    }

    @Test
    public void aPaidShowPlaysInFullOnceUnlocked() throws Exception {
        final String key = show(10);
        signIn(TestAccounts.signUp("Viewer", 52.5, 13.4));
        video(key);
        final File full = video(key + "_full");
        final ShowViewActivity screen = open(key);
        waitFor(() -> screen.findViewById(R.id.layout_lock).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_lock).getVisibility());

        screen.findViewById(R.id.bt_unlock).performClick();
        // the unlock question comes once the server has answered (a progress dialog shows until then)
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> full.exists() && screen.findViewById(R.id.layout_lock).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_lock).getVisibility());
        assertEquals("_full", ShowItem.ACCESS_TOKENS.get(key));
        assertTrue(full.exists());
    }

    @Test
    public void aFirstTipIsOfferedWhenTheBalanceAllowsIt() throws Exception {
        final String key = show(0);
        signIn(TestAccounts.signUp("Viewer", 52.5, 13.4));
        video(key);
        final long[][] balance = new long[1][];
        ShowWrap.getInstance(RuntimeEnvironment.getApplication()).retrieveCrystals(RuntimeEnvironment.getApplication(),
                (code, data) -> balance[0] = (long[]) data);
        waitFor(() -> balance[0] != null);
        final ShowViewActivity screen = open(key);
        final RecyclerView list = screen.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_tip_list).performClick();
        // the tip's choices, not the shortage notice
        final AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppConfig.tipOptions.length, tips.getListView().getAdapter().getCount());
    }

    @Test
    public void theOwnerDeletesTheShow() throws Exception {
        final String key = show(0);
        video(key);
        final ShowViewActivity screen = open(key);
        final RecyclerView list = screen.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_more).performClick();
        pick(2); // expose, comments, delete, share, bullet screen
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(key, shadowOf(screen).getResultIntent().getStringExtra("chrl.dt"));
        final ShowsByIdRequest fetch = new ShowsByIdRequest(key);
        assertEquals(0, fetch.getJSONResult());
        assertTrue(fetch.getList().isEmpty());
    }

    @Test
    public void aViewerReportsTheShow() throws Exception {
        final String key = show(0);
        signIn(TestAccounts.signUp("Viewer", 52.5, 13.4));
        video(key);
        final ShowViewActivity screen = open(key);
        final RecyclerView list = screen.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_more).performClick();
        pick(1); // share, report, bullet screen
        pick(0); // porn
        final String submitted = screen.getString(R.string.abuse_submitted);
        waitFor(() -> submitted.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(submitted, ShadowToast.getTextOfLatestToast());
    }
}
