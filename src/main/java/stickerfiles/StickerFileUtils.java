package stickerfiles;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Where the sticker packs lie (files/stickers/ID/) and the provider's authority. */
public final class StickerFileUtils {

    private StickerFileUtils() {
    }

    /** The authority the manifest gives the sticker provider. */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".stickercontentprovider";
    }

    public static File getPackDir(Context context, String identifier) {
        return new File(new File(context.getFilesDir(), "stickers"), identifier);
    }

    /** A local display name for the pack; none is kept, so null leaves the name from config.json. */
    public static String getPackName(String identifier) {
        return null;
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
