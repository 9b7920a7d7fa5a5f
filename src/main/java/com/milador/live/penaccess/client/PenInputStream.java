package com.milador.live.penaccess.client;

import java.io.InputStream;
import java.util.Vector;

/**
 * A pseudo InputStream implementation that accumulates byte arrays in a
 * vector and functions as an InputStream reading the bytes one by one
 */
public class PenInputStream extends InputStream {

    /**
     * Packages are kept in arrival order and read one after another.
     */
    private Vector<byte[]> _arrays = new Vector<byte[]>();
    /**
     * Declared size, not bytes remaining. Reads never reduce it.
     */
    private int _available;
    private int _bufferPtr;
    private int _bytePtr;

    /**
     * Accumulate a pen package, that is would be received as a
     * byte array if the full InputStream would be read
     * @param data
     */
    public void addPackage(byte[] data) {
        _arrays.addElement(data);
        _available += data.length;
    }

    /**
     * Adds to the size of the simulated 'byte array', the max reachable size.
     * @param size
     */
    public void addPackage(int size) {
        // Grows the declared size without adding data. Reads past the stored bytes give -1.
        _available += size;
    }

    /**
     * Use in order to set the actual size of the simulated byte array
     * @param size (in bytes)
     */
    public void setDataSize(int size) {
        _available = size;
    }

    /**
     * The number of data bytes that can be read from a pen package matches the
     * accumulated package length
     */
    public int available() {
        return _available;
    }

    /**
     * Reads the full stream content and places it in a byte array
     * @return the readable content of the full stream
     */
    public byte[] toArray() {
        // Reads from the current position, so call reset() first to get the whole content.
        // Positions past the stored data become (byte) -1.
        int size = available();

        byte[] array = new byte[size];

        for (int i = 0; i < size; i++) {
            array[i] = (byte)read();
        }
        return array;
    }

    /**
     * Reads the full stream content and places it in a byte array except for the last byte
     * @return the readable content of a JSON part in the full stream
     */
    public byte[] toJSONArray() {
        // Drops the final byte. With nothing available the size is -1, and the array allocation
        // throws.
        int size = available() - 1; // read all but last stream byte

        byte[] array = new byte[size];

        for (int i = 0; i < size; i++) {
            array[i] = (byte)read();
        }
        return array;
    }

    /**
     * The pseudo read operation that returns the accumulated bytes one by one
     * @return -1 if the end of the stream is reached
     *         or else the next byte
     */
    public int read() {
        // Returns the byte as a value from 0 to 255, or -1 at the end of the stored data.
        if (_bufferPtr < _arrays.size()) {
            byte[] array = (byte[]) _arrays.elementAt(_bufferPtr);

            if (_bytePtr < array.length) {
                return array[_bytePtr++] & 0xFF;
            } else {
                // Moves to the next package. Recursion also skips empty packages.
                _bufferPtr++;
                _bytePtr = 0;
                return read();
            }
        } else {
            return -1;
        }
    }

    public int read(byte[] array) {
        // Copies at most available() bytes. That count is the declared size, not what is left
        // after the position.
        int underflow = (array.length < available()) ? array.length : available();
        int i = 0;
        for (i = 0; i < array.length; i++) {
            if (i < underflow) {
                int c = read();
                if (c < 0) {
                    return (i == 0) ? -1 : i;
                }
                array[i] = (byte)c;
            } else {
                return i; // no more bytes in the stream
            }
        }
        return i; // return size of array to be returned
    }

    /**
     * Fills up to len bytes and returns the count, or -1 if the stored data is already consumed.
     */
    public int read(byte b[], int off, int len) {
        int i;
        for (i = 0; i < len; i++) {
            int c = read();
            if (c < 0) {
                return (i == 0) ? -1 : i;
            }
            b[i + off] = (byte)c;
        }
        return i;
    }

    public void close() {
    }

    /**
     * The pseudo stream holds no command
     * @return null
     */
    public byte[] getCommand() {
        return null;
    }

    /**
     * Use in order to move back to the start of the stream
     */
    public void reset() {
        // Rewinds to the first byte. Packages and the declared size are kept.
        _bufferPtr = 0;
        _bytePtr = 0;
    }
}
