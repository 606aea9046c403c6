package gf;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Cleans a dynamic-avatar run up when its screen goes.
 */
public final class DynamicAvatarLifecycleObserver implements LifecycleEventObserver {

    private final Runnable cleanUp;

    public DynamicAvatarLifecycleObserver(Runnable cleanUp) {
        this.cleanUp = cleanUp;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            cleanUp.run();
        }
    }
}
