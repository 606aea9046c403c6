package com.velbetro.sayhi;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context of another package (a skin or plug-in) as the older home hands it out. Such a
 * context has no application context of its own (null), so it answers with itself, and code that
 * asks for one (inflaters, image loaders) keeps working.
 */
class PackageContextWrapper extends ContextWrapper {

    PackageContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
