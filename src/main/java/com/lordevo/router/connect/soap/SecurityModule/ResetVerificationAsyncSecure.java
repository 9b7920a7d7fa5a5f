/*
 * Resets the locally held verification data on a background thread, then asks for fresh
 * verification updates. The task takes the service as its argument and sets the shared static
 * update status to 3 while it works. It sets the stored verification versions to -1, empties the
 * verification application table and strips the verification status from each verifiable
 * transaction. It then stores VERIFY_ALL as false. With a connection it runs the update fetch on
 * this same worker thread; without one it sets the status back to 0.
 */
package com.lordevo.router.connect.soap.SecurityModule;

import android.os.AsyncTask;

import com.lordevo.router.database.PenTransactionDAO;
import com.lordevo.router.database.SavedSettingsDAO;
import com.lordevo.router.database.VerificationApplicationDAO;
import com.lordevo.router.database.beans.PenTransactionBean;
import com.lordevo.router.service.DestinyService;
import com.lordevo.router.utilities.BaseLogger;
import com.lordevo.router.utilities.CheckInternetConnection;

import java.util.List;

public class ResetVerificationAsyncSecure extends AsyncTask<DestinyService, Void, Void> {

    private final String TAG = "ResetVerAsync";

    @Override
    protected Void doInBackground(DestinyService... params) {
        // Only the first argument is read, so executing the task with no service throws here.
        DestinyService destinyService = params[0];
        DestinyService.setUpdateVerificationStatus(3);

        //reset the verification update versions to -1
        SavedSettingsDAO savedSettingsDAO = new SavedSettingsDAO();
        savedSettingsDAO.setVerificationVersions(destinyService, new long[]{-1, -1});

        //delete all records in the VerificationApplication table
        VerificationApplicationDAO verificationApplicationDAO = (VerificationApplicationDAO) VerificationApplicationDAO.getInstance();
        verificationApplicationDAO.clearAllRecords(destinyService);

        //remove verification status from the verifiable transactions
        try {
            PenTransactionDAO penTransactionDAO = (PenTransactionDAO) PenTransactionDAO.getInstance();
            // A failure while reading or updating these transactions is only logged, and the reset
            // still goes on to save the flag and fetch updates.
            List<PenTransactionBean> verifiableTransactionList = penTransactionDAO.getVerifiableTransactions(destinyService);
            if (verifiableTransactionList != null) {
                BaseLogger.INSTANCE.logDebugMessage(TAG, "verifiableTransactionList.size(): " + verifiableTransactionList.size());
                for (PenTransactionBean transactionBean : verifiableTransactionList) {
                    transactionBean.removeVerificationStatus(false);
                    transactionBean.isSaved();
                }
            }
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception updating verification forms in inbox: " + e.toString());
        }
        savedSettingsDAO.saveSetting(destinyService.getApplicationContext(), "VERIFY_ALL", "false");
        if (CheckInternetConnection.checkInternetConnection(destinyService)) {
            GetMobileVerificationUpdatesAsync thisTask = new GetMobileVerificationUpdatesAsync(destinyService);
            thisTask.runFromCallerThread(true);
        } else {
            // With no connection no fetch runs, so the status goes back to 0 here instead of
            // staying at 3.
            DestinyService.setUpdateVerificationStatus(0);
        }
        return null;
    }
}
