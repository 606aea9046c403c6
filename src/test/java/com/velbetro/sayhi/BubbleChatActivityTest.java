package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.AimPadContract;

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
}
