package com.velbetro.sayhi;

import app.request.BaseRequest;
import callback.ResultCallback;

/**
 * The signed-in session as the voice room module sees it: reconnect starts the chat service to sign in again
 * and tells the callback (0) once a session id is there, or 103 when none came.
 */
public final class SessionService {
    private static final long WAIT_MS = 10000, STEP_MS = 200;

    private SessionService() {
    }

    public static void reconnect(final ResultCallback callback) {
        AppConfig.executor.execute(() -> {
            final room.RoomActivityDelegate d = xd.RoomState.getDelegate();
            if (BaseRequest.sessionId == null && d != null) {
                // the chat service signs in again when started
                d.getContext().startService(new android.content.Intent(d.getContext(), RouletteService.class)
                        .setAction("com.renlevik.roulette"));
            }
            // the service signs in on its own thread; wait a while for the session id it sets
            for (long t = 0; BaseRequest.sessionId == null && t < WAIT_MS; t += STEP_MS) {
                try {
                    Thread.sleep(STEP_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
            callback.onUpdate(BaseRequest.sessionId != null ? 0 : 103, null);
        });
    }
}
