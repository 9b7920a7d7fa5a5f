/*
 * Defines the protocol's byte constants, prebuilt frames, status codes and static builders for
 * command frames. Each frame is an id byte, a two-byte big-endian length, and that many payload
 * bytes. createCommand builds the START frame that names an object and a GET, PUT or DELETE
 * operation, and the JSON helpers produce payload bytes for the time, disconnect-time and
 * memory-threshold settings.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.driver.engine.protocol.DataBuffer;

import java.io.UnsupportedEncodingException;

/**
 * Constants representing the physical commands sent down to the pen that wraps 
 * the command handling into a simple CommandRequest object.
 *
 */
public class Commands {
  // Commands.
  public final static byte GET = (byte)0x00;
  public final static byte PUT = (byte)0x01;
  public final static byte DELETE = (byte)0x02;
  public final static byte START = (byte)0x02;
  public final static byte END = (byte)0x04;
  public final static byte DATA_SIZE_HINT = (byte)0x07;
  public final static byte DATA_END = (byte)0x08;
  public static final byte HANDSHAKE_START = 0x00;
  public static final byte HANDSHAKE_END = 0x01;
  public static final byte CONFIRM = 0x03;
  public static final byte DATA_PACKAGE = 0x05;
  public static final byte DATA_CONFIRM = 0x06;
  public static final byte NOTIFICATION = 0x09;
  
  private static final byte[] PROTOCOL_IDENTIFIER = {(byte)0xFA, (byte)0x57, (byte)0x5A, (byte)0xAB};
  /**
   * Handshake frame: id, a length of 4, then the four identifier bytes.
   */
  public static final byte[] CMD_HANDSHAKE_START = new byte[]{HANDSHAKE_START, 
  																									 (byte)0x00, 0x04, PROTOCOL_IDENTIFIER[0], 
  																									 							PROTOCOL_IDENTIFIER[1], 
                                             				PROTOCOL_IDENTIFIER[2], 
                                             				PROTOCOL_IDENTIFIER[3]};
  /**
   * Both frames use the DATA_CONFIRM id with a one-byte payload, where 0 confirms and 1 aborts the
   * command.
   */
  public static final byte[] CMD_DATA_CONFIRM = new byte[]{DATA_CONFIRM, 0x00, 0x01, 0x00} ;
  public static final byte[] CMD_COMMAND_ABORT = new byte[]{DATA_CONFIRM, 0x00, 0x01, 0x01};
  public static final byte[] CMD_DATA_END = new byte[]{DATA_END, 0x00, 0x01, 0x00};
  public static final byte[] CMD_COMMAND_END = new byte[]{END, 0x00, 0x01, 0x00};
  public static final String SETTINGS = "settings.json";
  public static final String STROKES_STF2 = "strokes.stf2";
  
  /**
   * An inner, non-static class, so each Header needs an enclosing Commands instance.
   */
  public class Header {
    private int _id;
    private int _size;
    public Header(int id, int size) {
      _id = id;
      _size = size;
    }
    
    public int getId() {
      return _id;
    }
    
    public int getSize() {
      return _size;
    }
    
  }
  
  @SuppressWarnings("serial")
	public enum ECommand { GetStrokes, DeleteStrokes, GetStatus, GetSettings, GetInfo, PutFwBin, PutPenTime, PutDisconnectTime, PutNotifyMemThrshld };
  
  /**
   * The STATUS_* values match the unsigned status byte that ApeHeader.isError reads from a
   * response payload.
   */
  public static final int CMD_STATUS_QUEUED = 0;
  public static final int CMD_STATUS_REQUEST_SENT = 1;
  public static final int STATUS_OK = 0;
  public static final int STATUS_USER_ABORT = 1;
  public static final int STATUS_GENERIC_ERROR = 2;
  public static final int STATUS_UNKNOWN_CMD = 3;
  public static final int STATUS_OBJECT_NOT_FOUND = 4;
  public static final int STATUS_MEMORY_FULL = 5;
  public static final int STATUS_BATTERY_LOW = 6;
  public static final int STATUS_CMD_IN_PROGRESS = 7;
  public static final int STATUS_NOT_PERMITTED = 8;
  public static final int STATUS_OBJECT_REFUSED = 9;

  
	public static final byte[] createGetDataCmd() {
    return createCommand(Commands.STROKES_STF2, Commands.GET);
  }
  
