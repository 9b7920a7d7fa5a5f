package com.lordevo.router.ui.activity.finger_prints.futrure_tronic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An 8-bit grey image as the bytes of a BMP file: file header, info header, a 256-entry grey palette
 * and the rows bottom-up, each padded to four bytes.
 */
public class MyBitmapFile {
    private final int width;
    private final int height;
    private final byte[] pixels;

    public MyBitmapFile(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public byte[] toBytes() {
        int rowSize = (width + 3) & ~3;
        int offset = 14 + 40 + 1024;
        ByteBuffer bmp = ByteBuffer.allocate(offset + rowSize * height).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(offset);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 8)
                .putInt(0).putInt(rowSize * height).putInt(0).putInt(0).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++) {
            bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        for (int y = height - 1; y >= 0; y--) {
            bmp.put(pixels, y * width, width);
            bmp.position(bmp.position() + rowSize - width);
        }
        return bmp.array();
    }
}
