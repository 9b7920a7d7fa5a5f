/*
 * Waits one minute in the background and then logs a debug message if the given StartSDK no longer
 * reports live pen 1 mode; it changes no state and returns no result.
 */
package com.lordevo.router.milador.miladorSDK;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class EnsureDefaultLivePen1Async extends AsyncTask<StartSDK, Void, Void> {

    private Context context;

    public EnsureDefaultLivePen1Async(Context context){
        this.context = context;
    }

    @Override
    protected Void doInBackground(StartSDK... params) {

        // Only the first argument is used, and a null one ends the task at once without waiting.
        StartSDK sdk = params[0];
        if(sdk == null){
            return null;
        }

        try {
            Thread.sleep(60000); //wait 60 seconds, then check whether still on live pen 1
        }
        catch (InterruptedException e) {
            return null;
        }

        if(!sdk.getIsLP1()){
            Log.d(EnsureDefaultLivePen1Async.class.getName(), "have switched to live pen 2, but should be on live pen 1");
        }

        return null;
    }
}
