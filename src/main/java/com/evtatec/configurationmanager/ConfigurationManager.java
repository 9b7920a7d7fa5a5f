package com.evtatec.configurationmanager;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.engine.LimitExceededException;
import com.evtatec.engine.OutOfMemoryException;
import com.evtatec.internal.configurationmanager.IConfigurationManagerInvoker;
import com.evtatec.internal.configurationmanager.VO_CONFIGURATIONMANAGER_T;
import com.evtatec.internal.engine.Library;
import com.evtatec.internal.engine.ServiceInitializer;

import java.util.Objects;

/**
 * Central class of the Configuration Manager API.
 * 
 * <p>This is a handle on the configuration service. It gives access to the
 * configuration bundles and is the source of wrappers for engine objects,
 * called {@link com.evtatec.configurationmanager.Configurer configurers}.</p>
 * 
 * <p>Directories containing configuration bundles can be added to the search
 * path with {@link #addSearchDir(String)}.</p>
 * 
 * @see com.evtatec.configurationmanager.Configurer
 * 
 */
public final class ConfigurationManager extends EngineObject{
  /**
   * One invoker is shared by all instances. Every public method forwards to it after its own
   * argument checks.
   */
  private static final IConfigurationManagerInvoker iConfigurationManagerInvoker;
  static {
    iConfigurationManagerInvoker = new IConfigurationManagerInvoker();
    // Runs once when the class is first initialized, before any constructor or method of this
    // class can run.
    ServiceInitializer.initialize();
  }

  /**
   * Package private constructor initializing a ConfigurationManager object with
   * a previously created native reference.
   * @param engine the parent engine.
   * @param nativeReference reference to a native ConfigurationManager
   */
  ConfigurationManager(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
    // Wraps a native reference that already exists. The declared NullPointerException and
    // IllegalArgumentException can only come from the EngineObject constructor, since it is the
    // only call here.
    super(engine, nativeReference);
  }

  /**
   * Creates a new native configuration manager inside the given engine and wraps it.
   */
  public static final ConfigurationManager create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException {
    // The engine must be checked first because its native reference is read in the same expression
    // that follows.
    Objects.requireNonNull(engine, "invalid parent engine: null is not allowed");
    return new ConfigurationManager(engine,Library.createObject(engine.getNativeReference(), VO_CONFIGURATIONMANAGER_T.VO_ConfigurationManager.getValue()));
  }

  /**
   * Adds a directory on top of the search path. The entry is a path to a
   * directory containing configuration bundles.
   * 
   * @param directory path to a directory containing configuration bundles.
   * 
   * @exception IllegalArgumentException when the directory name is invalid.
   * @exception IllegalStateException when the engine is no longer valid.
   */
  public final void addSearchDir(String directory) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    // Null gives NullPointerException and empty gives IllegalArgumentException, both before the
    // native call. Any other invalid name is left to the invoker to reject.
    Objects.requireNonNull(directory, "invalid directory name: null is not allowed");
    if (directory.length() == 0) {
      throw new IllegalArgumentException("invalid directory name: empty string is not allowed");
    }

