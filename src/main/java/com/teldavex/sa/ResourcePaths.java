package com.teldavex.sa;

import com.velbetro.sayhi.AppConfig;

/** Where the animation's downloaded pictures lie (backgrounds, clouds, the "tsy" frames). */
final class ResourcePaths {

    static String baseDir = AppConfig.baseDir + "sa";

    /** The resource pack on the app's server (a zip of the files under baseDir). */
    static String packUrl() {
        return AppConfig.siteUrl + "sa_res.zip";
    }

    private ResourcePaths() {
    }
}
