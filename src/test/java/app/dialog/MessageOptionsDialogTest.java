package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;

import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.AimPadContract;
import com.velbetro.sayhi.HistoryActivity;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The long-press menu of a chat message (dialog 1189): copy puts the text on the clipboard, delete
 * removes the stored message, details opens the details dialog; a message-center message can only
 * be deleted.
 */
public class MessageOptionsDialogTest extends ServerTestCase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static HistoryActivity historyWith(Buddy buddy, String... notes) throws Exception {
        for (int i = 0; i < notes.length; i++) {
            final ContentValues v = new ContentValues();
            v.put("title", buddy.getId().hashCode());
            v.put("note", notes[i]);
            v.put("created", 1000L + i);
            v.put("myself", 4);
            app().getContentResolver().insert(AimPadContract.CONTENT_URI, v);
        }
        final HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(app(), HistoryActivity.class).putExtra("chrl.dt", (Parcelable) buddy)).setup().get();
        for (int i = 0; i < 100 && h.getFileService().getItemCount() < notes.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return h;
    }

    /** Opens the menu on the first message and picks the entry at the position. */
    static MessageOptionsDialog pick(HistoryActivity h, int position) {
        h.getFileService().setSelectedPosition(0);
        h.showDialog(1189);
        final MessageOptionsDialog d = (MessageOptionsDialog) ShadowDialog.getLatestDialog();
        findList(d).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** The menu's entries: the list the dialog sets as its content. */
    private static ListView findList(MessageOptionsDialog d) {
        return (ListView) ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    private int stored(Buddy buddy) {
        try (Cursor c = app().getContentResolver().query(AimPadContract.CONTENT_URI, null,
                "title=" + buddy.getId().hashCode(), null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void copyDeleteAndDetails() throws Exception {
        final Buddy buddy = new Buddy("8765432", "Ida", 0);
        final HistoryActivity h = historyWith(buddy, "see you at eight", "ok");
        final MessageOptionsDialog copy = pick(h, 1);
        final ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see you at eight", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(copy.isShowing());

        pick(h, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDetailsDialog);

        pick(h, 2);
        assertEquals(1, stored(buddy));
    }

    @Test
    public void messageCenterMessagesCanOnlyBeDeleted() throws Exception {
        final Buddy center = new Buddy("10003", "Message center", 0);
        final HistoryActivity h = historyWith(center, "welcome");
        final MessageOptionsDialog d = pick(h, 0);
        assertEquals(1, findList(d).getAdapter().getCount());
        assertEquals(0, stored(center));
    }
}
