package handler;

import callback.ResultCallback;

/** Runs a request given as its parameters and reports the result to the callback. */
public interface RequestHandler {
    void handle(String[] params, ResultCallback callback);
}
