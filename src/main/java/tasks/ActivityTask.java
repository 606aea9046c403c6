package tasks;

import android.database.Cursor;
import android.provider.MediaStore;

import com.velbetro.sayhi.chatroom.ShowMusicListActivity;

import java.util.ArrayList;
import java.util.List;

import model.MusicItem;

/**
 * Executor work for the music picker: action 7 reads the device's music (title and file, by title)
 * and hands the list to the screen on the UI thread.
 */
public final class ActivityTask implements Runnable {
    private final ShowMusicListActivity activity;
    private final int action;

    public ActivityTask(ShowMusicListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 7) return;
        final List<MusicItem> list = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE)) {
            while (c != null && c.moveToNext()) {
                list.add(new MusicItem(c.getString(0), c.getString(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(() -> ShowMusicListActivity.setupAdapter(activity, list));
    }
}
