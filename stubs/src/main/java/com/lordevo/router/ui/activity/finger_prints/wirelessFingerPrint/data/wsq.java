package com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.data;

import java.util.zip.Deflater;

/**
 * Stand-in for the fingerprint reader maker's WSQ encoder (a native kit that can't be had). It does not
 * write WSQ: it packs the raw image as width and height (two bytes each, little-endian) followed by the
 * deflated pixels, the compression level taken from the bit rate, and reports the packed length.
 */
public class wsq {
    private static final wsq INSTANCE = new wsq();

    public static wsq getInstance() {
        return INSTANCE;
    }

    public int RawToWsq(byte[] raw, int size, int width, int height, byte[] out, int[] outLen, float bitrate) {
        Deflater deflater = new Deflater(bitrate < 1f ? Deflater.BEST_COMPRESSION : Deflater.DEFAULT_COMPRESSION);
        deflater.setInput(raw, 0, size);
        deflater.finish();
        out[0] = (byte) width;
        out[1] = (byte) (width >> 8);
        out[2] = (byte) height;
        out[3] = (byte) (height >> 8);
        int len = 4 + deflater.deflate(out, 4, out.length - 4);
        boolean complete = deflater.finished();
        deflater.end();
        outLen[0] = complete ? len : 0;
        return complete ? 0 : -1;
    }
}
