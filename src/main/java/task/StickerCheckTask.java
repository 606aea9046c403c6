package task;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.chatview.SmileyPanel;

import org.json.JSONArray;

/** Finds out off the UI thread whether the pack's stickers can still be added to the smiley packs. */
public final class StickerCheckTask implements Runnable {
    private final MutableLiveData<Boolean> canAdd;
    private final Context context;
    private final String sticker;

    public StickerCheckTask(MutableLiveData<Boolean> canAdd, Context context, String sticker) {
        this.canAdd = canAdd;
        this.context = context;
        this.sticker = sticker;
    }

    @Override
    public void run() {
        final String pkg = sticker.contains(".") ? sticker : "com.renlevik.plugin." + sticker;
        final JSONArray packs = SmileyPanel.loadSmileys(context);
        canAdd.postValue(packs == null || !packs.toString().contains("\"" + pkg + "\""));
    }
}
