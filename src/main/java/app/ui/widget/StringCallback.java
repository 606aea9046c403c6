/*
 * Callback that receives a single String result.
 */
package app.ui.widget;

public interface StringCallback {
    void onResult(String result);
}
