/*
 * Holds this module's two native type ids. The invokers pass their values to
 * EngineObjectFactory.create to wrap a returned pointer as a ConfigurationManager or a Configurer.
 */
package com.evtatec.internal.configurationmanager;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Native type ids of the configuration manager module.
 */
public final class VO_CONFIGURATIONMANAGER_T extends TypeSafeEnum {

    public static final VO_CONFIGURATIONMANAGER_T VO_ConfigurationManager = new VO_CONFIGURATIONMANAGER_T(1400);
    public static final VO_CONFIGURATIONMANAGER_T VO_Configurer = new VO_CONFIGURATIONMANAGER_T(1401);

    private VO_CONFIGURATIONMANAGER_T(int value) {
        super(value);
    }
}
