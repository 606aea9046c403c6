package gf;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Cleans a dynamic-avatar run up when its screen goes.
 */
public final class z_2 implements LifecycleEventObserver {

    private final Runnable cleanUp;

    public z_2(Runnable cleanUp) {
        this.cleanUp = cleanUp;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            cleanUp.run();
        }
    }
}
