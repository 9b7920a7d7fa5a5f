package com.lordevo.router.milador.miladorSDK;

import com.milador.live.penaccess.client.ISettings;

/**
 * The pen search settings the app hands to the pen SDK (PenManager.start).
 * Scanning for a new pen is off until setScanForNewPen is called.
 */
public class Settings implements ISettings {
    private static final long serialVersionUID = 1L;

    private boolean autoDiscover;
    private boolean scanForNewPen;
    private boolean enableDP201;

    public Settings(boolean autoDiscover, boolean enableDP201) {
        this.autoDiscover = autoDiscover;
        this.enableDP201 = enableDP201;
    }

    public void setScanForNewPen(boolean scanForNewPen) {
        this.scanForNewPen = scanForNewPen;
    }

    @Override
    public boolean autoDiscover() {
        return autoDiscover;
    }

    @Override
    public boolean scanForNewPen() {
        return scanForNewPen;
    }

    @Override
    public boolean enableDP201() {
        return enableDP201;
    }
}
