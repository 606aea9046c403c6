package ee;

import com.velbetro.sayhi.AppConfig;

/** The board server's base address (the app's board host; requests add their path). */
public final class ServerConfig {

    public static String baseUrl = AppConfig.hostPrimary;
    /** The app's second board host. */
    public static String hostSecondary = AppConfig.hostSecondary;

    private ServerConfig() {
    }
}