    iConfigurationManagerInvoker.addSearchDir(this, directory);
  }

  /**
   * Clears the search path.
   */
  public final void clearSearchPath() throws IllegalStateException {
    // There are no arguments to check. An invalid manager is left to the invoker to report.
    iConfigurationManagerInvoker.clearSearchPath(this);
  }

  /**
   * Configures an engine object with a configuration from a bundle.
   * @param bundleName Bundle's name.
   * @param configurationName Configuration's name.
   * @param configurable Object to configure.
   * 
   * @exception IllegalArgumentException when bundle or configuration does not
   * exist.
   * @exception IllegalStateException when the configuration manager or the
   * configurable are no longer valid.
   */
  public final void configure(String bundleName, String configurationName, EngineObject configurable) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    // Checks run in a fixed order: bundle name, then configuration name, then configurable. With
    // several bad arguments, the first in that order decides the exception.
    Objects.requireNonNull(bundleName, "invalid bundle name: null is not allowed");
    if (bundleName.length() == 0) {
      throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
    }
    Objects.requireNonNull(configurationName, "invalid configuration name: null is not allowed");
    if (configurationName.length() == 0) {
      throw new IllegalArgumentException("invalid configuration name: empty string is not allowed");
    }
    // The configurable is only null-checked here. A missing bundle or configuration is reported by
    // the invoker.
    Objects.requireNonNull(configurable, "invalid configurable: null is not allowed");

    iConfigurationManagerInvoker.configure(this, bundleName, configurationName, configurable);
  }

  /**
   * Creates a {@link com.evtatec.configurationmanager.Configurer} for an
   * engine object. A configurer object is a wrapper that
   * provides access to configuration functionalities for an engine object.
   * @param configurable Object to be wrapped.
   * @return a new {@link com.evtatec.configurationmanager.Configurer} wrapper.
   * 
   * @exception IllegalArgumentException when the configurable object is not
   * configurable.
   * @exception IllegalStateException when the configuration manager or the
   * configurable are no longer valid.
   * @exception LimitExceededException if it is not possible to create another
   * configurer for this type of configurable.
   */
  public final Configurer createConfigurer(EngineObject configurable) throws NullPointerException, IllegalArgumentException, IllegalStateException, LimitExceededException {
    // Only null is rejected here. A non-configurable object or an exceeded configurer limit is
    // reported by the invoker.
    Objects.requireNonNull(configurable, "invalid configurable: null is not allowed");

    return iConfigurationManagerInvoker.createConfigurer(this, configurable);
  }

  /**
   * Gets the content of a configuration script.
   * @param bundleName Bundle's name.
   * @param configurationName Configuration's name.
   * @return The content of the configuration script.
   * 
   * @exception IllegalArgumentException when the bundle or the configuration
   * does not exist.
   * @exception IllegalStateException when the configuration manager is no
   * longer valid.
   */
  public final String getConfigurationScript(String bundleName, String configurationName) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    // Same null-then-empty checks as configure, in the same order.
    Objects.requireNonNull(bundleName, "invalid bundle name: null is not allowed");
    if (bundleName.length() == 0) {
      throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
    }
    Objects.requireNonNull(configurationName, "invalid configuration name: null is not allowed");
    if (configurationName.length() == 0) {
      throw new IllegalArgumentException("invalid configuration name: empty string is not allowed");
    }

    return iConfigurationManagerInvoker.getConfigurationScript(this, bundleName, configurationName);
  }

  /**
   * Gets the type of a configuration.
   * @param bundleName Bundle's name.
   * @param configurationName Configuration's name.
   * @return The type of configuration.
   * 
   * @exception IllegalArgumentException when the bundle or the configuration
   * does not exist.
   * @exception IllegalStateException when the configuration manager is no
   * longer valid.
   */
  public final ConfigurationType getConfigurationType(String bundleName, String configurationName) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    // Same null-then-empty checks as configure, in the same order.
    Objects.requireNonNull(bundleName, "invalid bundle name: null is not allowed");
    if (bundleName.length() == 0) {
      throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
    }
    Objects.requireNonNull(configurationName, "invalid configuration name: null is not allowed");
    if (configurationName.length() == 0) {
      throw new IllegalArgumentException("invalid configuration name: empty string is not allowed");
    }

    return iConfigurationManagerInvoker.getConfigurationType(this, bundleName, configurationName);
  }

  /**
   * Gets the value of the environment variable corresponding to the given name.
   * @param name Name of the environment variable.
   * @return The value of the environment variable.
   * 
   * @exception IllegalArgumentException when the name is empty.
   * @exception IllegalStateException when the configuration manager is no
   * longer valid.
   */
  public final String getEnv(String name) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    Objects.requireNonNull(name, "invalid name: null is not allowed");
    if (name.length() == 0) {
      throw new IllegalArgumentException("invalid name: empty string is not allowed");
    }

    // Only the name is validated. What comes back for an unset variable depends on the invoker.
    return iConfigurationManagerInvoker.getEnv(this, name);
  }

  /**
   * Lists the bundles available in the configuration manager search path.
   * @return A list of bundle names.
   * 
   * @exception IllegalStateException when the configuration manager is no
   * longer valid.
   */
  public final String[] listBundles() throws IllegalStateException {
    return iConfigurationManagerInvoker.listBundles(this);
  }

  /**
   * Lists the configurations available in a bundle.
   * @param bundleName Bundle's name.
   * @return A list of configuration names.
   * 
   * @exception IllegalArgumentException when bundle does not exist.
   * @exception IllegalStateException when the configuration manager is no
   * longer valid.
   */
  public final String[] listConfigurations(String bundleName) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    // Null and empty names stop here. A bundle that does not exist is reported by the invoker.
    Objects.requireNonNull(bundleName, "invalid bundle name: null is not allowed");
    if (bundleName.length() == 0) {
      throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
    }

    return iConfigurationManagerInvoker.listConfigurations(this, bundleName);
  }

  /**
   * Sets the value of the environment variable corresponding to the given name.
   * @param name Name of the environment variable.
   * @param value Value of the environment variable.
   * 
   * @exception IllegalArgumentException when the name is empty.
   * @exception IllegalStateException when the configuration manager is no
   * longer valid.
   */
  public final void setEnv(String name, String value) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    Objects.requireNonNull(name, "invalid name: null is not allowed");
    if (name.length() == 0) {
      throw new IllegalArgumentException("invalid name: empty string is not allowed");
    }

    // Only the name is checked. The value is passed on unchanged, even when it is null or empty.
    iConfigurationManagerInvoker.setEnv(this, name, value);
  }

}
