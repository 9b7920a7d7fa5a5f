/*
 * Receives broadcasts and, for the restart action alone, logs and starts DestinyService through
 * NavigationHelper.
 */
package com.lordevo.router.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.NavigationHelper;

/**
 * Starts DestinyService again when the destroyed service broadcasts "restartservice".
 */
public class BootUpReceiver extends BroadcastReceiver {

    private static final String TAG = "BootUpReceiver";
    /**
     * Compared with equals, so the sender's action must match exactly, case included; a null
     * intent or null action never matches.
     */
    public static final String ACTION_RESTART_SERVICE = "restartservice";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent != null && ACTION_RESTART_SERVICE.equals(intent.getAction())) {
            BaseLogger.INSTANCE.logInfo(TAG, "Restarting Destiny Service");
            NavigationHelper.INSTANCE.startDestinyService(context);
        }
    }
}
