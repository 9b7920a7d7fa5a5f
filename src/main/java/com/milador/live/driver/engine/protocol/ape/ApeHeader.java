package com.milador.live.driver.engine.protocol.ape;

import java.nio.ByteBuffer;

/***
 *  Class representing the incoming header response/command. Also used to 
 *  return data size etc. 
 *
 */
public class ApeHeader extends Commands {
  private int _commandId;
  private int _payloadLen;
  private byte[] _payload;
  
  public ApeHeader(int cmdId, int payLoadLen) {
    _commandId = cmdId;
    _payloadLen = payLoadLen;
  }
  
  public int getCommandId() {
    return _commandId;
  }
  
  public int getPayloadLen() {
    return _payloadLen;
  }
  
  public void setPayload(byte[] payload) {
  	_payload = payload;
  }
  
  public byte[] getPayload() {
  	return _payload;
  }
  
  /**
   * Checks if the header is signaling an (APE) error response from the pen.
   * @return null if no error (no error info in header or APE error code 0). 
   */
  public Exception isError() {
  	
  	// These ids are compared as the byte constants 0, 1, 2, 5 and 7. They carry no status byte and
  	// are never treated as errors.
  	if( _commandId == HANDSHAKE_START ||
				_commandId == HANDSHAKE_END ||
				_commandId == START ||
				_commandId == DATA_PACKAGE ||
				_commandId == DATA_SIZE_HINT ) {
  		return null;
  	}
  	
  	// Every other id needs a payload whose first byte is the status. A missing payload or an empty
  	// one throws here instead of returning.
  	ByteBuffer bf = ByteBuffer.wrap( _payload );
  	// The status is read unsigned. Its values match STATUS_* in Commands: 0 means OK, and any
  	// value above 9 maps to "Unknown". Only a user abort carries its status code.
  	int errorCode = bf.get() & 0xff;
  	switch( errorCode ) {
	  	case STATUS_OK:
	  		return null;
	  	case STATUS_USER_ABORT:
	  		return new ApeException( "User aborted", STATUS_USER_ABORT );
	  	case STATUS_GENERIC_ERROR:
	  		return new ApeException( "Generic error" );
	  	case STATUS_UNKNOWN_CMD:
	  		return new ApeException( "Unknown command" );
	  	case STATUS_OBJECT_NOT_FOUND:
	  		return new ApeException( "Object not found" );
	  	case STATUS_MEMORY_FULL:
	  		return new ApeException( "Memory full" );
	  	case STATUS_BATTERY_LOW:
	  		return new ApeException( "Battery low" );
	  	case STATUS_CMD_IN_PROGRESS:
	  		return new ApeException( "In progress" );
	  	case STATUS_NOT_PERMITTED:
	  		return new ApeException( "Not permitted" );
	  	case STATUS_OBJECT_REFUSED:
	  		return new ApeException( "Object refused" );
	  	default:
	  		return new ApeException( "Unknown" );
  	}
  }
  
}
