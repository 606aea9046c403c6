package com.velbetro.sayhi.crop;

import java.util.HashSet;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Knows which threads decode pictures for the crop screen, so a paused screen can cancel its own
 * threads' work (they check isCancelled and stop).
 */
final class CropThreadTracker {

    /** The threads one crop screen started. */
    static final class CropThreadSet implements Iterable<Thread> {
        private final WeakHashMap<Thread, Object> threads = new WeakHashMap<>();

        void add(Thread t) {
            threads.put(t, null);
        }

        void remove(Thread t) {
            threads.remove(t);
        }

        @Override
        public Iterator<Thread> iterator() {
            return threads.keySet().iterator();
        }
    }

    private static CropThreadTracker instance;
    private final HashSet<Thread> cancelled = new HashSet<>();

    static synchronized CropThreadTracker getInstance() {
        if (instance == null) {
            instance = new CropThreadTracker();
        }
        return instance;
    }

    synchronized void cancelThread(Thread t) {
        cancelled.add(t);
    }

    synchronized boolean isCancelled(Thread t) {
        return cancelled.contains(t);
    }
}
