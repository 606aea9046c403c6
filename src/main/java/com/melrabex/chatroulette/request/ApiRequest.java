package com.melrabex.chatroulette.request;

import app.request.JsonRequest;
import app.request.LoginReq;

import com.velbetro.sayhi.AppConfig;

/**
 * A JSON request to the app's server whose subclasses name the address (getRequestURL) and add
 * their parameters to {@link #request}; getJSONResult sends it and returns the reply's code.
 */
public abstract class ApiRequest extends JsonRequest {

    /** The request's parameters. */
    protected final Params request = new Params();

    protected ApiRequest(boolean sessionRequired, boolean encrypted) {
        super(sessionRequired, encrypted);
    }

    /** The address the request goes to, as the subclass writes it. */
    protected abstract String getRequestURL();

    @Override
    protected String getUrl() {
        return AppConfig.server(getRequestURL());
    }

    /** Sends the request; the reply's "r" code (0 is success), or 103/128/888 as execute gives. */
    public int getJSONResult() {
        return execute();
    }

    /** Encrypts and URL-encodes a query string with the session key, as the "ed" field carries. */
    public static String signEncodeURL(String params) {
        return LoginReq.encryptPayload(params);
    }

    /** The parameters of one request; every value is sent as text. */
    protected final class Params {
        public void put(String key, Object value) {
            client.put(key, String.valueOf(value));
        }
    }
}
