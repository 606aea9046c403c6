/*
 * Application subclass that installs MultiDex when its base context is attached and sets up
 * AppConfig's storage folders in onCreate. It also keeps a process-wide active flag that other
 * code sets with activate and deactivate and reads with isActive.
 */
package common.utils;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.RouletteService;

import java.io.File;

public class Tracking extends Application {
    /**
     * A plain static flag, false until activate is called, with no synchronization between
     * threads.
     */
    private static boolean active = false;

    public static void deactivate() {
        active = false;
    }

    public static void activate() {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }


    @Override
    protected void attachBaseContext(Context base) {

        // A RuntimeException from attaching or from MultiDex installation is swallowed, and
        // startup carries on.
        try {
            super.attachBaseContext(base);
            // MultiDex is installed after super.attachBaseContext, once the base context is set.
            MultiDex.install(this);

        } catch (RuntimeException e) {
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDirectories(this);
    }

    /**
     * Points AppConfig's folders at the app's storage and makes them; the app's Application
     * (com.velbetro.sayhi.TrackingInstant) calls this at start too.
     */
    public static void initDirectories(Context c) {
        final File dir = c.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable. In that case the
        // folders go under the internal files directory instead.
        final String baseExt = dir == null ? c.getFilesDir().getAbsolutePath() : dir.getAbsolutePath();
        // The trailing slash lets each subfolder path below be built by simple concatenation, such
        // as baseDir + "cache/".
        AppConfig.baseDir = baseExt + "/SayHi/";
        AppConfig.cacheDir = AppConfig.baseDir + "cache/";
        AppConfig.recDir = AppConfig.baseDir + "rec/";
        AppConfig.picDir = AppConfig.baseDir + "pic/";

        // The base folder is ensured before its three subfolders.
        RouletteService.ensureDirectory(AppConfig.baseDir);

        RouletteService.ensureDirectory(AppConfig.cacheDir);
        RouletteService.ensureDirectory(AppConfig.recDir);
        RouletteService.ensureDirectory(AppConfig.picDir);

    }
}
