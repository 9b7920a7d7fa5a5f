/*
 * Runs a Bluetooth listener on its own thread that accepts one connection at a time and passes the
 * socket's streams to the protocol's init; the connection stays open only until init returns or
 * throws, then the streams and socket are closed, the listener is told, and accepting resumes.
 * setContext must come before connect, which registers a receiver that closes the server socket
 * when Bluetooth turns off, so the blocking accept fails and the loop exits. After such an exit,
 * btUpdateState waits for Bluetooth to come back and calls connect again through the handler,
 * while disconnect stops everything for good.
 */
package com.milador.live.driver.engine.protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.milador.live.driver.di.DependencyInjector;
import com.milador.live.driver.di.IBluetoothAdapter;
import com.milador.live.penaccess.client.IPenAccessListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Accepts incoming Bluetooth connections. Each accepted socket has its
 * streams handed to the protocol implementation.
 */
public class BluetoothServer implements Runnable {
  private IBluetoothAdapter.IBluetoothServerSocket _server;
  private IPenAccessListener mListener;
  private Handler mHandler;
  private Context mContext;
  /**
   * Volatile because broadcast callbacks and disconnect write these flags from other threads while
   * the accept loop reads them.
   */
  private volatile boolean mConnected, mClosed, mBTDisabled;
  private BroadcastReceiver mBTOffReceiver, mBTOnReceiver;
  private IProtocol _protocol;
  InputStream mIStream;
  OutputStream mOStream;
  private UUID _uid;
  private String _serverName;

  public BluetoothServer(IPenAccessListener listener, IProtocol protocol, UUID uid, String serverName) {
    mListener = listener;
    _protocol = protocol;
    _uid = uid;
    _serverName = serverName;
    // A no-argument Handler binds to the constructing thread's Looper, so each connect restart
    // posted through it runs on that thread.
    mHandler = new Handler();
  }

  public void setContext(Context context) {
    mContext = context;
  }

  public synchronized void connect() {
    if (mBTOffReceiver == null) {
      mBTOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // A missing extra defaults to STATE_ON, so such an intent is ignored rather than treated
          // as Bluetooth turning off.
          final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
          if (state == BluetoothAdapter.STATE_OFF) {
            // Unregisters itself so it reacts to only one off event; the next connect registers it
            // again.
            context.unregisterReceiver(this);
            mBTDisabled = true;
            // Close the server socket when Bluetooth is turned off.
            try {
              // mBTDisabled is set first so that, when this close makes accept throw, the loop
              // condition sees it and ends.
              _server.close();
            } catch (Exception x) {
            }
          }
        }
      };
    }
    final IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    mContext.registerReceiver(mBTOffReceiver, filter);
    (new Thread(this)).start();
  }

  /**
   * Every step swallows exceptions, so calling this with unregistered receivers or null streams
   * does no harm.
   */
  public synchronized void disconnect() {
    mClosed = true;
    try {
      mContext.unregisterReceiver(mBTOffReceiver);
    } catch (Exception x) {
    }
    try {
      mContext.unregisterReceiver(mBTOnReceiver);
    } catch (Exception x) {
    }
    try {
      mOStream.close();
      mOStream = null;
    } catch (Exception x) {
    }
    try {
      mIStream.close();
      mIStream = null;
    } catch (Exception x) {
    }
    try {
      _server.close();
    } catch (Exception x) {
    }
  }

  @Override
  public void run() {
    try {
      // If listening fails, the thread logs and ends, with no retry.
      _server = DependencyInjector.instance().getAdapter().listen(_uid, _serverName);
    } catch (Exception x) {
      mListener.log("Unable to listen: " + x);
      return;
    }

    while (!mClosed && !mBTDisabled) {
      IBluetoothAdapter.IBluetoothSocket socket = null;
      BluetoothDevice remoteDevice = null;
      // Reset on each pass so the cleanup and the disconnect notice below only concern this
      // connection.
      mIStream = null;
      mOStream = null;
      mConnected = false;
      try {
        mListener.handleWaitingForConnect();
        mListener.log("Accepting bluetooth connections...");
        socket = _server.accept();
        remoteDevice = socket.getRemoteDevice();
        mConnected = true;
        mListener.handleConnected(remoteDevice);
        mListener.log("Accepted!!");
        mIStream = socket.getInputStream();
        mOStream = socket.getOutputStream();
        _protocol.init(mListener, mIStream, mOStream);
      } catch (Exception x) {
      } finally {
        // Synchronized with disconnect so both never close the same streams at once.
        synchronized (this) {
          try {
            mOStream.close();
            mOStream = null;
          } catch (Exception x) {
          }
          try {
            mIStream.close();
            mIStream = null;
          } catch (Exception x) {
          }
          try {
            socket.close();
          } catch (Exception x) {
          }
        }
      }
      // handleDisconnected is reported only if accept succeeded, matching an earlier
      // handleConnected.
      if (mConnected) {
        mListener.handleDisconnected(remoteDevice);
      }
    }

    // A restart happens only after a Bluetooth-off exit, never after disconnect set mClosed.
    if (!mClosed && mBTDisabled) {
      btUpdateState();
    }
  }

  private void btUpdateState() {

    if (mBTOnReceiver == null) {
      mBTOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
          if (state == BluetoothAdapter.STATE_ON) {
            context.unregisterReceiver(this);
            mBTDisabled = false;
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                connect();
              }
            });
          }
        }
      };
    }
    final IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    final IBluetoothAdapter adapter = DependencyInjector.instance().getAdapter();
    // Checking isEnabled handles Bluetooth coming back on before the receiver could be registered;
    // otherwise the receiver waits for STATE_ON.
    if (adapter.isEnabled()) {
      mBTDisabled = false;
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          connect();
        }
      });
    } else {
      mContext.registerReceiver(mBTOnReceiver, filter);
    }

  }

}
