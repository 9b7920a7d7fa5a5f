package com.lordevo.router.ui.activity.finger_prints.futrure_tronic;

/**
 * Stand-in for the USB fingerprint scanner (a device, with its maker's kit, that can't be had here).
 * It plays one scanner: the finger image it shows is set from outside with {@link #putFinger}, and
 * each frame it gives is a copy of that image; with no finger on it, it gives no frame.
 */
public class UsbScanner {
    private static int width = 320;
    private static int height = 480;
    private static byte[] finger;

    /** Places a finger on the scanner: a grey image of the given size, or null to lift it. */
    public static synchronized void putFinger(int w, int h, byte[] image) {
        width = w;
        height = h;
        finger = image == null ? null : image.clone();
    }

    public static synchronized int getImageWidth() {
        return width;
    }

    public static synchronized int getImageHeight() {
        return height;
    }

    /** Copies the current frame into the buffer; false while no finger is on the scanner. */
    public static synchronized boolean getFrame(byte[] buffer) {
        if (finger == null || finger.length != width * height) return false;
        System.arraycopy(finger, 0, buffer, 0, finger.length);
        return true;
    }
}
