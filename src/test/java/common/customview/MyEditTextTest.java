package common.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServerTestCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import handlers.ImageContentHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * An image the keyboard commits into MyEditText is stored as a chat picture and its name handed
 * on to be sent; other content types are refused.
 */
public class MyEditTextTest extends ServerTestCase {

    @Test
    public void keyboardImageIsStoredAndHandedOn() throws Exception {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final MyEditText et = new MyEditText(a, null);
        final Object[] got = new Object[2];
        et.setCallback(new ImageContentHandler(a, (code, result) -> {
            got[0] = code;
            got[1] = result;
        }));
        final File png = new File(a.getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a keyboard hands a content Uri of its own provider (InputContentInfo refuses others)
        final Uri uri = Uri.parse("content://com.example.keyboard/sticker.png");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(png));

        assertFalse("text is not an image", et.commitCallback.onCommitContent(new InputContentInfoCompat(uri,
                new ClipDescription("note", new String[]{"text/plain"}), null), 0, null));
        assertTrue(et.commitCallback.onCommitContent(new InputContentInfoCompat(uri,
                new ClipDescription("sticker", new String[]{"image/png"}), null), 0, null));
        for (int i = 0; i < 200 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(0, got[0]);
        assertEquals(png.length(), new File(AppConfig.picDir + got[1]).length());
    }
}
