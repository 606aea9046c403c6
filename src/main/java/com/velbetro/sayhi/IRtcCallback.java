package com.velbetro.sayhi;

import android.os.Binder;

/** The answer of the voice plug-in's service (rtc.IRtcService) to a request: 0 is done. */
public interface IRtcCallback {

    void onResult(int result, String message);

    /** The local side of the callback handed to the plug-in. */
    abstract class Stub extends Binder implements IRtcCallback {
    }
}
