package common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.TrackingInstant;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.ui.widget.ObjectCallback;

/**
 * The app's shared helpers: toasts, network and screen checks, window and status bar set-up,
 * text checks and formats, files and images, and a few app-wide lookups.
 */
public final class AppUtils {

    /** Where the camera writes the photo that the next picker result reads. */
    public static Uri pendingImageUri;

    /** The Weibo token of the last sign-in, kept for sharing. */
    public static Oauth2AccessToken weiboToken;

    private static IWeiboShareAPI weiboApi;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The message center's fixed id. */
    private static final String MESSAGE_CENTER_ID = "10003";

    private AppUtils() {
    }

    // ---- toasts and messages ------------------------------------------------------------------

    private static void toastNow(final Context c, final CharSequence text, final int length) {
        if (c == null || text == null) {
            return;
        }
        // Callers show these from worker threads too; a toast needs the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(c, text, length).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, text, length).show();
                }
            });
        }
    }

    private static void toastRes(final Context c, final int res, final int length) {
        if (c != null) {
            toastNow(c, c.getText(res), length);
        }
    }

    public static void showToast(Context c, int res) {
        toastRes(c, res, Toast.LENGTH_SHORT);
    }

    public static void showToast(int res, Context c) {
        toastRes(c, res, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context c, String text) {
        toastNow(c, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context c, int res) {
        toastRes(c, res, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int res, Context c) {
        toastRes(c, res, Toast.LENGTH_LONG);
    }

    public static void toast(Context c, int res) {
        toastRes(c, res, Toast.LENGTH_SHORT);
    }

    public static void toastLong(Context c, int res) {
        toastRes(c, res, Toast.LENGTH_LONG);
    }

    public static void showToastRes(int res, Context c) {
        toastRes(c, res, Toast.LENGTH_SHORT);
    }

    public static void showMessage(int res, Context c) {
        toastRes(c, res, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context c, String text) {
        toastNow(c, text, Toast.LENGTH_SHORT);
    }

    public static void showShortMessage(Context c, String text) {
        toastNow(c, text, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(Context c, String text) {
        toastNow(c, text, Toast.LENGTH_LONG);
    }

    public static void showToastText(Context c, String text) {
        toastNow(c, text, Toast.LENGTH_SHORT);
    }

    public static void showTextMessage(Context c, String text) {
        toastNow(c, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context c, String text) {
        toastNow(c, text, Toast.LENGTH_SHORT);
    }

    public static void showError(int res, Context c) {
        toastRes(c, res, Toast.LENGTH_LONG);
    }

    public static void showErrorRes(int res, Context c) {
        toastRes(c, res, Toast.LENGTH_LONG);
    }

    public static void showErrorMessage(int res, Context c) {
        toastRes(c, res, Toast.LENGTH_LONG);
    }

    public static void showNotice(int res, Context c) {
        toastRes(c, res, Toast.LENGTH_SHORT);
    }

    public static void showNotice(Context c, int res) {
        toastRes(c, res, Toast.LENGTH_SHORT);
    }

    /** A message the user must acknowledge: a dialog with one button on a live screen. */
    public static void showAlert(int res, Context c) {
        if (c instanceof Activity && !((Activity) c).isFinishing()) {
            new AlertDialog.Builder(c).setMessage(res).setPositiveButton(android.R.string.ok, null).show();
        } else {
            toastRes(c, res, Toast.LENGTH_LONG);
        }
    }

    // ---- network ------------------------------------------------------------------------------

    public static boolean isNetworkAvailable(Context c) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** True when online; otherwise says so and returns false. */
    public static boolean checkConnection(Context c) {
        if (isNetworkAvailable(c)) {
            return true;
        }
        showToast(c, R.string.error_network_not_available);
        return false;
    }

    /** The URL of a written address, sent to the one server setting (AppConfig.server). */
    public static URL toUrl(String url) throws MalformedURLException {
        return new URL(AppConfig.server(url));
    }

    public static String hostOf(String endpoint) {
        try {
            return new URL(endpoint).getHost();
        } catch (MalformedURLException e) {
            final int colon = endpoint.lastIndexOf(':');
            return colon > 0 ? endpoint.substring(0, colon) : endpoint;
        }
    }

    public static int portOf(String endpoint) {
        try {
            final URL u = new URL(endpoint);
            return u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
        } catch (MalformedURLException e) {
            final int colon = endpoint.lastIndexOf(':');
            try {
                return colon > 0 ? Integer.parseInt(endpoint.substring(colon + 1)) : 80;
            } catch (NumberFormatException nfe) {
                return 80;
            }
        }
    }

    // ---- screen -------------------------------------------------------------------------------

    public static int dpToPx(Context c, int dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context c) {
        final int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isRtlLayout(Context c) {
        return c.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isNightMode(Configuration config) {
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isTablet(Configuration config) {
        return config.smallestScreenWidthDp >= 600;
    }

    public static Typeface getTypeface(Context c) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface loadFontTypeface(Context c) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }

    // ---- window and status bar ----------------------------------------------------------------

    public static void setWindowDim(Activity a, float amount) {
        final Window w = a.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setDimAmount(amount);
    }

    public static void setDialogDim(Dialog d, float amount) {
        final Window w = d.getWindow();
        if (w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            w.setDimAmount(amount);
        }
    }

    /** The theme's dark primary colour, which the status bar takes. */
    public static int getStatusBarColor(Activity a) {
        final TypedArray ta = a.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimaryDark});
        try {
            return ta.getColor(0, Color.BLACK);
        } finally {
            ta.recycle();
        }
    }

    /** Colours the status bar from the theme; light selects dark icons on a light bar. */
    public static void setLightStatusBar(Activity a, boolean light) {
        final Window w = a.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(light ? Color.WHITE : getStatusBarColor(a));
        final View decor = w.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        decor.setSystemUiVisibility(flags);
    }

    /** Lets the content draw under a see-through status bar, or gives the bar back. */
    public static void setTranslucentStatus(Activity a, boolean on) {
        final Window w = a.getWindow();
        if (on) {
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Pads the content below the status bar when the window draws under it. */
    public static void adjustLayoutForStatusBar(Activity a) {
        final View content = a.findViewById(android.R.id.content);
        if (content != null && (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            content.setPadding(content.getPaddingLeft(), getStatusBarHeight(a), content.getPaddingRight(),
                    content.getPaddingBottom());
        }
    }

    public static void applyOpenTransition(Activity a) {
        Navigator.applySlideTransition(a);
    }

    // ---- keyboard and input -------------------------------------------------------------------

    /** Hides the soft keyboard; true when it was showing. */
    public static boolean hideKeyboard(Context c, View v) {
        final InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && v != null && imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showKeyboard(Context c, View v) {
        final InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            v.requestFocus();
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Puts the text at the cursor, replacing any selection. */
    public static void insertText(EditText et, CharSequence text) {
        final Editable e = et.getEditableText();
        final int start = Math.max(et.getSelectionStart(), 0);
        final int end = Math.max(et.getSelectionEnd(), 0);
        e.replace(Math.min(start, end), Math.max(start, end), text);
    }

    public static void setCompoundDrawables(TextView tv, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /** As setCompoundDrawables, with start and end swapped on right-to-left layouts. */
    public static void setCompoundDrawablesCompat(TextView tv, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    public static void vibrate3(Context c) {
        final Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            // three short pulses
            v.vibrate(new long[]{0, 120, 100, 120, 100, 120}, -1);
        }
    }

    // ---- text checks --------------------------------------------------------------------------

    public static String md5(String s) {
        try {
            final byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            final StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean isDigitsOnly(String s) {
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    /**
     * A phone number as typed: 10 to 15 digits, optionally after a "+". Member ids (hi numbers)
     * are shorter, so an id is not taken for a phone number (IMWrap.addBuddy refuses phones).
     */
    public static boolean isValidNumericId(String s) {
        return s != null && s.matches("\\+?\\d{10,15}");
    }

    /** A member's id: digits only, not starting with 0. */
    public static boolean isValidUserId(String s) {
        return isDigitsOnly(s) && s.charAt(0) != '0';
    }

    /**
     * The team's own accounts (message center, support): five-digit ids starting with "100", the
     * ids that IMWrap.sendReadReceipt and DirectReplyActivity also set apart.
     */
    public static boolean isUserId(String id) {
        return id != null && id.length() == 5 && id.startsWith("100");
    }

    /** Whether a video push from this buddy is handled apart: only the team's accounts send those. */
    public static boolean isVideoExpired(String buddyId) {
        return isUserId(buddyId);
    }

    public static boolean containsForbiddenWords(Context c, String text) {
        return TrackingInstant.containsKeyword(text);
    }

    /** Masks each loaded keyword (matched without case) with stars. */
    public static String filterForbiddenWords(Context c, String text) {
        if (text == null || TrackingInstant.keywords == null) {
            return text;
        }
        String out = text;
        for (String k : TrackingInstant.keywords) {
            if (k == null || k.length() == 0) {
                continue;
            }
            final String lower = out.toLowerCase(Locale.ROOT);
            int i = lower.indexOf(k);
            while (i >= 0) {
                final StringBuilder stars = new StringBuilder();
                for (int j = 0; j < k.length(); j++) {
                    stars.append('*');
                }
                out = out.substring(0, i) + stars + out.substring(i + k.length());
                i = out.toLowerCase(Locale.ROOT).indexOf(k, i + k.length());
            }
        }
        return out;
    }

    /** The text as shown: a missing text shows as empty. */
    public static String translateText(Context c, String text) {
        return text == null ? "" : text;
    }

    public static CharSequence translateSpanned(Context c, Spanned text) {
        return text;
    }

    public static CharSequence formatText(Context c, String text) {
        return translateText(c, text);
    }

    /** A chat line's preview: the message as its type reads. */
    public static CharSequence formatMessagePreview(Context c, String message) {
        return ProtocolParser.buildMessageText(c, message);
    }

    // ---- locale -------------------------------------------------------------------------------

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Language and country, e.g. "en_US". */
    public static String getLocaleCode() {
        return Locale.getDefault().toString();
    }

    // ---- dates and durations ------------------------------------------------------------------

    public static CharSequence formatSameDayTime(long time, long now) {
        return DateUtils.formatSameDayTime(time, now, DateFormat.SHORT, DateFormat.SHORT);
    }

    public static CharSequence formatTime(long time, long now) {
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
    }

    public static String formatDateTime(Context c, long time) {
        return DateUtils.formatDateTime(c, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(int seconds) {
        return DateUtils.formatElapsedTime(Math.max(seconds, 0));
    }

    /** Seconds as 00:00 (minutes and seconds, both two digits). */
    public static String formatSecondsClock(int seconds) {
        final int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** The month a file belongs to, e.g. "201905", the first part of the app's file names. */
    public static String getMonthTag(long time) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return String.format(Locale.US, "%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
    }

    /** The sign (0 Aries … 11 Pisces) of a birthday, as the entries of the astro list run. */
    public static int getZodiacIndex(long birthday) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birthday);
        final int m = cal.get(Calendar.MONTH) + 1;
        final int d = cal.get(Calendar.DAY_OF_MONTH);
        // first day of each sign, by month (Jan = Capricorn until the 19th)
        final int[] cut = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
        final int[] before = {9, 10, 11, 0, 1, 2, 3, 4, 5, 6, 7, 8};
        final int idx = before[m - 1];
        return d < cut[m - 1] ? idx : (idx + 1) % 12;
    }

    public static String formatAge(Context c, String age) {
        return age == null ? "" : age;
    }

    /** School grade from the age field: the year number after the letter. */
    public static String formatGrade(Context c, String grade) {
        return grade == null || grade.length() == 0 ? "" : "G" + grade;
    }

    // ---- files --------------------------------------------------------------------------------

    public static byte[] readFileFully(File f) throws IOException {
        final InputStream in = new FileInputStream(f);
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    public static void copyFile(File from, File to) throws IOException {
        final InputStream in = new FileInputStream(from);
        try {
            final OutputStream out = new FileOutputStream(to);
            try {
                final byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void copyFileByPath(String from, String to) throws IOException {
        copyFile(new File(from), new File(to));
    }

    public static void deleteRecursively(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        final File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }

    /** The app's own folder of that type on external storage, made if missing. */
    public static File getAppDir(Context c, String type) {
        File dir = c.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(c.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A content Uri other apps may write (camera output) for a file in the picture folder. */
    public static Uri getShareFileUri(Context c, String fileName) {
        try {
            final File dir = new File(AppConfig.picDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", new File(dir, fileName));
        } catch (Exception e) {
            return Uri.fromFile(new File(AppConfig.picDir, fileName));
        }
    }

    /** The file path behind a picked content Uri, or null. */
    public static String getRealPathFromUri(Context c, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = c.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (idx >= 0) {
                    return cursor.getString(idx);
                }
            }
        } catch (Exception ignored) {
            // not a media store item
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** A file name made from the last part of an address. */
    public static String urlToFileName(String url) {
        if (url == null) {
            return "";
        }
        final int q = url.indexOf('?');
        final String path = q >= 0 ? url.substring(0, q) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getCacheKey(String name) {
        return md5(name);
    }

    // ---- images -------------------------------------------------------------------------------

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int h = options.outHeight;
        final int w = options.outWidth;
        if (h > reqHeight || w > reqWidth) {
            final int halfH = h / 2;
            final int halfW = w / 2;
            while ((halfH / inSampleSize) >= reqHeight && (halfW / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int getRotationFromFile(String path) {
        try {
            final int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getImageRotation(Context c, Uri uri) {
        if (uri == null) {
            return 0;
        }
        final String path = getRealPathFromUri(c, uri);
        if (path != null) {
            return getRotationFromFile(path);
        }
        try {
            final InputStream in = c.getContentResolver().openInputStream(uri);
            try {
                final int o = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Decodes the picked (or just photographed) image, scaled to about maxSide, upright. */
    private static Bitmap decodePicked(Context c, Uri uri, int maxSide) throws IOException {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream in = c.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, opt);
        } finally {
            in.close();
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = calculateInSampleSize(opt, maxSide, maxSide);
        in = c.getContentResolver().openInputStream(uri);
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(in, null, opt);
        } finally {
            in.close();
        }
        if (bm == null) {
            return null;
        }
        final int rotation = getImageRotation(c, uri);
        if (rotation > 0) {
            final Matrix m = new Matrix();
            m.postRotate(rotation);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        return bm;
    }

    private static Uri pickedUri(Intent data) {
        final Uri uri = data != null ? data.getData() : null;
        return uri != null ? uri : pendingImageUri;
    }

    /** The avatar picked: the crop screen's picture, returned inline ("data"), else the picked or photographed one. */
    private static Bitmap pickedAvatar(Activity a, Intent data) throws IOException {
        final Bitmap cropped = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (cropped != null) {
            return cropped;
        }
        final Uri uri = pickedUri(data);
        return uri == null ? null : decodePicked(a, uri, 640);
    }

    private static void writeJpeg(Bitmap bm, File f, int quality) throws IOException {
        final File dir = f.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        final OutputStream out = new FileOutputStream(f);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    /**
     * Saves the picked or photographed image into the picture folder under a new chat file name
     * and returns that name (null when nothing could be read); withSmall also writes the small
     * preview that picture messages carry.
     */
    public static String saveSelectedImage(Activity a, Intent data, boolean withSmall) {
        try {
            final Uri uri = pickedUri(data);
            if (uri == null) {
                return null;
            }
            final Bitmap bm = decodePicked(a, uri, 840);
            if (bm == null) {
                return null;
            }
            final String name = ProtocolParser.buildJpgFileName(a);
            writeJpeg(bm, new File(AppConfig.picDir + name), 85);
            if (withSmall) {
                ProtocolParser.saveSmallPic(name);
            }
            return name;
        } catch (Exception e) {
            app.util.Logger.logError("AppUtils", "ERROR in saveSelectedImage", e);
            return null;
        }
    }

    /**
     * Saves a picked avatar as name (640 px) and name_s (160 px) in the cache folder, where the
     * profile looks for my avatar by its name, and returns both files, or null.
     */
    public static File[] saveAvatarFromIntent(Activity a, Intent data, String name) {
        try {
            final Bitmap bm = pickedAvatar(a, data);
            if (bm == null) {
                return null;
            }
            final File full = new File(AppConfig.cacheDir + name);
            final File small = new File(AppConfig.cacheDir + name + "_s");
            writeJpeg(bm, full, 90);
            writeJpeg(ThumbnailUtils.extractThumbnail(bm, 160, 160), small, 85);
            return new File[]{full, small};
        } catch (Exception e) {
            app.util.Logger.logError("AppUtils", "ERROR in saveAvatarFromIntent", e);
            return null;
        }
    }

    /** The picked image as JPEG bytes, scaled for an avatar; null when it can't be read. */
    public static byte[] loadAvatarBytes(Activity a, Intent data) {
        try {
            final Bitmap bm = pickedAvatar(a, data);
            if (bm == null) {
                return null;
            }
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            return bos.toByteArray();
        } catch (Exception e) {
            app.util.Logger.logError("AppUtils", "ERROR in loadAvatarBytes", e);
            return null;
        }
    }

    /**
     * The preview frame of a recorded video in the record folder as JPEG bytes; small picks the
     * mini size. Null when no frame can be read.
     */
    public static byte[] generateThumbnail(String fileName, boolean small) {
        final Bitmap bm = ThumbnailUtils.createVideoThumbnail(AppConfig.recDir + fileName,
                small ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        if (bm == null) {
            return null;
        }
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }

    /** Fetches url into the app's private file fileName (read back with openFileInput). */
    public static void downloadThumbnail(Context c, String url, String fileName) throws IOException {
        final HttpURLConnection con = (HttpURLConnection) toUrl(url).openConnection();
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
            }
            final InputStream in = new BufferedInputStream(con.getInputStream());
            try {
                final OutputStream out = c.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    final byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }

    /** Copies a picture or video into the shared gallery on a worker thread (MediaSaver). */
    public static void openMediaFile(Activity a, File file, boolean video, ObjectCallback callback) {
        new Thread(new MediaSaver(file.getName() + (video ? ".mp4" : ".jpg"), video ? "video/mp4" : "image/jpeg",
                video, a, file, callback)).start();
    }

    // ---- device and app -----------------------------------------------------------------------

    public static String getDeviceUid(Context c) {
        return Navigator.getDeviceId(c);
    }

    /** The Wi-Fi hardware address, or "" where the platform hides it. */
    public static String getMacAddress2(Context c) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                final byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                final StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
            // no interface list
        }
        return "";
    }

    public static int getVersionCode(Context c) {
        try {
            final PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getSupportEmail() {
        return "reinstate@support.example";
    }

    public static String getMyUserId() {
        return ServiceStub.hiNo;
    }

    /** The message center account (id 10003) as a buddy, cached once made. */
    public static Buddy getMessageCenterBuddy(Context c) {
        Buddy b = ServiceStub.buddyCache.get(MESSAGE_CENTER_ID);
        if (b == null) {
            b = new Buddy(MESSAGE_CENTER_ID, c.getString(R.string.message_center), 0);
            ServiceStub.buddyCache.put(MESSAGE_CENTER_ID, b);
        }
        return b;
    }

    /** The first of the team's accounts other than the message center that is loaded, or null. */
    public static Buddy findFirstUserBuddy(Context c) {
        for (Buddy b : ServiceStub.buddyCache.values()) {
            if (isUserId(b.getId()) && !MESSAGE_CENTER_ID.equals(b.getId())) {
                return b;
            }
        }
        return null;
    }

    /** Opens the found member's profile, or says the id was not found. */
    public static ObjectCallback createProfileListener(final Context c) {
        return new ObjectCallback() {
            @Override
            public void onItem(final int code, final Object obj) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0 && obj instanceof OthersProfile && c instanceof Activity) {
                            Navigator.openBuddyProfile((Activity) c, Buddy.fromProfile((OthersProfile) obj));
                        } else {
                            showToast(c, R.string.error_invalid);
                        }
                    }
                });
            }
        };
    }

    /** Looks up the id read from a QR code and opens that member's profile. */
    public static void openScannedId(Activity a, String hiNo) {
        IMWrap.getInstance().searchBuddy(a, hiNo, false, createProfileListener(a));
    }

    /**
     * Sends the invitation through the chosen channel (mail, SMS, else any sharing app): the
     * invitation text, then what the caller passes (the link, then my number, the group's id or
     * the referral link), as the contacts finder's invitation reads; "Invite friends" is the subject.
     */
    public static void launchPrompt(Activity a, String channel, String title, String text, boolean share) {
        final String body = a.getString(R.string.promption_text_sms) + " " + title + (text == null ? "" : " " + text);
        final String subject = a.getString(R.string.promption_text);
        final Intent i;
        if (channel.equals(a.getString(R.string.prompt_email))) {
            i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
        } else if (channel.equals(a.getString(R.string.prompt_sms))) {
            i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            i.putExtra("sms_body", body);
        } else {
            i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
        }
        try {
            a.startActivity(share ? Intent.createChooser(i, subject) : i);
        } catch (Exception e) {
            showToast(a, R.string.error_try_later);
        }
    }

    /** True when the app may record audio; otherwise asks for it (request 106) and returns false. */
    public static boolean checkRecordPermission(Context c, Object permissionHelper) {
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (c instanceof Activity) {
            androidx.core.app.ActivityCompat.requestPermissions((Activity) c,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 106);
        }
        return false;
    }

    /**
     * The point distance metres from (lat, lon) on the bearing given in degrees, all in
     * micro-degrees; returns {longitude, latitude}.
     */
    public static int[] destinationMicroDegrees(int latE6, int lonE6, int distance, double bearing) {
        final double r = 6371000.0;
        final double lat1 = Math.toRadians(latE6 / 1e6);
        final double lon1 = Math.toRadians(lonE6 / 1e6);
        final double brg = Math.toRadians(bearing);
        final double ang = distance / r;
        final double lat2 = Math.asin(Math.sin(lat1) * Math.cos(ang) + Math.cos(lat1) * Math.sin(ang) * Math.cos(brg));
        final double lon2 = lon1 + Math.atan2(Math.sin(brg) * Math.sin(ang) * Math.cos(lat1),
                Math.cos(ang) - Math.sin(lat1) * Math.sin(lat2));
        return new int[]{(int) (Math.toDegrees(lon2) * 1e6), (int) (Math.toDegrees(lat2) * 1e6)};
    }

    /** The storage key id of the "id:secret" pair the server hands out for uploads. */
    public static String decodeConfigString(String pair) {
        if (pair == null) {
            return "";
        }
        final int colon = pair.indexOf(':');
        return colon >= 0 ? pair.substring(0, colon) : pair;
    }

    /** The secret half of the "id:secret" upload key pair. */
    public static String decryptConfigValue(String pair) {
        if (pair == null) {
            return "";
        }
        final int colon = pair.indexOf(':');
        return colon >= 0 ? pair.substring(colon + 1) : "";
    }

    /** The Weibo share API, once a share has set it up; null otherwise. */
    public static IWeiboShareAPI getWeiboApi() {
        return weiboApi;
    }

    public static void clearWeiboApi() {
        weiboApi = null;
        weiboToken = null;
    }
}
