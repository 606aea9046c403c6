package worker;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.AnimListActivity;

import common.utils.AnimPack;

/** Loads an animation pack (and downloads its missing frames) off the UI thread. */
public final class AnimLoadTask implements Runnable {
    private final int action;
    private final AnimListActivity.AnimLoadViewModel vm;
    private final Context context;
    private final MutableLiveData<AnimPack> packData;
    private final MutableLiveData<int[]> progressData;
    private final String pkg;

    public AnimLoadTask(int action, AnimListActivity.AnimLoadViewModel vm, Context context,
                        MutableLiveData<AnimPack> packData, MutableLiveData<int[]> progressData, String pkg) {
        this.action = action;
        this.vm = vm;
        this.context = context;
        this.packData = packData;
        this.progressData = progressData;
        this.pkg = pkg;
    }

    @Override
    public void run() {
        AnimListActivity.AnimLoadViewModel.loadAnimation(vm, context, pkg, packData, progressData);
    }
}
