/*
 * Read-only content provider serving sticker-pack metadata, sticker lists and sticker image files
 * from per-pack directories. getUriType sorts each URI by its first path segment. query turns
 * metadata and sticker URIs into in-memory cursors, getType maps each kind to a MIME type, and
 * openAssetFile opens one image file read-only. Pack data comes from a config.json in the pack
 * directory and is cached per identifier after the first successful parse. The plain metadata URI
 * reports whichever pack was last set through the static setPackIdentifier.
 */
package com.renlevik.plugin.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import stickerfiles.StickerFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerContentProvider2 extends ContentProvider {

    /**
     * Static, so one value is shared by every provider instance in the process; only
     * setPackIdentifier changes it, and only the plain metadata URI reads it.
     */
    private static String currentPackId = "";


    private String authority;
    /**
     * Touched only inside synchronized getPackInfo and only ever added to, so after a successful
     * parse a pack's config.json is not read again by this instance.
     */
    private final HashMap<String, StickerPack> packCache = new HashMap<>();

    private synchronized StickerPack getPackInfo(String packIdentifier) {
        // Empty or non-plain identifiers return null before any file access.
        if (TextUtils.isEmpty(packIdentifier) || !isPlainName(packIdentifier)) {
            return null;
        }

        // A cache hit skips the file read. A pack whose config is missing or unparseable is not
        // cached, so each later call tries to read it again.
        if (this.packCache.get(packIdentifier) != null) {
            return this.packCache.get(packIdentifier);
        }
        // 从包目录下的 config.json 读取 pack 信息并缓存
        File packDir = StickerFileUtils.getPackDir(getContext(), packIdentifier);
        File config_file = new File(packDir, "config.json");
        if (config_file.exists()) {
            String data = StickerFileUtils.readFile(config_file);
            JSONObject json;
            try {
                json = new JSONObject(data);
                StickerPack sp = StickerPack.fromJson(json);
                this.packCache.put(packIdentifier, sp);
                return sp;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * True when the name has no slash and is not exactly "..", which keeps it to one path
     * component under the pack directory; "a.webp" and "..." pass, "../x" and ".." fail.
     */
    private static boolean isPlainName(String name) {
        return !name.contains("/") && !name.equals("..");
    }

    private static final int URI_STICKERS = 3;
    private static final int URI_STICKERS_ASSET = 4;
    private static final int URI_METADATA = 1;
    private static final int URI_METADATA_PACK = 2;

    /**
     * Only the first segment decides, by exact match, so "stickers_asset/..." never counts as
     * "stickers". "metadata" alone gives URI_METADATA and "metadata/p1" gives URI_METADATA_PACK;
     * an empty path or an unknown first segment gives -1.
     */
    private static int getUriType(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();

        if (pathSegments == null) return -1;
        int size = pathSegments.size();
        if (size < 1) return -1;

        String firstSegment = pathSegments.get(0);

        if (firstSegment.equals("metadata")) {
            if (size == 1) return URI_METADATA;
            return URI_METADATA_PACK;
        }
        if (firstSegment.equals("stickers")) {
            return URI_STICKERS;
        }
        if (firstSegment.equals("stickers_asset")) {
            return URI_STICKERS_ASSET;
        }
        return -1;
    }

    /**
     * Builds a cursor with the thirteen metadata columns and at most one row; an unknown or
     * unreadable pack yields an empty cursor with no notification URI.
     */
    private MatrixCursor buildMetadataCursor(Uri uri, String identifier) {
        String[] keys = new String[] {
                "sticker_pack_identifier",
                "sticker_pack_name",
                "sticker_pack_publisher",
                "sticker_pack_icon",
                "android_play_store_link",
                "ios_app_download_link",
                "sticker_pack_publisher_email",
                "sticker_pack_publisher_website",
                "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website",
                "image_data_version",
                "whatsapp_will_not_cache_stickers",
                "animated_sticker_pack",
        };

        MatrixCursor cursor = new MatrixCursor(keys);
        StickerPack sp = getPackInfo(identifier);

        if (sp != null) {
            String identifier2 = sp.identifier;
            // A non-empty name from StickerFileUtils overrides the name in config.json.
            String name = StickerFileUtils.getPackName(identifier2);
            // Values follow the column order in keys, and the two boolean flags are written as 1
            // or 0.
            Object[] values = new Object[]{
                    identifier2,
                    TextUtils.isEmpty(name) ? sp.name : name,
                    sp.publisher,
                    sp.trayIconFile,
                    sp.androidPlayStoreLink,
                    sp.iosAppDownloadLink,
                    sp.publisherEmail,
                    sp.publisherWebsite,
                    sp.privacyPolicyWebsite,
                    sp.licenseAgreementWebsite,
                    sp.imageDataVersion,
                    sp.whatsappWillNotCacheStickers ? 1 : 0,
                    sp.animatedStickerPack ? 1 : 0
            };
            cursor.addRow(values);
            cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        }
        return cursor;
    }



    @Override
    public final boolean onCreate() {
        // The authority is used only to build MIME types in getType.
        this.authority = StickerFileUtils.getAuthority(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (getUriType(uri))  {
            case URI_METADATA:
                // The plain metadata URI reports the pack set through setPackIdentifier; before
                // any such call, the empty id makes getPackInfo return null and the cursor has no
                // rows.
                return this.buildMetadataCursor(uri, currentPackId);
            case URI_METADATA_PACK:
                // The last segment names the pack, so "metadata/p1" reads pack p1.
                return this.buildMetadataCursor(uri, uri.getLastPathSegment());
            case URI_STICKERS:
                // this uri is used to query stickers in a pack
                String identifier = uri.getLastPathSegment();

                String fileNameKey = "sticker_file_name";
                String emojisKey = "sticker_emoji";

                String keys[] = new String[2];
                keys[0] = fileNameKey;
                keys[1] = emojisKey;

                MatrixCursor cursor = new MatrixCursor(keys);
                StickerPack pack = getPackInfo(identifier);
                if (pack != null) {
                    for (Sticker sticker : pack.getStickers()) {
                        String[] emojis = sticker.emojis;
                        // Each sticker's emoji array becomes one comma-separated string, e.g.
                        // {"a","b"} becomes "a,b".
                        String join = TextUtils.join(",",emojis);
                        cursor.addRow(new Object[]{ sticker.fileName, join});
                    }
                    cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
                }
                return cursor;
        }

        // Reached for unknown URIs and also for stickers_asset URIs, which are served only through
        // openAssetFile.
        throw  new IllegalArgumentException("Unknown URI: " + uri);
    }


    @Override
    public final String getType(Uri uri) {
        switch (getUriType(uri)) {

            case URI_METADATA:
                return "vnd.android.cursor.dir/vnd." +
                        this.authority +
                        ".metadata";
            case URI_METADATA_PACK:
                return "vnd.android.cursor.item/vnd." +
                    this.authority +
                    ".metadata";
            case URI_STICKERS:
                return "vnd.android.cursor.dir/vnd." +
                        this.authority +
                        ".stickers";
            case URI_STICKERS_ASSET:
                // Only the ending of the lowercased last segment is checked: "x.PNG" becomes
                // "x.png" and maps to image/png, and any other ending maps to image/webp.
                String last = uri.getLastPathSegment();
                last = last.toLowerCase();
                if (last.endsWith(".png")) {
                    return "image/png";
                }
                return "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // All three write operations throw, which keeps the provider read-only.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public final AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        // 路径为 stickers_asset/<文件名>/<identifier>
        switch (getUriType(uri)) {
            case URI_STICKERS_ASSET: {

                List<String> pathSegments = uri.getPathSegments();
                // Exactly three segments are required; "stickers_asset/01.webp/p1" opens file
                // 01.webp in the directory of pack p1.
                if (pathSegments.size() != 3) {
                    throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
                }
                String fileName = pathSegments.get(1);
                String identifier = pathSegments.get(2);
                if (TextUtils.isEmpty(identifier)) {
                    throw new IllegalArgumentException("identifier is empty, uri: " + uri);
                }
                if (TextUtils.isEmpty(fileName)) {
                    throw new IllegalArgumentException("file name is empty, uri: " + uri);
                }
                // 文件名与包标识不得跳出包目录
                if (!isPlainName(fileName) || !isPlainName(identifier)) {
                    // A name that fails isPlainName returns null rather than throwing.
                    return null;
                }
                File packDir = StickerFileUtils.getPackDir(this.getContext(), identifier);
                File file = new File(packDir, fileName);
                if (file.exists()) {
                    AssetFileDescriptor d = null;
                    try {
                        // mode is not consulted: the descriptor always opens the file read-only
                        // and spans it from offset 0 to its full length.
                        d = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
                    } catch (FileNotFoundException e) {
                        // An open failure is logged and the still-null descriptor is returned.
                        e.printStackTrace();
                    }
                    return d;
                }
            }
        }
        // Non-asset URIs and files that do not exist both end here with null.
        return null;
    }

    public static void setPackIdentifier(String id) {
        // Changes the pack that every provider instance reports for the plain metadata URI.
        currentPackId = id;
    }
}
