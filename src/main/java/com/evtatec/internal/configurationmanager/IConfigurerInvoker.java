/*
 * Calls the functions of the native configurer interface for a Configurer wrapper. These apply a
 * named configuration of a bundle, run a script, read and clear the configurer's messages, and
 * return its configurable object and its configuration manager. Each method reads the engine's
 * native reference, which throws IllegalStateException on a closed engine, then looks up the
 * interface on the target and calls the function. It reuses invoke, toVoString and getString from
 * IConfigurationManagerInvoker, so message text comes back through the same two-call UTF-8
 * exchange.
 */
package com.evtatec.internal.configurationmanager;

import com.evtatec.configurationmanager.ConfigurationManager;
import com.evtatec.configurationmanager.Configurer;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.voString;

import static com.evtatec.internal.configurationmanager.IConfigurationManagerInvoker.getString;
import static com.evtatec.internal.configurationmanager.IConfigurationManagerInvoker.invoke;
import static com.evtatec.internal.configurationmanager.IConfigurationManagerInvoker.toVoString;

/**
 * Java side of the native configurer interface, with the same string conventions as
 * IConfigurationManagerInvoker.
 */
public final class IConfigurerInvoker {

    /**
     * Function indices within the native configurer interface. Each selects which function a call
     * runs.
     */
    private static final int APPLY = 0;
    private static final int EXEC = 1;
    private static final int GET_MESSAGES = 2;
    private static final int CLEAR_MESSAGES = 3;
    private static final int GET_CONFIGURABLE = 4;
    private static final int GET_CONFIGURATION_MANAGER = 5;

    private static final int IFACE = VO_CONFIGURATIONMANAGER_I.VO_IConfigurer.getValue();

    /// apply function parameters.
    private static final class ApplyParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final Pointer bundle = new Pointer();
        final Pointer configuration = new Pointer();
    }

    /// exec function parameters.
    private static final class ExecParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final Pointer script = new Pointer();
    }

    /// getMessages, clearMessages, getConfigurable and getConfigurationManager function
    /// parameters; string receives the messages.
    private static final class GetParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final Pointer string = new Pointer();
    }

    /**
     * Both names are sent as UTF-8 voStrings. A null name throws NullPointerException in
     * toVoString before the interface function is called.
     */
    public final void apply(Configurer target, String bundleName, String configurationName) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        ApplyParameters params = new ApplyParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.bundle.set(toVoString(bundleName));
        params.configuration.set(toVoString(configurationName));
        invoke(engine, iface, APPLY, params);
    }

    /**
     * The whole script is sent as one UTF-8 string in a single call.
     */
    public final void exec(Configurer target, String script) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        ExecParameters params = new ExecParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.script.set(toVoString(script));
        invoke(engine, iface, EXEC, params);
    }

    public final String getMessages(Configurer target) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        // Starts from the shared engine and target slots, then attaches the string slot, which
        // only this method fills.
        GetParameters params = get(target, engine);
        voString string = new voString();
        params.string.set(string);
        return getString(engine, iface, GET_MESSAGES, params, string);
    }

    public final void clearMessages(Configurer target) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        // No string slot is set, because clearing needs only the engine and the target.
        invoke(engine, iface, CLEAR_MESSAGES, get(target, engine));
    }

    public final EngineObject getConfigurable(Configurer target) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        // A 0 pointer marks failure and is handed to Library.getError.
        long result = Library.invokePointerInterfaceFunction(engine, iface, GET_CONFIGURABLE, get(target, engine));
        if (result == 0) {
            Library.getError(engine);
        }
        // Any configurable object: the wrapper class follows its own type.
        return EngineObjectFactory.create(target.getEngine(), result);
    }

    public final ConfigurationManager getConfigurationManager(Configurer target) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        long result = Library.invokePointerInterfaceFunction(engine, iface, GET_CONFIGURATION_MANAGER, get(target, engine));
        if (result == 0) {
            Library.getError(engine);
        }
        // Unlike getConfigurable, the type id here is fixed to ConfigurationManager, so the
        // wrapper can be cast directly.
        return (ConfigurationManager) EngineObjectFactory.create(target.getEngine(),
                VO_CONFIGURATIONMANAGER_T.VO_ConfigurationManager.getValue(), result);
    }

    /**
     * Fills the engine and target slots shared by four functions. getMessages adds the string
     * slot, and the others pass it unset.
     */
    private static GetParameters get(Configurer target, long engine) {
        GetParameters params = new GetParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        return params;
    }
}
