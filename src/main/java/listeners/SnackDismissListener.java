package listeners;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** A snackbar's action that closes it. */
public final class SnackDismissListener implements View.OnClickListener {
    private final Snackbar snackbar;

    public SnackDismissListener(Snackbar snackbar, int kind) {
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
    }
}
