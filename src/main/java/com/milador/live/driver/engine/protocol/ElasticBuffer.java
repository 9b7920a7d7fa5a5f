/*
 * Collects bytes in an array that doubles when full and decodes them as UTF-8 text; clear only
 * resets the count, keeping the array.
 */
package com.milador.live.driver.engine.protocol;

public class ElasticBuffer {
  byte[] _buffer;
  int _curSize;
  
  public ElasticBuffer() {
    // Starts with 16 bytes.
    this(2*8);
  }
  
  public ElasticBuffer(int initialSize) {
    super();
    _buffer = new byte[initialSize];
  }
  
  public void addByte(byte b) {
    if(_curSize == _buffer.length) grow();
    _buffer[_curSize++] = b;
  }
  
  public int getLength() {
    return _curSize;
  }
  
  public void clear() {
    _curSize = 0;
  }
  
  /**
   * Doubles the capacity and copies the old contents, for example from 16 to 32 bytes.
   */
  protected void grow() {
    byte[] newBuffer = new byte[_buffer.length*2];
    System.arraycopy(_buffer, 0, newBuffer, 0, _buffer.length);
    _buffer = newBuffer;
  }
  
  
  public String toString() {
    String str = null;
    try {
      str = new String( _buffer, 0, _curSize, "UTF-8");
    }
    catch( Exception x ) {
      // Fall back to the default character encoding.
      str = new String( _buffer, 0, _curSize);
    }
    return str;
  }
  
}
