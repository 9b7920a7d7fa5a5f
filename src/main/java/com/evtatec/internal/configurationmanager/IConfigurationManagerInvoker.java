/*
 * Calls the functions of the native configuration-manager interface for a ConfigurationManager
 * wrapper: editing the search path, listing bundles and configurations, reading a configuration's
 * script or type, configuring an object, creating a Configurer, and reading or writing engine
 * variables. Each public method first reads the engine's native reference, which throws
 * IllegalStateException once the engine is closed. It then looks up the interface on the target
 * with Library.getInterface, fills a fresh parameter list, calls the function and hands any
 * failure to Library.getError. The static helpers invoke, toVoString and getString hold these
 * conventions and are also used by IConfigurerInvoker, so a change to them changes both invokers.
 */
package com.evtatec.internal.configurationmanager;

import com.evtatec.configurationmanager.ConfigurationManager;
import com.evtatec.configurationmanager.ConfigurationType;
import com.evtatec.configurationmanager.Configurer;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.Int8;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ParameterList;
import com.evtatec.internal.engine.TypeSafeEnum;
import com.evtatec.internal.engine.voString;

import java.nio.charset.StandardCharsets;

/**
 * Java side of the native configuration-manager interface. Strings go in and out as UTF-8
 * voStrings; a string result takes two calls, the first for its byte count, the second to fill a
 * buffer of that size. Name lists come back as one string, the names separated by '\0'.
 */
public final class IConfigurationManagerInvoker {

    /**
     * Function indices within the native interface. Each is passed as the function argument of a
     * call and selects which interface function runs, so each value must stay paired with the
     * method that uses it.
     */
    private static final int ADD_SEARCH_DIR = 0;
    private static final int CLEAR_SEARCH_PATH = 1;
    private static final int LIST_BUNDLES = 2;
    private static final int LIST_CONFIGURATIONS = 3;
    private static final int GET_CONFIGURATION_SCRIPT = 4;
    private static final int GET_CONFIGURATION_TYPE = 5;
    private static final int CONFIGURE = 6;
    private static final int CREATE_CONFIGURER = 7;
    private static final int GET_ENV = 8;
    private static final int SET_ENV = 9;

    /**
     * Only the interface id is kept. The interface pointer is looked up on every call, because
     * Library.getInterface takes the target's native reference.
     */
    private static final int IFACE = VO_CONFIGURATIONMANAGER_I.VO_IConfigurationManager.getValue();

    /// clearSearchPath and listBundles function parameters; string receives the list.
    private static final class GetParameters extends ParameterList {
        /**
         * Each parameter class declares engine, then target, then the function's argument slots. A
         * slot that a method does not set, such as string for clearSearchPath, is passed unset.
         */
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final Pointer string = new Pointer();
    }

