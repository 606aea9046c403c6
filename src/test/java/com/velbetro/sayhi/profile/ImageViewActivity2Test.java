package com.velbetro.sayhi.profile;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

/** A chat picture opened from the list: the stored file is decoded and shown with its buttons. */
@Config(shadows = ImageViewActivity2Test.RealZoomButtons.class)
public class ImageViewActivity2Test extends ServerTestCase {

    /** Robolectric's own shadow empties ZoomButtonsController's constructor (no buttons); this one keeps the real one. */
    @Implements(ZoomButtonsController.class)
    public static class RealZoomButtons {
    }

    /** The viewer on a stored picture, opened as the chat opens it, once its spinner is gone (at most 2 s). */
    private static ActivityController<ImageViewActivity2> open(String fileName) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the chat passes the file path itself as the data
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity2.class)
                .setData(Uri.parse(picture.getAbsolutePath()));
        ActivityController<ImageViewActivity2> c = Robolectric.buildActivity(ImageViewActivity2.class, intent).setup();
        View spinner = c.get().findViewById(android.R.id.icon1);
        for (int i = 0; i < 100 && spinner.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return c;
    }

    @Test
    public void showsAStoredPicture() throws Exception {
        ImageViewActivity2 viewer = open("chat-picture.png").get();
        assertEquals(View.GONE, viewer.findViewById(android.R.id.icon1).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(android.R.id.primary).getVisibility());
    }

    @Test
    public void thePictureIsShownAgainWhenTheScreenComesBack() throws Exception {
        ActivityController<ImageViewActivity2> c = open("chat-picture2.png");
        ImageView image = c.get().findViewById(android.R.id.icon);
        // the screen goes off and on again
        c.pause().stop().restart().start().resume();
        for (int i = 0; i < 100 && ((BitmapDrawable) image.getDrawable()).getBitmap() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void sharingHandsOtherAppsAContentUriOfTheCopy() throws Exception {
        File picture = new File(AppConfig.picDir, "chat-picture3");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity2.class)
                .setData(Uri.parse(picture.getAbsolutePath()));
        ImageViewActivity2 viewer = Robolectric.buildActivity(ImageViewActivity2.class, intent).setup().get();
        viewer.findViewById(R.id.bt_share).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("content", send.getData().getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
