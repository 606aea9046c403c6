/*
 * Records square camera frames for an animated avatar and stores each as a JPEG pair in
 * AppConfig.cacheDir. onCreate runs ShowCameraPreviewTask once camera permission is granted. In
 * CameraPreviewFragment the shutter listener receives a one-element countdown, a Handler and a
 * runnable that ticks the countdown each second, then captures the preview bitmap for
 * SaveAvatarFrameTask on AppConfig.executor. The countdown, the list of saved frame names and the
 * handler are shared by these runnables, the listeners and the clean-up task, which resets them
 * through cleanUp. mergeAvatarFiles joins saved frames into one file pair under a new name.
 */
package com.velbetro.sayhi.profile;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import common.utils.DensityUtils;
import common.utils.TextFileWriter;

import f5.OnCameraPermissionResult;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.camera.core.ImageCapture;
import androidx.lifecycle.MutableLiveData;

import gf.ScreenButtonClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DynamicAvatarActivity extends AppCompatActivity {

    public static final int NONE = 0;

    public static class CameraPreviewFragment extends Fragment {

        public static final int INITIAL_COUNT = 0;

        /**
         * Returns the shared state to its start: the countdown gets numOfPhotoSelected again, both
         * files of every recorded name are deleted, the list is emptied and all pending callbacks
         * and messages on the handler are dropped, so no queued countdown tick or capture runs
         * after clean-up.
         */
        public static void cleanUp(
                final int[] countDown,
                final int numOfPhotoSelected,
                final ArrayList<String> names,
                final Handler handler) {
            countDown[0] = numOfPhotoSelected;
            for (final String name : names) {
                final File[] files = buildAvatarFiles(name);
                for (int i = 0; i < 2; ++i) {
                    files[i].delete();
                }
            }
            names.clear();
            handler.removeCallbacksAndMessages(null);
        }


        /**
         * Maps a frame name to its pair in AppConfig.cacheDir: index 0 is "dynAva" plus the name,
         * index 1 adds an "s", so "123" gives dynAva123 and dynAva123s; saveAvatar puts the
         * 512-pixel JPEG at index 0 and the 160-pixel one at index 1.
         */
        private static File[] buildAvatarFiles(final String name) {
            return new File[]{
                    new File(AppConfig.cacheDir, "dynAva" + name),
                    new File(AppConfig.cacheDir, "dynAva" + name + "s")
            };
        }

        public CameraPreviewFragment() {
            super(R.layout.fragment_camera_preview);
        }

        @Override
        public final void onViewCreated(View v, Bundle savedInstanceState) {

            final PreviewView previewView = v.findViewById(R.id.preview_view);
            //rotation
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the preview width is capped at the shorter screen side, for example
                // 1080 on a 2340x1080 screen.
                final int[] size = DensityUtils.getScreenSize(requireActivity());
                LayoutParams lp = previewView.getLayoutParams();
                lp.width = Math.min(size[0], size[1]);
            }

            // Flash mode lives in one LiveData starting at FLASH_MODE_OFF; CameraPreviewObserver
            // watches it for the view's lifetime and the icon1 button's listener receives the same
            // instance, so both act on one value.
            final MutableLiveData<Integer> flashModeLiveData
                    = new MutableLiveData<>();
            flashModeLiveData.setValue(ImageCapture.FLASH_MODE_OFF);

            flashModeLiveData.observe(getViewLifecycleOwner(), new CameraPreviewObserver(1, this, previewView));
            v.findViewById(android.R.id.icon1).setOnClickListener(
                    new ScreenButtonClickListener(flashModeLiveData, 1));

            final TextView countDownView = v.findViewById(R.id.tv_count_down);
            final Handler handler = new Handler();
            // A one-element array lets the anonymous runnables, the shutter listener and the
            // clean-up task share one mutable count; 3 gives three visible ticks before a capture.
            final int[] countDown = new int[1];
            countDown[0] = 3;
            final View flashView = v.findViewById(R.id.flash_view);
            final ArrayList<String> names = new ArrayList<>();
            // Built over the same countdown, names and handler; it runs when a capture yields no
            // bitmap, and the lifecycle observer registered below also holds it.
            final be.DynamicAvatarCleanUpTask cleanUpAfterFinish = new be.DynamicAvatarCleanUpTask(3, 1,
                    countDown, names, handler);
            final Runnable doCapture = new Runnable() {
                @Override
                public void run() {
                    final long id = SystemClock.uptimeMillis();
                    flashView.setAlpha(1F);
                    if (flashView.getVisibility() == View.GONE) {
                        flashView.setVisibility(View.VISIBLE);
                    } else {
                        flashView.setVisibility(View.GONE);
                    }
                    FlashAnimation animation =
                            new FlashAnimation(flashView);
                    animation.setDuration(200);
                    flashView.startAnimation(animation);
                    // PreviewView.getBitmap returns null when no preview frame is available yet;
                    // then an error is shown and the clean-up resets the countdown and deletes
                    // frames already saved.
                    final Bitmap bmp = previewView.getBitmap();
                    if (bmp == null) {
                        AppUtils.showMessage(R.string.error_invalid, requireActivity());
                        cleanUpAfterFinish.run();
                    } else {
                        // The bitmap is handed to AppConfig.executor instead of being processed on
                        // the main thread; the task also gets this runnable, the handler, the
                        // clean-up task, the names list and the activity.
                        AppConfig.executor.execute(new SaveAvatarFrameTask(this,
                                bmp, id, handler, cleanUpAfterFinish, names, getActivity()));
                    }
                }
            };

            final Runnable countThenCapture = new Runnable() {
                @Override
                public void run() {
                    // When isAdded() is false the text is cleared and nothing is posted again, so the
                    // countdown chain ends here.
                    if (!isAdded()) {
                        countDownView.setText("");
                        return;
                    }
                    // Each tick shows the current number, resets alpha and scale, lowers the
                    // count, animates a fade with 2x zoom over 800 ms and reposts itself 1000 ms
                    // later. Starting from 3 this shows 3, 2, 1 a second apart; the fourth run
                    // sees 0 and captures.
                    if (countDown[0] > 0) {
                        countDownView.setText(String.valueOf(countDown[0]));
                        countDownView.setAlpha(1F);
                        countDownView.setScaleX(1F);
                        countDownView.setScaleY(1F);
                        --countDown[0];
                        final ViewPropertyAnimatorCompat vp =
                                ViewCompat.animate(countDownView);
                        vp.alpha(0f);
                        vp.scaleX(2f);
                        vp.scaleY(2f);
                        vp.setDuration(800L);
                        vp.start();
                        // Removing earlier posts first keeps at most one pending tick, even if the
                        // runnable was started twice.
                        handler.removeCallbacks(this);
                        handler.postDelayed(this, 1000L);
                    } else {
                        countDownView.setText("");
                        // Once the capture starts the count stays at -1 until cleanUp sets it back
                        // to numOfPhotoSelected.
                        countDown[0] = -1;
                        doCapture.run();
                    }
                }
            };

            v.findViewById(android.R.id.icon).setOnClickListener(
                    new gf.ShutterClickListener(countDown, handler, countThenCapture));
            getLifecycle().addObserver(new gf.DynamicAvatarLifecycleObserver(
                    cleanUpAfterFinish));
        }

        /**
         * Returns the merged pair's new name, or null after an IOException or a failed rename;
         * names must hold at least one entry. The first name's large file gets, through
         * TextFileWriter, the comma-separated byte lengths of the large files of names 1 onward,
         * then those files' bytes appended in order; the small file is built the same way from the
         * small files. With names a, b, c and large sizes 1000 and 1200 for b and c, the header is
         * "1000,1200".
         */
        static String mergeAvatarFiles(final ArrayList<String> names) {
            InputStream fis;
            final ArrayList<long[]> lengths = new ArrayList<>(names.size());
            for (int i = 1; i < names.size(); ++i) {
                final File[] files = buildAvatarFiles(names.get(i));
                final long[] ll = new long[2];
                ll[0] = files[0].length();
                ll[1] = files[1].length();
                lengths.add(ll);
            }
            final StringBuilder sb0 = new StringBuilder();
            final StringBuilder sb1 = new StringBuilder();
            for (int i = 0; i < lengths.size(); ++i) {
                if (i != 0) {
                    sb0.append(",");
                    sb1.append(",");
                }
                sb0.append(lengths.get(i)[0]);
                sb1.append(lengths.get(i)[1]);
            }
            final File[] avatarFiles = buildAvatarFiles(names.get(0));
            try {
                // the first file gets the sizes of the other frames, then their data appended
                final TextFileWriter raf = new TextFileWriter(avatarFiles[0]);
                raf.write(sb0.toString());
                raf.finish();

                // Opened in append mode so the frame bytes follow the header just written instead
                // of replacing it.
                final OutputStream fos = new BufferedOutputStream(new FileOutputStream(avatarFiles[0], true));

                for (int i = 1; i < names.size(); ++i) {
                    final File inputAvatar = buildAvatarFiles(names.get(i))[0];
                    fis = new BufferedInputStream(new FileInputStream(inputAvatar));
                    final byte[] bb = new byte[1024];
                    int read;
                    while ((read = fis.read(bb)) > 0) {
                        fos.write(bb, 0, read);
                    }
                    fis.close();
                }

                fos.close();

                final TextFileWriter raf_s = new TextFileWriter(avatarFiles[1]);
                raf_s.write(sb1.toString());
                raf_s.finish();

                final OutputStream fos_s = new BufferedOutputStream(new FileOutputStream(avatarFiles[1], true));
                for (int i = 1; i < names.size(); ++i) {
                    final File inputAvatar_s = buildAvatarFiles(names.get(i))[1];
                    fis = new BufferedInputStream(new FileInputStream(inputAvatar_s));
                    final byte[] bb = new byte[1024];
                    int read;
                    while ((read = fis.read(bb)) > 0) {
                        fos_s.write(bb, 0, read);
                    }
                    fis.close();
                }
                fos_s.close();

                final String avatar = String.valueOf(
                        SystemClock.uptimeMillis());
                final File[] destAvatarFiles = buildAvatarFiles(avatar);

                // The new name is returned only when both renames succeed; otherwise control falls
                // through to return null.
                if (avatarFiles[0].renameTo(destAvatarFiles[0])
                        && avatarFiles[1].renameTo(destAvatarFiles[1])) {
                    return avatar;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Center-crops the frame to a square, writes 512x512 and 160x160 JPEGs at quality 80 to
         * the id's file pair and returns String.valueOf(id); after an IOException both files are
         * deleted and null is returned. The passed bitmap may be recycled here, so the caller must
         * not use it afterwards. A 640x480 frame is cropped from x = 320 - 240 = 80 to a 480x480
         * square.
         */
        static String saveAvatar(final Bitmap small, final long id) {
            final Bitmap bmp;
            if (small.getWidth() != small.getHeight()) {
                if (small.getWidth() >= small.getHeight()) {
                    bmp = Bitmap.createBitmap(small, small.getWidth() / 2 - small.getHeight() / 2,
                            0, small.getHeight(), small.getHeight());
                } else {
                    bmp = Bitmap.createBitmap(small, 0,
                            small.getHeight() / 2 - small.getWidth() / 2,
                            small.getWidth(), small.getWidth());
                }
                // createBitmap can return the source itself, so the original is recycled only when
                // a new bitmap was made.
                if (bmp != small) {
                    small.recycle();
                }
            } else {
                bmp = small;
            }
            final String avatar = String.valueOf(id);

            final File[] avatarFiles = buildAvatarFiles(avatar);

            final Bitmap bmpL = Bitmap.createScaledBitmap(bmp, 512, 512, false);
            try {
                final OutputStream os = new BufferedOutputStream(
                        new FileOutputStream(avatarFiles[0]));
                bmpL.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.close();
                // createScaledBitmap may return bmp itself when it is already 512x512, so it is
                // recycled only when distinct, keeping bmp usable for the 160-pixel pass.
                if (bmpL != bmp) {
                    bmpL.recycle();
                }
                final Bitmap bmpS = Bitmap.createScaledBitmap(bmp, 160, 160, false);
                final OutputStream os_s = new BufferedOutputStream(new FileOutputStream(avatarFiles[1]));
                bmpS.compress(Bitmap.CompressFormat.JPEG, 80, os_s);
                os_s.close();
                if (bmpS != bmp) {
                    bmpS.recycle();
                }
                return avatar;
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            // On failure both files are removed so no half-written pair stays behind under this
            // name.
            for (int i = 0; i < 2; ++i) {
                avatarFiles[i].delete();
            }
            bmp.recycle();
            return null;
        }

        static File[] getAvatarFiles(final String avatarName) {
            return buildAvatarFiles(avatarName);
        }
    }

    /**
     * With CAMERA already granted ShowCameraPreviewTask runs at once; otherwise the permission is
     * requested and OnCameraPermissionResult gets the task and permission name.
     * registerForActivityResult must be called before the activity is started, which onCreate
     * satisfies.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ShowCameraPreviewTask doInit = new ShowCameraPreviewTask(this, 1);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            doInit.run();
        } else {
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                    new OnCameraPermissionResult(
                            1,
                            this, doInit, Manifest.permission.CAMERA))
                    .launch(Manifest.permission.CAMERA);
        }
    }
}
