package common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServerTestCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StandInServer;

/**
 * An animation pack of a plug-in that is not installed: its config and frames are downloaded
 * from the server into the cache, played on the view (frames and view animation), and the screen
 * closes when it ends; a pack the server does not have is reported, the screen stays.
 */
public class AnimationPackTest extends ServerTestCase {

    private static final String CONFIG = "{\"AnimationSets\":{\"Animation\":[{\"name\":\"hop\","
            + "\"DrawableAnimation\":{\"file\":\"hop\",\"number\":\"2\",\"repeat\":\"1\",\"startOffset\":\"50\","
            + "\"Duration\":{\"dur\":[\"100\",\"120\"]}},"
            + "\"ViewAnimation\":{\"Alpha\":{\"startAlpha\":\"0\",\"toAlpha\":\"1\",\"startOffset\":\"0\",\"dur\":\"300\","
            + "\"Interpolator\":\"linear\"}}}]}}";

    private static byte[] png() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] zip(String name, String text) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(text.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    @Test
    public void downloadedPackPlaysAndClosesTheScreen() throws Exception {
        StandInServer.putFile("packs/bunny/config.zip", zip("config.json", CONFIG));
        StandInServer.putFile("packs/bunny/anim/hop1", png());
        StandInServer.putFile("packs/bunny/anim/hop2", png());
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final View view = new View(a);
        a.setContentView(view);
        new AnimationHelper(a).startAnimation("hop", view, a, "com.example.anim.bunny", (code, o) -> { });
        for (int i = 0; i < 200 && !(view.getBackground() instanceof AnimationDrawable); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final AnimationDrawable frames = (AnimationDrawable) view.getBackground();
        assertEquals(2, frames.getNumberOfFrames());
        assertEquals(50, frames.getDuration(0));
        assertEquals(120, frames.getDuration(1));
        assertTrue(new File(AppConfig.cacheDir + "bunny/config.json").isFile());
        assertTrue(new File(AppConfig.cacheDir + "bunny/hop2").length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(a.isFinishing());
    }

    @Test
    public void packTheServerLacksIsReported() throws Exception {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final AtomicInteger code = new AtomicInteger(-1);
        new AnimationHelper(a).startAnimation("hop", new View(a), a, "com.example.anim.none", (c, o) -> code.set(c));
        for (int i = 0; i < 200 && code.get() == -1; i++) {
            Thread.sleep(25);
        }
        assertEquals(195, code.get());
        assertFalse(a.isFinishing());
    }
}
