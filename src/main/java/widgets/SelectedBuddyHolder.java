package widgets;

import android.app.Activity;

import com.velbetro.sayhi.R;

import common.customview.CustomAlertBuilder;

/**
 * Asks before a show is unlocked: with a day (dateKey) it offers one of that day's count free unlocks,
 * without one it names the price (count points). Yes calls the confirm listener.
 */
public final class SelectedBuddyHolder {

    /** Told when the user says yes. */
    public interface ConfirmListener {
        void onConfirm();
    }

    private final Activity activity;
    private final boolean cancelable;
    private final int count;
    private final String dateKey;
    private ConfirmListener listener;

    public SelectedBuddyHolder(Activity activity, boolean cancelable, int count, String dateKey) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.count = count;
        this.dateKey = dateKey;
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        final String message = dateKey != null
                ? activity.getString(R.string.show_daily_unlock_left, count)
                : activity.getString(R.string.show_need_points, String.valueOf(count));
        final CustomAlertBuilder builder = new CustomAlertBuilder(1, activity);
        builder.setCancelable(cancelable);
        builder.setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    if (listener != null) listener.onConfirm();
                })
                .setNegativeButton(R.string.cancel, new DismissListener(0))
                .show();
    }
}
