package plugin;

import core.DownloadManager;

/** Hides the request's progress dialog (on the main thread). */
public final class ProgressHideTask implements Runnable {

    @Override
    public void run() {
        DownloadManager.dismiss();
    }
}
