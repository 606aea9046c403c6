// Stand-in for the AppRTC demo's audio manager (which no registry serves): routes a call's sound to the
// speaker or the earpiece through the system AudioManager, in communication mode while started; the
// previous mode and speaker setting come back on stop. Bluetooth and headset detection are left out.
package org.appspot.apprtc;

import android.content.Context;
import android.media.AudioManager;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class AppRTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    /** Told the device in use and the ones available. */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    /** Told when the proximity sensor reports something near (the phone at the ear) or not. */
    public interface ProximityEvents {
        void onProximityChanged(boolean near);
    }

    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private AudioDevice selected = AudioDevice.SPEAKER_PHONE;
    private boolean started;
    private int savedMode;
    private boolean savedSpeaker;

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents events, ProximityEvents proximityEvents) {
        if (started) return;
        started = true;
        this.events = events;
        savedMode = audioManager.getMode();
        savedSpeaker = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        apply();
    }

    public void setDefaultAudioDevice(AudioDevice device) {
        selected = device;
        if (started) apply();
    }

    private void apply() {
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        if (events != null) {
            events.onAudioDeviceChanged(selected, Collections.unmodifiableSet(
                    EnumSet.of(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE)));
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        audioManager.setSpeakerphoneOn(savedSpeaker);
        audioManager.setMode(savedMode);
        events = null;
    }
}
