package helper;

/**
 * Animation packs whose sticker folder is not the last part of their package name: the suffix at
 * an index maps to the folder at the same index. No such pack is known, so every pack's folder is
 * its suffix.
 */
public final class PluginRepository {
    public static final String[] suffixes = {};
    public static final String[] stickerFolders = {};

    private PluginRepository() {
    }
}