    /// addSearchDir function parameters.
    private static final class DirectoryParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final Pointer directory = new Pointer();
    }

    /// listConfigurations, getConfigurationScript and getConfigurationType function parameters;
    /// configuration is unset for listConfigurations, string for getConfigurationType.
    private static final class ConfigurationParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final Pointer bundle = new Pointer();
        final Pointer configuration = new Pointer();
        final Pointer string = new Pointer();
    }

    /// configure function parameters.
    private static final class ConfigureParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final Pointer bundle = new Pointer();
        final Pointer configuration = new Pointer();
        final OpaquePointer configurable = new OpaquePointer();
    }

    /// createConfigurer function parameters.
    private static final class ConfigurableParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer configurable = new OpaquePointer();
    }

    /// getEnv and setEnv function parameters; value is filled by getEnv, read by setEnv (unset:
    /// remove the variable).
    private static final class EnvParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final Pointer name = new Pointer();
        final Pointer value = new Pointer();
    }

    /**
     * A null directory throws NullPointerException in toVoString before the interface function is
     * called.
     */
    public final void addSearchDir(ConfigurationManager target, String directory) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        DirectoryParameters params = new DirectoryParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.directory.set(toVoString(directory));
        invoke(engine, iface, ADD_SEARCH_DIR, params);
    }

    /**
     * No string buffer is attached: the function reports only success or failure through invoke.
     */
    public final void clearSearchPath(ConfigurationManager target) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        GetParameters params = new GetParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        invoke(engine, iface, CLEAR_SEARCH_PATH, params);
    }

    public final String[] listBundles(ConfigurationManager target) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        GetParameters params = new GetParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        voString string = new voString();
        params.string.set(string);
        // The native list is one string with the names separated by '\0', fetched through
        // getString. For example, the 3 bytes "a\0b" become {"a", "b"}, and a 0-byte result
        // becomes an empty array.
        return toList(getString(engine, iface, LIST_BUNDLES, params, string));
    }

    public final String[] listConfigurations(ConfigurationManager target, String bundleName) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        ConfigurationParameters params = new ConfigurationParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        // The configuration slot stays unset, so this lists the configurations of one bundle, in
        // the same form as listBundles.
        params.bundle.set(toVoString(bundleName));
        voString string = new voString();
        params.string.set(string);
        return toList(getString(engine, iface, LIST_CONFIGURATIONS, params, string));
    }

    public final String getConfigurationScript(ConfigurationManager target, String bundleName, String configurationName) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        ConfigurationParameters params = new ConfigurationParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.bundle.set(toVoString(bundleName));
        params.configuration.set(toVoString(configurationName));
        voString string = new voString();
        params.string.set(string);
        // The script text is returned as one string, without splitting. An empty script comes back
        // as "" after a single call.
        return getString(engine, iface, GET_CONFIGURATION_SCRIPT, params, string);
    }

    public final ConfigurationType getConfigurationType(ConfigurationManager target, String bundleName, String configurationName) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        ConfigurationParameters params = new ConfigurationParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.bundle.set(toVoString(bundleName));
        params.configuration.set(toVoString(configurationName));
        // The type comes back as the integer result itself, with -1 marking failure, so no string
        // slot is filled and only one call is made.
        int type = Library.invokeIntInterfaceFunction(engine, iface, GET_CONFIGURATION_TYPE, params);
        if (type == -1) {
            Library.getError(engine);
        }
        // The integer is mapped through TypeSafeEnum.valueOf onto ConfigurationType, whose
        // declared values are GENERIC 0 and TEXT 1; a result of 1 gives TEXT.
        return (ConfigurationType) TypeSafeEnum.valueOf(ConfigurationType.class, type)[0];
    }

    public final void configure(ConfigurationManager target, String bundleName, String configurationName, EngineObject configurable) {
        // Library.checkEngine runs on both objects before any native reference or interface is
        // read.
        Library.checkEngine(target, configurable);
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        ConfigureParameters params = new ConfigureParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.bundle.set(toVoString(bundleName));
        params.configuration.set(toVoString(configurationName));
        params.configurable.set(configurable.getNativeReference());
        invoke(engine, iface, CONFIGURE, params);
    }

    public final Configurer createConfigurer(ConfigurationManager target, EngineObject configurable) {
        Library.checkEngine(target, configurable);
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        ConfigurableParameters params = new ConfigurableParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.configurable.set(configurable.getNativeReference());
        // A 0 pointer marks failure. Otherwise the pointer is wrapped by EngineObjectFactory with
        // the fixed Configurer type id, under the manager's own Engine, and cast to Configurer.
        long result = Library.invokePointerInterfaceFunction(engine, iface, CREATE_CONFIGURER, params);
        if (result == 0) {
            Library.getError(engine);
        }
        return (Configurer) EngineObjectFactory.create(target.getEngine(), VO_CONFIGURATIONMANAGER_T.VO_Configurer.getValue(), result);
    }

    /**
     * @return the value of the variable, null if it is not set.
     */
    public final String getEnv(ConfigurationManager target, String name) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        EnvParameters params = new EnvParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.name.set(toVoString(name));
        voString value = new voString();
        params.value.set(value);
        // 1: set, the byte count written; 0: not set; -1: failure.
        int found = Library.invokeIntInterfaceFunction(engine, iface, GET_ENV, params);
        if (found == -1) {
            Library.getError(engine);
        }
        // An unset variable returns null. A variable that is set but empty returns "" just below,
        // so callers can tell the two apart.
        if (found == 0) {
            return null;
        }
        if (value.byteCount.get() == 0) {
            return "";
        }
        // Second call with the same params: bytes now points at a buffer of byteCount slots for
        // getEnv to fill. For a 5-byte value, the buffer holds 5 Int8 slots, which are then
        // decoded as UTF-8.
        Int8[] buffer = Int8.newArray((int) value.byteCount.get());
        value.bytes.set(buffer[0]);
        if (Library.invokeIntInterfaceFunction(engine, iface, GET_ENV, params) == -1) {
            Library.getError(engine);
        }
        return new String(Int8.toByteArray(buffer), StandardCharsets.UTF_8);
    }

    /**
     * A null value removes the variable.
     */
    public final void setEnv(ConfigurationManager target, String name, String value) {
        long engine = target.getEngine().getNativeReference();
        long iface = Library.getInterface(engine, target.getNativeReference(), IFACE);
        EnvParameters params = new EnvParameters();
        params.engine.set(engine);
        params.target.set(target.getNativeReference());
        params.name.set(toVoString(name));
        // A null value leaves the slot unset. An empty string is instead sent as a voString with
        // byteCount 0.
        if (value != null) {
            params.value.set(toVoString(value));
        }
        invoke(engine, iface, SET_ENV, params);
    }

    /**
     * Shared failure path for boolean functions: a false result hands the engine's error to
     * Library.getError, and a true result returns without further work.
     */
    static void invoke(long engine, long iface, int function, ParameterList params) {
        if (!Library.invokeBooleanInterfaceFunction(engine, iface, function, params)) {
            Library.getError(engine);
        }
    }

    /**
     * Builds a voString from the UTF-8 bytes of text and their count. An empty string sets only
     * byteCount 0 and leaves bytes unset, and a null text throws NullPointerException. For
     * example, "é" becomes 2 bytes with byteCount 2.
     */
    static voString toVoString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        voString string = new voString();
        if (bytes.length > 0) {
            string.bytes.set(Int8.newArray(bytes)[0]);
        }
        string.byteCount.set(bytes.length);
        return string;
    }

    /**
     * The two calls of a string result: byte count first, then the bytes.
     */
    static String getString(long engine, long iface, int function, ParameterList params, voString string) {
        // First call: bytes is still unset, so the function only reports the size in byteCount. A
        // count of 0 returns "" without a second call.
        invoke(engine, iface, function, params);
        if (string.byteCount.get() == 0) {
            return "";
        }
        // The count is cast to int to size the buffer. bytes then points at the buffer's first
        // slot, so the second call, with the same params, writes the text there.
        Int8[] buffer = Int8.newArray((int) string.byteCount.get());
        string.bytes.set(buffer[0]);
        invoke(engine, iface, function, params);
        return new String(Int8.toByteArray(buffer), StandardCharsets.UTF_8);
    }

    /**
     * The isEmpty check is needed because "".split would give one empty name. String.split also
     * drops trailing empty strings, so "a\0b\0" yields {"a", "b"}.
     */
    private static String[] toList(String names) {
        return names.isEmpty() ? new String[0] : names.split("\0");
    }
}