  /**
   * Status and info use literal object names, while strokes and settings share the constants
   * above.
   */
  public static final byte[] createGetStatusCmd() {
    return createCommand("status.json", Commands.GET);
  }
  
  public static final byte[] createGetSettingsCmd() {
    return createCommand(Commands.SETTINGS, Commands.GET);
  }

  public static final byte[] createGetInfoCmd() {
    return createCommand("info.json", Commands.GET);
  }

	public static final byte[] createDeleteDataCmd() {
    return createCommand(Commands.STROKES_STF2, Commands.DELETE);
	}
	
	private static final String SET_PEN_TIME = "{\"time\":@}";
	/**
	 * The template's @ marker and the decimal text of the time go to StringUtil.stringReplace, and
	 * the result is encoded as UTF-8; if that encoding is unsupported, null is returned.
	 */
	public static final byte[] getPutPenTimeData(long time) {
		byte[] res = null;
		try {
		  String timeString = StringUtil.stringReplace(SET_PEN_TIME, "@", "" + time);
			res = timeString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return res;
	}
	
	private static final String SET_PEN_DISCONNECT_TIME = "{\"disconnectTime\":@}";
  public static final byte[] getPutPenDisconnectTimeData(int time) {
    byte[] res = null;
    try {
      String timeString = StringUtil.stringReplace(SET_PEN_DISCONNECT_TIME, "@", "" + time);
      res = timeString.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    return res;
  }
  
  private static final String SET_PEN_NOTIFYMEMTHRSHLD = "{\"notifyMemThrshld\":@}";
  public static final byte[] getPutPenNotifyMemThrshldData(int threshold) {
    byte[] res = null;
    try {
      String thresholdJson = StringUtil.stringReplace(SET_PEN_NOTIFYMEMTHRSHLD, "@", "" + threshold);
      res = thresholdJson.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    return res;
  }
  
	public static final byte[] createPutObjectCmd(String objectName) {
	  return createCommand(objectName, Commands.PUT);
	}
	
	public static final byte[] createPutfwBinCmd() {
	  return createCommand("fw.bin", Commands.PUT);
	}
	
	/**
	 * Builds a DATA_PACKAGE frame holding len bytes of data from offset ofs; for example, len 100
	 * gives 0x05 0x00 0x64 followed by the 100 bytes.
	 */
	public static final byte[] createPutDataCmd(byte[] data, int ofs, int len) {
	  return new DataBuffer().write(Commands.DATA_PACKAGE).writeShort((short)len).write(data, ofs, len).toArray();
	}
	
	public static final byte[] createPutCustomObjectCmd(String objectName, byte[] data) {
	  // The data argument is not used here.
	  return createCommand(objectName, Commands.PUT);
	}
	
	public static final byte[] createGetCustomObjectCmd(String objectName) {
		return createCommand(objectName, Commands.GET);
	}
	
	public static final byte[] createDeleteCustomObjectCmd(String objectName) {
		return createCommand(objectName, Commands.DELETE);
	}
	
	/**
	 * The length counts the operation byte, the UTF-8 name and a zero terminator. For example,
	 * "info.json" (9 bytes) gives a length of 11 and the frame 0x02 0x00 0x0B 0x00, then the 9
	 * name bytes, then 0x00, 14 bytes in all.
	 */
	private static byte[] createCommand(String name, byte cmd) {
	  byte[] data = null;
	  try {
	    data = name.getBytes("UTF-8");
	  }
	  catch( Exception x ) {
	  }
	  return new DataBuffer().write(Commands.START).writeShort((short)(data.length + 1 + 1)).write(cmd).write(data).write((byte)0).toArray();
	}
	
}
