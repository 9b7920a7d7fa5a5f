/*
 * Drives one pen connection by queuing GET, PUT and DELETE requests on an ApeCommandQueue and
 * turning the pen's replies, delivered as callbacks from the state machine, into listener events.
 * init queues GetInfo and GetStatus, then blocks while it runs the state chain from StateHandshake
 * until a state returns null, and clears all per-connection fields when it exits. Each reply is
 * framed by handleMessageStart, optional name, size and data callbacks, and then handleMessageEnd,
 * which all fill the shared _curData. What each reply means is decided by the queue's current
 * command. The Info and Status from the first fetch are kept as connection state; later fetches go
 * to the listener instead.
 */
package com.milador.live.driver.engine.protocol.ape;

import com.milador.live.driver.engine.protocol.IProtocol;
import com.milador.live.driver.engine.protocol.ape.sm.ApeStateBase;
import com.milador.live.driver.engine.protocol.ape.sm.StateHandshake;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.PenInputStream;
import com.milador.live.penaccess.client.SetPenDisconnectTimeListener;
import com.milador.live.penaccess.client.SetPenNotifyMemThrshldListener;
import com.milador.live.penaccess.client.SetPenTimeListener;
import com.milador.live.penaccess.common.NotSupportedException;
import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Notification;
import com.milador.live.penaccess.responseobjects.Settings;
import com.milador.live.penaccess.responseobjects.Status;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;

/**
 * Does the communication with the pen with Ape protocol
 */
public class ProtocolApe extends Commands implements IProtocol, IApeStateMachine
{
	//*************************************************************ProtocolApe*****************************************
	//		INTERFACE TO ENGINE
	//*************************************************************ProtocolApe*****************************************
    
    private IPenAccessListener _listener = null;
    
    /**
	 * Initialize the protocol
	 * @param listener
	 * @param inputStream the inputstream to the pen (get it when you have detected and connected to a pen in native)
	 * @param outputStream the outputstream to the pen
	 */
  public void init(IPenAccessListener listener, InputStream inputStream, OutputStream outputStream) {
	  
	  	// The listener is set first because the state loop below reports everything through it.
	  	_listener = listener;
	  
	  	// The queue owns the output stream, so every request in this class is written through it
	  	// rather than straight to the pen.
	  	_commandQueue = new ApeCommandQueue(outputStream);
	  
	  	//always start with getting info and status
	  	_connectionInfo = null;
	    // Setting _connectionInfo and _connectionStatus to null before queuing marks these two
	    // replies as handshake data, which handleMessageEnd stores instead of forwarding to the
	    // listener.
	    _commandQueue.addCommand(ECommand.GetInfo, GET, createGetInfoCmd());
	    
	    _connectionStatus = null;
	    _commandQueue.addCommand(ECommand.GetStatus, GET, createGetStatusCmd());
	    
	    // This call blocks for the whole connection: each state's init returns the next state, and
	    // a null return ends the loop.
	    try {
	      //These are the state machines
	      _curState = new StateHandshake();
	      while (_curState != null) {
	        _curState = _curState.init(this, inputStream, outputStream);
	      }
	    }
	    catch (Exception e) {
	      // A transfer that is under way when the loop fails is completed with a "Disconnected"
	      // error, so its consumer is not left waiting.
	      if(_curData != null) {
	        try {
	          _curData.getDataComplete(new ApeException("Disconnected"));
	        }
	        catch (Exception e2) {
	        }
	      }
	      System.out.println("ProtocolApe loop round states Exception: "+e.toString());       
	    }
	    finally {
	      // Whether the loop ends normally or by exception, the queue is stopped and every
	      // per-connection reference is dropped, so a later init starts clean.
	      try {
	        if(_commandQueue != null) {
	          _commandQueue.stop();
	        }
	      }
	      catch (Exception e) {
	    	  
	      }
	      _curState = null;
	      _curData = null;
	      _listener = null;
	      _curSetPenTimeListener = null;
	      _curSetPenDisconnectTimeListener = null;
	      _curSetPenNotifyMemThrshldListener = null;
	      _commandQueue = null;
	    }	    
	}
	
	  public void stop() {
	    // The field is read into a local once, because init's finally block may set it to null at
	    // the same time.
	    ApeCommandQueue commandQueue = _commandQueue;
	    if(commandQueue != null) {
	      commandQueue.stop();
	    }
	  }
	  
