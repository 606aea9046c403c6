package com.renlevik.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.request.TestAccounts;

import board.NewMessageReq;
import board.UploadPicReq;

import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.PluginItem;
import com.rentarex.bbs.CommentReq;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.profile.ProfileOthersNewActivityTest;
import com.velbetro.sayhi.messageboard.R;

import db.DatabaseHelper;

import ee.ExitHelper;
import ee.ValueChecker;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import model.Message3;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import request.PostListRequest;

import server.StandInServer;

/** The message board, opened from the app as its other plug-ins are, against the stand-in. */
public class MessageBoardTest extends ServerTestCase {

    // the board's database stays open between screens; each test's app has its own files
    @After
    public void closeTheBoardsDatabase() {
        DatabaseHelper.release();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs an account up in city and makes it the app's member, standing where it signed up. */
    static TestAccounts.Account member(String name, String city, double lat, double lng) throws Exception {
        return use(TestAccounts.signUp(name, 0, city, lat, lng), city, lat, lng);
    }

    static TestAccounts.Account use(TestAccounts.Account a, String city, double lat, double lng) {
        a.use();
        ServiceStub.hiNo = a.hi;
        AppPrefs.saveAccount(a.hi, RuntimeEnvironment.getApplication(), "+49301" + a.hi, "pw", null);
        TrackingInstant.location = new MyLocation(lat, lng, city, "", "");
        return a;
    }

    /** The board's start screen as the explore list opens the installed plug-in. */
    static MainActivity openBoard() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.renlevik.messageboard";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(host.getPackageManager()).installPackage(info);
        new PluginItem("Board", "com.renlevik.messageboard", 0, 0, true).openPlugin(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(),
                host.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // it opens with its side menu showing
        assertTrue(home.findViewById(R.id.listmenu).isShown());
        return home;
    }

    /** A picture uploaded by the app's own request; its id. */
    static String picture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        UploadPicReq up = new UploadPicReq(out.toByteArray());
        assertEquals(0, up.send());
        return up.getPicId();
    }

