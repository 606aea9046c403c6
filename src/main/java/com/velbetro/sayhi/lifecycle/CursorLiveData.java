package com.velbetro.sayhi.lifecycle;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

/**
 * A LiveData holding the last Cursor a data source loaded; CursorViewModel closes it when cleared.
 */
public abstract class CursorLiveData extends LiveData<Cursor> implements CursorDataSource {

    @Override
    public Cursor getCursor() {
        return getValue();
    }
}
