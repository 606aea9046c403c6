package com.melrabex.chatroulette.structs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatCursorAdapter;
import app.request.GetUserHistoryRequest;
import app.request.TestAccounts;

import com.renlevik.provider.AimPadContract;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A bonus prompt (type 3): its click calls the action URL the server sent, and the prompt row turns answered. */
public class PromptTest extends ServerTestCase {

    private static int points(String hi) throws Exception {
        GetUserHistoryRequest me = new GetUserHistoryRequest(Collections.singleton(hi));
        assertEquals(0, me.execute());
        return ((Buddy) me.getItems().get(0)).points;
    }

    @Test
    public void bonusPromptCallsTheActionUrlAndMarksTheRow() throws Exception {
        TestAccounts.Account pat = TestAccounts.signUp("Pat", 45.46, 9.19);
        int before = points(pat.hi);
        String raw = "o://" + new JSONObject().put("gt", 3).put("d", "Daily bonus")
                .put("u", AppConfig.siteUrl + "cdbn?s=" + pat.session);
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        AppCompatActivity a = c.setup().get();
        ContentResolver cr = a.getContentResolver();
        ActivityHelper.insertRecentMessage(cr, "10003", raw, (short) 0, 1000L);
        Uri chat = AimPadContract.CONTENT_URI.buildUpon().appendPath("title").appendPath(String.valueOf("10003".hashCode())).build();
        // the chat screens give their list a LinearLayoutManager before the adapter
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        ChatCursorAdapter adapter = new ChatCursorAdapter(a, new Buddy("10003", "Center", 0), list);
        adapter.swapCursor(cr.query(chat, new String[]{"_id", "note", "myself", "created"}, null, null, null));

        Prompt.parse(raw).onClick(a, "10003", 0, adapter);
        for (int i = 0; i < 100 && points(pat.hi) == before; i++) {
            Thread.sleep(100);
        }
        // the day's bonus: one of the lucky wheel's point prizes
        assertTrue(points(pat.hi) > before);
        Cursor row = null;
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            row = cr.query(chat, new String[]{"myself"}, null, null, null);
            row.moveToFirst();
            if (row.getShort(0) == 2) {
                break;
            }
            row.close();
            Thread.sleep(100);
        }
        assertEquals(2, row.getShort(0));
        row.close();
    }
}
