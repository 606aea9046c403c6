package sg;

import java.util.HashSet;

/** The badge URLs being fetched now, so that each is fetched once at a time (touched on the UI thread only). */
public final class PendingDownloads {

    public static final HashSet<String> urls = new HashSet<>();

    private PendingDownloads() {
    }
}
