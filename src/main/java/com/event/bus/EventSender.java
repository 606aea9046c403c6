package com.event.bus;

/**
 * Sends events onto the older home's event bus; the home only holds one.
 */
public interface EventSender {
}
