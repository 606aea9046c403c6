package com.velbetro.sayhi.lifecycle;

import android.database.Cursor;

/**
 * A data source a CursorViewModel owns: it holds the last Cursor it loaded, which the ViewModel
 * closes when it is cleared.
 */
public interface CursorDataSource {

    /** The Cursor held now, or null when none is loaded. */
    Cursor getCursor();
}
