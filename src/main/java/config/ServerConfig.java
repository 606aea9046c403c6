package config;

/** The moxi plug-in's server, written without its scheme; TrackingMoxi adds it at start. */
public final class ServerConfig {

    public static String baseUrl = "r.chatapp.example/";

    private ServerConfig() {
    }
}
