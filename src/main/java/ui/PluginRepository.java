package ui;

import android.app.Activity;

import com.melrabex.chatroulette.plugin.MoreDataLoader;
import com.melrabex.chatroulette.structs.PluginItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji and theme plug-ins the server has listed so far (MoreDataLoader's lists); empty
 * before the first answer.
 */
public final class PluginRepository {

    private PluginRepository() {
    }

    public static ArrayList<PluginItem> getEmojiPlugins(Activity activity) {
        return copy(MoreDataLoader.getEmojiList());
    }

    public static ArrayList<PluginItem> getThemePlugins(Activity activity) {
        return copy(MoreDataLoader.getThemeList());
    }

    private static ArrayList<PluginItem> copy(List<PluginItem> list) {
        return list == null ? new ArrayList<PluginItem>() : new ArrayList<PluginItem>(list);
    }
}
