/*
 * Caches drawables by file path for images decoded from disk. Plain images become BitmapDrawables,
 * and avatars are scaled to a 40 dp square and wrapped in AvatarView. Video thumbnails are marked
 * with a play button and a duration label. Each loader returns the cached object when the path is
 * already in the map, whichever loader stored it. recycleAll frees the bitmaps behind the entries
 * and empties the map. The map is a plain HashMap with no locking.
 */
package common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

import common.customview.AvatarView;
import common.customview.PressStateDrawable;
import common.customview.TextLabelDrawable;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;

public class DrawableCache {

    private Resources resources;


    /**
     * There is one map for all loaders, keyed only by path. A path first loaded as a circle avatar
     * comes back as that avatar from getDrawable2 or loadVideoDrawable too.
     */
    HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

    public DrawableCache(Context context) {
        resources = context.getResources();
    }

    /**
     * Drawables handed out earlier still point at the recycled bitmaps after this call, so callers
     * must stop drawing them. A failing LayerDrawable entry is skipped. Any other exception ends
     * the loop early, but the map is still cleared.
     */
    public void recycleAll() {
        try {
            final Collection<Drawable> dc = cache.values();
            for (Drawable drawable : dc) {
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                } else if (drawable instanceof LayerDrawable) {
                    // This assumes layers 0 and 1 are BitmapDrawables, which matches the layer
                    // order built in the older branch of loadVideoDrawable. If the cast fails, the
                    // entry is skipped.
                    try {
                        LayerDrawable layerDrawable = (LayerDrawable) drawable;
                        ((BitmapDrawable) layerDrawable.getDrawable(0)).getBitmap().recycle();
                        ((BitmapDrawable) layerDrawable.getDrawable(1)).getBitmap().recycle();
                    } catch (Exception e) {
                        //skip
                    }
                } else if (drawable instanceof AvatarView) {
                    ((AvatarView) drawable).recycle();
                } else if (drawable instanceof PressStateDrawable) {
                    ((BitmapDrawable) ((PressStateDrawable) drawable).getDrawable(0)).getBitmap().recycle();
                }
            }
        } catch (Exception e) {
        }
        // This runs even if the loop was cut short, so entries that were not recycled are dropped
        // from the map as well.
        cache.clear();

    }

    /**
     * Decodes the file at full size. It returns null, without caching, when the file cannot be
     * opened or decoded, so a later call for the same path tries again.
     */
    public Drawable getDrawable2(String path) {
        if (cache.containsKey(path)) {
            return (cache.get(path));
        }
        final File file = new File(path);
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream gives null for data it cannot decode. The early return still passes
            // through the finally block that closes the stream.
            if (bitmap == null) {
                return null;
            }
            Drawable d = new BitmapDrawable(resources, bitmap);
            cache.put(path, d);
            return (d);
        } catch (Exception e) {
            Logger.logError("ChDrble", "ERROR in getDrawable()", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                    Logger.logError("ChDrble", "ERROR in getDrawable()", ignored);
                }
            }
        }

        return (null);
    }

    /**
     * Scales the decoded image to a 40 dp square and wraps it in an AvatarView, with the arguments
     * false and -1 and a 3 dp value. On failure it returns null and caches nothing.
     */
    public Drawable loadCircleDrawable(Context context, String path) {

        if (cache.containsKey(path)) {
            return (cache.get(path));
        }
        final File file = new File(path);
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                return (null);
            }

            int bit40 = AppUtils.dpToPx(context, 40);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bit40, bit40, true);
            Drawable d = new AvatarView(context, scaledBitmap, false, -1, AppUtils.dpToPx(context, 3));
            cache.put(path, d);
            // createScaledBitmap can return the source bitmap when the size already matches. The
            // original is recycled only when a separate copy was made, so the bitmap inside the
            // avatar is never freed here.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            return (d);
        } catch (Exception e) {
            Logger.logError("ChDrble", "ERROR in getDrawable()", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                    Logger.logError("ChDrble", "ERROR in getDrawable()", ignored);
                }
            }
        }

        return (null);
    }

    /**
     * When getSdkInt is above 10, the overlay is painted straight onto a mutable copy of the
     * thumbnail. Otherwise the thumbnail, play icon and time label are stacked in a LayerDrawable.
     * Because the cache key is only the path, a cached result keeps the duration and left values
     * of the first call.
     */
    public Drawable loadVideoDrawable(Context context, String path, int duration, boolean left) {

        if (cache.containsKey(path)) {
            return (cache.get(path));
        }

        if (Logger.getSdkInt() > 10) {
            final File file = new File(path);
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                final BitmapFactory.Options op = new BitmapFactory.Options();
                // The bitmap must be mutable, because a Canvas can only draw on a mutable bitmap.
                op.inMutable = true;
                op.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, op);
                if (bitmap == null) return (null);
                Canvas cv = new Canvas(bitmap);
                final int w = cv.getWidth();
                final int h = cv.getHeight();

                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setColor(0xffffffff);
                p.setTextAlign(Paint.Align.CENTER);
                p.setStyle(Paint.Style.FILL);
                // LEFT replaces the CENTER set above, so the text x position below is centred by
                // hand from the measured width.
                p.setTextAlign(Paint.Align.LEFT);
                p.setFakeBoldText(true);
                // Darkens the whole frame with translucent black so the white text and button
                // stand out.
                cv.drawARGB(58, 0, 0, 0);

                // blend
                Bitmap playButton = BitmapFactory.decodeResource(resources, R.drawable.zvideo_play_btn_small_play);
                // The button side is half the shorter edge. For a 320x240 frame that is 120, and
                // offset is 120>>4 = 7 dp, negated when left and then turned into pixels.
                int hBtn = Math.min(bitmap.getWidth(), bitmap.getHeight()) >> 1;
                int offset = hBtn >> 4;

                offset = left ? -offset : offset;

                offset = AppUtils.dpToPx(context, offset);

                playButton = Bitmap.createScaledBitmap(playButton, hBtn, hBtn, true);
                // Text height is half the button side, which is 60 for the 320x240 example.
                p.setTextSize(hBtn >> 1);
                String t = AppUtils.formatDuration(duration);
                int wTime = (int) p.measureText(t, 0, t.length());
                // With offset o pixels, the label is centred on (w + o) / 2. For 320x240 its
                // baseline sits at 240*7/8 = 210.
                cv.drawText(t, (w + offset - wTime) >> 1, (h * 7) >> 3, p);
                // The button top is a third of the spare height: (240 - 120) / 3 = 40 for the
                // example frame. It is centred horizontally on the same shifted line as the label.
                cv.drawBitmap(playButton, (w + offset - playButton.getWidth()) >> 1, (h - playButton.getHeight()) / 3, p);

                Drawable d = new BitmapDrawable(resources, bitmap);
                cache.put(path, d);
                return (d);
            } catch (Exception e) {
                Logger.logError("ChDrble", "ERROR in getDrawable()", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();

                    } catch (Exception ignored) {
                        Logger.logError("ChDrble", "ERROR in getDrawable()", ignored);
                    }
                }
            }
        } else {
            // normal load
            final File file = new File(path);
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap == null) return (null);
                Drawable d0 = new BitmapDrawable(resources, bitmap);
                Drawable dPlay = ThemeUtils.getDrawableOrNull(context, R.drawable.zvideo_play_btn_small);
                Drawable dTime = new TextLabelDrawable(context, AppUtils.formatDuration(duration), 0);
                // Layer order is thumbnail at the bottom, then play icon, then time label.
                // recycleAll relies on layers 0 and 1 when it frees bitmaps.
                Drawable[] layers = new Drawable[3];
                layers[0] = d0;
                layers[1] = dPlay;
                layers[2] = dTime;
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                cache.put(path, layerDrawable);
                return (layerDrawable);
            } catch (Exception e) {
                Logger.logError("ChDrble", "ERROR in getDrawable()", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();

                    } catch (Exception ignored) {
                        Logger.logError("ChDrble", "ERROR in getDrawable()", ignored);
                    }
                }
            }
        }

        // This is reached only after an exception in either branch has been logged.
        return (null);
    }

}
