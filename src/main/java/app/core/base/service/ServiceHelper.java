package app.core.base.service;

/**
 * Holder of the running chat service; RouletteService clears it when it is destroyed.
 */
public final class ServiceHelper {
    public static Object instance;

    private ServiceHelper() {
    }
}
