/*
 * Stand-in for the native "amr" voice codec library (libamr), which no registry serves and which
 * cannot load under Robolectric. Same framing as the app expects from it: every 20 ms of 8000 Hz
 * 16-bit mono PCM (320 bytes) becomes one 38-byte frame, and back. The frame holds a header byte
 * and 37 block means of the samples in 8-bit mu-law; decoding interpolates them back to 160
 * samples, so speech stays recognisable at a lower quality.
 */
package amr;

public final class AmrStandIn {

    static final int PCM_FRAME = 320;
    static final int FRAME = 38;
    private static final int POINTS = FRAME - 1;
    private static final int HEADER = 0x3C;

    private AmrStandIn() {
    }

    /** Encodes whole 320-byte PCM frames of in; returns the bytes written to out. */
    public static int encode(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        int written = 0;
        for (int f = 0; f + PCM_FRAME <= inLen && outOff + written + FRAME <= out.length; f += PCM_FRAME) {
            final int base = inOff + f;
            out[outOff + written] = (byte) HEADER;
            for (int p = 0; p < POINTS; p++) {
                final int from = p * 160 / POINTS, to = (p + 1) * 160 / POINTS;
                int sum = 0;
                for (int s = from; s < to; s++) {
                    sum += sample(in, base + 2 * s);
                }
                out[outOff + written + 1 + p] = toMuLaw(sum / Math.max(1, to - from));
            }
            written += FRAME;
        }
        return written;
    }

    /** Decodes whole 38-byte frames of in; returns the PCM bytes written to out. */
    public static int decode(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        int written = 0;
        for (int f = 0; f + FRAME <= inLen && outOff + written + PCM_FRAME <= out.length; f += FRAME) {
            final int base = inOff + f + 1;
            for (int s = 0; s < 160; s++) {
                // the sample's position among the 37 block centres, linearly interpolated
                final float pos = Math.max(0f, Math.min(POINTS - 1f, (s + 0.5f) * POINTS / 160f - 0.5f));
                final int i = (int) pos;
                final int j = Math.min(POINTS - 1, i + 1);
                final float t = pos - i;
                final int v = Math.round(fromMuLaw(in[base + i]) * (1 - t) + fromMuLaw(in[base + j]) * t);
                out[outOff + written + 2 * s] = (byte) v;
                out[outOff + written + 2 * s + 1] = (byte) (v >> 8);
            }
            written += PCM_FRAME;
        }
        return written;
    }

    private static int sample(byte[] pcm, int at) {
        return (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
    }

    private static byte toMuLaw(int pcm) {
        final int sign = pcm < 0 ? 0x80 : 0;
        int magnitude = Math.min(32635, Math.abs(pcm)) + 132;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        final int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static int fromMuLaw(byte b) {
        final int u = ~b & 0xff;
        final int magnitude = ((((u & 0x0f) << 3) + 132) << ((u >> 4) & 0x07)) - 132;
        return (u & 0x80) != 0 ? -magnitude : magnitude;
    }
}
