package base;

/**
 * Told that a step finished: a status code (0 for success) and its result, if any.
 */
public interface ResultCallback {
    void onUpdate(int code, Object result);
}
