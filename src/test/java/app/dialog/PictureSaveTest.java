package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.HistoryActivity;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * "Save picture" in a picture message's menu: MediaSaver copies it into the shared pictures, in
 * the app's folder, and says so.
 */
public class PictureSaveTest extends ServerTestCase {

    @Test
    public void pictureIsSavedToTheGallery() throws Exception {
        final File pic = new File(AppConfig.picDir, "201905_1_2");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        final HistoryActivity h = MessageOptionsDialogTest.historyWith(new Buddy("8765433", "Ivo", 0), "p://201905_1_2");
        // the gallery's rows get the next ids: their files are kept here
        final java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        for (int id = 1; id < 10; id++) {
            shadowOf(h.getContentResolver()).registerOutputStream(
                    android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), saved);
        }
        MessageOptionsDialogTest.pick(h, 1);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(h.getString(R.string.pic_saved), ShadowToast.getTextOfLatestToast());
        // MediaSaver adds it to the shared pictures, in the app's folder
        ContentValues row = null;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(h.getContentResolver()).getInsertStatements()) {
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                row = insert.getContentValues();
            }
        }
        assertEquals("201905_1_2.jpg", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/" + h.getString(R.string.app_name), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(4, saved.size());
    }
}
