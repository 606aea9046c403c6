package com.teldavex.sa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The animation downloads its pictures once, then plays the figure's frames until the screen goes. */
public class SoundAnimationActivityTest extends ServerTestCase {

    private static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) delete(c);
        f.delete();
    }

    @Test
    public void resourcesAreFetchedAndTheFramesPlay() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(new File(ResourcePaths.baseDir));
        ActivityController<SoundAnimationActivity> c = Robolectric.buildActivity(SoundAnimationActivity.class).setup();
        SoundAnimationActivity screen = c.get();
        ImageView figure = screen.findViewById(R.id.imageView_animation1);
        for (int i = 0; i < 100 && figure.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(figure.getDrawable());
        assertTrue(new File(ResourcePaths.baseDir, "tsy/tsy0008.a").exists());
        assertTrue(!screen.progressDialog.isShowing() && !screen.isFinishing());

        assertNotNull(((ImageView) screen.findViewById(R.id.button_back)).getDrawable());
        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void withoutStorageTheScreenCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SoundAnimationActivity screen = Robolectric.buildActivity(SoundAnimationActivity.class).create().get();
        assertTrue(screen.isFinishing());
    }
}
