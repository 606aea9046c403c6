package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.renlevik.provider.AimPadContract;

import app.request.BaseRequest;
import app.request.ListFetchRequest;
import app.request.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The bubble's compact chat: it lists the buddy's stored messages and sends what is typed. */
public class BubbleChatActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheChatAndSendsTypedText() throws Exception {
        Buddy buddy = new Buddy("8555001", "Liv", 0);
        buddy.setLastSeen(System.currentTimeMillis());
        ActivityHelper.refreshBuddyIfNotExist(app.getContentResolver(), buddy);
        for (String text : new String[]{"one", "two"}) {
            ContentValues v = new ContentValues();
            v.put("title", "8555001".hashCode());
            v.put("note", text);
            v.put("created", System.currentTimeMillis());
            v.put("myself", 4);
            app.getContentResolver().insert(AimPadContract.CONTENT_URI, v);
        }
        Intent open = new Intent(app, BubbleChatActivity.class).setData(Uri.parse("sayhi://bubble/8555001"));
        BubbleChatActivity bubble = Robolectric.buildActivity(BubbleChatActivity.class, open).setup().get();
        RecyclerView list = bubble.findViewById(android.R.id.list);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getItemCount());

        EditText input = bubble.findViewById(R.id.et);
        input.setText("  ");
        bubble.findViewById(R.id.bt_video_or_send).performClick();
        assertEquals("  ", input.getText().toString());
        input.setText("three");
        bubble.findViewById(R.id.bt_video_or_send).performClick();
        assertEquals("", input.getText().toString());
    }

    @After
    public void tearDown() {
        BaseRequest.sessionId = null;
    }

    @Test
    public void aGifPickedInTheSearchIsSent() throws Exception {
        TestAccounts.Account mia = TestAccounts.signUp("Mia", 52.52, 13.40);
        TestAccounts.Account ole = TestAccounts.signUp("Ole", 52.53, 13.41);
        ChatActivityTest.serviceLoggedInAs(mia, "pw-Mia");
        // a 1x1 GIF the search's stand-in finds by its name (trending lists every stored GIF)
        byte[] gif = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 0, 0,
                44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
        server.StandInServer.putFile("gif/waving-okapi.gif", gif);

        Intent open = new Intent(app, BubbleChatActivity.class).setData(Uri.parse("sayhi://bubble/" + ole.hi));
        BubbleChatActivity bubble = Robolectric.buildActivity(BubbleChatActivity.class, open).setup().get();
        // the app's chat service, as the home screen binds it
        IMWrap.getInstance().bindRouletteService(bubble);
        bubble.findViewById(R.id.bt_gif).performClick();
        ViewPager2 pager = bubble.findViewById(R.id.gif_pager);
        final RecyclerView[] results = new RecyclerView[1];
        ChatActivityTest.await("the trending GIFs", () -> {
            View root = bubble.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            results[0] = pager.findViewById(R.id.gif_list);
            return results[0] != null && results[0].getAdapter().getItemCount() > 0;
        });

        EditText search = pager.findViewById(R.id.et_gif_search);
        search.setText("okapi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatActivityTest.await("the search result", () -> results[0].getAdapter().getItemCount() == 1);
        results[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        results[0].layout(0, 0, 480, 600);
        results[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, pager.getVisibility());

        // the stand-in serves the GIF itself, so it goes as the own CDN's file name
        final String mine = BaseRequest.sessionId;
        ChatActivityTest.await("the GIF at Ole's", () -> {
            BaseRequest.sessionId = ole.session;
            ListFetchRequest fetch = new ListFetchRequest(ole.listKey, ole.eventsUrl);
            BaseRequest.sessionId = mine;
            if (fetch.execute() != 0) {
                return false;
            }
            for (Object o : fetch.getItems()) {
                if ("G://waving-okapi.gif".equals(((EventData) o).getData())) {
                    return true;
                }
            }
            return false;
        });
    }
}
