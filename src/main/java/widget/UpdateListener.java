package widget;

/**
 * Told the outcome of a check: a code (0 for done) and its flags.
 */
public interface UpdateListener {
    void onUpdate(int code, boolean[] flags);
}
