package com.velbetro.sayhi;

import common.utils.AppUtils;

/**
 * Addresses of the server's pictures (avatars, thumbnails, country flags) under the configured
 * hosts, and the cache keys and storage request parts of photos.
 */
public final class ImageUrls {

    private ImageUrls() {
    }

    /** An avatar by its stored name; a full address is kept as it is. */
    public static String avatarUrl(String avatar) {
        if (avatar == null || avatar.length() == 0) {
            return null;
        }
        return avatar.startsWith("http") ? AppConfig.server(avatar) : AppConfig.avatarBaseUrl + avatar;
    }

    /** A member's avatar by id; size 0 is the full picture, else the small one. */
    public static String avatarUrlById(int size, String id) {
        return AppConfig.avatarBaseUrl + id + (size == 0 ? "" : "_s");
    }

    /** Where the country flag images lie; the lower-case country code follows. */
    public static String flagBaseUrl() {
        return AppConfig.resourceUrl + "flags/";
    }

    /** A video or show thumbnail by its key. */
    public static String toUrl(String thumb) {
        return thumb.startsWith("http") ? AppConfig.server(thumb) : AppConfig.thumbPrefix + thumb;
    }

    /** The key under which a photo's file is cached. */
    public static String getCacheKey(String photo) {
        return AppUtils.md5(photo);
    }

    /** The storage bucket and key of a member's chat photo, as Tracking.trackEvent takes them. */
    public static String[] getRequestParts(String name) {
        return new String[]{"p-l", name};
    }
}
