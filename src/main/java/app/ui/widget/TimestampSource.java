/*
 * Supplies a long timestamp, such as the time a request was created with.
 */
package app.ui.widget;

public interface TimestampSource {
    long getTimestamp();
}
