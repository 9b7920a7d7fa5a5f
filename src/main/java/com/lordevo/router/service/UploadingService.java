package com.lordevo.router.service;

import android.content.Context;

import com.lordevo.router.connect.soap.SecurityModule.UploadTransaction;
import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.DestinyConstants;

/**
 * The background uploader. Its thread uploads the pending transactions (status 0, not sent) one
 * after the other, then sleeps for the retry period (RETRY_PERIOD minutes). interruptSleeping
 * wakes it at once, e.g. when a transaction has just become pending.
 */
public class UploadingService {

    private static final String TAG = "UploadingService";

    private static UploadingService instance;
    /** Minutes between two upload rounds. */
    private static volatile int retryPeriod = DestinyConstants.RETRY_PREIOD_DEFAULT;

    private final Context context;
    private Thread uploadThread;
    private volatile boolean running = false;
    private final Object sleepLock = new Object();
    /** Set by interruptSleeping; a wake-up during a round makes the next sleep end at once. */
    private boolean wakeUp = false;

    /**
     * The new instance is the one getInstance returns from now on.
     */
    public UploadingService(DestinyService destinyService) {
        context = destinyService;
        instance = this;
    }

    /**
     * Before the service has made its instance, this gives one that is not started, so waking or
     * stopping it does nothing.
     */
    public static UploadingService getInstance() {
        if (instance == null) {
            instance = new UploadingService(null);
        }
        return instance;
    }

    /**
     * Saves the period (minutes, as typed) and uses it from the next sleep on; the current
     * sleep ends at once. A value that is not a whole number above 0 is not saved.
     */
    public static void setRetryPeriod(Context context, String minutes) {
        int period;
        try {
            period = Integer.parseInt(minutes.trim());
        } catch (NumberFormatException e) {
            BaseLogger.INSTANCE.logError(TAG, "Invalid retry period: " + minutes);
            return;
        }
        if (period < 1) {
            BaseLogger.INSTANCE.logError(TAG, "Invalid retry period: " + minutes);
            return;
        }
        new SavedSettingsDAO().saveSetting(context, "RETRY_PERIOD", String.valueOf(period));
        retryPeriod = period;
        if (instance != null) {
            instance.interruptSleeping();
        }
    }

    public synchronized void startUploadingService() {
        if (running || context == null) {
            return;
        }
        retryPeriod = readRetryPeriod();
        running = true;
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadLoop();
            }
        }, TAG);
        uploadThread.start();
    }

    /**
     * Ends the thread after the transaction it is uploading, if any.
     */
    public synchronized void stopServiceSafe() {
        running = false;
        uploadThread = null;
        interruptSleeping();
    }

    /**
     * Starts the next upload round now; during a round, the next one follows it at once.
     */
    public void interruptSleeping() {
        synchronized (sleepLock) {
            wakeUp = true;
            sleepLock.notifyAll();
        }
    }

    private int readRetryPeriod() {
        try {
            int period = Integer.parseInt(new SavedSettingsDAO().getSettingCheck(context, "RETRY_PERIOD"));
            if (period > 0) {
                return period;
            }
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Reading RETRY_PERIOD: " + e.toString());
        }
        return DestinyConstants.RETRY_PREIOD_DEFAULT;
    }

    private void uploadLoop() {
        while (running) {
            uploadPendingTransactions();
            synchronized (sleepLock) {
                try {
                    if (!wakeUp && running) {
                        sleepLock.wait(retryPeriod * 60000L);
                    }
                } catch (InterruptedException e) {
                    BaseLogger.INSTANCE.logDebugMessage(TAG, "Interrupted");
                }
                wakeUp = false;
            }
        }
        BaseLogger.INSTANCE.logInfo(TAG, "Uploading stopped");
    }

    /**
     * Uploads until no transaction is pending. A failed transaction gets one more error and the
     * failure text, and ends the round, so it is tried again after the retry period; after five
     * errors it is tried only when no other transaction is pending (getPendingTransaction).
     */
    void uploadPendingTransactions() {
        PenTransactionDAO penTransactionDAO = (PenTransactionDAO) PenTransactionDAO.getInstance();
        while (running) {
            PenTransactionBean penTransactionBean;
            try {
                penTransactionBean = penTransactionDAO.getPendingTransaction(context);
            } catch (Exception e) {
                BaseLogger.INSTANCE.logError(TAG, "Reading the pending transaction: " + e.toString());
                return;
            }
            if (penTransactionBean == null) {
                return;
            }
            String result;
            try {
                // One UploadTransaction per transaction: it keeps the upload's guid.
                result = new UploadTransaction(context).uploadTransaction(penTransactionBean);
            } catch (Exception e) {
                BaseLogger.INSTANCE.logError(TAG, "Uploading transaction " + penTransactionBean.getKey() + ": " + e.toString());
                result = null;
            }
            if ("0".equals(result)) {
                BaseLogger.INSTANCE.logInfo(TAG, "Transaction " + penTransactionBean.getKey() + " sent");
                continue;
            }
            penTransactionBean.setError(penTransactionBean.getError() + 1);
            penTransactionBean.setErrorMessage(result != null ? result : "No answer from the server");
            if (!penTransactionBean.isSaved()) {
                BaseLogger.INSTANCE.logError(TAG, "Saving the error of transaction " + penTransactionBean.getKey());
            }
            BaseLogger.INSTANCE.logWarningMessage(TAG, "Transaction " + penTransactionBean.getKey() + " not sent: " + result);
            return;
        }
    }
}
