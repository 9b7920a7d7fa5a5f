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
	  	case 0:
	  		return null;
	  	case 1:
	  		return new ApeException( "User aborted", STATUS_USER_ABORT );
	  	case 2:
	  		return new ApeException( "Generic error" );
	  	case 3:
	  		return new ApeException( "Unknown command" );
	  	case 4:
	  		return new ApeException( "Object not found" );
	  	case 5:
	  		return new ApeException( "Memory full" );
	  	case 6:
	  		return new ApeException( "Battery low" );
	  	case 7:
	  		return new ApeException( "In progress" );
	  	case 8:
	  		return new ApeException( "Not permitted" );
	  	case 9:
	  		return new ApeException( "Object refused" );
	  	default:
	  		return new ApeException( "Unknown" );
  	}
  }
  
}
