package com.melrabex.chatroulette.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches a chat room clip from the clip store (host and port set by setServer) into a folder.
 */
public final class FileDownloader {

    private static String host = "127.0.0.1";
    private static int port = 80;

    private FileDownloader() {
    }

    public static synchronized void setServer(String h, int p) {
        host = h;
        port = p;
    }

    /** True when the clip was saved as dir + name. */
    public static boolean download(String dir, String name) {
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL("http", host, port,
                    "/chrv/" + URLEncoder.encode(name, "UTF-8")).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
                final byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            app.util.Logger.logError("FileDownloader", "ERROR in download " + name, e);
            return false;
        }
    }
}
