/*
 * Builds a byte array by chaining big-endian writes onto an in-memory DataOutputStream; each write
 * swallows exceptions and returns this so calls chain.
 */
package com.milador.live.driver.engine.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class DataBuffer {
  private ByteArrayOutputStream _bstream;
  private DataOutputStream _stream;
  
  public DataBuffer() {
    _bstream = new ByteArrayOutputStream();
    _stream = new DataOutputStream( _bstream );
  }

  public DataBuffer write(byte b) {
    try {
      _stream.writeByte(b);
    }
    catch( Exception x ) {
    }
    return this;
  }
  
  /**
   * Writes the low 16 bits, high byte first; for example 300 becomes 0x01 0x2C.
   */
  public DataBuffer writeShort(int s) {
    try {
      _stream.writeShort( s );
    }
    catch( Exception x ) {
    }
    return this;
  }
  
  public DataBuffer write(byte[] b) {
    try {
      _stream.write(b);
    }
    catch( Exception x ) {
    }
    return this;
  }
  
  public DataBuffer write(byte[] b, int off, int len) {
    try {
      _stream.write(b, off, len);
    }
    catch( Exception x ) {
    }
    return this;
  }
  
  /**
   * Returns the bytes written so far and can be called again, or returns null if flushing fails.
   */
  public byte[] toArray() {
    try {
      _stream.flush();
      _bstream.flush();
      return _bstream.toByteArray();
    }
    catch( Exception x ) {
      return null;
    }
  }
  
  public void close() {
    try {
      _bstream.close();
    }
    catch( Exception x ) {
    }
    try {
      _stream.close();
    }
    catch( Exception x2 ) {
    }
  }
}