	  /**
	   * Get settings from pen
	   * @throws IOException
	   * @throws NotSupportedException 
	   */
    public void getSettings() throws IOException, NotSupportedException{
    	_commandQueue.addCommand(ECommand.GetSettings, GET, createGetSettingsCmd());
    }
    
	  /**
	   * Get status from pen
	   * @throws IOException
	   * @throws NotSupportedException 
	   */
    public void getStatus() throws IOException, NotSupportedException {
    	_commandQueue.addCommand(ECommand.GetStatus, GET, createGetStatusCmd());
    }
    
    /**
	   * Get info from pen
	   * @throws IOException
	   * @throws NotSupportedException 
	   */
    public void getInfo() throws IOException, NotSupportedException{
    	_commandQueue.addCommand(ECommand.GetInfo, GET, createGetInfoCmd());
    }
    
    /**
     * Set time on the pen
     * @param time
     * @param setPenTimeListener
     * @throws NotSupportedException
     * @throws IOException
     */
  public void setPenTime(long time, SetPenTimeListener setPenTimeListener) throws NotSupportedException, IOException {

    // The listener is stored before the check so an invalid time can be reported through the same
    // field; for example a time of 0 fails at once and nothing is queued.
    _curSetPenTimeListener = setPenTimeListener;
    if(time <= 0){
    	_curSetPenTimeListener.setPenTimeFailed(new ApeException("Invalid Time"));
    	_curSetPenTimeListener = null;
    }
    else{
    	// The listener stays in _curSetPenTimeListener until handleMessageStart or
    	// handleMessageEnd reports the outcome for the PutPenTime command.
    	_commandQueue.addCommand(ECommand.PutPenTime, SETTINGS, PUT, createPutObjectCmd(SETTINGS), getPutPenTimeData(time));
    }
  }
  
  /**
	 * Set pen disconnect time
	 * @param disconnectTime the disconnect time, valid values 30-300
	 * @param setPenDisconnectTimeListener
	 * @throws NotSupportedException 
	 * @throws IOException 
	 */
  public void setPenDisconnectTime(int disconnectTime, SetPenDisconnectTimeListener setPenDisconnectTimeListener) throws NotSupportedException, IOException {
	  
	  _curSetPenDisconnectTimeListener = setPenDisconnectTimeListener;
	  // The accepted range is 30 to 300 inclusive, so 29 fails at once and 300 is queued.
	  if(disconnectTime < 30 || disconnectTime > 300){
		  _curSetPenDisconnectTimeListener.setPenDisconnectTimeFailed(new ApeException("Invalid Disconnect Time"));
		  _curSetPenDisconnectTimeListener = null;
	  }
	  else{
		  _commandQueue.addCommand(ECommand.PutDisconnectTime, SETTINGS, PUT, createPutObjectCmd(SETTINGS), getPutPenDisconnectTimeData(disconnectTime));
	  }
	  
  }
  
  /**
	 * Set pen notify mem thrshld 
	 * @param notifyMemThrshld the threshold, negative values are rejected
	 * @throws NotSupportedException 
	 * @throws IOException 
	 */
  public void setPenNotifyMemThrshld(int notifyMemThrshld, SetPenNotifyMemThrshldListener setPenNotifyMemThrshldListener) throws NotSupportedException, IOException {
	  
	  _curSetPenNotifyMemThrshldListener = setPenNotifyMemThrshldListener;
	  // Zero is accepted; only negative values fail without a request being sent.
	  if(notifyMemThrshld < 0 ) {
		  _curSetPenNotifyMemThrshldListener.setPenNotifyMemThrshldFailed(new ApeException("Invalid NotifyMemThrshld"));
		  _curSetPenNotifyMemThrshldListener = null;
	  }
	  else {
		  _commandQueue.addCommand(ECommand.PutNotifyMemThrshld, SETTINGS, PUT, createPutObjectCmd(SETTINGS), getPutPenNotifyMemThrshldData(notifyMemThrshld));
	  }
	  
  }

     
    public void delete(final String objectId) throws IOException, NotSupportedException {
    	// Unlike the other requests this uses insertCommand, carrying the object id. It then marks
    	// the queue ready so the delete can be sent without waiting for another prompt.
    	_commandQueue.insertCommand(ECommand.DeleteStrokes, objectId, DELETE, createDeleteDataCmd());
    	handleWaitingForCommand();
    }
            
