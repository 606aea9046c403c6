package com.renlevik.plugin.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Sticker apps read the packs under files/stickers/ID/: metadata, the stickers, their image files. */
public class StickerContentProvider2Test extends ServerTestCase {

    private static final String AUTH = "com.velbetro.sayhi.stickercontentprovider";

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void packsAreServedFromTheirFolder() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File dir = new File(c.getFilesDir(), "stickers/cats");
        write(new File(dir, "config.json"), "{\"identifier\":\"cats\",\"name\":\"Cats\",\"publisher\":\"Me\","
                + "\"tray_image_file\":\"tray.png\",\"stickers\":[{\"image_file\":\"1.webp\",\"emojis\":[\"a\",\"b\"]}]}");
        write(new File(dir, "1.webp"), "RIFF");
        Robolectric.setupContentProvider(StickerContentProvider2.class, AUTH);
        ContentResolver r = c.getContentResolver();

        try (Cursor m = r.query(Uri.parse("content://" + AUTH + "/metadata/cats"), null, null, null, null)) {
            m.moveToFirst();
            assertEquals("Cats", m.getString(m.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.png", m.getString(m.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        try (Cursor s = r.query(Uri.parse("content://" + AUTH + "/stickers/cats"), null, null, null, null)) {
            s.moveToFirst();
            assertEquals("1.webp", s.getString(0));
            assertEquals("a,b", s.getString(1));
        }
        assertEquals("image/webp", r.getType(Uri.parse("content://" + AUTH + "/stickers_asset/cats/1.webp")));
        // (not closed: closing a descriptor needs reflection the test JVM does not open)
        assertEquals(4, r.openAssetFileDescriptor(Uri.parse("content://" + AUTH + "/stickers_asset/1.webp/cats"), "r")
                .getLength());
        // the bare metadata address reports the pack set last; none yet
        try (Cursor none = r.query(Uri.parse("content://" + AUTH + "/metadata"), null, null, null, null)) {
            assertEquals(0, none.getCount());
        }
    }

    @Test
    public void namesLeavingThePackFolderAreRefused() throws Exception {
        Robolectric.setupContentProvider(StickerContentProvider2.class, AUTH);
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor m = r.query(Uri.parse("content://" + AUTH + "/metadata/.."), null, null, null, null)) {
            assertEquals(0, m.getCount());
        }
        assertNull(r.openAssetFileDescriptor(Uri.parse("content://" + AUTH + "/stickers_asset/../cats"), "r"));
    }
}
