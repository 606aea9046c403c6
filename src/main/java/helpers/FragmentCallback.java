package helpers;

import androidx.fragment.app.FragmentActivity;

import callbacks.IdCallback;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.TenorGifViewActivity;

import common.utils.AppUtils;

/** Tells the GIF viewer's user, on the UI thread, whether the GIF was saved to the gallery. */
public final class FragmentCallback implements IdCallback {
    private final TenorGifViewActivity.TenorGifFragment fragment;
    private final int action;

    public FragmentCallback(TenorGifViewActivity.TenorGifFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onResult(final int code, String location) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> AppUtils.showToast(activity,
                code == 0 ? R.string.pic_saved : R.string.error_try_later));
    }
}
