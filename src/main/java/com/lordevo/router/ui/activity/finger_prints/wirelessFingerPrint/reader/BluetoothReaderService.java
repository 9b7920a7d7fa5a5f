/*
 * Connects on a ConnectThread. Once the socket opens, connected hands it to a ConnectedThread that
 * reads in a loop until the stream fails, while write sends from the caller's thread. The state
 * and both thread fields change under the service's lock, and each state change is posted to the
 * handler. A failed connect or a lost connection posts a toast and returns to STATE_NONE. Connect,
 * start and stop each cancel the running threads first.
 */
package com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial-port (SPP) client of the Bluetooth fingerprint reader. It connects to one reader, hands every
 * chunk it reads to the handler and writes the commands it is given. The handler gets the messages
 * 1 state change (arg1 = state), 2 read (arg1 = length, obj = bytes), 3 write (obj = bytes),
 * 4 device name (data "device_name") and 5 toast (data "toast").
 */
public class BluetoothReaderService {
    private static final String TAG = "BluetoothReaderService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_READ = 2;
    private static final int MESSAGE_WRITE = 3;
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final int MESSAGE_TOAST = 5;

    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Read and changed under the service's lock; changes go through setState so the handler hears
     * of them.
     */
    private int mState = STATE_NONE;

    public BluetoothReaderService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // arg1 carries the new state; arg2 is unused.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** Drops any connection and waits for the next connect. */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        // Any earlier attempt or connection is closed before the new attempt starts.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // The state is set after the thread starts, but the thread's own state updates wait on
        // this lock until connect returns, so CONNECTING is posted before CONNECTED or NONE.
        setState(STATE_CONNECTING);
    }

    /**
     * Runs on the connect thread once the socket is open; the device name is posted before the
     * connected state, so the handler gets it first.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            // Writes are dropped unless the state is connected.
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        // The write runs outside the lock, so a blocking write does not hold up state changes.
        r.write(out);
    }

    /**
     * Callers hold the lock; closing a socket also ends a blocked connect or read, which then
     * fails with an IOException.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void connectionFailed(String text) {
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        synchronized (this) {
            mConnectThread = null;
            mConnectedThread = null;
        }
        setState(STATE_NONE);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            try {
                // Discovery is stopped before connecting, since a running discovery slows the
                // connection.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                // The half-opened socket is closed before the failure is reported.
                cancel();
                connectionFailed("Unable to connect device");
                return;
            }
            connected(mSocket, mDevice);
        }

        void cancel() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private InputStream mIn;
        private OutputStream mOut;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mIn = socket.getInputStream();
                mOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "streams not available", e);
            }
        }

        public void run() {
            // One buffer is reused for every read, so each chunk is copied out before it is
            // posted; later reads cannot change data the handler still holds.
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytes = mIn.read(buffer);
                    // End of stream is treated like a read failure.
                    if (bytes < 0) throw new IOException("end of stream");
                    byte[] chunk = new byte[bytes];
                    System.arraycopy(buffer, 0, chunk, 0, bytes);
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, chunk).sendToTarget();
                } catch (IOException e) {
                    // Loss is reported only while this thread is still the service's current
                    // connection; a thread already replaced or cleared just ends.
                    if (mConnectedThread == this) connectionFailed("Device connection was lost");
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mOut.write(buffer);
                // Message 3 echoes the bytes sent; a failed write is only logged and leaves the
                // state unchanged.
                mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
