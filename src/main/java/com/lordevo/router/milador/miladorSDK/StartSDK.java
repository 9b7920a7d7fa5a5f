/*
 * Android service that binds PenManagerService, registers itself as that service's listener and
 * starts it with Settings built from the live pen 1 flag. The flag, settings, bound service and
 * connection are static, so they are shared across instances, and the static enableDP201 restarts
 * the bound service with new settings. Most listener callbacks only log. A connected event in live
 * pen 1 mode sets a flag that switchingPenVersions clears once.
 */
package com.lordevo.router.milador.miladorSDK;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.milador.live.penaccess.client.BluetoothDeviceList;
import com.milador.live.penaccess.client.BluetoothPairedDeviceList;
import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Status;

import java.util.Vector;

public class StartSDK extends Service implements PenManagerService.IServiceListener {
	private static final String TAG = StartSDK.class.getSimpleName(); 
	private Context context;
	/**
	 * Static, so launchServices and enableDP201 change it for every instance; getIsLP1 and the
	 * settings builders read it.
	 */
	private static boolean isLP1;
	private static  Settings _settings;
	private static PenManagerService _sdk;
	private static SDKServiceConnection _conn;
	private String lastPenID;
	private boolean recievedLP1Form = false;

	/**
	 * onDestroy uses this context to stop PenManagerService.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
	    super.onStartCommand(intent, flags, startId);
	    return START_STICKY;
	}

	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "on create started");
		
		Log.d(TAG, "on create finished");
	}
	
	public void launchServices(boolean lp1) {
		// The flag is stored before binding because onServiceConnected reads it later to build the
		// settings.
		isLP1 = lp1;
		Log.d(TAG, "launchServices isLP1: " + isLP1);
		try {
			Intent SDKStart = new Intent(this, PenManagerService.class);
			_conn = new SDKServiceConnection();
			// BIND_AUTO_CREATE creates PenManagerService if needed; setup continues asynchronously
			// in onServiceConnected.
			bindService(SDKStart, _conn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.e(TAG, "Exception while binding Pen Manager Service: " + e.toString(), e);
		}
		Log.d(TAG, "service launched isLP1: " + isLP1);
	}
	
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		try {
			// Failures while stopping are logged so that stopping and unbinding the service below
			// still run.
			_sdk.stopSDK();
		} catch (Exception e) {
			Log.e(TAG, "Exception occurred during StartSDK on destroy: " + e.toString(), e);
		}
		
		Intent sdkService = new Intent(context, PenManagerService.class);
		context.stopService(sdkService);
		
		unbindService(_conn);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "on bind");
		return new SDKbinder();
	}
   
	public class SDKbinder extends Binder {
		public StartSDK getService() {
			Log.d(TAG, "service binder - get StartSDK");
			return StartSDK.this;
		}
	}
	
	private class SDKServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// The cast holds because PenManagerService.onBind returns its ServiceBinder and the
			// bind is in-process.
			_sdk = ((PenManagerService.ServiceBinder) service).getService();
			_sdk.setListener(StartSDK.this);
			//start sdk
			
			_settings = new Settings(false, isLP1);
			_sdk.startSDK(_settings);
		}
		
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			
		}

	}

	public void handleTabChange(int aTabIndex) {
		Log.d(TAG, "handle tab change");
	}
	
	public void handleFailure(String aReason) {
		Log.d(TAG, "handleFailure");
	}

	public void handleDiscoveryEnded(boolean aSuccess) {
		Log.d(TAG, "handleDiscoveryEnded");
	}

	public void handleChooseDevice(BluetoothDeviceList aDeviceList) {
		Log.d(TAG, "handleChooseDevice");
	}

	public void handleDiscoverPairedEnded(boolean aSuccess) {
		Log.d(TAG, "handleDiscoverPairedEnded");
	}
	
	public void handlePairedDevices(BluetoothPairedDeviceList aPairedDeviceList) {
		Log.d(TAG, "handlePairedDevices");
	}

	public void handleEvent(final Event aEvent) {
		Log.d(TAG, "handle events");
		switch (aEvent.getType()) {
			case EWaitingForConnect:
				Log.d(TAG, "EWaitingForConnect");
				break;
			case EDiscovering:
				Log.d(TAG, "EDiscovering");
				break;
			case EDiscoveryEnded:
				Log.d(TAG, "EDiscoveryEnded");
				break;
			case EDiscoverPaired:
				Log.d(TAG, "EDiscoverPaired");
				break;
			case EDiscoverPairedEnded:
				Log.d(TAG, "EDiscoverPairedEnded");
				break;
			case EConnected:
				Log.d(TAG, "EConnected");
				// Records a connection made in live pen 1 mode; switchingPenVersions consumes this
				// once.
				if(isLP1) {
					recievedLP1Form = true;
				}
				break;
			case EDisconnected:
				Log.d(TAG, "EDisconnected");
				break;
			case EEnablingBluetooth:
				Log.d(TAG, "EEnablingBluetooth");
				break;
			default:
				break;
		}
	}
	
	private Vector<View> createEvents(Vector<Event> aEvents) {
		Vector<View> r = new Vector<View>();
		for (Event e : aEvents) {
			View v = createEvent(e);
			if (v != null) {
				// Each later view is inserted at the front, so the order is reversed: events a, b
				// and c give views c, b and a. Events whose view is null are skipped.
				if (r.isEmpty()) {
					r.add(v);
				} else {
					r.insertElementAt(v, 0);
				}
			}
		}
		return r;
	}
	
	private View createEvent(Event aEvent) {
		Log.d(TAG, "createEvent");
		return null;
	}
	
	private void scanForNewPen() {
		// Stops first so that the restart picks up the changed scan flag.
		_sdk.stopSDK();
		_settings.setScanForNewPen(true);
		_sdk.startSDK(_settings);
	}
	
	public String getLastPenID() {
		return lastPenID;
	}
	
	public boolean getIsLP1() {
		return isLP1;
	}
	
	private void handlePenResponse(Vector<View> v) {
		
	}
	
	public void switchingPenVersions() {
		// A pending live pen 1 connection flag is cleared and the method returns without logging.
		if(recievedLP1Form) {
			recievedLP1Form = false;
			return;
		}
		Log.d(TAG, "switchingPens");
	}
	
	private void showRescanDialog() {

	}
  
	/**
	 * Acts on the static bound service, which is set only in onServiceConnected, so a bind started
	 * by launchServices must have connected first. The log line shows the old flag before it is
	 * replaced.
	 */
	public static void enableDP201(boolean isEnabled){
		Log.d(TAG, "enableDP201 isLP1: " + isLP1);
		isLP1 = isEnabled;
		_sdk.stopSDK();
		_settings = new Settings(false, isLP1);
		_sdk.startSDK(_settings);
	}
	
	public void shutDownApp() {
		Log.d(TAG, "shutDownApp");
		_sdk.stopSDK();
	}
	
	@Override
	public void handleSettings(com.milador.live.penaccess.responseobjects.Settings aSettings) {
	}
	
	@Override
	public void handleStatus(Status aStatus) {
	}
	
	@Override
	public void handleInfo(Info aInfo) {
		Log.d(TAG, "handleInfo");
	}
}
