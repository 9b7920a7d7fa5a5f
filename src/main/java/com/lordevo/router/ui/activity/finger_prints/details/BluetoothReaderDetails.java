/*
 * Connects to the first bonded Bluetooth device whose name starts with "HF". Once the service
 * reports it connected, the activity sends three commands in turn, each only after the previous
 * reply is complete. Reply chunks arrive through the handler and are gathered in one buffer. A
 * full reply is decoded by the command byte it echoes and shown in its field, or the failure text
 * is shown instead. The service is stopped when the activity is destroyed.
 */
package com.lordevo.router.ui.activity.finger_prints.details;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lordevo.R;
import com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.reader.BluetoothReaderService;

import java.nio.charset.Charset;
import java.text.DecimalFormat;

/**
 * Details of the connected Bluetooth fingerprint reader ("HF"): its serial number, battery and
 * version, asked with the reader's commands that BluthootFingerPrintReaderActivity uses, one at a
 * time.
 */
public class BluetoothReaderDetails extends AppCompatActivity {
    private static final byte CMD_GETSN = 0x10;
    private static final byte CMD_GETBAT = 0x21;
    private static final byte CMD_GET_VERSION = 0x22;
    private static final byte[] COMMANDS = {CMD_GETSN, CMD_GETBAT, CMD_GET_VERSION};

    private BluetoothReaderService mReader;
    private final byte[] mReply = new byte[1024];
    private int mReplySize;
    /**
     * Index into COMMANDS of the next command to send; it is reset to 0 on each connect.
     */
    private int mNextCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_reader_details);
        findViewById(R.id.readerDetailsBack).setOnClickListener(v -> finish());
        mReader = new BluetoothReaderService(this, mHandler);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getName() != null && device.getName().startsWith("HF")) {
                mReader.connect(device);
                return;
            }
        }
        ((TextView) findViewById(R.id.readerSerial)).setText(R.string.title_not_connected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReader.stop();
    }

    /** Frame: header 0x46 0x54, terminal id 0 0, command, data size 0 0, checksum (low, high). */
    private void sendNextCommand() {
        if (mNextCommand >= COMMANDS.length) return;
        // For the serial command, 0x46 + 0x54 + 0x10 = 0xAA goes into byte 7, and byte 8 stays 0.
        byte[] frame = {0x46, 0x54, 0, 0, COMMANDS[mNextCommand++], 0, 0, 0, 0};
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += frame[i];
        frame[7] = (byte) sum;
        // The reply to this command is gathered from an empty buffer.
        mReplySize = 0;
        mReader.write(frame);
    }

    private void receive(byte[] data, int size) {
        System.arraycopy(data, 0, mReply, mReplySize, Math.min(size, mReply.length - mReplySize));
        mReplySize += size;
        // Waits until bytes 5 (low) and 6 (high) give the size and 9 plus that size have arrived;
        // a size of 3 needs 12 bytes.
        if (mReplySize < 7 || mReplySize < 9 + ((mReply[6] << 8) & 0xff00) + (mReply[5] & 0xff)) return;
        // Byte 7 counts in the size and must be 1, so the payload is the size minus one, starting
        // at offset 8; a size of 3 gives 2 bytes.
        int dataSize = (mReply[5] & 0xff) + ((mReply[6] << 8) & 0xff00) - 1;
        boolean ok = mReply[0] == 0x46 && mReply[1] == 0x54 && mReply[7] == 1 && dataSize > 0;
        switch (mReply[4]) {
            case CMD_GETSN:
                show(R.id.readerSerial, ok ? new String(mReply, 8, dataSize, Charset.forName("UNICODE")) : null);
                break;
            case CMD_GETBAT:
                // If byte 8 is 42, this gives 4.2, then (4.2 - 3.45) / 0.75 * 100, shown as
                // "100.00 %".
                show(R.id.readerBattery, ok ? new DecimalFormat("0.00").format(((mReply[8] / 10.0) - 3.45) / 0.75 * 100) + " %" : null);
                break;
            case CMD_GET_VERSION:
                show(R.id.readerVersion, ok ? new String(mReply, 8, Math.min(dataSize, 6), Charset.forName("US-ASCII")) : null);
                break;
        }
        // Every finished reply, failed or not, moves on to the next command; after the third,
        // nothing more is sent.
        sendNextCommand();
    }

    private void show(int viewId, String value) {
        ((TextView) findViewById(viewId)).setText(value != null ? value : getString(R.string.reader_details_failed));
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the service's state change; each connect restarts the sequence from the
            // first command.
            if (msg.what == 1 && msg.arg1 == BluetoothReaderService.STATE_CONNECTED) {
                mNextCommand = 0;
                sendNextCommand();
            } else if (msg.what == 2) {
                receive((byte[]) msg.obj, msg.arg1);
            }
        }
    };
}
