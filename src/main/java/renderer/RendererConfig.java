package renderer;

/** Which drawing path a screen uses: the current one or the legacy one. */
public final class RendererConfig {
    public enum Version {
        LATEST,
        LEGACY
    }
}
