package app.ui.widget;

/**
 * Work queued until the chat service is bound; IMWrap's connection performs it then.
 */
public interface PendingAction {
    void perform();
}
