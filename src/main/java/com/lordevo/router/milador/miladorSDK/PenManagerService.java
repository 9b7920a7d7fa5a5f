/*
 * Android service that runs the pen library's PenManager and receives its callbacks through
 * IPenAccessListener. Most callbacks either record an Event in a history capped at 100 and pass it
 * to the client listener, or hand the library object straight to that listener. The listener is
 * held only weakly, so each call checks whether it is still present. When pen data arrives, a data
 * listener registered for that transfer reads the whole stream, writes it into the incoming
 * directory found in onCreate, deletes the data from the pen and starts a TransactionLocator.
 * Clients bind, call setListener and then startSDK, and the write path reads the settings that
 * startSDK stores.
 */
package com.lordevo.router.milador.miladorSDK;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.milador.live.penaccess.client.BluetoothDeviceList;
import com.milador.live.penaccess.client.BluetoothPairedDeviceList;
import com.milador.live.penaccess.client.IPenAccessListener;
import com.milador.live.penaccess.client.IPenData;
import com.milador.live.penaccess.client.ISettings;
import com.milador.live.penaccess.client.PenManager;
import com.milador.live.penaccess.responseobjects.Info;
import com.milador.live.penaccess.responseobjects.Notification;
import com.milador.live.penaccess.responseobjects.Status;
import com.lordevo.router.core.TransactionLocator;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.utilities.DestinyUtils;
import com.lordevo.router.utilities.FileSystemAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Vector;

