package tasks;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Ends a verification upload on the UI thread, by its int: 2 closes the progress dialog and returns
 * the message (string resource) to the caller as "chrl.dt" with RESULT_OK.
 */
public class MessageRunnable implements Runnable {
    private final Activity activity;
    private final int messageRes;
    private final int action;

    public MessageRunnable(Activity activity, int messageRes, int action) {
        this.activity = activity;
        this.messageRes = messageRes;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 2 || activity.isFinishing()) return;
        if (activity instanceof FragmentActivity) {
            final Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("verifyProgress");
            if (f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
        }
        final Intent data = new Intent();
        data.putExtra("chrl.dt", activity.getString(messageRes));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
