/*
 * A worker thread started in the constructor writes queued commands to the stream one at a time.
 * _ready starts false and is cleared after every write, so nothing is sent until setReady is
 * called, and each further command needs another setReady. addCommand appends at the tail,
 * insertCommand puts a command at the head, and stop ends the thread, leaving pending commands
 * unsent. run keeps the monitor except while waiting, so add and setReady calls block while a
 * write is in progress.
 */
package com.milador.live.driver.engine.protocol.ape;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Queue used to send commands to the pen from a background thread. One queued
 * command is written each time the queue has been marked ready.
 *
 */
public class ApeCommandQueue implements Runnable {
  private Vector<CommandRequest> _commands;
  private OutputStream _ostream;
  private boolean _stopped, _ready;
  private CommandRequest _curCmd;
  
  ApeCommandQueue(OutputStream ostream) {
    _commands = new Vector<CommandRequest>();
    _ostream = ostream;
    (new Thread(this)).start();
  }
  
  public synchronized void addCommand(Commands.ECommand cmdId, byte type, byte[] command) {
    _commands.add(new CommandRequest(cmdId, type, command));
    notify();
  }
  
  public synchronized void addCommand(Commands.ECommand cmdId, String objectId,  byte type, byte[] command) {
    CommandRequest cr =  new CommandRequest(cmdId, type, command);
    cr.setObjectId(objectId);
    _commands.add(cr);
    notify();
  }
  
  public synchronized void addCommand(Commands.ECommand cmdId, String objectId,  byte type, byte[] command, byte[] data) {
    CommandRequest cr =  new CommandRequest(cmdId, type, command, data);
    cr.setObjectId(objectId);
    _commands.add(cr);
    notify();
  }
  
  public synchronized void insertCommand(Commands.ECommand cmdId, String objectId,  byte type, byte[] command) {
    CommandRequest cr =  new CommandRequest(cmdId, type, command);
    cr.setObjectId(objectId);
    _commands.insertElementAt(cr, 0);
    notify();
  }
  
  public synchronized void stop() {
    _stopped = true;
    notify();
  }
  
  public synchronized void setReady( ) {
    _ready = true;
    notify();
  }
  
  /**
   * _curCmd is the last command taken from the queue and is read here without the lock.
   */
  public CommandRequest getCurrentCmd() {
    return _curCmd;
  }
  
  public synchronized void run() {
    while(!_stopped) {
      // Loops around wait so a wakeup only proceeds once a command is queued and ready is set, or
      // a stop was requested.
      while((_commands.isEmpty() || !_ready) && !_stopped) {
        try { wait(); } catch( Exception x ) { }
      }
      if(_stopped) return;
      _ready = false;
      
      try {
        // The command is removed before writing, so if the write throws it is lost and _ready
        // stays false.
        _curCmd = _commands.remove( 0 );
        _ostream.write( _curCmd.getCommand() );
        _ostream.flush();
      }
      catch( IOException iox ) {
      }
    }
  }

}
