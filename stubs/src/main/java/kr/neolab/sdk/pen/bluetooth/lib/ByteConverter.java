/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves and which drives a
 * device: the byte conversion the app calls.
 */
package kr.neolab.sdk.pen.bluetooth.lib;

public class ByteConverter {

    /** The 8 bytes of value, least significant first (the pen protocol's byte order). */
    public static byte[] longTobyte(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
