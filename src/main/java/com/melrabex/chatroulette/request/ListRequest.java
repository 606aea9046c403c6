package com.melrabex.chatroulette.request;

import java.util.ArrayList;

/**
 * A JsonRequest whose callers read the reply's items as results.
 */
public abstract class ListRequest<T> extends JsonRequest<T> {

    protected ListRequest(boolean sessionRequired, boolean encrypted) {
        super(sessionRequired, encrypted);
    }

    /** The items of the last reply, as getList gives them. */
    public ArrayList<T> getResults() throws Exception {
        return getList();
    }
}
