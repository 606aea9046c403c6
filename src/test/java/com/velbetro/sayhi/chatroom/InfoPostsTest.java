package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.request.TestAccounts;

import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.InfoReply;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.GroupTests;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.ImageViewActivity2;
import com.velbetro.sayhi.profile.ImageViewActivity2Test;

import java.io.File;
import java.io.FileOutputStream;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Info posts: a topic is checked and published to the post store; a reply is sent to it; a category is picked from its list; an event needs its place.
 */
public class InfoPostsTest extends ServerTestCase {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Signs the account in to the chat service, as the login leaves it. */
    static void signIn(TestAccounts.Account account, String password) throws Exception {
        GroupTests.serviceSignIn(account, password);
        ServiceStub.hiNo = account.hi;
        IMWrap.getInstance().bindRouletteService(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account.hi, IMWrap.getInstance().getMyId());
    }

    /** Waits while the main looper runs; a timeout tells the last toast. */
    private static void await(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
        try {
            GroupTests.await(what, check);
        } catch (AssertionError e) {
            throw new AssertionError(what + ", last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void myPostsMenuOffersANewPostMyPostsAndMyReplies() {
        InfoMyPostsActivity mine = open(InfoMyPostsActivity.class, new Intent());
        assertEquals(Map.of(R.id.menu_info_new_post, mine.getString(R.string.new_post),
                R.id.menu_info_my_posts, mine.getString(R.string.my_posts),
                R.id.menu_info_my_replies, mine.getString(R.string.my_replies)), menuItems(mine));
    }

    @Test
    public void aTopicIsCheckedPublishedAndAnswered() throws Exception {
        TestAccounts.Account ann = TestAccounts.signUp("Ann", 48.85, 2.35);
        signIn(ann, "pw-Ann");

        InfoTopicActivity topic = open(InfoTopicActivity.class, new Intent().putExtra("chrl.dt", "Books"));
        assertEquals(Map.of(R.id.action_publish, topic.getString(R.string.publish)), menuItems(topic));
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        assertEquals(topic.getString(R.string.error_empty_title), ShadowToast.getTextOfLatestToast());
        type(topic, R.id.et_title, "Swap novels");
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        assertEquals(topic.getString(R.string.error_empty_detail), ShadowToast.getTextOfLatestToast());
        type(topic, R.id.et_description, "Two crime stories for a travel guide");
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        await("the topic is saved", topic::isFinishing);
        ShadowActivity shadow = shadowOf(topic);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        InfoPost saved = shadow.getResultIntent().getParcelableExtra("chrl.dt");
        assertFalse(saved.objectId.isEmpty());

        // the store holds it, written by this user (the store's query, as the post screens send it)
        String posts = store("Post", "{\"where\":{\"h\":\"" + ann.hi + "\"}}");
        assertTrue(posts, posts.contains("\"t\":\"Swap novels\"") && posts.contains(saved.objectId));

        // a reply to it: the screen returns the reply, and the store holds it under the post
        InfoReplyActivity reply = open(InfoReplyActivity.class,
                new Intent().putExtra("chrl.dt", "Books").putExtra("chrl.dt2", saved));
        assertEquals(reply.getString(R.string.info_event_reply_hint), ((EditText) reply.findViewById(R.id.et)).getHint().toString());
        reply.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        assertFalse("an empty reply is not sent", reply.isFinishing());
        type(reply, R.id.et, "Still there?");
        reply.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        await("the reply is sent", reply::isFinishing);
        InfoReply sent = shadowOf(reply).getResultIntent().getParcelableExtra("chrl.dt");
        assertEquals(saved.objectId, sent.postId);
        String replies = store("Reply", "{\"where\":{\"h\":\"" + ann.hi + "\"}}");
        assertTrue(replies, replies.contains("Still there?") && replies.contains(saved.objectId));
        // the post, read again, counts the reply
        final InfoPost[] again = new InfoPost[1];
        new com.melrabex.chatroulette.data.remote.InfoLoader(reply).loadPost(saved.objectId,
                (code, result) -> again[0] = (InfoPost) result);
        await("the post is read again", () -> again[0] != null);
        assertEquals(1, again[0].replyCount);
    }

    /** A query on the post store, as the Parse client sends one. */
    private static String store(String cls, String where) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(SERVER + "parse/classes/" + cls)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(where.replaceFirst("\\{", "{\"_method\":\"GET\",").getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void aCategoryIsPickedAndAnEventNeedsItsPlace() throws Exception {
        InfoChooseCategoryActivity choose = open(InfoChooseCategoryActivity.class,
                new Intent().putExtra("chrl.dt", R.array.info_events_type).putExtra("chrl.dt2", 2));
        ListView list = choose.findViewById(R.id.list);
        String[] types = choose.getResources().getStringArray(R.array.info_events_type);
        assertEquals(types.length, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertTrue(choose.isFinishing());
        Intent picked = shadowOf(choose).getResultIntent();
        assertEquals(1, picked.getIntExtra("chrl.dt", -1));

        InfoEventsActivity event = open(InfoEventsActivity.class, new Intent());
        event.findViewById(R.id.tv_category).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(event).getNextStartedActivityForResult();
        assertEquals(1513, asked.requestCode);
        assertEquals(InfoChooseCategoryActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(event).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        assertEquals(types[1], ((android.widget.TextView) event.findViewById(R.id.tv_category)).getText().toString());
        type(event, R.id.et_title, "Picnic");
        type(event, R.id.et_description, "Bring a blanket");
        event.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        assertEquals(event.getString(R.string.error_choose_location_first), ShadowToast.getTextOfLatestToast());
        assertFalse(event.isFinishing());
    }

    @Test
    public void anOfferIsPlacedAtAPickedPlace() throws Exception {
        TestAccounts.Account cem = TestAccounts.signUp("Cem", 52.5200, 13.4050);
        signIn(cem, "pw-Cem");
        InfoGoodsSellActivity sell = open(InfoGoodsSellActivity.class, new Intent());
        // the form's fields and its category say what goes in them
        assertEquals(sell.getString(R.string.error_empty_title), ((EditText) sell.findViewById(R.id.et_title)).getHint().toString());
        assertEquals(sell.getString(R.string.show_tab_price), ((EditText) sell.findViewById(R.id.et_price)).getHint().toString());
        assertEquals(sell.getString(R.string.select_category_to_post),
                ((android.widget.TextView) sell.findViewById(R.id.tv_category)).getText().toString());
        sell.findViewById(R.id.tv_category).performClick();
        shadowOf(sell).receiveResult(shadowOf(sell).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("chrl.dt", 1));
        type(sell, R.id.et_title, "Atlas");
        type(sell, R.id.et_description, "Old school atlas");
        type(sell, R.id.et_price, "5");
        sell.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        assertEquals(sell.getString(R.string.error_choose_location_first), ShadowToast.getTextOfLatestToast());

        // the map's point is answered with the places around it; the picked one is the offer's place
        sell.findViewById(R.id.tv_location).performClick();
        ShadowActivity.IntentForResult map = shadowOf(sell).getNextStartedActivityForResult();
        assertEquals(1235, map.requestCode);
        shadowOf(sell).receiveResult(map.intent, Activity.RESULT_OK,
                new Intent().putExtra("chrl.dt", 52.5201).putExtra("chrl.dt2", 13.4051));
        await("the places are offered", () -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            // the waiting dialog shows first; the places come in a list
            return d != null && d.getListView() != null && d.getListView().getAdapter() != null;
        });
        android.app.AlertDialog places = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Berlin", shadowOf(places).getItems()[0].toString());
        shadowOf(places).clickOnItem(0);
        assertEquals("Berlin", ((android.widget.TextView) sell.findViewById(R.id.tv_location)).getText().toString());

        sell.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        await("the offer is saved", sell::isFinishing);
        String posts = store("Post", "{\"where\":{\"h\":\"" + cem.hi + "\"}}");
        assertTrue(posts, posts.contains("\"t\":\"Atlas\"") && posts.contains("\"c\":\"Books\"")
                && posts.contains("\"ln\":\"Berlin\"") && posts.contains("\"q\":0"));
    }

    @Test
    @Config(shadows = ImageViewActivity2Test.RealZoomButtons.class)
    public void aPostsPictureOpensInTheViewer() throws Exception {
        InfoTopicActivity topic = open(InfoTopicActivity.class, new Intent().putExtra("chrl.dt", "Books"));
        new File(AppConfig.picDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppConfig.picDir + "post-picture")) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View thumbnail = new View(topic);
        thumbnail.setTag("post-picture");
        topic.onClick(thumbnail);
        Intent intent = shadowOf(topic).getNextStartedActivityForResult().intent;
        ImageViewActivity2 viewer = Robolectric.buildActivity(ImageViewActivity2.class, intent).setup().get();
        await("the picture shows", () -> viewer.findViewById(android.R.id.icon1).getVisibility() == View.GONE);
    }
}