    /** Posts on board type and returns the new message's id. */
    static String post(int type, String title, String picture) throws Exception {
        assertEquals(0, new NewMessageReq(type, title, "About " + title, picture, null).getJSONResult());
        return NewMessageReq.lastMessageId();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void menu(Activity screen, int position) {
        ListView menu = screen.findViewById(R.id.listmenu);
        menu.performItemClick(null, position, position);
    }

    static ListView shown(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void theHomeAndABoardListTheMessagesNearTheMember() throws Exception {
        String city = "Board" + System.nanoTime();
        member("Ann", city, 52.5, 13.4);
        post(0, "Coffee?", null);
        post(2, "Climbing", null);
        TestAccounts.Account ben = member("Ben", city, 52.5, 13.4);
        post(2, "Chess", null);
        post(3, "Cards", null);
        member("Cid", "Far" + System.nanoTime(), 40.0, -3.7);
        post(2, "Far away", null);
        use(ben, city, 52.5, 13.4);
        MainActivity home = openBoard();
        // the board's own home: none of the older home's tab bar
        assertNull(home.findViewById(android.R.id.tabs));
        RecyclerView list = home.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Cards", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(android.R.id.text2)).getText().toString());

        // the side menu's entry 6 is board 2
        menu(home, 6);
        MessageListActivity board = next(home, MessageListActivity.class);
        waitFor(() -> board.messages.size() == 2);
        assertEquals("Chess", board.messages.get(0).title);
        ProfileOthersNewActivityTest.assertBelowTheBar(board, board.findViewById(R.id.message_list));
        View row = board.adapter.getView(1, null, shown(board.findViewById(R.id.message_list)));
        assertEquals("Climbing", ((TextView) row.findViewById(R.id.usr_tags)).getText().toString());
        assertEquals("0.1 km", ((TextView) row.findViewById(R.id.location)).getText().toString());
        // a message without a picture keeps no room for one
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        assertEquals(0, row.findViewById(R.id.message_img).getMeasuredHeight());
    }

    @Test
    public void aMessageOpensWithItsCommentsAndItsPicture() throws Exception {
        String city = "Board" + System.nanoTime();
        TestAccounts.Account ann = member("Ann", city, 52.5, 13.4);
        String pic = picture();
        String id = post(1, "Hiking", pic);
        member("Ben", city, 52.5, 13.4);
        assertEquals(0, new CommentReq(id, "Count me in", ann.hi).getJSONResult());
        MainActivity home = openBoard();
        menu(home, 5);
        MessageListActivity board = next(home, MessageListActivity.class);
        waitFor(() -> board.messages.size() == 1);
        ListView list = shown(board.findViewById(R.id.message_list));
        list.performItemClick(null, 0, 0);
        MessageDetailActivity page = next(board, MessageDetailActivity.class);
        waitFor(() -> page.comments.size() == 1);
        assertEquals("Count me in", page.comments.get(0).content);
        assertEquals("Hiking", page.getTitle().toString());
        // the hidden "more" footer leaves no empty row under the comments
        ListView comments = shown(page.findViewById(R.id.comment_list));
        assertEquals(0, comments.getChildAt(comments.getChildCount() - 1).getHeight());

        page.headerView.findViewById(R.id.message_img).performClick();
        PicViewActivity view = next(page, PicViewActivity.class);
        ImageView image = view.findViewById(R.id.img_view);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void aNewMessageWithAPictureCostsPointsAndAnEmptyOneIsRefused() throws Exception {
        String city = "Board" + System.nanoTime();
        TestAccounts.Account ann = member("Ann", city, 52.5, 13.4);
        MessageListActivity board = Robolectric.buildActivity(MessageListActivity.class,
                new Intent().putExtra("type", 4)).setup().get();
        shadowOf(board).clickMenuItem(R.id.menu_new_post);
        MessageEditorActivity editor = next(board, MessageEditorActivity.class);

        // nothing typed: refused on the spot
        shadowOf(editor).clickMenuItem(R.id.menu_commit);
        assertEquals(editor.getString(com.velbetro.sayhi.R.string.error_empty_title), ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());

        ((EditText) editor.findViewById(R.id.title_view)).setText("Picnic");
        ((EditText) editor.findViewById(R.id.ctt_view)).setText("Sunday in the park");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(editor).clickMenuItem(R.id.menu_upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
        waitFor(() -> !editor.uploading);
        assertTrue(ValueChecker.isValidPicture(editor.picPath));

        shadowOf(editor).clickMenuItem(R.id.menu_commit);
        // not VIP: the notice of the points comes first, saying so, its buttons white on blue on one line
        Dialog notice = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        TextView says = (TextView) ((ViewGroup) notice.findViewById(R.id.cb).getParent()).getChildAt(1);
        assertEquals(editor.getString(R.string.bbs_points_notice), says.getText().toString());
        Button ok = notice.findViewById(R.id.ok);
        assertEquals(1, ok.getLineCount());
        assertEquals(Color.WHITE, ok.getCurrentTextColor());
        assertEquals(0xFF1E88E5, ok.getBackgroundTintList().getColorForState(ok.getDrawableState(), 0));
        ok.performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(StandInServer.points(ann.hi), ServiceStub.points);
        assertEquals(90, ServiceStub.points);
        MessageDetailActivity page = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent().putExtra("mid", NewMessageReq.lastMessageId())).setup().get();
        waitFor(() -> page.message != null);
        assertEquals(editor.picPath, page.message.picture);
        assertEquals(4, page.message.type);
    }

    /** A message of Ann's in a fresh city, opened by Ben from the board's home; the page. */
    static MessageDetailActivity annsMessageOpenedByBen(String[] annHi) throws Exception {
        String city = "Board" + System.nanoTime();
        annHi[0] = member("Ann", city, 52.5, 13.4).hi;
        post(5, "Guitar", null);
        member("Ben", city, 52.5, 13.4);
        MainActivity home = openBoard();
        RecyclerView list = home.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MessageDetailActivity page = next(home, MessageDetailActivity.class);
        waitFor(() -> page.message != null);
        return page;
    }

    @Test
    public void aCommentToTheAuthorIsListed() throws Exception {
        MessageDetailActivity page = annsMessageOpenedByBen(new String[1]);
        page.headerView.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("I play too");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> page.comments.size() == 1);
        assertEquals("Ben", page.comments.get(0).reviewerName);
        View row = page.commentAdapter.getView(0, null, page.commentList);
        assertEquals("I play too", ((TextView) row.findViewById(R.id.comment_ctt)).getText().toString());
        // a comment to the author names nobody it answers
        assertEquals(View.GONE, row.findViewById(R.id.recomment_ctt).getVisibility());
    }

    @Test
    public void aMessageIsReportedWithAReason() throws Exception {
        MessageDetailActivity page = annsMessageOpenedByBen(new String[1]);
        shadowOf(page).clickMenuItem(R.id.menu_more);
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // comment and report; edit only on one's own messages
        assertEquals(2, more.getMenu().size());
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().getItem(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        String done = page.getString(com.velbetro.sayhi.R.string.action_succeed);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFavouriteIsListedAmongTheFavourites() throws Exception {
        MessageDetailActivity page = annsMessageOpenedByBen(new String[1]);
        shadowOf(page).clickMenuItem(R.id.menu_favourite_off);
        assertTrue(ExitHelper.isFavourite(page, page.messageId));
        MainActivity home = openBoard();
        menu(home, 1);
        QueryListActivity favourites = next(home, QueryListActivity.class);
        ListView list = shown(favourites.findViewById(R.id.query_list));
        waitFor(() -> list.getAdapter().getCount() > 0 && ((Message3) list.getAdapter().getItem(0)).id.equals(page.messageId));
        assertEquals("Guitar", ((Message3) list.getAdapter().getItem(0)).title);
        assertEquals(View.GONE, favourites.findViewById(android.R.id.progress).getVisibility());
    }

    @Test
    public void myPostsListTheMembersOwnNewestFirst() throws Exception {
        member("Ann", "Board" + System.nanoTime(), 52.5, 13.4);
        post(0, "First", null);
        post(1, "Second", null);
        MainActivity home = openBoard();
        menu(home, 2);
        QueryListActivity mine = next(home, QueryListActivity.class);
        waitFor(() -> mine.messages.size() == 2);
        assertEquals("Second", mine.messages.get(0).title);
        ProfileOthersNewActivityTest.assertBelowTheBar(mine, mine.findViewById(R.id.query_list));
        ListView list = shown(mine.findViewById(R.id.query_list));
        assertEquals(0, list.getChildAt(list.getChildCount() - 1).getHeight());
        assertEquals(mine.getString(R.string.menu_my_posts), mine.getTitle().toString());
        // back from writing a post the list reloads; a tap on a row before the posts are back is harmless
        shadowOf(mine).clickMenuItem(R.id.find_chat_friend_menu);
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 10, 0));
        }
        waitFor(() -> mine.messages.size() == 2);
    }

    @Test
    public void aSearchByIdListsThatMembersPosts() throws Exception {
        String city = "Board" + System.nanoTime();
        String ben = member("Ben", city, 52.5, 13.4).hi;
        post(2, "Tennis", null);
        post(3, "Poker", null);
        member("Ann", city, 52.5, 13.4);
        post(3, "Mine", null);
        MainActivity home = openBoard();
        MenuItem item = find(home.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(ben, true);
        QueryListActivity found = next(home, QueryListActivity.class);
        waitFor(() -> found.messages.size() == 2);
        assertEquals("Poker", found.messages.get(0).title);
        assertEquals("ID " + ben, found.getTitle().toString());
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The editor for a new post on board 4, as a board's menu opens it. */
    static MessageEditorActivity editor() {
        MessageListActivity board = Robolectric.buildActivity(MessageListActivity.class,
                new Intent().putExtra("type", 4)).setup().get();
        shadowOf(board).clickMenuItem(R.id.menu_new_post);
        MessageEditorActivity editor = next(board, MessageEditorActivity.class);
        ((EditText) editor.findViewById(R.id.title_view)).setText("Picnic");
        ((EditText) editor.findViewById(R.id.ctt_view)).setText("Sunday in the park");
        return editor;
    }

    /** Takes a picture with the camera for the editor; its upload starts. */
    static void takePicture(MessageEditorActivity editor) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        editor.findViewById(R.id.pic_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aSecondPictureReplacesTheFirst() throws Exception {
        member("Ann", "Board" + System.nanoTime(), 52.5, 13.4);
        MessageEditorActivity editor = editor();
        takePicture(editor);
        waitFor(() -> !editor.uploading);
        String first = editor.picPath;
        takePicture(editor);
        // the first one's deletion and the new upload both end before the screen hears of either
        for (int i = 0; i < 200 && first.equals(editor.picPath); i++) {
            Thread.sleep(25);
        }
        waitFor(() -> !editor.uploading);
        assertTrue(editor.picPath, ValueChecker.isValidPicture(editor.picPath) && !editor.picPath.equals(first));
    }

    @Test
    public void withoutThePointsNothingIsPosted() throws Exception {
        TestAccounts.Account ann = member("Ann", "Board" + System.nanoTime(), 52.5, 13.4);
        for (int i = 0; i < 10; i++) post(0, "Post " + i, null);
        MessageEditorActivity editor = editor();
        shadowOf(editor).clickMenuItem(R.id.menu_commit);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(editor::isFinishing);
        assertEquals(editor.getString(com.velbetro.sayhi.R.string.title_not_enough_points), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInServer.points(ann.hi));
        assertEquals(10, new PostListRequest(null, 0) {{ getJSONResult(); }}.getList().size());
    }

    @Test
    public void aMessageThatIsGoneSaysSo() throws Exception {
        member("Ann", "Board" + System.nanoTime(), 52.5, 13.4);
        MessageDetailActivity page = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent().putExtra("mid", "12345")).setup().get();
        String gone = page.getString(R.string.not_find_message_err);
        waitFor(() -> gone.equals(ShadowToast.getTextOfLatestToast()));
    }
}
