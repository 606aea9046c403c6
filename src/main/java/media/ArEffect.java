package media;

/** A picture effect (shader) a call's video renderer draws the frames through, known by its name. */
public class ArEffect {

    private final String name;

    public ArEffect(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
