/*
 * Loads the image named by the "image-path" extra, downsampled and rotated upright, and shows it
 * in a CropImageView. When the save item is chosen, it cuts out the highlighted rectangle, fits it
 * to the output size and returns it. onCreate decodes into sourceBitmap and starts a CropSaveTask
 * thread behind a progress dialog. FaceDetectTask and FaceResultTask read sourceBitmap, cropView,
 * aspectX/aspectY and circleCrop from this activity, add crop highlights to cropView, and set
 * highlightView when exactly one results. Saving either opens EffectDialog, which returns the
 * bitmap itself under "data", or writes a JPEG to the cache directory and returns its path; the
 * rotate items instead finish with result code 19522 and a new angle.
 */
package com.velbetro.sayhi.crop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ActivityHelper;

import common.utils.AppUtils;
import common.utils.Navigator;

import app.util.UrlBuilder;
import app.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends MonitoredActivity {

    /**
     * Crop aspect ratio. When both values are nonzero, FaceResultTask locks the highlight to this
     * ratio. onCreate ends up setting it to 1:1, or to 5:3 when the "chrl.dt9" extra is present.
     */
    int aspectX;
    int aspectY;

    // Output image size
    private int outputX;
    private int outputY;

    /**
     * When true, save scales the crop to outputX by outputY; when false, it centres the crop
     * region into an output-sized bitmap at 1:1. Neither happens unless both output sizes are
     * nonzero.
     */
    private boolean scale;
    /**
     * With scaling on and this false, a crop smaller than the output on either axis is centred at
     * its own size instead of being enlarged.
     */
    private boolean scaleUpIfNeeded = true;
    boolean circleCrop = false;

    /**
     * Created while the activity is constructed on the UI thread, so runnables posted to it by
     * FaceDetectTask run on that thread.
     */
    final Handler handler = new Handler();
    Bitmap sourceBitmap;
    private Bundle extras;
    boolean detectFaces = true;
    boolean multiFace;//faceCount > 1;
    /**
     * Guards the save item so a second tap while a save is under way does nothing.
     */
    boolean saving;
    /**
     * Angle read from the "chrl.dt7" extra; the rotate items return this value plus or minus 90.
     */
    private int rotation;
    private String imagePath;

    /**
     * Threads held here are cancelled through the shared CropThreadTracker each time the activity
     * pauses.
     */
    private final CropThreadTracker.CropThreadSet cropThreads = new CropThreadTracker.CropThreadSet();

    private ContentResolver contentResolver;
    /**
     * Shorter screen side in pixels, or 800 when that is under 100; decoding aims at no more than
     * min(maxSize, 1024) per side.
     */
    private int maxSize;

    CropImageView cropView;
    /**
     * Cleared when the "chrl.dt9" extra is present. Save then writes a JPEG file instead of
     * showing EffectDialog, and the rotate items are hidden.
     */
    private boolean useDialog = true;

    /**
     * The crop highlight that save reads. FaceResultTask sets it only when cropView holds exactly
     * one highlight, and save does nothing while it is null.
     */
    CropHighlightView highlightView;

    /**
     * Detects faces in sourceBitmap and posts a FaceResultTask to handler, which places the
     * highlights.
     */
    Runnable faceDetectTask = new FaceDetectTask(this);

    /**
     * A file URI lets contentResolver.openInputStream read imagePath straight from disk.
     */
    private Uri getUriFromPath(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Decodes and rotates the source image, then fixes the crop and output parameters from the
     * extras. It finishes early if no bitmap was obtained; otherwise it shows the image and starts
     * the CropSaveTask thread.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Log.i("CropImage", "cropImg onCreate called");
        contentResolver = getContentResolver();

        setContentView(R.layout.zcropimage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.drawable.shadow);

        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cropView = (CropImageView) findViewById(R.id.image);

        // Free external storage in units of 400000 bytes. It stays -2 if StatFs fails, which lands
        // in the "Not enough space" case. The warning is only a toast; the activity carries on
        // either way.
        int freeSpace = -2;

        try {
            String path = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(path);
            int blockSize = stat.getBlockSize();
            float availableBlocks = stat.getAvailableBlocks();
            freeSpace = (int) (availableBlocks * blockSize / 400000F);
        } catch (Exception ignore) {
        }

        String errorMessage = null;

        if (freeSpace == -1) {
            if (Environment.getExternalStorageState() == "checking") {
                errorMessage = "Preparing card";
            } else {
                errorMessage = "No storage card";
            }
        } else if (freeSpace < 1) {
            errorMessage = "Not enough space";
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Example: on a 1080x1920 screen maxSize is 1080, so the decode below targets 1024 pixels
        // per side.
        maxSize = Math.min(screenWidth, screenHeight);
        if (maxSize < 100) {
            maxSize = 800;
        }

        Intent intent = getIntent();
        extras = intent.getExtras();

        if (extras != null) {

            // Any non-null "circleCrop" string, whatever its value, turns on a round crop with a
            // 1:1 aspect.
            String paskyriec = extras.getString("circleCrop");
            if (paskyriec != null) {
                circleCrop = true;
                aspectX = 1;
                aspectY = 1;
            }
            imagePath = extras.getString("image-path");
            Uri uri = getUriFromPath(imagePath);

            InputStream in = null;

            Bitmap photo = null;

            try {
                {
                    // Two-pass decode. The bounds-only pass fills option with the full dimensions,
                    // so AppUtils.calculateInSampleSize can pick a sample size for an m by m
                    // target. RGB_565 keeps the decoded bitmap at two bytes per pixel.
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    in = contentResolver.openInputStream(uri);
                    BitmapFactory.decodeStream(in, null, option);
                    option.inJustDecodeBounds = false;
                    final int m = Math.min(maxSize, 1024);
                    option.inPreferredConfig = Bitmap.Config.RGB_565;
                    int inSampleSize = AppUtils.calculateInSampleSize(option, m, m);
                    option.inSampleSize = inSampleSize;
                    // The bounds pass consumed the first stream, so a fresh stream is opened for
                    // the real decode and the old one closed; the finally block closes the second.
                    InputStream boundsIn = in;
                    in = contentResolver.openInputStream(uri);
                    try {
                        boundsIn.close();
                    } catch (Exception ex) {
                    }
                    photo = BitmapFactory.decodeStream(in, null, option);

                    // The angle from AppUtils.getRotationFromFile is applied to the pixels so
                    // cropping works on the upright image. The unrotated bitmap is recycled once
                    // the rotated copy exists.
                    int degree = AppUtils.getRotationFromFile(imagePath);
                    if (degree > 0) {
                        Matrix mat = new Matrix();
                        mat.postRotate(degree);
                        Bitmap preb = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), mat, true);
                        photo.recycle();
                        photo = preb;
                    }

                    try {
                        File f = new File(uri.getPath());
                        if (f.exists() && f.isFile()) {
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e("CropImage", "file " + imagePath + " not found sTmpAvatarData is null?" + (ActivityHelper.avatarBitmap == null));
                // Falls back to ActivityHelper.avatarBitmap; if that is null too, the activity
                // finishes further down.
                photo = ActivityHelper.avatarBitmap;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                }
            }

            sourceBitmap = photo;

            // "chrl.dt7" carries the angle chosen with the rotate items. The bitmap is turned
            // around its centre, and the angle is kept in rotation so the next rotate adds to it.
            // If memory runs out, the unrotated bitmap is kept.
            if (intent.hasExtra("chrl.dt7")) {
                int ro = intent.getIntExtra("chrl.dt7", 0);
                rotation = ro;
                if (ro != 0 && sourceBitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(ro, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                    try {
                        Bitmap b = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                sourceBitmap.getWidth(),
                                sourceBitmap.getHeight(), matrix, true);
                        // createBitmap can hand back the same bitmap, which must not be recycled.
                        if (sourceBitmap != b) {
                            Log.i("db.Util", "old b recycled!");
                            sourceBitmap.recycle();
                            sourceBitmap = b;
                        }
                    } catch (java.lang.OutOfMemoryError ignore) {
                    }

                }
            }
            aspectX = extras.getInt("aspectX");
            aspectY = extras.getInt("aspectY");
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            scale = extras.getBoolean("scale", true);
            scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
        }

        aspectX = 1;
        aspectY = 1;

        // With "chrl.dt9", the output size comes from "chrl.dt9"/"chrl.dt10" (240 each by
        // default), the aspect is 5:3, and the result goes to a file without the effect dialog or
        // face detection. Otherwise the output is 240 by 240 at 1:1.
        if (intent.hasExtra("chrl.dt9")) {

            outputX = intent.getIntExtra("chrl.dt9", 240);
            outputY = intent.getIntExtra("chrl.dt10", 240);
            // After removal, later reads of getIntent() in this activity no longer see these
            // extras.
            intent.removeExtra("chrl.dt9");
            intent.removeExtra("chrl.dt10");

            aspectX = 5;
            aspectY = 3;

            useDialog = false;
            detectFaces = false;
        } else {
            outputX = outputY = 240;
        }

        // Reached when extras were absent, or when the file was missing and
        // ActivityHelper.avatarBitmap was null too.
        if (sourceBitmap == null) {
            Log.d("CropImage", "finish!!!");
            finish();
            return;
        }

        if (isFinishing()) {
            return;
        }

        {
            cropView.setImageBitmapResetBase(new CropBitmap(sourceBitmap), true);

            // The progress dialog is indeterminate and not cancelable. CropSaveTask runs on a
            // plain thread and is handed the dialog, a CropProgressListener and handler.
            CropProgressListener cpl = new CropProgressListener(this);
            ProgressDialog pd = ProgressDialog.show(CropImageActivity.this, null, "Please wait" + "\u2026", true, false);
            new Thread(new CropSaveTask(this, cpl, pd, handler)).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_image, menu);
        // In file-output mode, both rotate items are made invisible.
        if (!useDialog) {
            UrlBuilder.setItemsVisible(menu, R.id.action_rotate_left, false, R.id.action_rotate_right, false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // sourceBitmap is owned by this activity and is recycled when it is destroyed; any
            // failure is swallowed.
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Handles home (cancel), the two rotate items and save. Only save does the cropping; unknown
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            Navigator.finishWithTransition(this, false);
            return true;

        } else if (id == R.id.action_rotate_left) {
            // No rotation happens here. The activity finishes with result code 19522, the original
            // extras and file URI, and the new angle in "chrl.dt7". onCreate applies that angle if
            // the activity is started again with these extras.
            Intent die = new Intent();
            die.putExtras(extras);
            Log.i("CropImage", "will rotate degree:" + (rotation - 90));
            die.putExtra("chrl.dt7", rotation - 90);

            Uri uri = getUriFromPath(imagePath);
            die.setData(uri);
            setResult(19522, die);
            finish();
            return true;
        } else if (id == R.id.action_rotate_right) {
            Intent die = new Intent();
            die.putExtras(extras);
            Log.i("CropImage", "will rotate degree:" + (rotation + 90));
            die.putExtra("chrl.dt7", rotation + 90);

            Uri uri = getUriFromPath(imagePath);
            die.setData(uri);
            setResult(19522, die);
            finish();
            return true;
        } else if (id == R.id.action_save) {
            if (saving) {
                return true;
            }
            CropHighlightView hv = highlightView;
            if (hv == null) {
                return true;
            }
            // Set before any work so repeated taps return early. The shown code never clears it:
            // every path below either ends the activity or opens the dialog.
            saving = true;
            // The rect is used directly as the source rectangle of sourceBitmap, so it is in
            // source-bitmap pixels.
            Rect r = hv.getCropRect();

            final int width = r.width();
            final int height = r.height();
            Log.i("CropImage", "zwidth/height:" + width + " hei:" + height);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // The crop is first copied at its own size into an RGB_565 bitmap; the branches below
            // then fit it to outputX by outputY.
            Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(croppedImage);

            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(sourceBitmap, r, dstRect, paint);

            // If the output is required to a specific size 
            // then scale or fill
            if (outputX != 0 && outputY != 0) {
                if (scale) {
                    // Scale the image to the required dimensions 
                    Bitmap old = croppedImage;

                    Matrix matrix = new Matrix();
                    int outputWidth = outputX;
                    int outputHeight = outputY;
                    boolean mScaleUp = scaleUpIfNeeded;

                    int deltaX = old.getWidth() - outputWidth;
                    int deltaY = old.getHeight() - outputHeight;

                    // Example: a 100x80 crop with a 240x240 output gives deltas of -140 and -160.
                    // dst is (0,0,100,80), the whole crop, and src becomes the centred
                    // (70,80,170,160). drawBitmap reads dst from old and writes it into src,
                    // leaving the rest unpainted. An axis larger than the output is cut to its
                    // centre: a 300-wide crop keeps columns 30 to 270.
                    if (!mScaleUp && (deltaX < 0 || deltaY < 0)) {
                        // The image may not be scaled up: draw it in the
                        // center of the output and leave the rest empty
                        croppedImage = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.RGB_565);
                        Canvas newCanvas = new Canvas(croppedImage);

                        int left = Math.max(0, deltaX / 2);
                        int top = Math.max(0, deltaY / 2);
                        int right = left + Math.min(outputWidth, old.getWidth());
                        int bottom = top + Math.min(outputHeight, old.getHeight());

                        Rect dst = new Rect(left, top, right, bottom);
                        left = (outputWidth - dst.width()) / 2;
                        top = (outputHeight - dst.height()) / 2;
                        right = outputWidth - left;
                        bottom = outputHeight - top;
                        Rect src = new Rect(left, top, right, bottom);
                        Paint newPaint = new Paint();
                        newPaint.setAntiAlias(true);
                        newPaint.setFilterBitmap(true);
                        newPaint.setDither(true);
                        newCanvas.drawBitmap(old, dst, src, newPaint);
                    } else {
                        // Scale the image uniformly to maintain 
                        // the image's aspect ratio
                        float bW = old.getWidth();
                        float bH = old.getHeight();
                        float dW = outputWidth;
                        float dH = outputHeight;

                        // A factor close to 1 is not worth scaling
                        float s;
                        // The factor makes the crop cover the output. A relatively wider crop is
                        // matched by height, otherwise by width, and the overflowing side is
                        // trimmed below. Example: a 300x300 crop into 240x240 gives s = 0.8 and a
                        // 240x240 result. A 260x260 crop gives s of about 0.92, so it stays
                        // unscaled and loses 10 pixels on each side.
                        if (bW / bH > dW / dH) {
                            s = dH / bH;
                            if (s >= 0.9f && s <= 1.0f) {
                                matrix = null;
                            } else {
                                matrix.setScale(s, s);
                            }
                        } else {
                            s = dW / bW;
                            if (s >= 0.9f && s <= 1.0f) {
                                matrix = null;
                            } else {
                                matrix.setScale(s, s);
                            }
                        }

                        Bitmap scaled;
                        if (matrix != null) {
                            scaled = Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), matrix, true);
                        } else {
                            scaled = old;
                        }

                        // Cut the center part of the output size
                        int xOffset = Math.max(0, scaled.getWidth() - outputWidth);
                        int yOffset = Math.max(0, scaled.getHeight() - outputHeight);
                        croppedImage = Bitmap.createBitmap(scaled, xOffset / 2, yOffset / 2, outputWidth, outputHeight);
                        // scaled is recycled only when it is an intermediate copy; old is handled
                        // just below.
                        if (scaled != old && scaled != croppedImage) {
                            scaled.recycle();
                        }
                    }
                    if (old != croppedImage) {
                        old.recycle();
                    }

                } else {
                    // Without scaling, the crop rect is recentred to the output size at 1:1.
                    // Example: a 300x200 crop into 240x240 gives dx 30 and dy -20. The source is
                    // inset to its middle 240x200, and the destination to rows 20 to 220.
                    Bitmap b = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.RGB_565);
                    Canvas outCanvas = new Canvas(b);

                    Rect source = highlightView.getCropRect();
                    Rect dest = new Rect(0, 0, outputX, outputY);

                    int dx = (source.width() - dest.width()) / 2;
                    int dy = (source.height() - dest.height()) / 2;

                    // If the srcRect is too big, use the center part of it. 
                    source.inset(Math.max(0, dx), Math.max(0, dy));

                    // If the dstRect is too big, use the center part of it. 
                    dest.inset(Math.max(0, -dx), Math.max(0, -dy));

                    // Draw the cropped bitmap in the center 
                    outCanvas.drawBitmap(sourceBitmap, source, dest, paint);
                    // The intermediate crop is no longer needed, because this branch redraws
                    // straight from sourceBitmap.
                    croppedImage.recycle();
                    croppedImage = b;
                }
            }

            // In dialog mode, EffectDialog sets the result. Otherwise the crop is written as a
            // quality-85 JPEG named "bkg" plus the current milliseconds in AppConfig.cacheDir, and
            // only its absolute path is returned under "chrl.dt".
            if (useDialog) {
                new EffectDialog(this, croppedImage).show();
            } else {
                try {
                    String filepath = AppConfig.cacheDir;
                    String fileName = "bkg" + System.currentTimeMillis();
                    String picPath = filepath + fileName;
                    File file = new File(picPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    Log.i("CropImage", "cropped size:" + croppedImage.getWidth() + "/" + croppedImage.getHeight());
                    FileOutputStream fos = new FileOutputStream(file);
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();
                    croppedImage.recycle();
                    Bundle bundle = new Bundle();
                    bundle.putString("chrl.dt", file.getAbsolutePath());
                    setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(bundle));
                    finish();
                } catch (Exception ex) {
                    // Any failure while writing the file cancels the result and ends the activity.
                    Logger.logError("CropImage", ex);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CropThreadTracker tracker = CropThreadTracker.getInstance();
        // The tracker is locked for the whole loop, so no other holder of that lock runs between
        // the cancellations of cropThreads.
        synchronized (tracker) {
            for (Thread th : cropThreads) {
                tracker.cancelThread(th);
            }
        }
        Log.i("CropImage", "cropImg onPause called");
    }

    // Lets the user apply an effect to the cropped image before it is returned
    static class EffectDialog extends Dialog implements android.view.View.OnClickListener {

        /**
         * Parallel to effectIds: entry i names the effect whose id is passed to
         * DownloadHelper.applyEffect. Index 0 is the default entry and shows the plain thumbnail.
         */
        private static final int[] effectNames = {
                R.string.effect_default, R.string.effect_lomo, R.string.effect_old,
                R.string.effect_sharpen, R.string.effect_gray
        };
        final static int[] effectIds = {
                0, 13, 10, 11, 1
        };

        /**
         * The cropped image handed over by save; it is returned unchanged when no effect was
         * picked.
         */
        private final Bitmap sourceBitmap;

        CropImageActivity activity;

        private ImageView iv;

        /**
         * A 65dp square copy of the crop, stretched if the crop is not square, used as the icon of
         * the default entry.
         */
        final Bitmap thumbnail;
        /**
         * Latest effect result; when set, the OK button returns it instead of the crop.
         */
        private Bitmap previewBitmap = null;
        Handler handler = new Handler();

        public EffectDialog(CropImageActivity a, Bitmap b) {
            super(a, R.style.dialog);
            activity = a;
            sourceBitmap = b;
            int px = AppUtils.dpToPx(a, 65);
            thumbnail = Bitmap.createScaledBitmap(b, px, px, true);
            Log.i("CropImage", "onCreate dialog will be shown!");
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case android.R.id.button1: {
                    // OK returns the effect preview if one was picked, else the crop, as the
                    // "data" parcelable with action "inline-data".
                    Bitmap result;
                    if (previewBitmap != null) {
                        result = previewBitmap;
                    } else {
                        result = sourceBitmap;
                    }
                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelable("data", result);
                    dismiss();
                    activity.setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(dataBundle));
                    Log.i("CropImage", "here returned bithmap width:" + result.getWidth());
                    activity.finish();

                    break;
                }
                case android.R.id.button2: {
                    dismiss();
                    activity.setResult(RESULT_CANCELED);
                    activity.finish();

                    break;
                }
                default:
                    // Effect items carry the id 55555 + their index
                    final int index = v.getId() - 55555;
                    // The effect is computed on the full crop inside the click, on the UI thread.
                    final Bitmap b = androidx.core.app.DownloadHelper.applyEffect(sourceBitmap, effectIds[index]);
                    Log.i("CropImage", "effect taken!!");
                    // The previous preview is recycled unless it is the new result or the crop
                    // itself, so only one preview stays alive.
                    if (previewBitmap != null && previewBitmap != b && previewBitmap != sourceBitmap) {
                        previewBitmap.recycle();
                    }
                    previewBitmap = b;
                    iv.setImageBitmap(b);
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.zdialog_effect_list);

            iv = (ImageView) findViewById(R.id.iv);
            iv.setImageBitmap(sourceBitmap);

            LayoutInflater factory = getLayoutInflater();
            ViewGroup layout = (ViewGroup) findViewById(R.id.layout_filter);
            ViewGroup linear = (ViewGroup) layout.getChildAt(0);

            TextView tv;
            // One entry per effect is added to the first child of layout_filter. Entry i gets id
            // 55555 + i, which onClick maps back to effectIds[i]. Entry 0 shows the thumbnail at
            // once; each other entry starts its own EffectTask thread.
            for (int i = 0, I = effectNames.length; I > i; ++i) {
                tv = (TextView) factory.inflate(android.R.layout.simple_list_item_1, null);

                tv.setTextColor(Color.DKGRAY);
                tv.setText(effectNames[i]);
                tv.setId(55555 + i);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setOnClickListener(this);
                linear.addView(tv);
                if (i == 0) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), thumbnail);
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
                } else {
                    new Thread(new EffectTask(this, i, tv)).start();
                }
            }

            findViewById(android.R.id.button1).setOnClickListener(this);
            findViewById(android.R.id.button2).setOnClickListener(this);
        }
    }

}
