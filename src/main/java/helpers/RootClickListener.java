package helpers;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.profile.TenorGifViewActivity;

/** A tap beside the GIF closes the viewer. */
public final class RootClickListener implements View.OnClickListener {
    private final TenorGifViewActivity.TenorGifFragment fragment;

    public RootClickListener(TenorGifViewActivity.TenorGifFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
