/*
 * A dialog click listener that ignores the click and the button index.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;

class NoOpClickListener3 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface _dialog, int _which) {}
}
