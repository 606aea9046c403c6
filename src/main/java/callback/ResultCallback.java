package callback;

/**
 * A result handed back to a screen: a code (0 success) and what came with it (a cursor, a list,
 * a reply or null).
 */
public interface ResultCallback {
    void onUpdate(int code, Object data);
}
