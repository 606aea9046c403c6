package callback;

/**
 * Marks the screen that a captcha load reports back to (FirstTimeNewUserActivity); the loader
 * posts its results to that activity's UI thread.
 */
public interface LoadCallback {
}
