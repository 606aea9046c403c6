package ui;

import android.app.Activity;

import com.velbetro.sayhi.R;

import common.customview.CustomAlertBuilder;

/**
 * Tells the user that the balance is too low for what they asked (a tip on a show).
 */
public class CrystalShortageDialog {

    public static void show(Activity activity) {
        new CustomAlertBuilder(1, activity, false)
                .setTitle(R.string.title_not_enough_points)
                .setMessage(activity.getString(R.string.text_not_enough_points))
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
