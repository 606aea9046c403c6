package com.velbetro.sayhi.lifecycle;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import android.database.Cursor;

/**
 * In MVVM pattern, ViewModel owns the instance of data source which contains
 * Cursor. This ViewModel closes the final Cursor object when it is cleared.
 * This task is done by <code>CursorViewModel.onCleared()</code> method.
 */
public abstract class CursorViewModel<D extends CursorDataSource> extends AndroidViewModel {

    /**
     * The data source for the ViewModel
     */
    protected final D dataSource;

    public CursorViewModel(Application application) {
        super(application);
        // Runs inside the superclass constructor, before subclass fields are initialized, so
        // implementations must not rely on them.
        dataSource = createDataSource(application);
    }

    protected abstract D createDataSource(Application application);


    /**
     * Final so subclasses cannot skip the close. Only the cursor the data source holds at clear
     * time is closed, and a null or already closed one is left alone.
     */
    @Override
    protected final void onCleared() {
        final Cursor cursor = dataSource.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }//onCleared()

}//CursorViewModel
