package audio;

import android.app.Activity;

/**
 * A microphone recorder that a screen starts and stops with its lifecycle; its listener hears
 * when the microphone can't be used.
 */
public abstract class AudioRecorder {

    /** Told when recording can't start or stops with an error. */
    public interface Listener {
        void onError(int code);
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens the microphone; isInitialized tells whether that worked. */
    public abstract void init(Activity activity);

    public abstract boolean isInitialized();

    public abstract boolean isRecording();

    public abstract void startRecording();

    /** Stops reading; paused keeps the microphone open for a later start. */
    public abstract void stopRecording(boolean paused);
}
