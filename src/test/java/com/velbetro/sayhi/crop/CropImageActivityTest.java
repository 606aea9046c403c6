package com.velbetro.sayhi.crop;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.os.Looper;

import com.velbetro.sayhi.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;

/** Cropping a stored picture: the 5:3 rectangle is placed on the picture and the crop is saved at the asked size. */
public class CropImageActivityTest extends ServerTestCase {

    @Test
    public void savesTheCropAtTheAskedSize() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop-source.png");
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(source)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("image-path", source.getAbsolutePath())
                .putExtra("chrl.dt9", 300).putExtra("chrl.dt10", 180);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && crop.highlightView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(crop.highlightView);
        // a centred 5:3 rectangle of four fifths of the shorter side's width
        assertEquals(480 * 3 / 5, crop.highlightView.getCropRect().height());

        crop.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("chrl.dt");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(300, saved.getWidth());
        assertEquals(180, saved.getHeight());
    }

    @Test
    public void aCropWithoutSizeOffersEffectsAndReturnsTheChosenOne() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop-red.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffcc2020);
        try (FileOutputStream out = new FileOutputStream(source)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("image-path", source.getAbsolutePath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && crop.highlightView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        android.app.Dialog effects = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(effects);
        // the last effect is grey: red, green and blue come out equal
        effects.findViewById(55555 + 4).performClick();
        effects.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap result = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        int c = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        assertEquals(android.graphics.Color.red(c), android.graphics.Color.green(c));
        assertEquals(android.graphics.Color.green(c), android.graphics.Color.blue(c));
    }

    /** The device's face detector, as a plain stand-in: one face, eyes 16 apart, in the middle of the scaled copy. */
    @Implements(FaceDetector.class)
    public static class ShadowOneFaceDetector {
        @RealObject
        private FaceDetector real;

        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
            java.lang.reflect.Constructor<FaceDetector.Face> c = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
            c.setAccessible(true);
            faces[0] = c.newInstance(real);
            float[] values = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, 16f};
            String[] names = {"mMidPointX", "mMidPointY", "mEyesDist"};
            for (int i = 0; i < 3; i++) {
                java.lang.reflect.Field f = FaceDetector.Face.class.getDeclaredField(names[i]);
                f.setAccessible(true);
                f.setFloat(faces[0], values[i]);
            }
            return 1;
        }
    }

    @Test
    @Config(shadows = ShadowOneFaceDetector.class)
    public void aFoundFaceGetsTheCropSquare() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop-face.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("image-path", source.getAbsolutePath());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && crop.highlightView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the copy is 256 wide (scale 800/256): the face's middle (128, 96) is (400, 300) on the picture,
        // and the square's half side twice the eye distance, 2 * 50
        assertEquals(new Rect(300, 200, 500, 400), crop.highlightView.getCropRect());
    }
}
