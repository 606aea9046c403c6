package com.velbetro.sayhi;

import android.os.Environment;

public class AppConfig {
	public static String blankValueA = "";
	public static String blankValueB = "";
	
    public static String siteUrl = "http://r.chatapp.example/";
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
    
    public final static String wxPayUrl = "http://j.chatapp.example/wxpay/";
    public final static String aliPayUrl = "http://j.chatapp.example/alipay/";
}
