// Stand-in for the small WebSocket client library the event socket uses, which no registry serves: a plain
// RFC 6455 client for text frames over ws:// or wss://. Only the members the event socket calls are here.
package b.c.a;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/** The event socket's WebSocket client: connects, sends text and hands the socket's events to its listener. */
public class WebSocketClient {

    /** Receives the socket's life: opened, closed with a code and reason, failed, and each text message. */
    public interface Listener {
        void onConnect();

        void onDisconnect(int code, String reason);

        void onError(Exception e);

        void onMessage(String payload);
    }

    private final URI uri;
    private volatile Listener listener;
    private volatile Socket socket;
    private volatile boolean open;
    private final SecureRandom random = new SecureRandom();

    public WebSocketClient(URI uri, Listener listener, List<?> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
    }

    /** Connects on a thread of its own and then reads until the socket closes. */
    public void connect() {
        Thread t = new Thread(this::run, "ws-" + uri.getHost());
        t.setDaemon(true);
        t.start();
    }

    public boolean isConnected() {
        return open;
    }

    public void setListener(Listener newListener) {
        listener = newListener;
    }

    public void send(String text) {
        try {
            send(0x1, text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            fail(e);
        }
    }

    public void disconnect() {
        open = false;
        Socket s = socket;
        if (s != null) {
            try {
                send(0x8, new byte[0]);
            } catch (IOException ignored) {
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void run() {
        try {
            boolean secure = "wss".equals(uri.getScheme()) || "https".equals(uri.getScheme());
            int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
            socket = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
                    : new Socket(uri.getHost(), port);
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            String request = "GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + ":" + port
                    + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
                    + Base64.getEncoder().encodeToString(nonce) + "\r\nSec-WebSocket-Version: 13\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String status = readLine(in);
            if (!status.contains(" 101")) {
                throw new IOException("handshake refused: " + status);
            }
            while (!readLine(in).isEmpty()) {
                // skip the reply's headers
            }
            open = true;
            Listener l = listener;
            if (l != null) {
                l.onConnect();
            }
            readFrames(in);
        } catch (Exception e) {
            fail(e);
        }
    }

    private void readFrames(DataInputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            if (len == 126) {
                len = in.readUnsignedShort();
            } else if (len == 127) {
                len = in.readLong();
            }
            byte[] mask = (b1 & 0x80) != 0 ? new byte[4] : null;
            if (mask != null) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i & 3];
                }
            }
            int opcode = b0 & 0x0f;
            if (opcode == 0x8) {
                int code = payload.length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 1000;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                closed(code, reason);
                return;
            } else if (opcode == 0x9) {
                send(0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x0) {
                text.append(new String(payload, StandardCharsets.UTF_8));
                if ((b0 & 0x80) != 0) {
                    Listener l = listener;
                    if (l != null) {
                        l.onMessage(text.toString());
                    }
                    text.setLength(0);
                }
            }
        }
    }

    private synchronized void send(int opcode, byte[] payload) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        OutputStream out = s.getOutputStream();
        out.write(0x80 | opcode);
        int len = payload.length;
        if (len < 126) {
            out.write(0x80 | len);
        } else if (len < 65536) {
            out.write(0x80 | 126);
            out.write(len >>> 8);
            out.write(len & 0xff);
        } else {
            out.write(0x80 | 127);
            for (int i = 7; i >= 0; i--) {
                out.write((int) ((long) len >>> (8 * i)) & 0xff);
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        out.write(mask);
        byte[] masked = new byte[len];
        for (int i = 0; i < len; i++) {
            masked[i] = (byte) (payload[i] ^ mask[i & 3]);
        }
        out.write(masked);
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private void closed(int code, String reason) {
        boolean was = open;
        open = false;
        Listener l = listener;
        if (was && l != null) {
            l.onDisconnect(code, reason);
        }
    }

    private void fail(Exception e) {
        if (!open && socket != null && socket.isClosed()) {
            return;
        }
        open = false;
        Listener l = listener;
        if (l != null) {
            l.onError(e);
        }
    }
}