public class PenManagerService extends Service implements
        IPenAccessListener {
    private static final String TAG = PenManagerService.class.getSimpleName();
    /**
     * Set by startSDK and read when received data is written, to choose how the file is named; it
     * is null until startSDK runs.
     */
    private ISettings _settings;

    public interface IServiceListener {
        void handleChooseDevice(BluetoothDeviceList aDeviceList);

        void handleDiscoverPairedEnded(boolean aValue);

        void handlePairedDevices(BluetoothPairedDeviceList aDeviceList);

        void handleDiscoveryEnded(boolean aValue);

        void handleFailure(String aReason);

        void handleEvent(Event aEvent);

        void handleStatus(Status aStatus);

        void handleSettings(com.milador.live.penaccess.responseobjects.Settings aSettings);

        void handleInfo(Info aInfo);
    }

    private PenManager _penManager;

    /**
     * Held weakly, so getListener can return null even after setListener, and every caller checks
     * for null before notifying.
     */
    private WeakReference<IServiceListener> _listener;

    /**
     * History kept by addEvent with the oldest entry first and at most 100 entries; getEvents
     * hands out copies of it.
     */
    private Vector<Event> _events = new Vector<Event>();

    /**
     * Holds the data listener most recently registered by handleData; each new transfer replaces
     * it.
     */
    private IPenData.IPenDataListener _penDataListener;

    @Override
    public void onCreate() {
        Log.d(TAG, "on create started");
        super.onCreate();
        // The PenManager exists from creation onward, so stopSDK and onDestroy can call it even if
        // startSDK was never called.
        _penManager = new PenManager();
        try {
            // If the lookup fails, only a log entry is made and fileDir stays null; a later write
            // then fails inside handleDataRetrieved, where the error is reported as a failed
            // upload.
            fileDir = FileSystemAPI.getInstance().getIncomingPGCDirectory(this);
            Log.d(TAG, "File Dir: " + fileDir);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception occured while getting file directory: " + e.toString(), e);
        }
        Log.d(TAG, "on create finished");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Stops the pen library before the service itself goes away.
        _penManager.stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "on bind");
        // Each bind returns a binder whose getService gives in-process clients this same instance.
        return new ServiceBinder();
    }

    public class ServiceBinder extends Binder {
        public PenManagerService getService() {
            Log.d(TAG, "service binder - get PenManagerService");
            return PenManagerService.this;
        }
    }

    public void setListener(IServiceListener aListener) {
        _listener = new WeakReference<IServiceListener>(aListener);
    }

    public void startSDK(ISettings aSettings) {
        _settings = aSettings;
        Log.d(TAG, "pre pen manager");
        // The service passes itself as both the context and the listener, so every pen callback
        // arrives at one of this class's handle methods.
        _penManager.start(this, this, aSettings);
        Log.d(TAG, "post pen manager");
    }

    public void stopSDK() {
        /*
         * Stop the pen manager
         */
        _penManager.stop();
    }

    /**
     * Returns a new Vector holding the same Event objects, so callers can iterate it while new
     * events are added; the events themselves are still shared.
     */
    synchronized public Vector<Event> getEvents() {
        if(_events == null) {
            return null;
        }
        Vector<Event> r = new Vector<Event>();
        for(int i = 0; i < _events.size(); ++i) {
            r.add(_events.elementAt(i));
        }
        return r;
    }

    public void handleEnablingBluetooth() {
        log("enable bluetooth");
        addEvent(Event.EventEnum.EEnablingBluetooth);
    }

    public void handleBluetoothEnabled(boolean aEnabled) {
        Log.d(TAG, "handleBluetoothEnabled, aEnabled: " + aEnabled);
        IServiceListener currentListener = getListener();
        // Only a failure to enable Bluetooth reaches the listener; success adds no event.
        if (!aEnabled && currentListener != null) {
            currentListener.handleFailure("Couldn't enable Bluetooth");
        }
    }

    public void handleDiscoveryStarted() {
        addEvent(Event.EventEnum.EDiscovering);
    }

    public void handleDiscoveryEnded(boolean aValue) {
        // Both outcomes are recorded as an event, with the text "Found Devices" or "Found No
        // Devices", but only the no-devices case is forwarded to the listener below.
        addEvent(Event.EventEnum.EDiscoveryEnded, aValue ? "Found Devices" : "Found No Devices");

        IServiceListener listener = getListener();
        if(aValue == false && listener != null) {
            listener.handleDiscoveryEnded(aValue);
        }
    }

    public void handleChooseDevice(BluetoothDeviceList aDeviceList) {
        // Exceptions thrown by the listener are logged and swallowed so they do not return into
        // the pen library's callback.
        try {
            IServiceListener listener = getListener();
            if (listener != null) {
                listener.handleChooseDevice(aDeviceList);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception handling choose device: "+e.toString(),e);
        }
    }

    public void handleDiscoverPairedStarted() {
        addEvent(Event.EventEnum.EDiscoverPaired);
    }

    public void handleDiscoverPairedEnded(boolean aValue) {
        Log.d(TAG, "handleDiscoverPairedEnded");
        // As with discovery, the event is always recorded, but the listener hears only when no
        // paired devices were found.
        addEvent(Event.EventEnum.EDiscoverPairedEnded, aValue ? "Found Paired Devices": "Found No Paired Devices");

        IServiceListener listener = getListener();
        if(aValue == false && listener != null) {
            listener.handleDiscoverPairedEnded(aValue);
        }
    }

    public void handlePairedDevices(BluetoothPairedDeviceList aPairedDeviceList) {
        // Listener exceptions are logged as errors and swallowed here as well.
        try {
            IServiceListener listener = getListener();
            if (listener != null) {
                listener.handlePairedDevices(aPairedDeviceList);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception handling paired devices: "+e.toString(),e);
        }
    }

    public void handleWaitingForConnect() {
        addEvent(Event.EventEnum.EWaitingForConnect, "");
    }

    public void handleConnected(BluetoothDevice aDevice) {
        // The connected device's name becomes the event's extra text.
        addEvent(Event.EventEnum.EConnected, aDevice.getName());
    }

    public void handleDisconnected(BluetoothDevice aDevice) {
        addEvent(Event.EventEnum.EDisconnected, "");
    }

    public void handleUnableToBond(String aReason) {
        // Reaches the client as a plain failure; no event is recorded.
        sendFailure(aReason);
    }

    public void handleData(final IPenData aPenData) {
        log("handle data called");
        // The EPenToPhone event is captured by the data listener below, which forwards retrieval
        // progress to it.
        final Event event = addEvent(Event.EventEnum.EPenToPhone);
        final Context finalContext = this;
        // Only registers interest here; the data is read later, when the library calls
        // handleDataRetrieved.
        aPenData.addDataListener(_penDataListener = new IPenData.IPenDataListener() {
            @Override
            public void handleProgressChange(int i) {
                // Progress from the pen goes straight to the event, which replays it to any
                // listener set on that event.
                event.setProgress(i);
            }

            @Override
            public void handleDataRetrievalCancelled() {
                System.out.println("handleDataRetrievalCancelled PenId: " + aPenData.getPenId());
            }

            @Override
            public void handleSizeHint(long i) {
                System.out.println("handleSizeHint: " + i);
            }

            @Override
            public void handleDataRetrievalFailure(Exception e) {
                System.out.println("handleDataRetrievalFailure reason: " + e.toString());
            }

            @Override
            public void handleDataDeleted() {
                System.out.println("handleDataDeleted PenId: " + aPenData.getPenId());
            }

            @Override
            public void handleDataRetrieved() {
                log("handle data retrieved");

                // A second event tracks the phone-side write: it gets progress 100 on success or a
                // failure message otherwise.
                final Event phoneEvent = addEvent(Event.EventEnum.EPhoneToServer);

                //get data from pen
                InputStream in = null;
                try {
                    in = aPenData.getData();
                    log("input stream opened");
                    // If the stream reports no bytes available, the method returns without
                    // writing, deleting or updating the event, and the data stays on the pen.
                    if (in.available() == 0) {
                        return;
                    }

                    // read the whole stream
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Reads in 8 KB chunks until the end of the stream; for example, 20000 bytes
                    // arrive as reads of 8192, 8192 and 3616.
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    byte[] pcgdata = buffer.toByteArray();

                    // An empty read also returns early, leaving the pen data in place.
                    if (pcgdata.length == 0) {
                        return;
                    }

                    String filename = aPenData.getName();

                    //write file to the incoming directory
                    File incomingDir = new File(fileDir);
                    // With DP201 enabled the file keeps the pen's own name; otherwise a
                    // timestamped name is built using the pen serial with dashes turned into
                    // underscores, so serial "AB-12" becomes "AB_12".
                    if (_settings.enableDP201()) {
                        UtilFileSystem.writeFile(incomingDir, filename, pcgdata);
                    } else {
                        UtilFileSystem.writeTimestampFile(
                                incomingDir,
                                "ddMMyy_HHmmss",
                                filename,
                                "stf2",
                                pcgdata,
                                aPenData.getPenSerial().replace("-", "_")
                        );
                    }

                    phoneEvent.setProgress(100);
                    log("file uploaded");

                    // Deletion from the pen happens only after the file has been written, so a
                    // failed write leaves the data on the pen.
                    aPenData.deleteData();

                    //start transaction locator
                    new TransactionLocator(finalContext).start();
                } catch (Exception e) {
                    // Any failure in reading, writing, deleting or starting the locator marks the
                    // phone event failed and also reports the failure to the client listener.
                    log("[Failed upload]: " + e.toString());
                    phoneEvent.setFailed("Failed upload: " + e.toString());
                    sendFailure("Failed upload: " + e.toString());
                } finally {
                    // The stream is closed on every path, including both early returns.
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (IOException ioe) {
                            Log.d(TAG,"Exception closing input stream");
                        }
                    }
                }
            }
        });
    }
    /**
     * Incoming directory path set in onCreate; it is null if the lookup there failed.
     */
    private String fileDir;

    public void handleNotification(Notification aNotification) {
        addEvent(Event.EventEnum.ENotification);
    }

    public void handleSettings(com.milador.live.penaccess.responseobjects.Settings aSettings) {
        // Settings, status and info are passed straight to the listener without being recorded as
        // events.
        IServiceListener listener = getListener();
        if(listener != null) {
            listener.handleSettings(aSettings);
        }
    }

    public void handleStatus(Status aStatus) {
        IServiceListener listener = getListener();
        if(listener != null) {
            listener.handleStatus(aStatus);
        }
    }

    public void handleInfo(Info aInfo) {
        IServiceListener listener = getListener();
        if(listener != null) {
            listener.handleInfo(aInfo);
        }
    }

    public void log(String msg) {
        Log.d(TAG, msg);
    }

    protected void sendFailure(String aReason) {
        IServiceListener listener = getListener();
        if(listener != null) {
            listener.handleFailure(aReason);
        }
    }

    protected Event addEvent(Event.EventEnum aType) {
        return addEvent(new Event(aType));
    }

    protected Event addEvent(Event.EventEnum aType, String aAdditional) {
        return addEvent(new Event(aType, aAdditional));
    }

    /**
     * Appends the event, drops the oldest entries until 100 remain, and then notifies the listener
     * while still holding the lock. For example, adding the 101st event removes the first one.
     */
    synchronized protected Event addEvent(Event aEvent) {
        _events.add(aEvent);

        while(_events.size() > 100) {
            _events.removeElementAt(0);
        }

        IServiceListener listener = getListener();
        if(listener != null) {
            listener.handleEvent(aEvent);
        }

        return aEvent;
    }

    protected IServiceListener getListener() {
        // Null both before any setListener call and after the weakly held listener has been
        // collected.
        return _listener == null ? null : _listener.get();
    }

    private void playSound(){
        // Uses the DestinyService instance as the context for loading the "Temple bell"
        // notification sound.
        final Context finalContext = DestinyService.getDestinyServiceInstance();

        // Playback runs on its own thread, so the one-second sleep before release does not block
        // the caller.
        final Thread soundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaPlayer player = MediaPlayer.create(finalContext, Uri.parse(DestinyUtils.getNotificationSoundUri(finalContext, "Temple bell")));
                player.setVolume(1,1);
                player.start();
                try {
                    // Gives the player 1 second to play before we release it
                    Thread.sleep(1000);
                } catch (InterruptedException e) {}
                player.release();
            }
        });
        soundThread.start();
    }
}
