/*
 * Holds this module's two native interface ids as TypeSafeEnum constants. The invokers pass their
 * values to Library.getInterface to find an object's interface.
 */
package com.evtatec.internal.configurationmanager;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native interface ids of the configuration manager module.
 */
public final class VO_CONFIGURATIONMANAGER_I extends TypeSafeEnum {

    public static final VO_CONFIGURATIONMANAGER_I VO_IConfigurationManager = new VO_CONFIGURATIONMANAGER_I(1450);
    public static final VO_CONFIGURATIONMANAGER_I VO_IConfigurer = new VO_CONFIGURATIONMANAGER_I(1451);

    private VO_CONFIGURATIONMANAGER_I(int value) {
        super(value);
    }
}
