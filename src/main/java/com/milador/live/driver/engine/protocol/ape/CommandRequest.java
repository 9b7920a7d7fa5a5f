/*
 * Holds one queued command: its enum id, a type byte, the raw command bytes, an optional object id
 * and an optional payload.
 */
package com.milador.live.driver.engine.protocol.ape;

public class CommandRequest {
  private Commands.ECommand _cmdId;
  private byte _type;
  private byte[] _command, _data;
  private String _objectId;
  
  public CommandRequest(Commands.ECommand cmdId, byte type, byte[] command) {
  	this(cmdId, type, command, null);
  }
  
  /**
   * A payload is copied into an array one byte longer with a trailing zero, so a 3-byte payload is
   * stored as 4 bytes and getPayLoadSize reports 4.
   */
  public CommandRequest(Commands.ECommand cmdId, byte type, byte[] command, byte[] data) {
    _cmdId = cmdId;
    _type = type;
    _command = command;
    if(data != null) {
    	_data = new byte[data.length + 1];
    	System.arraycopy(data, 0, _data, 0, data.length);
    	_data[data.length] = 0; // null
    }
  }
  
  public Commands.ECommand getCmdId() {
    return _cmdId;
  }
  
  public byte getType() {
  	return _type;
  }
  
  public byte[] getCommand() {
    return _command;
  }
  
  private String toHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    sb.append("0x");
    for (byte b : bytes) {
      String tmp = Integer.toHexString(b & 0xff);
      if (tmp.length() < 2) {
        sb.append("0");
      }
      sb.append(tmp);
    }
    return sb.toString();
  }
  
  public void setObjectId(String objectId) {
    _objectId = objectId;
  }
  
  public String getObjectId() { 
    return _objectId;
  }
  
  public byte[] getData() {
  	return _data;
  }
  
  public int getPayLoadSize() {
  	return _data != null ? _data.length : 0;
  }

  /**
   * This overloads rather than overrides Object.equals, so collections and equals(Object) calls do
   * not use it.
   */
  public boolean equals(Commands.ECommand cmd) {
  	return _cmdId == cmd;
  }
}
