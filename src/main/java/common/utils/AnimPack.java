package common.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.velbetro.sayhi.AppConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An animation pack of a plug-in, as its config.json describes it (AnimationResourceLoader reads
 * it from the installed plug-in, the cache or the server): one item per animation, each with its
 * frame files and their delays. Frames of a pack that is not installed are kept in
 * cacheDir/LAST_PART_OF_PACKAGE/ and fetched from the resource host.
 */
public final class AnimPack {

    /** One animation of a pack. */
    public static final class Item {
        public final String name;
        public final int frameCount;
        public final int[] delays;
        private final String file;
        private final String folder;

        Item(String folder, JSONObject anim) throws JSONException {
            this.folder = folder;
            this.name = anim.getString("name");
            final JSONObject drawable = anim.getJSONObject("DrawableAnimation");
            this.file = drawable.getString("file");
            this.frameCount = Integer.parseInt(drawable.getString("number"));
            this.delays = new int[frameCount];
            final JSONArray dur = drawable.getJSONObject("Duration").getJSONArray("dur");
            for (int i = 0; i < frameCount; i++) {
                delays[i] = Integer.parseInt(dur.getString(i));
            }
        }

        /** Frame i (from 0) as stored: the frame files are numbered from 1. */
        public File getFrameFile(int i) {
            return new File(AppConfig.cacheDir + folder + "/" + file + (i + 1));
        }

        public String getFrameUrl(int i) {
            return AppConfig.resourceBaseUrl + folder + "/" + file + (i + 1);
        }

        public String getFolder() {
            return folder;
        }

        /** Makes the pack's frame folder. */
        public static void setup(String pkg) {
            new File(AppConfig.cacheDir + folderOf(pkg)).mkdirs();
        }
    }

    private final Context context;
    private final String pkg;
    private AnimationResourceLoader loader;
    private ArrayList<Item> items;

    public AnimPack(Context context, String pkg) {
        this.context = context;
        this.pkg = pkg;
    }

    static String folderOf(String pkg) {
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /** The pack's items, or null when its description cannot be had (not installed, not downloadable). */
    public static ArrayList<Item> getItems(Context context, String pkg) {
        final String json = new AnimationResourceLoader(context, pkg).loadJsonString();
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            final JSONArray anims = new JSONObject(json).getJSONObject("AnimationSets").getJSONArray("Animation");
            final ArrayList<Item> list = new ArrayList<>(anims.length());
            for (int i = 0; i < anims.length(); i++) {
                list.add(new Item(folderOf(pkg), anims.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /** True when the pack's description and every frame and thumbnail are already here. */
    public static boolean isReady(Context context, String pkg) {
        final ArrayList<Item> list = getItems(context, pkg);
        if (list == null) {
            return false;
        }
        for (Item item : list) {
            if (!context.getFileStreamPath(item.name).exists()) {
                return false;
            }
            for (int i = 0; i < item.frameCount; i++) {
                if (!item.getFrameFile(i).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Reads the pack's description, so its animations can be built. */
    public void loadFrames() {
        loader = new AnimationResourceLoader(context, pkg);
        loader.loadJsonString();
        items = getItems(context, pkg);
    }

    /** The animations' names in the pack's order. */
    public String[] getFileNames() throws JSONException {
        if (items == null) {
            throw new JSONException("pack " + pkg + " not loaded");
        }
        final String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).name;
        }
        return names;
    }

    /** The named animation built from its frames (isMine: the frames may still be loading). */
    public AnimationDrawable createDrawable(String name, boolean isMine, boolean oneShot) {
        if (loader == null) {
            loadFrames();
        }
        final AnimationDrawable d = loader.getDrawableAnimation(name, isMine);
        if (d != null) {
            d.setOneShot(oneShot);
        }
        return d;
    }
}
