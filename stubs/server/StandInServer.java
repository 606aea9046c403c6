/*
 * Stand-in for the app's own back-end server, which can't be had here: a small in-memory HTTP server on a
 * loopback port (JDK com.sun.net.httpserver only), started by the README's start command and by the tests.
 * It answers the requests of the app's request classes (app/request, app/group/request, app/net/upload) from
 * the state those requests build up: accounts and sessions, profiles, photos and uploads served back, nearby
 * and search, messages that become the receiver's events, groups, points, gifts and the leaderboard — and the
 * outside services the code calls (IP location, geocoding, GIF search, the TikTok and Twitter sign-in steps: see
 * Outside) from that same state.
 * Purchases are billing: never granted; only a test's own call (setPaid) marks an account paid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/** The back-end stand-in: one in-memory server per JVM on a free loopback port. */
public class StandInServer {

    private static HttpServer http;
    private static String base;

    /** Starts the stand-in once per JVM (or returns the running one), sets "sayhi.server" and returns its base URL. */
    public static synchronized String start() {
        if (base == null) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.createContext("/", StandInServer::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                // the dispatcher thread takes the daemon flag of the thread that starts it: a daemon, so
                // the stand-in never keeps a finished run or test JVM alive
                Thread starter = new Thread(http::start, "stand-in-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }
        System.setProperty("sayhi.server", base);
        return base;
    }

    /** For a test's own call only: marks an account paid (VIP), as a granted purchase would. */
    public static void setPaid(String hiNo, boolean paid) {
        synchronized (State.I) {
            State.Account a = State.I.accounts.get(hiNo);
            if (a != null) a.userType = paid ? (a.userType | 1) : (a.userType & ~3L);
        }
    }

    /** For a test's own call only: an account's point balance, or -1 for an unknown account. */
    public static int points(String hiNo) {
        synchronized (State.I) {
            State.Account a = State.I.accounts.get(hiNo);
            return a == null ? -1 : a.points;
        }
    }

    /**
     * For a test's own call only: gives a TikTok or Twitter authorisation code an identity (id and name), which
     * those sign-ins otherwise answer as cancelled.
     */
    public static void giveIdentity(String code, String id, String name) {
        synchronized (State.I) {
            State.I.identities.put(code, new String[]{id, name});
        }
    }

    /** For a test's own call only: stores a file the site serves at that path (a mask under 0mask/, a pack under packs/, a GIF under gif/). */
    public static void putFile(String path, byte[] bytes) {
        State.I.files.put(path, bytes);
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            boolean raw = ct != null && !ct.contains("x-www-form-urlencoded") && !ct.contains("json")
                    && !ct.contains("text");
            Req req = new Req(ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(), body, raw);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) req.p.put("bearer", auth.replaceFirst("^Bearer ", ""));
            Object reply;
            synchronized (State.I) {
                reply = Uploads.isUpload(req.seg(0)) && req.segs.size() > 1 ? Uploads.handle(req) : Site.handle(req);
            }
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = req.seg(req.segs.size() - 1).endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                // a stored file's MD5 as its ETag, which S3 clients check the bytes against
                ex.getResponseHeaders().set("ETag", "\"" + Site.md5hex(out) + "\"");
            } else if (reply == null) {
                out = new byte[0];
                status = 404;
            } else {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            out = Json.of("r", 888, "error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
