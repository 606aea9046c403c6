package display;

import com.melrabex.chatroulette.plugin.ThemeUtils;

/** Another version's name for asking whether an installed theme colours the screens (ThemeUtils'). */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** A theme is installed, so its colours replace the layout's. */
    public static boolean useCustomColors() {
        return ThemeUtils.getThemeInfo() != null;
    }
}
