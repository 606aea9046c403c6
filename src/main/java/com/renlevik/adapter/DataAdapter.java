package com.renlevik.adapter;

/**
 * A list adapter whose rows can be re-bound from its current data once something they show has
 * loaded.
 */
public interface DataAdapter {
    Object getData();

    void setData(Object data);

    void refresh();
}
