package helpers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.TenorGifViewActivity;

/** Asks before removing the viewed GIF; yes hands its id back to the caller (finishWithResult). */
public final class DeleteClickListener implements View.OnClickListener {
    private final TenorGifViewActivity.TenorGifFragment fragment;
    private final int action;

    public DeleteClickListener(TenorGifViewActivity.TenorGifFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog[] shown = new AlertDialog[1];
        shown[0] = new AlertDialog.Builder(fragment.requireActivity())
                .setMessage(R.string.message_delete)
                .setPositiveButton(R.string.yes,
                        (d, w) -> TenorGifViewActivity.TenorGifFragment.finishWithResult(fragment, shown[0]))
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
