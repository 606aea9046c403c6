package bottleui;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.rallemex.BottleActivity;

/** Stops a page's voice playback when the page's view goes. */
public final class VoicePlayerLifecycleObserver implements DefaultLifecycleObserver {
    private final BottleActivity.VoicePlayer player;

    public VoicePlayerLifecycleObserver(BottleActivity.VoicePlayer player) {
        this.player = player;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        player.stop();
    }
}
