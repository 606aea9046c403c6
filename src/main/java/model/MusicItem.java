package model;

/**
 * A piece of music on the device that a show can use: its title and file path.
 */
public class MusicItem {
    public final String title;
    public final String path;

    public MusicItem(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
