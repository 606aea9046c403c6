/*
 * Reads the bundled "privacy" asset line by line, parses the accumulated text as HTML, and posts
 * the result to the given TextView through SetTextRunnable on the UI thread.
 */
package com.velbetro.sayhi;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class PrivacyLoaderRunnable
implements Runnable
{

    public final PrivacyActivity activity;
    public final TextView textView;

    @Override
    public final void run() {
        PrivacyActivity activity = this.activity;
        TextView textView = this.textView;
        try {
            // The asset is decoded with the platform default charset.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(activity.getAssets().open("privacy")));
            StringBuilder stringBuilder = new StringBuilder();
            do {
                // readLine drops line terminators, so the lines are appended back to back with no
                // separator between them.
                String string = bufferedReader.readLine();
                if (string == null) {
                    Spanned spanned = Html.fromHtml(stringBuilder.toString());
                    // Setting text must happen on the UI thread, so the parsed text is posted
                    // there instead of being set directly.
                    activity.runOnUiThread(new SetTextRunnable(textView, spanned));
                    bufferedReader.close();
                    break;
                }
                stringBuilder.append(string);
            } while (true);
        }
        catch (IOException iOException) {
            // On a read error nothing is posted, and the text view keeps whatever it showed
            // before.
            iOException.printStackTrace();
        }
    }

    public PrivacyLoaderRunnable(PrivacyActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }
}
