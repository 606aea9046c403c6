package com.teldavex.sa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Downloads the resource pack and unpacks it under ResourcePaths.baseDir, telling the screen's handler. */
final class ResourceDownloadThread extends Thread {
    private final SoundAnimationActivity activity;

    ResourceDownloadThread(SoundAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ResourcePaths.packUrl()).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode());
            int total = c.getContentLength();
            File base = new File(ResourcePaths.baseDir).getCanonicalFile();
            final long[] got = new long[1];
            try (InputStream raw = new FilterInputStream(c.getInputStream()) {
                     @Override
                     public int read() throws IOException {
                         int b = super.read();
                         if (b >= 0) got[0]++;
                         return b;
                     }

                     @Override
                     public int read(byte[] b, int off, int len) throws IOException {
                         int k = super.read(b, off, len);
                         if (k > 0) got[0] += k;
                         return k;
                     }
                 }; ZipInputStream zip = new ZipInputStream(raw)) {
                byte[] buf = new byte[16384];
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    File f = new File(base, e.getName()).getCanonicalFile();
                    // an entry may not leave the resource folder
                    if (!f.getPath().startsWith(base.getPath() + File.separator)) throw new IOException("bad entry " + e.getName());
                    if (e.isDirectory()) {
                        f.mkdirs();
                        continue;
                    }
                    f.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        int n;
                        while ((n = zip.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    if (total > 0) {
                        activity.handler.obtainMessage(SoundHandler.PROGRESS, (int) Math.min(100, got[0] * 100 / total), 0)
                                .sendToTarget();
                    }
                }
            }
            if (!new File(base, "tsy/tsy0001.a").exists()) throw new IOException("pack without frames");
            activity.handler.sendEmptyMessage(SoundHandler.LOADED);
        } catch (IOException e) {
            activity.handler.sendEmptyMessage(SoundHandler.FAILED);
        }
    }
}
