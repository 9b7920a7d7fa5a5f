package com.evtatec.configurationmanager;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * What a configuration of a bundle is meant for.
 */
public final class ConfigurationType extends TypeSafeEnum {

    /** A configuration for any configurable engine object. */
    public static final ConfigurationType GENERIC = new ConfigurationType(0);

    /** A configuration for text recognition. */
    public static final ConfigurationType TEXT = new ConfigurationType(1);

    private ConfigurationType(int value) {
        super(value);
    }
}
