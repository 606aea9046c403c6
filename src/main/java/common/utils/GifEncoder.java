package common.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an animated GIF (GIF89a, looping) frame by frame: start with the stream, addFrame for each
 * picture and setDelay for the one just added, then finish. Colours are mapped to one fixed
 * palette of 6 x 7 x 6 levels, so no frame needs its own table; frames take the first frame's size.
 */
public class GifEncoder {

    private OutputStream out;
    private int width;
    private int height;
    private byte[] pendingPixels;
    private int pendingDelay;
    private boolean ok;

    public boolean start(OutputStream os) {
        out = os;
        ok = os != null;
        return ok;
    }

    /** Adds a frame; a following setDelay gives its display time. */
    public boolean addFrame(Bitmap bitmap) {
        if (!ok || bitmap == null) {
            return false;
        }
        try {
            if (pendingPixels == null && width == 0) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                writeHeader();
            } else {
                flushFrame();
            }
            Bitmap b = bitmap;
            if (b.getWidth() != width || b.getHeight() != height) {
                b = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            final int[] argb = new int[width * height];
            b.getPixels(argb, 0, width, 0, 0, width, height);
            if (b != bitmap) {
                b.recycle();
            }
            pendingPixels = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                final int c = argb[i];
                final int r = ((c >> 16) & 0xff) * 6 / 256;
                final int g = ((c >> 8) & 0xff) * 7 / 256;
                final int bl = (c & 0xff) * 6 / 256;
                pendingPixels[i] = (byte) (r * 42 + g * 6 + bl);
            }
            pendingDelay = 0;
            return true;
        } catch (IOException e) {
            ok = false;
            return false;
        }
    }

    /** The display time of the frame added last, in milliseconds. */
    public void setDelay(int ms) {
        pendingDelay = ms;
    }

    /** Writes the last frame and the trailer and closes the stream; false when anything failed. */
    public boolean finish() {
        if (!ok) {
            closeQuietly();
            return false;
        }
        try {
            flushFrame();
            out.write(0x3b);
            out.flush();
            out.close();
            return width > 0;
        } catch (IOException e) {
            closeQuietly();
            return false;
        } finally {
            ok = false;
        }
    }

    private void closeQuietly() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // a global table of 256 entries, 8 bits a colour
        out.write(0xf7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            if (i < 252) {
                out.write((i / 42) * 255 / 5);
                out.write(((i / 6) % 7) * 255 / 6);
                out.write((i % 6) * 255 / 5);
            } else {
                out.write(0);
                out.write(0);
                out.write(0);
            }
        }
        // loop for ever
        out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private void flushFrame() throws IOException {
        if (pendingPixels == null) {
            return;
        }
        // graphic control: no disposal, the delay in hundredths of a second
        out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
        writeShort(pendingDelay / 10);
        out.write(0);
        out.write(0);
        // image descriptor over the whole screen, no local table
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0);
        writeLzw(pendingPixels);
        pendingPixels = null;
    }

    private void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    // ---- LZW with 8-bit symbols, written in sub-blocks of up to 255 bytes ----

    private final byte[] block = new byte[255];
    private int blockLen;
    private int bitBuffer;
    private int bitCount;

    private void writeLzw(byte[] pixels) throws IOException {
        final int clear = 256;
        final int end = 257;
        out.write(8);
        blockLen = 0;
        bitBuffer = 0;
        bitCount = 0;
        final HashMap<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int next = 258;
        writeCode(clear, codeSize);
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i < pixels.length; i++) {
            final int k = pixels[i] & 0xff;
            final int key = (prefix << 8) | k;
            final Integer found = table.get(key);
            if (found != null) {
                prefix = found;
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < 4096) {
                table.put(key, next);
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
                next++;
            } else {
                writeCode(clear, codeSize);
                table.clear();
                codeSize = 9;
                next = 258;
            }
            prefix = k;
        }
        writeCode(prefix, codeSize);
        writeCode(end, codeSize);
        if (bitCount > 0) {
            addByte(bitBuffer & 0xff);
        }
        if (blockLen > 0) {
            out.write(blockLen);
            out.write(block, 0, blockLen);
        }
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            addByte(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void addByte(int b) throws IOException {
        block[blockLen++] = (byte) b;
        if (blockLen == 255) {
            out.write(255);
            out.write(block, 0, 255);
            blockLen = 0;
        }
    }
}
