package media;

/** Frames drawn as they are. */
public final class NoEffect extends ArEffect {

    public NoEffect() {
        super("");
    }
}
