package com.lordevo.router;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;

import com.lordevo.router.neopencontroller.NeoPenController;
import com.lordevo.router.ui.base.BaseLifecycleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The application (manifest android:name). It initialises the Neo pen controller, and tells the
 * registered callbacks when the whole application goes to the foreground or the background.
 */
public class RouterApplication extends Application implements LifecycleObserver {

    private static RouterApplication application;

    private final List<BaseLifecycleCallback> callbacks = new ArrayList<>();

    /**
     * Null until the application has been created.
     */
    public static RouterApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Every helper of the controller is set here; nothing else initialises it.
        NeoPenController.INSTANCE.initialise(this);
        // Process-wide start and stop: the first activity started and the last one stopped.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onTerminate() {
        NeoPenController.INSTANCE.onTerminate();
        super.onTerminate();
    }

    /**
     * Registering the same callback twice keeps one entry.
     */
    public void registerCallback(BaseLifecycleCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unregisterCallback(BaseLifecycleCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        for (BaseLifecycleCallback callback : copyCallbacks()) {
            callback.onAppForegrounded();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        for (BaseLifecycleCallback callback : copyCallbacks()) {
            callback.onAppBackgrounded();
        }
    }

    // A copy, so a callback may unregister itself while being called.
    private List<BaseLifecycleCallback> copyCallbacks() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }
}
