package com.renlevik.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velbetro.sayhi.ServerTestCase;
import com.velbetro.sayhi.messageboard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import ee.PathConfig;
import server.StandInServer;

/** A board picture opens full size: the local copy when there is one, else the server's. */
public class PicViewActivityTest extends ServerTestCase {

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static PicViewActivity open(String name) throws InterruptedException {
        PicViewActivity screen = Robolectric.buildActivity(PicViewActivity.class,
                new Intent().putExtra("pb", "bbsl").putExtra("pn", name)).setup().get();
        ImageView image = screen.findViewById(R.id.img_view);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        return screen;
    }

    @Test
    public void aPictureNotHereIsDownloaded() throws Exception {
        String name = "board" + System.nanoTime() + ".png";
        StandInServer.putFile(name, png());
        PicViewActivity screen = open(name);
        assertEquals(View.GONE, screen.findViewById(R.id.pic_progress).getVisibility());
    }

    @Test
    public void aLocalCopyIsShownWithoutDownloading() throws Exception {
        String name = "local" + System.nanoTime() + ".png";
        File f = new File(PathConfig.rootDir + "/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(png());
        }
        open(name);
    }
}
