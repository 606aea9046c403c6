package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velbetro.sayhi.ServerTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The plain picture viewer: a file is decoded to the screen's width, shown, and zoomed by its zoom buttons. */
@Config(shadows = ImageViewActivity2Test.RealZoomButtons.class)
public class ImageViewActivityTest extends ServerTestCase {

    @Test
    public void showsAPictureAndZoomsIn() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big-picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .setData(Uri.fromFile(picture));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && viewer.topView.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, viewer.topView.getVisibility());
        assertTrue(viewer.imageHelper != null);

        float before = viewer.imageView.getScale();
        ImageViewActivity.showZoomControls(viewer);
        new ZoomListener(viewer).onZoom(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.imageView.getScale() > before);
    }
}
