package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A stamp's full-screen animation: a pack not installed is fetched from the server (config, frames) and played. */
public class AnimShowActivityTest extends ServerTestCase {

    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Puts a one-animation pack (NAME_1, two frames) on the stand-in: its config and frames. */
    static void servePack(String name) throws Exception {
        String config = "{\"AnimationSets\":{\"Animation\":[{\"name\":\"" + name + "_1\","
                + "\"DrawableAnimation\":{\"file\":\"w\",\"number\":\"2\",\"repeat\":\"1\",\"startOffset\":\"100\","
                + "\"Duration\":{\"dur\":[\"100\",\"100\"]}},"
                + "\"ViewAnimation\":{\"Alpha\":{\"startAlpha\":\"1\",\"toAlpha\":\"0\",\"startOffset\":\"0\",\"dur\":\"400\"}}}]}}";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("config.json"));
            z.write(config.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        server.StandInServer.putFile("packs/" + name + "/config.zip", zip.toByteArray());
        for (int i = 1; i <= 2; i++) {
            byte[] frame = png(i == 1 ? 0xffff0000 : 0xff0000ff);
            // the player fetches packs/NAME/anim/FILEi, the pack list anim/NAME/FILEi and the thumbnail
            server.StandInServer.putFile("packs/" + name + "/anim/w" + i, frame);
            server.StandInServer.putFile("anim/" + name + "/w" + i, frame);
        }
        server.StandInServer.putFile("anim/" + name + "/scale/" + name + "_1", png(0xff00ff00));
    }

    @Test
    public void fetchesThePackAndPlaysTheAnimation() throws Exception {
        servePack("wave");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimShowActivity.class)
                .putExtra(Intent.EXTRA_TEMPLATE, "wave_1");
        AnimShowActivity show = Robolectric.buildActivity(AnimShowActivity.class, intent).setup().get();
        ImageView view = show.findViewById(R.id.iv_anim_show);
        for (int i = 0; i < 200 && !(view.getBackground() instanceof AnimationDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(view.getBackground() instanceof AnimationDrawable);
        assertEquals(2, ((AnimationDrawable) view.getBackground()).getNumberOfFrames());

        // the view animation's end closes the screen
        for (int i = 0; i < 40 && !show.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(show.isFinishing());
    }
}
