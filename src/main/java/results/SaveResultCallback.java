package results;

import androidx.activity.result.ActivityResultCallback;

import callbacks.IdCallback;

import com.velbetro.sayhi.profile.TenorGifViewActivity;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

/** The answer to the storage-permission request of a GIF save: the save goes on when granted. */
public final class SaveResultCallback implements ActivityResultCallback<Boolean> {
    private final int action;
    private final TenorGifViewActivity.TenorGifFragment fragment;
    private final TenorGifHelper.GifPreviewModel vm;
    private final IdCallback idCallback;

    public SaveResultCallback(int action, TenorGifViewActivity.TenorGifFragment fragment,
                              TenorGifHelper.GifPreviewModel vm, IdCallback idCallback) {
        this.action = action;
        this.fragment = fragment;
        this.vm = vm;
        this.idCallback = idCallback;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        TenorGifViewActivity.TenorGifFragment.onSaveResult(fragment, vm, idCallback, granted);
    }
}
