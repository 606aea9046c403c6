package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Glide runs with MyAppGlideModule: a picture named by its address comes through the String loader, decoded as RGB_565. */
public class GlideModuleTest extends ServerTestCase {

    @Test
    public void addressIsLoadedThroughTheModuleAsRgb565() throws Exception {
        final Context c = RuntimeEnvironment.getApplication();
        final ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        StandInServer.putFile("glide-test.jpg", jpg.toByteArray());
        assertTrue(Glide.get(c).getRegistry().getModelLoaders(SERVER + "glide-test.jpg").get(0).getClass()
                .getName().startsWith(MyAppGlideModule.class.getName()));
        final FutureTarget<Bitmap> target = Glide.with(c).asBitmap().load(SERVER + "glide-test.jpg").submit();
        for (int i = 0; i < 200 && !target.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        final Bitmap b = target.get();
        assertEquals(16, b.getWidth());
        assertEquals(Bitmap.Config.RGB_565, b.getConfig());
    }
}
