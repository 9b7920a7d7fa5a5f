/*
 * Constants for the OBEX side: opcodes, header ids, response codes and prebuilt response packets,
 * each a response code with the final bit set followed by a 2-byte packet length.
 */
package com.milador.live.driver.engine.protocol.obex;

import com.milador.live.driver.engine.protocol.DataBuffer;

public class Commands
{
    protected static final short MTU = 256;

    protected static final byte OBEX_VERSION = 0x10;
    protected static final byte OBEX_FLAGS = 0x00;
    protected static final byte OBEX_NULL = 0x00;
    protected static final byte OBEX_SUCCESS = 0x20;
    protected static final byte OBEX_CONTINUE = 0x10;
    protected static final byte OBEX_FINAL_BIT = (byte)0x80;
    protected static final byte OBEX_OP_CONNECT = (byte)0x80;
    protected static final byte OBEX_OP_DISCONNECT = (byte)0x81;
    protected static final byte OBEX_OP_PUT = 0x02;
    protected static final byte OBEX_OP_FINAL_PUT = (byte)0x82;
    protected static final byte OBEX_HI_NAME = 0x01;
    protected static final byte OBEX_HI_BODY = 0x48;
    protected static final byte OBEX_HI_ENDOFBODY = 0x49;

    /**
     * 0x20 | 0x80 gives 0xA0, and the length 7 counts every byte: code 1, length 2, version 1,
     * flags 1 and the 2-byte MTU of 256.
     */
    public static final byte[] CMD_CONNECT_SUCCESS = new DataBuffer().write((byte)(OBEX_SUCCESS | OBEX_FINAL_BIT)).writeShort(7).write(OBEX_VERSION).write(OBEX_FLAGS).writeShort(MTU).toArray();
    public static final byte[] CMD_DISCONNECT_SUCCESS = new DataBuffer().write((byte)(OBEX_SUCCESS | OBEX_FINAL_BIT)).writeShort(3).toArray();
    /**
     * A 3-byte packet is only code and length, here 0x10 | 0x80 = 0x90.
     */
    public static final byte[] CMD_OBEX_CONTINUE = new DataBuffer().write((byte)(OBEX_CONTINUE | OBEX_FINAL_BIT)).writeShort(3).toArray();
    public static final byte[] CMD_OBEX_SUCCESS = new DataBuffer().write((byte)(OBEX_SUCCESS | OBEX_FINAL_BIT)).writeShort(3).toArray();
}
