package com.melrabex.chatroulette.listeners;

/**
 * Told which content (a stamp) the user picked to send.
 */
public interface ContentListener {
    void onContentSelected(String content);
}
