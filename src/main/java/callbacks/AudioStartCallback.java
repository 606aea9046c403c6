package callbacks;

import android.util.Log;

import com.renlevik.plugin.moxi.MoxiChatActivity;

import org.appspot.apprtc.AppRTCAudioManager;

import java.util.Set;

/** Logs the sound device the call's audio manager picked. */
public final class AudioStartCallback implements AppRTCAudioManager.AudioManagerEvents {

    private final MoxiChatActivity activity;

    public AudioStartCallback(MoxiChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selected, Set<AppRTCAudioManager.AudioDevice> available) {
        Log.d("MoxiChatAct", "audio device: " + selected + " of " + available);
    }
}
