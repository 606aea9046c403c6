package config;

/** The app's id as the voice plug-in is told it. */
public final class AppInfo {

    private AppInfo() {
    }

    public static String getAppId() {
        return "com.velbetro.sayhi";
    }
}
