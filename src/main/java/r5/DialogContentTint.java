package r5;

import android.content.Context;
import android.view.View;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/**
 * Gives a dialog's content view the installed theme's tint.
 */
public final class DialogContentTint {

    private DialogContentTint() {
    }

    public static void apply(Context context, View view) {
        ThemeUtils.applyTintToView(view);
    }
}
