package com.melrabex.chatroulette.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ApiRequest whose reply carries a list of items under "d"; subclasses turn each entry into an
 * item (parse), getList gives them in the reply's order.
 */
public abstract class JsonRequest<T> extends ApiRequest {

    protected JsonRequest(boolean sessionRequired, boolean encrypted) {
        super(sessionRequired, encrypted);
    }

    /** One entry of the reply's "d" array as an item. */
    protected abstract T parse(JSONObject entry) throws Exception;

    /** The items of the last reply; empty when it held none. An entry that can't be read throws. */
    public ArrayList<T> getList() {
        final ArrayList<T> list = new ArrayList<T>();
        final JSONArray array = response == null ? null : response.optJSONArray("d");
        try {
            for (int i = 0; array != null && i < array.length(); ++i) {
                list.add(parse(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // unchecked: the board's callers read the list without a try
            throw new IllegalStateException(e);
        }
        return list;
    }
}
