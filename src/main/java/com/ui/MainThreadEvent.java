package com.ui;

/**
 * Event that a CustomSVGAView with EventBus registration turned on listens for on the main thread.
 */
public class MainThreadEvent {
}
