package common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velbetro.sayhi.ServerTestCase;

import common.customview.AvatarView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The chat list's picture cache: a file is decoded once and handed out again; a video frame gets its overlay. */
public class DrawableCacheTest extends ServerTestCase {

    private static String picture(String name) throws Exception {
        return picture(name, 64, 36);
    }

    private static String picture(String name, int width, int height) throws Exception {
        final File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void decodesOnceAndServesFromTheCache() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final DrawableCache cache = new DrawableCache(app);
        final String path = picture("cached.png");
        final Drawable first = cache.getDrawable2(path);
        assertTrue(first instanceof BitmapDrawable);
        assertSame(first, cache.getDrawable2(path));
        assertNull(cache.getDrawable2(path + ".missing"));

        final Drawable video = cache.loadVideoDrawable(app, picture("frame.png"), 75, true);
        assertNotNull(video);
        assertSame(video, cache.loadVideoDrawable(app, picture("frame.png"), 75, true));

        cache.recycleAll();
        assertTrue(((BitmapDrawable) first).getBitmap().isRecycled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarAlreadyAtItsSizeKeepsItsPicture() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final int size = AppUtils.dpToPx(app, 40);
        final Drawable d = new DrawableCache(app).loadCircleDrawable(app, picture("avatar40.png", size, size));
        assertFalse(((AvatarView) d).getBitmap().isRecycled());
    }
}
