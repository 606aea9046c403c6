package rtc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.velbetro.sayhi.IRtcCallback;

/**
 * The voice plug-in's service (bound by action com.renlevik.plugin.moxi.rtc). Native voice media is a stand-in
 * (GUIDE "Stand-ins"): only a service in this process is used; a remote plug-in gives null and voice stays off.
 */
public interface IRtcService extends IInterface {

    void requestPermission(IRtcCallback callback);

    void connect(Bundle params, IRtcCallback callback);

    void disconnect();

    void start();

    void stop();

    void onDestroy();

    void setMicEnabled(boolean enabled);

    void setSpeakerEnabled(boolean enabled);

    /** Turns a bound service's binder into the interface. */
    final class Stub {
        private Stub() {
        }

        public static IRtcService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("rtc.IRtcService");
            return local instanceof IRtcService ? (IRtcService) local : null;
        }
    }
}
