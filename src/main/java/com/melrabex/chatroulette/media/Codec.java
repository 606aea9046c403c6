package com.melrabex.chatroulette.media;

public class Codec {
    private static final Codec instance;

    static {
        instance = new Codec();
    }

    /**
     * Loads the native "amr" library and initializes it once, before any encode or decode call can
     * run.
     */
    private Codec() {
        System.loadLibrary("amr");
        init(20);
    }

    public static Codec getInstance() {
        return instance;
    }

    private native int init(int bitrate);

    public native int encode(byte[] in, int inOff, int inLen, byte[] out, int outOff);

    public native int decode(byte[] in, int inOff, int inLen, byte[] out, int outOff);
}
