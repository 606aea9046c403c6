package com.velbetro.sayhi.crop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * An activity that tells its listeners when it is destroyed, so work started for it (a progress
 * dialog, a background job) can let go of it.
 */
public class MonitoredActivity extends AppCompatActivity {

    /** Told when the activity it listens to is destroyed. */
    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final ArrayList<LifeCycleListener> listeners = new ArrayList<>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener l : new ArrayList<>(listeners)) {
            l.onActivityDestroyed(this);
        }
    }
}
