package bbs;

/** The board's home screen, which takes the app's session and place before each load. */
public interface BoardHost {
    void loadConfig();
}
