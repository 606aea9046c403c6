package com.amazonaws;

/**
 * The delay (ms) between the site's last reply and a clip download that followed it; the latest
 * is kept.
 */
public final class o {

    public static volatile int lastDelay;

    private o() {
    }

    public static void a(int delayMs) {
        lastDelay = delayMs;
    }
}
