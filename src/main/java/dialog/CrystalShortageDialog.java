package dialog;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

/**
 * Date dialogs of the sign-up screens.
 */
public class CrystalShortageDialog {
    /**
     * Shows a date picker opened at the given time. With limitToAdult the latest date that can be
     * picked is 18 years before today.
     */
    public static void showDatePicker(Activity activity, DatePickerDialog.OnDateSetListener listener,
                                      long initialTime, boolean limitToAdult) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(initialTime);
        final DatePickerDialog dialog = new DatePickerDialog(activity, listener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (limitToAdult) {
            final Calendar max = Calendar.getInstance();
            max.add(Calendar.YEAR, -18);
            dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
