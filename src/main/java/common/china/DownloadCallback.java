/*
 * Listener that ApkDownloadTask calls with a state code and a progress fraction.
 */
package common.china;

public interface DownloadCallback {
    void onStateChanged(int state, float progress);
}
