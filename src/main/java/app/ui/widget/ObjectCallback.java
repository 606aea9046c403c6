/*
 * Callback that receives an int action code with an untyped item.
 */
package app.ui.widget;

public interface ObjectCallback {
    void onItem(int action, Object item);
}
