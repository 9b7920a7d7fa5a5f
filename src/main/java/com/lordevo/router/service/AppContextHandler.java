package com.lordevo.router.service;

import android.content.Context;

/**
 * This singleton provides a class for storing the application context globally. This is used so that we can
 * use this context within Threads which do not normally allow access to a context value.
 *
 */
public class AppContextHandler {
    private Context applicationContext;
    private static AppContextHandler instance;

    /**
     * Created lazily on the first call.
     */
    public static AppContextHandler getInstance() {
        if(instance == null) {
            instance= new AppContextHandler();
        }
        return instance;
    }

    /**
     * Returns null until initialise has been called.
     */
    public Context getApplicationContext(){
        return(applicationContext);
    }

    public void initialise(Context context){
        applicationContext=context;
    }

}