	  /**
	   * Cancels the retrieval of data.
	   * @throws IOException
	   * @throws NotSupportedException 
	   */
  public void cancelDataRetrieval() throws IOException, NotSupportedException {
    // The state is read into a local once, because init may set the field to null when the
    // connection ends.
    ApeStateBase state = _curState;
    if(state != null) {
      state.cancel();
    }
  }
  
  /**
   * Log current status
  */
public void log (final String status) {
    _listener.log(status);
}
//*************************************************************ProtocolApe*****************************************
//  TO APESTATEMACHINE
//************************************************************ProtocolApe*****************************************
    //********** CommandQueue
    public void handleWaitingForCommand(){
    	_commandQueue.setReady();
    }
      
 /**
  * Synchronized so that notification parsing and the GetStrokes queuing that follows do not
  * interleave across threads.
  */
 public synchronized void handleNotification(PenInputStream stream) {
		byte[] jsonArray = stream.toJSONArray();
		Gson gson = new Gson();
		InputStreamReader streamReader = new InputStreamReader(new ByteArrayInputStream(jsonArray));
		Notification notification = null;
		try{
			notification = gson.fromJson(streamReader, Notification.class);
			// A body that Gson parses to null still gives the listener an empty Notification, as a
			// parse failure does below.
			if (notification == null) {
				notification = new Notification();
			}
			_listener.handleNotification(notification);
		}
		catch (Exception e) {
			// Something went wrong with the parsing of the notification
			notification = new Notification();
			_listener.handleNotification(notification);
		} finally {
			if(streamReader != null) {
				try {
					streamReader.close();
				} catch (Exception e) {
				}
			}
		}
		
		// A stroke fetch is queued when the pen signals data or reports a memory threshold above
		// zero.
		if (notification.shouldGetData() || notification.getMemThresh() > 0) {
			_commandQueue.addCommand(ECommand.GetStrokes, GET, createGetDataCmd());
		}
	}
    
    public CommandRequest getCurrentCommand() {
    	return _commandQueue.getCurrentCmd();
    }
    //When the pen receives data.
      public void handleMessageStart(Exception exception) {
        // Every reply starts a new PenData, tagged with the pen id and encryption flag from the
        // handshake when those are known.
        _curData = new PenData(exception);
        if (_connectionInfo != null) {
        	_curData.setPenId(_connectionInfo.getID());
        }
        if (_connectionStatus != null) {
        	_curData.setEncrOn(_connectionStatus.getEncrOn());
        }
        // Stroke data goes to the listener now, before any bytes arrive, so it can be read as it
        // streams in. setProtocol gives the consumer a route back to this class.
        if(isRetrievingStrokes()) {
          _curData.setProtocol(this);
          _listener.handleData(_curData);
        }
        else if(getCurrentCommand().getType() == PUT){ 
        	// For PUT replies only errors are handled here; success is reported in
        	// handleMessageEnd.
        	if(exception != null){
        		if(getCurrentCommand().getCmdId() == ECommand.PutPenTime){
        			if(_curSetPenTimeListener != null){
        				_curSetPenTimeListener.setPenTimeFailed(exception);
        				_curSetPenTimeListener = null;
        			}
        		}
	        	else if(getCurrentCommand().getCmdId() == ECommand.PutDisconnectTime){
	        		if(_curSetPenDisconnectTimeListener != null){
	        			_curSetPenDisconnectTimeListener.setPenDisconnectTimeFailed(exception);
	        			_curSetPenDisconnectTimeListener = null;
	        		}
        		}
	        	else if (getCurrentCommand().getCmdId() == ECommand.PutNotifyMemThrshld) {
	        		if (_curSetPenNotifyMemThrshldListener != null) {
	        			_curSetPenNotifyMemThrshldListener.setPenNotifyMemThrshldFailed(exception);
	        			_curSetPenNotifyMemThrshldListener = null;
	        		}
	        	}
        	}
        }
        //************** Handle gets
        else if(getCurrentCommand().getType() == GET) {
        	// A GET error during the handshake is stored as the connection Status. After the
        	// handshake it is sent to the listener, with pen id 0 when no Info is known.
        	if(getCurrentCommand().equals(ECommand.GetStatus)) {
        		if(exception != null) {
    				if(_connectionStatus == null) {
    					_connectionStatus = new Status(exception);
    				}
    				else {
    					_listener.handleStatus(new Status((_connectionInfo != null ? _connectionInfo.getID() : 0), exception));
    				}
    			}
        	}
        	else if(getCurrentCommand().equals(ECommand.GetSettings)) {
        		if(exception != null) {
    				_listener.handleSettings(new Settings((_connectionInfo != null ? _connectionInfo.getID() : 0), exception));
    			}
        	}
        	else if(getCurrentCommand().equals(ECommand.GetInfo)) {
        		if(exception != null) {
    				if(_connectionInfo == null) {
    					_connectionInfo = new Info(exception);
    				}
    				else {
    					_listener.handleInfo(new Info(exception));
    				}
    			}
        	}
        	else {
        		// Any other GET reply is handed out as data named after the object id of the
        		// queued command.
        		_curData.setName(getCurrentCommand().getObjectId());
        		_listener.handleData(_curData); 
        	}
        }
      }
      
