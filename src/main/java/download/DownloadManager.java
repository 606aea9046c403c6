package download;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The background thread the plug-ins' downloads and results run on, and the names being fetched. */
public final class DownloadManager {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Set<String> pendingNames = ConcurrentHashMap.newKeySet();

    private DownloadManager() {
    }
}
