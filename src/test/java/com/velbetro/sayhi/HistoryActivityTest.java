package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.AimPadContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The paged one-to-one history read from the message provider, 100 messages a page. */
public class HistoryActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleUntil(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void pagesThroughTheStoredMessages() throws Exception {
        Buddy buddy = new Buddy("8123456", "Ida", 0);
        buddy.setLastSeen(System.currentTimeMillis());
        for (int i = 0; i < 150; i++) {
            ContentValues v = new ContentValues();
            v.put("title", "8123456".hashCode());
            v.put("note", "message " + i);
            v.put("created", 1000L + i);
            v.put("myself", i % 2 == 0 ? 1 : 4);
            app.getContentResolver().insert(AimPadContract.CONTENT_URI, v);
        }
        // recreated (as on rotation): the restored page list still pages
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(app, HistoryActivity.class).putExtra("chrl.dt", (Parcelable) buddy)).setup().recreate().get();
        idleUntil(() -> history.getFileService().getItemCount() == 100 && history.pageCount == 2);
        assertEquals(100, history.getFileService().getItemCount());
        assertEquals("message 0", history.getFileService().getMessageAt(0));
        assertEquals(2, history.pageCount);

        // next page: the remaining 50
        history.findViewById(android.R.id.message).performClick();
        idleUntil(() -> history.getFileService().getItemCount() == 50);
        assertEquals("message 100", history.getFileService().getMessageAt(0));
        assertEquals("2/2", ((TextView) history.findViewById(android.R.id.secondaryProgress)).getText().toString());

        // it is the last page: "next" stays, "first" goes back
        history.findViewById(android.R.id.message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, history.getFileService().getItemCount());
        history.findViewById(android.R.id.candidatesArea).performClick();
        idleUntil(() -> history.getFileService().getItemCount() == 100);
        assertEquals("message 0", history.getFileService().getMessageAt(0));
    }
}
