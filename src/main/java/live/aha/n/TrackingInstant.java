package live.aha.n;

import android.content.Context;

import cf.AppUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import lg.FileDownloader;
import mc.AppExecutors;
import mc.AppFlags;
import mc.DownloadTask;
import mg.TrackingItem;
import pc.DownloadCallback;

public class TrackingInstant extends TrackingShare {

  public static final ConcurrentHashMap<String, TrackingItem>
          loadedItems = new ConcurrentHashMap<>();
  // names currently being downloaded
  public static final HashSet<String> inFlightNames = AppExecutors.downloading;

  @Override
  protected final void attachBaseContext(Context base) {
    try {
      super.attachBaseContext(base);
      t0.DexInstaller.install(this);
    } catch (RuntimeException e) {
    }
  }

  public static void downloadFile(
    String name,
    DownloadCallback callback) {
    inFlightNames.add(name);
    try {
      final byte[] bytes = FileDownloader.download(name);
      if (bytes == null || bytes.length <= 0) {
        // fail

        inFlightNames.remove(name);
      } else {
        final var localFile = new File(AppFlags.cacheDir, name);
        if (!localFile.exists()) {
          localFile.createNewFile();
        }
        final var outStream =
          new BufferedOutputStream(new FileOutputStream(localFile));
        outStream.write(bytes);
        outStream.close();

        // success
        try {
          callback.onUpdate(0, name);
        } catch (Exception e) {
        }

        inFlightNames.remove(name);
        return;
      }


    } catch (Exception e) {
      try {
        callback.onUpdate(195, null);
      } catch (Exception ex) {
      }

      e.printStackTrace();

      // failure
      inFlightNames.remove(name);
      return;
    }

    try {
      callback.onUpdate(195, null);
    } catch (Exception e) {
    }

  }

  public static void ensureDirectory(final String path) {
    try {
      final var dir = new File(path);
      if (!dir.exists()) {
        dir.mkdir();
      } else if (!dir.isDirectory()) {
        if (dir.exists()) {
          dir.delete();
        }
        dir.mkdir();
      }
    } catch (final Exception e) {
    }
  }

  public static boolean requestDownload(
    Context context,
    String name,
    DownloadCallback callback) {
    if (name == null || name.length() == 0) {
      return false;
    }
    if (inFlightNames.contains(name)) {
      return false;
    }
    if (! AppUtil.isNetworkAvailable(context)) {
      return false;
    }
    AppExecutors.executor.execute(
      new DownloadTask(name, callback, 1));

    return true;
  }

  public static TrackingItem getItem(Context context, String itemId) {
    if (loadedItems.containsKey(itemId)) {
      return loadedItems.get(itemId);
    }
    TrackingItem theItem = loadedItems.get(itemId);
    if (theItem == null) {
      theItem = kg.ItemLoader.load(context, itemId);
      if (theItem != null) {
        loadedItems.put(theItem.getId(), theItem);
      }
    }
    return theItem;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    File appRoot = getExternalFilesDir(null);

    if (appRoot == null) {
      appRoot = getFilesDir();
    }
    AppFlags.rootDir =
      appRoot.getAbsolutePath() + "/aha/";
    AppFlags.cacheDir =
      AppFlags.rootDir + "cache/";

    ensureDirectory(AppFlags.rootDir);

    ensureDirectory(AppFlags.cacheDir);

    AppFlags.uploadUrl = "http://" + AppFlags.uploadUrl;
    AppFlags.mediaUrl = "http://" + AppFlags.mediaUrl;
    AppFlags.reportUrl = "http://" + AppFlags.reportUrl;
    AppFlags.apiUrl = "http://" + AppFlags.apiUrl;
    kg.ServerUrls.trackingUrl = "http://" + kg.ServerUrls.trackingUrl;
    kg.ServerUrls.eventUrl = "http://" + kg.ServerUrls.eventUrl;
    AppFlags.primaryUrl = "http://" + AppFlags.primaryUrl;
    AppFlags.secondaryUrl = "http://" + AppFlags.secondaryUrl;
  }
}
