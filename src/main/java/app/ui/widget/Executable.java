/*
 * A no-argument, no-result action that callers run through execute().
 */
package app.ui.widget;

public interface Executable {
    void execute();
}
