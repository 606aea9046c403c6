/*
 * Stand-in for Play Core's SplitInstallSessionState (not served by the registry): where one install session
 * stands (status codes as Play Core's SplitInstallSessionStatus: 2 downloading, 5 installed, 6 failed,
 * 7 cancelled).
 */
package com.google.android.play.core.splitinstall;

/** One install session's id, status and download progress. */
public class SplitInstallSessionState {
    private final int sessionId;
    private final int status;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    SplitInstallSessionState(int sessionId, int status, long bytesDownloaded, long totalBytesToDownload) {
        this.sessionId = sessionId;
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int sessionId() {
        return sessionId;
    }

    public int status() {
        return status;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
