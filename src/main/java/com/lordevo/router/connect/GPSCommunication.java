package com.lordevo.router.connect;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.utilities.BaseLogger;

import java.sql.Timestamp;

/**
 * Receives GPS fixes while ATTACH_GPS is on, and stamps the transactions that await GPS with
 * each fix (PenTransactionDAO.updateGpsTransactions).
 */
public class GPSCommunication implements LocationListener {

    private static final String TAG = "GPSCommunication";
    /** At most one fix a minute, whatever the distance moved. */
    private static final long MIN_UPDATE_TIME = 60000;
    private static final float MIN_UPDATE_DISTANCE = 0;

    private static GPSCommunication instance;

    private final Context context;
    private boolean receiving = false;

    private GPSCommunication(Context context) {
        this.context = context;
    }

    /**
     * Makes the instance, and starts the updates when ATTACH_GPS is on.
     */
    public static void createInstance(DestinyService destinyService) {
        instance = new GPSCommunication(destinyService);
        if (SavedSettingsDAO.getBoolean(new SavedSettingsDAO().getSettingCheck(destinyService, "ATTACH_GPS"))) {
            instance.startReceivingUpdates();
        }
    }

    /**
     * Null until DestinyService has made the instance.
     */
    public static GPSCommunication getInstance() {
        return instance;
    }

    /**
     * Without the location permission or a GPS provider, only an error is logged. The last known
     * fix, if any, is used at once.
     */
    public synchronized void startReceivingUpdates() {
        if (receiving) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            BaseLogger.INSTANCE.logError(TAG, "No location service");
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_TIME,
                    MIN_UPDATE_DISTANCE, this, Looper.getMainLooper());
            receiving = true;
            Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnown != null) {
                onLocationChanged(lastKnown);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            BaseLogger.INSTANCE.logError(TAG, "Cannot receive GPS updates: " + e.toString());
        }
    }

    public synchronized void stopReceivingUpdates() {
        if (!receiving) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        receiving = false;
    }

    /**
     * Stamps the transactions awaiting GPS with this fix, when there is one to stamp.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            PenTransactionDAO penTransactionDAO = (PenTransactionDAO) PenTransactionDAO.getInstance();
            if (penTransactionDAO.getGPSPendingTransaction(context) != null) {
                BaseLogger.INSTANCE.logDebugMessage(TAG, "Stamping transactions with " + location.getLatitude() + "," + location.getLongitude());
                penTransactionDAO.updateGpsTransactions(context, location.getLongitude(), location.getLatitude(),
                        location.getAltitude(), new Timestamp(location.getTime()));
            }
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Stamping GPS transactions: " + e.toString());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
