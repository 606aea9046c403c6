package sticker;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import common.utils.AnimationResourceLoader;

import java.util.concurrent.Executor;

/**
 * Fetches a sticker pack's description (AnimationResourceLoader: the installed plug-in, the cache
 * or the server) on the executor; the live value is 0 while loading, 100 once it is here, -1 when
 * it cannot be had.
 */
public final class StickerLoader {
    public static final int DEFAULT_ARG = 0;

    private StickerLoader() {
    }

    public static LiveData<Integer> load(final Context context, Executor executor, String sticker) {
        final MutableLiveData<Integer> progress = new MutableLiveData<>(0);
        final String pkg = sticker.contains(".") ? sticker : "com.renlevik.plugin." + sticker;
        executor.execute(() -> {
            final String json = new AnimationResourceLoader(context, pkg).loadJsonString();
            progress.postValue(json != null && json.length() > 0 ? 100 : -1);
        });
        return progress;
    }
}
