/*
 * Runnable that sets a fixed text on a TextView; the loader posts it with runOnUiThread so the
 * change happens on the UI thread.
 */
package com.velbetro.sayhi;

import android.widget.TextView;

public final class SetTextRunnable
implements Runnable
{

    public final TextView textView;
    public final CharSequence text;

    public final void run() {
        this.textView.setText(this.text);
    }

    public SetTextRunnable(TextView textView, CharSequence text) {
        this.textView = textView;
        this.text = text;
    }
}
