package helpers;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.profile.TenorGifViewActivity;

/** Runs once the GIF is copied into the share folder: opens the share chooser for that file. */
public final class LoadBuddiesTask implements Runnable {
    private final TenorGifViewActivity.TenorGifFragment fragment;
    private final String fileName;

    public LoadBuddiesTask(TenorGifViewActivity.TenorGifFragment fragment, String fileName) {
        this.fragment = fragment;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() ->
                    TenorGifViewActivity.TenorGifFragment.shareFromPath(fragment, activity, fileName));
        }
    }
}