      public void handleMessageName(String name) {
    	  
    	  _curData.setName(name);
      }
      public void handleMessageSizeHint(int sizeHint) {
    	  
        _curData.setSizeHint(sizeHint);
      }
      public void handleMessageData(int index) {
        
      }
      public void handleMessageData(byte[] data) {
        _curData.addPackage(data);
      }
      /**
       * The current data is dropped after cancelling, so later callbacks need a new
       * handleMessageStart.
       */
      public void handleMessageCancelled(Exception exception) {
        _curData.cancelComplete(exception);
        _curData = null;
      }
      
      
      /**
       * Completes the reply begun in handleMessageStart: stroke transfers are finished, PUT
       * listeners get success or failure and are cleared, and Info, Status and Settings replies
       * are decoded from the JSON that was collected.
       */
      public void handleMessageEnd(Exception exception) {
        try {
          if(isRetrievingStrokes()) {
            _curData.getDataComplete(exception);
          }
          
          else if(getCurrentCommand().getType() == PUT){ 
        	  if(getCurrentCommand().getCmdId() == ECommand.PutPenTime){
        		  if(_curSetPenTimeListener != null){
        			  if(exception == null) {
        				  _curSetPenTimeListener.setPenTimeCompleted();
        			  }
        			  else {
        				  _curSetPenTimeListener.setPenTimeFailed(exception);
        			  }
        			  
        			  _curSetPenTimeListener = null;
        		  }
        	  }
        	  else if(getCurrentCommand().getCmdId() == ECommand.PutDisconnectTime){
        		  if(_curSetPenDisconnectTimeListener != null){
        			  if(exception == null) {
        				  _curSetPenDisconnectTimeListener.setPenDisconnectTimeCompleted();
        			  }
        			  else {
        				  _curSetPenDisconnectTimeListener.setPenDisconnectTimeFailed(exception);
        			  }
        			  
        			  _curSetPenDisconnectTimeListener = null;
        		  }
        	  }
        	  else if (getCurrentCommand().getCmdId() == ECommand.PutNotifyMemThrshld) {
        		  if (_curSetPenNotifyMemThrshldListener != null) {
        			  if (exception == null) {
        				  _curSetPenNotifyMemThrshldListener.setPenNotifyMemThrshldCompleted();
        			  }
        			  else {
        				  _curSetPenNotifyMemThrshldListener.setPenNotifyMemThrshldFailed(exception);
        			  }
        			  
        			  _curSetPenNotifyMemThrshldListener = null;
        		  }
        	  }
          }
          
          else { // isRetrievingInfo
        	  if(_commandQueue.getCurrentCmd().equals(ECommand.GetStatus)) {
    	    		if(exception == null) {
    					// The bytes collected in _curData are decoded as UTF-8 and parsed with a
    					// lenient JsonReader, so slightly malformed JSON from the pen is still
    					// accepted.
    					String statusString = new String(_curData.getData().toJSONArray(), "UTF-8");
    					Gson gson = new Gson();
    					JsonReader jsonReader = new JsonReader(new StringReader(statusString));
    					jsonReader.setLenient(true);
    					// The first Status becomes the connection status used for the encryption
    					// flag; later ones get the pen id and go to the listener.
    					if(_connectionStatus == null) {
    						_connectionStatus = gson.fromJson(jsonReader, Status.class);
    					}
    					else {
    						Status status = gson.fromJson(jsonReader, Status.class);
    						status.setPenId(_connectionInfo != null ? _connectionInfo.getID() : 0);
    						_listener.handleStatus(status);
    					}
    				}
        			else {
        				if(_connectionStatus == null) {
        					_connectionStatus = new Status(exception);
        				}
        				else {
        					_listener.handleStatus(new Status((_connectionInfo != null ? _connectionInfo.getID() : 0), exception));
        				}
        			}
        	  }
        	  else if(_commandQueue.getCurrentCmd().equals(ECommand.GetSettings)) {
        		  	if(exception == null) {
        		  		String infoString = new String(_curData.getData().toJSONArray(), "UTF-8");
        		  		Gson gson = new Gson();
        		  		JsonReader jsonReader = new JsonReader(new StringReader(infoString));
        		  		jsonReader.setLenient(true);
        		  		Settings settings = gson.fromJson(jsonReader, Settings.class);
        		  		settings.setPenId(_connectionInfo != null ? _connectionInfo.getID() : 0);
        		  		_listener.handleSettings(settings);
        		  	}
        		  	else {
        		  		_listener.handleSettings(new Settings((_connectionInfo != null ? _connectionInfo.getID() : 0), exception));
        		  	}
        	  	}
        	  else if(_commandQueue.getCurrentCmd().equals(ECommand.GetInfo)) {
        		  	if(exception == null) {
        		  		String infoString = new String(_curData.getData().toJSONArray(), "UTF-8");
        		  		Gson gson = new Gson();
        		  		JsonReader jsonReader = new JsonReader(new StringReader(infoString));
        		  		jsonReader.setLenient(true);
        		  		// Only the first Info is kept, since handleMessageStart and the pen id
        		  		// fallbacks read the id from it; later Info replies just go to the
        		  		// listener.
        		  		if(_connectionInfo == null) {
        		  			_connectionInfo = gson.fromJson(jsonReader, Info.class);
        		  		}
        		  		else {
        		  			_listener.handleInfo(gson.fromJson(jsonReader, Info.class));
        		  		}
    				}
        			else {
        				if(_connectionInfo == null) {
        					_connectionInfo = new Info(exception);
        				}
        				else {
        					_listener.handleInfo(new Info(exception));
        				}
        			}
        	  }
          }
        }
        catch (Exception e) {
        }
      }
      
