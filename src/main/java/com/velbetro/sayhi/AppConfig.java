package com.velbetro.sayhi;

import android.os.Environment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppConfig {
	public static String blankValueA = "";
	public static String blankValueB = "";
	
    public static String siteUrl = server("http://r.chatapp.example/");
    /**
     * Computed once at class load from external storage; the folders below derive from it, e.g. a
     * root of /storage/emulated/0 gives cacheDir /storage/emulated/0/SayHi/cache/.
     */
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SayHi/";
    public static String cacheDir = baseDir+"cache/";
    public static String recDir = baseDir+"rec/";
    public static String picDir = baseDir+"pic/";
    
    public final static String[] pointProducts = new String[]{
    	"hi.p100",
    	"hi.p0500",
    	"hi.p1000",
    	"hi.p5k",
    	"hi.p10k"
    };
    
    public final static String[] planProducts = new String[] {
    	"plan.1m", "plan.3m", "plan.6m", "plan.12m"
    };
    
    /**
     * Ascending thresholds.
     */
    public final static int[] levelThresholds = new int[] {
	    0, 100, 200, 500, 1000
    };

    /**
     * Levels 5 and above count as premium; 4 does not.
     */
    public static boolean isPremiumLevel(final int level) {
        return (level >= 5);
    }
    
    /**
     * One pool for the background work of the whole app (requests, file loads, start-up tasks).
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    // Addresses of the resource, photo and media hosts; all go through the one server setting.
    public static String resourceUrl = server("http://res.chatapp.example/");
    public static String resourceBaseUrl = resourceUrl + "anim/";
    public static String avatarBaseUrl = server("http://img.chatapp.example/avatar/");
    public static String buddyPhotoUrl = server("http://img.chatapp.example/photo/");
    public static String groupPhotoUrl = server("http://img.chatapp.example/gphoto/");
    public static String coverBaseUrl = server("http://img.chatapp.example/cover/");
    public static String thumbPrefix = server("http://img.chatapp.example/thumb/");
    public static String videoBaseUrl = server("http://media.chatapp.example/video/");
    public static String videoPrefix = videoBaseUrl;
    public static String hostPrimary = server("http://b.chatapp.example/");
    public static String hostSecondary = server("http://b2.chatapp.example/");
    /** Storage buckets of media files and voice recordings. */
    public static final String mediaBucket = "sayhi-media";
    public static final String recorderBucket = "sayhi-rec";

    /** Points a show's owner may ask, and points a viewer may tip. */
    public final static int[] prices = new int[]{0, 10, 50, 100, 500};
    public final static int[] tipOptions = new int[]{10, 50, 100, 500, 1000};

    public final static String wxPayUrl = server("http://j.chatapp.example/wxpay/");
    public final static String aliPayUrl = server("http://j.chatapp.example/alipay/");

    /**
     * The one server setting: while the system property "sayhi.server" is set (a base URL such as
     * http://127.0.0.1:8080/), a written address keeps its path and query but goes to that server.
     */
    public static String server(String writtenUrl) {
        String base = System.getProperty("sayhi.server");
        if (base == null || base.isEmpty() || writtenUrl == null) {
            return writtenUrl;
        }
        int scheme = writtenUrl.indexOf("://");
        if (scheme < 0) {
            return writtenUrl;
        }
        int path = writtenUrl.indexOf('/', scheme + 3);
        String rest = path < 0 ? "" : writtenUrl.substring(path + 1);
        return (base.endsWith("/") ? base : base + "/") + rest;
    }
}
