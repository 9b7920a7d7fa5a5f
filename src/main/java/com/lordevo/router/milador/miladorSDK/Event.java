/*
 * An Event records one step of pen or transfer activity: its kind, creation time, optional text
 * and progress. Each progress or failure update is stored as a last-update Runnable and run at
 * once. A listener attached later through setListener is therefore replayed the most recent update
 * straight away. The methods that touch the listener or the last update are synchronized on the
 * event, so an update and a listener change cannot interleave.
 */
package com.lordevo.router.milador.miladorSDK;

import android.util.Log;

public class Event {
    static private final String TAG = Event.class.getSimpleName();

    public interface IEventListener {
        void progressUpdate(int aProgress);
        void failed(String aMessage);
    }

    public enum EventEnum {
        ENotification,
        EPenToPhone,
        EPhoneToServer,
        EEnablingBluetooth,
        EDiscovering,
        EDiscoveryEnded,
        EDiscoverPaired,
        EDiscoverPairedEnded,
        EWaitingForConnect,
        EConnected,
        EDisconnected,
        ESwitchLP1,
    }

    private EventEnum _type;
    private long _time;
    private int _progress;
    private IEventListener _listener;
    /**
     * Holds only the most recent progress or failure notification; each update replaces it, so a
     * late listener never sees older steps.
     */
    private Runnable _lastUpdate;
    private String _additional;

    public Event(EventEnum aType, String aAdditional) {
        this(aType);
        _additional = aAdditional;
    }

    public Event(EventEnum aType) {
        super();
        _type = aType;
        _time = System.currentTimeMillis();
        _progress = 0;
    }

    public synchronized void setListener(IEventListener aListener) {
        _listener = aListener;

        // Replays the latest state to the new listener; for example, if progress 40 was set before
        // any listener existed, the listener receives progressUpdate(40) here.
        if(_lastUpdate != null) {
            _lastUpdate.run();
        }
    }

    public synchronized void setProgress(final int aProgress) {
        _progress = aProgress;

        Log.d(TAG, "setProgress");

        _lastUpdate = new Runnable() {
            public void run() {
                // Reads the _progress field when run rather than capturing it, so a replay reports
                // the current value.
                if(_listener != null) {
                    _listener.progressUpdate(_progress);
                    Log.d(TAG, "progressUpdate");
                }
            }
        };
        _lastUpdate.run();
    }

    public synchronized void setFailed(final String aReason) {
        _lastUpdate = new Runnable() {
            public void run() {
                if(_listener != null) {
                    Log.d(TAG, "Event failed: " + aReason);
                    _listener.failed(aReason);
                }
            }
        };
        _lastUpdate.run();
    }

    public void setAdditional(String aAdditional) {
        _additional = aAdditional;
    }

    public EventEnum getType() {
        return _type;
    }

    public int getProgress() {
        return _progress;
    }

    public long getTime() {
        return _time;
    }

    public String getAdditional() {
        return _additional;
    }
}
