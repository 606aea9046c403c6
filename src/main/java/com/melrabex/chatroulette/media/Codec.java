/*
 * A single process-wide encoder and decoder is created in a static initializer, which loads the
 * native "amr" library and initializes it with 20. encode and decode then forward to the native
 * methods or, when loading failed, to AmrStandIn with the same arguments.
 */
package com.melrabex.chatroulette.media;

import amr.AmrStandIn;

public class Codec {
    private static final Codec instance;

    static {
        instance = new Codec();
    }

    /** False when the native library could not load; the stand-in (stubs/amr) then does the work. */
    private final boolean nativeLoaded;

    private Codec() {
        boolean loaded;
        try {
            System.loadLibrary("amr");
            init(20);
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Also reached when the native init method cannot be linked, since that raises
            // UnsatisfiedLinkError too.
            loaded = false;
        }
        nativeLoaded = loaded;
    }

    public static Codec getInstance() {
        return instance;
    }

    private native int init(int bitrate);

    /**
     * Callers treat the result as the number of bytes written into out from outOff.
     */
    public int encode(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        return nativeLoaded ? nativeEncode(in, inOff, inLen, out, outOff)
                : AmrStandIn.encode(in, inOff, inLen, out, outOff);
    }

    public int decode(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        return nativeLoaded ? nativeDecode(in, inOff, inLen, out, outOff)
                : AmrStandIn.decode(in, inOff, inLen, out, outOff);
    }

    private native int nativeEncode(byte[] in, int inOff, int inLen, byte[] out, int outOff);

    private native int nativeDecode(byte[] in, int inOff, int inLen, byte[] out, int outOff);
}
