package com.milador.live.penaccess.client;

import android.bluetooth.BluetoothDevice;

import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Notification;
import com.milador.live.penaccess.responseobjects.Settings;
import com.milador.live.penaccess.responseobjects.Status;

/**
 * Events of the pen manager and of the pen connection. Calls come from the caller's thread, the
 * main thread (broadcasts) or the connection thread.
 */
public interface IPenAccessListener {
	void handleEnablingBluetooth();
	void handleBluetoothEnabled(boolean aEnabled);
	void handleDiscoveryStarted();
	void handleDiscoveryEnded(boolean aFound);
	void handleChooseDevice(BluetoothDeviceList aDeviceList);
	void handleDiscoverPairedStarted();
	void handleDiscoverPairedEnded(boolean aFound);
	void handlePairedDevices(BluetoothPairedDeviceList aDeviceList);
	void handleWaitingForConnect();
	void handleConnected(BluetoothDevice aDevice);
	void handleDisconnected(BluetoothDevice aDevice);
	void handleUnableToBond(String aReason);
	void handleData(IPenData aPenData);
	void handleNotification(Notification aNotification);
	void handleSettings(Settings aSettings);
	void handleStatus(Status aStatus);
	void handleInfo(Info aInfo);
	void log(String aMessage);
}
