package pc;

/** Told when a load ends: code 0 done, another code a failure; data what was loaded (may be null). */
public interface DownloadCallback {
    void onUpdate(int code, Object data);
}