      public boolean canDeleteData(Exception exception) {
    	  // Data is deleted from the pen only after a stroke transfer that ended without error and
    	  // actually returned bytes.
    	  return isRetrievingStrokes() && exception == null && _curData.getData().available() > 0;
      }
      
      public void handleMessageDataDeleted(Exception exception) {
    	  // Like cancellation, deletion ends the current data's life.
    	  _curData.deleteComplete(exception);
          _curData = null;
          System.out.println("handleMessageDataDeleted!");
      }
      
//*************************************************************ProtocolApe*****************************************
//  PRIVATE
//*************************************************************ProtocolApe*****************************************
      
      private boolean isRetrievingStrokes() {
    	  return _commandQueue.getCurrentCmd().equals(ECommand.GetStrokes);
      }
      /**The log interface */
    public interface ProtocolApeLog {
        void log (final String status);
    }
    
    /**
     * The state that is running, as set by init's loop; cancelDataRetrieval forwards to it.
     */
    private ApeStateBase _curState = null;

    //********** CommandQueue
    private ApeCommandQueue _commandQueue = null;
      
      /**
       * The reply being assembled, from handleMessageStart until end, cancel or delete; the
       * message callbacks assume it is not null.
       */
      private PenData _curData = null;

      //** The connection info after successful handshake and received info
      private Info _connectionInfo = null;
      
      //** The connection status after successful handshake and received info
      private Status _connectionStatus = null;
      
      /** Listener for the setPenTime command*/
	  private SetPenTimeListener _curSetPenTimeListener = null;
	  
	  /** Listener for the setPenDisconnectTime command*/
	  private SetPenDisconnectTimeListener _curSetPenDisconnectTimeListener = null;
	  
	  /** Listener for the setPenNotifyMemThrshld command*/
	  private SetPenNotifyMemThrshldListener _curSetPenNotifyMemThrshldListener = null;
      

      
  
}
