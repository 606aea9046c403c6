package listeners;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import data.ListEntry;

/** Once the loading dialog's horoscope is worked out: closes the dialog and asks for the detail page. */
public class DetailObserver implements Observer<ListEntry> {
    private final DialogFragment dialog;
    private final int position;

    public DetailObserver(DialogFragment dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onChanged(ListEntry entry) {
        if (entry == null || !dialog.isAdded()) return;
        Bundle b = new Bundle();
        b.putInt(Intent.EXTRA_INDEX, position);
        dialog.getParentFragmentManager().setFragmentResult("detail", b);
        dialog.dismissAllowingStateLoss();
    }
}
