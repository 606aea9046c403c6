package util;

import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;

/**
 * Fetches a chat video (bucket and file name as the message names them) into the target path
 * through the chat service once: the target path is marked as loading until the service answers,
 * then the callback gets the service's code.
 */
public final class VideoDownloadTask implements Runnable {
    private final String targetPath;
    private final String bucket;
    private final String fileName;
    private final ITaskCallback callback;
    private final int action;

    public VideoDownloadTask(String targetPath, String bucket, String fileName, ITaskCallback callback, int action) {
        this.targetPath = targetPath;
        this.bucket = bucket;
        this.fileName = fileName;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void run() {
        if (!ConnectionState.loadingPaths.add(targetPath)) {
            return;
        }
        // the stored copy is the remote key with "_v" added
        final String key = fileName.endsWith("_v") ? fileName.substring(0, fileName.length() - 2) : fileName;
        IMWrap.getInstance().fetchImageByName(bucket, key, targetPath, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int code, String msg) {
                ConnectionState.loadingPaths.remove(targetPath);
                try {
                    callback.notifyTask(code, msg);
                } catch (Exception ignore) {
                }
            }
        });
    }
}
