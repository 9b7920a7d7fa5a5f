package com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.printer;

/**
 * Byte helpers of the fingerprint reader's log.
 */
public class DataUtils {

    /** The bytes as upper-case hex pairs separated by spaces. */
    public static String bytesToStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
