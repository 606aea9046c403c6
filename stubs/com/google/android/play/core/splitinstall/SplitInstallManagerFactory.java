/*
 * Stand-in for Play Core's SplitInstallManagerFactory (not served by the registry). In this build every feature
 * module (the voice rooms' "chatroom" among them) is part of the app itself, so an install has nothing to
 * download: the session starts, its task answers the session id and the listeners then hear it installed (5),
 * all on the main thread as Play Core tells them. Modules count as installed once a session installed them.
 */
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The app's one split-install manager. */
public class SplitInstallManagerFactory {
    private static InAppManager manager;

    private SplitInstallManagerFactory() {
    }

    public static synchronized SplitInstallManager create(Context context) {
        if (manager == null) {
            manager = new InAppManager();
        }
        return manager;
    }

    /** Installs at once what the app already holds. */
    private static final class InAppManager implements SplitInstallManager {
        private static final int INSTALLED = 5, CANCELED = 7;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Set<String> installed = Collections.synchronizedSet(new HashSet<String>());
        private final Map<Integer, SplitInstallSessionState> sessions = new HashMap<>();
        private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
        private int lastSession;

        @Override
        public synchronized Task<Integer> startInstall(final SplitInstallRequest request) {
            final int id = ++lastSession;
            final SplitInstallSessionState state = new SplitInstallSessionState(id, INSTALLED, 0, 0);
            sessions.put(id, state);
            final Answer<Integer> task = new Answer<>();
            main.post(() -> {
                installed.addAll(request.getModuleNames());
                task.complete(id, null);
                main.post(() -> tell(state));
            });
            return task;
        }

        @Override
        public synchronized Task<Void> cancelInstall(int sessionId) {
            final SplitInstallSessionState state = sessions.get(sessionId);
            final Answer<Void> task = new Answer<>();
            if (state == null) {
                task.complete(null, new IllegalArgumentException("no session " + sessionId));
            } else if (state.status() == INSTALLED) {
                task.complete(null, new IllegalStateException("session " + sessionId + " is complete"));
            } else {
                final SplitInstallSessionState canceled = new SplitInstallSessionState(sessionId, CANCELED, 0, 0);
                sessions.put(sessionId, canceled);
                task.complete(null, null);
                main.post(() -> tell(canceled));
            }
            return task;
        }

        @Override
        public synchronized Task<SplitInstallSessionState> getSessionState(int sessionId) {
            final Answer<SplitInstallSessionState> task = new Answer<>();
            final SplitInstallSessionState state = sessions.get(sessionId);
            task.complete(state, state == null ? new IllegalArgumentException("no session " + sessionId) : null);
            return task;
        }

        @Override
        public Set<String> getInstalledModules() {
            synchronized (installed) {
                return new HashSet<>(installed);
            }
        }

        @Override
        public synchronized void registerListener(SplitInstallStateUpdatedListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public synchronized void unregisterListener(SplitInstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }

        private void tell(SplitInstallSessionState state) {
            final List<SplitInstallStateUpdatedListener> now;
            synchronized (this) {
                now = new ArrayList<>(listeners);
            }
            for (SplitInstallStateUpdatedListener l : now) {
                l.onStateUpdate(state);
            }
        }

        /** A task this manager completes; its listeners hear it on the main thread. */
        private final class Answer<T> extends Task<T> {
            private boolean complete;
            private T result;
            private Exception exception;
            private final List<OnCompleteListener<T>> waiting = new ArrayList<>();

            synchronized void complete(T result, Exception exception) {
                this.result = result;
                this.exception = exception;
                complete = true;
                for (OnCompleteListener<T> l : waiting) {
                    main.post(() -> l.onComplete(this));
                }
                waiting.clear();
            }

            @Override
            public synchronized boolean isComplete() {
                return complete;
            }

            @Override
            public synchronized boolean isSuccessful() {
                return complete && exception == null;
            }

            @Override
            public synchronized T getResult() {
                if (exception != null) {
                    throw new IllegalStateException(exception);
                }
                return result;
            }

            @Override
            public synchronized Exception getException() {
                return exception;
            }

            @Override
            public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
                if (complete) {
                    main.post(() -> listener.onComplete(this));
                } else {
                    waiting.add(listener);
                }
                return this;
            }
        }
    }
}
