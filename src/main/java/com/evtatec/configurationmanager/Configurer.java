package com.evtatec.configurationmanager;

import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.configurationmanager.IConfigurerInvoker;
import com.evtatec.internal.engine.ServiceInitializer;

import java.util.Objects;

/**
 * Wrapper on engine objects which provides access to configuration
 * functionalities.
 * 
 * <p>This class provides an interface to change the configuration of the
 * wrapped object. It can be used to get error messages or warnings which
 * appeared during the configuration.</p>
 * 
 * @see com.evtatec.configurationmanager.ConfigurationManager
 * 
 */
public final class Configurer extends EngineObject {
  /**
   * One invoker is shared by all configurers. The static setup runs once, when the class is first
   * initialized.
   */
  private static final IConfigurerInvoker iConfigurerInvoker;
  static {
    iConfigurerInvoker = new IConfigurerInvoker();
    ServiceInitializer.initialize();
  }

  /**
   * Package private constructor initializing a Configurer object with a
   * previously created native reference.
   * @param engine the parent engine.
   * @param nativeReference reference to a native Configurer.
   */
  Configurer(Engine engine, long nativeReference) throws NullPointerException, IllegalArgumentException {
    // Package-private, so code outside this package cannot construct a Configurer directly. The
    // native reference must already exist.
    super(engine, nativeReference);
  }

  /**
   * Applies a configuration on the wrapped configurable object.
   * @param bundleName Bundle's name.
   * @param configurationName Configuration's name.
   * 
   * @exception IllegalArgumentException when bundle or configuration does not
   * exist.
   * @exception IllegalStateException when the configurer is no longer valid.
   */
  public final void apply(String bundleName, String configurationName) throws NullPointerException, IllegalArgumentException, IllegalStateException  {
    // The bundle name is fully checked before the configuration name, so a null or empty bundle
    // name is always reported first.
    Objects.requireNonNull(bundleName, "invalid bundle name: null is not allowed");
    if (bundleName.length() == 0) {
      throw new IllegalArgumentException("invalid bundle name: empty string is not allowed");
    }
    Objects.requireNonNull(configurationName, "invalid configuration name: null is not allowed");
    if (configurationName.length() == 0) {
      throw new IllegalArgumentException("invalid configuration name: empty string is not allowed");
    }

    iConfigurerInvoker.apply(this, bundleName, configurationName);
  }

  /**
   * Clears last configuration error and warning messages.
   * 
   * @exception IllegalStateException when the configurer is no longer valid.
   */
  public final void clearMessages() throws IllegalStateException {
    // Clears what getMessages returns, so messages from earlier apply or exec calls do not mix
    // with later ones.
    iConfigurerInvoker.clearMessages(this);
  }

  /**
   * Executes a configuration script on the wrapped configurable object.
   * @param script The configuration script to execute.
   * 
   * @exception IllegalArgumentException when the configuration script is not
   * valid.
   * @exception IllegalStateException when the configurer is no longer valid.
   */
  public final void exec(String script) throws NullPointerException, IllegalArgumentException, IllegalStateException {
    Objects.requireNonNull(script, "invalid configuration script: null is not allowed");
    // An empty script is rejected here. Only the invoker can reject a script that is non-empty but
    // invalid.
    if (script.length() == 0) {
      throw new IllegalArgumentException("invalid configuration script: empty string is not allowed");
    }
  
    iConfigurerInvoker.exec(this, script);
  }

  /**
   * Gets the configurable object behind this configurer.
   * 
   * @exception IllegalStateException when the configurer is no longer valid.
   */
  public final EngineObject getConfigurable() throws IllegalStateException {
    return iConfigurerInvoker.getConfigurable(this);
  }

  /**
   * Gets a reference to the configuration manager behind this configurer.
   * 
   * @exception IllegalStateException when the configurer is no longer valid.
   */
  public final ConfigurationManager getConfigurationManager() throws IllegalStateException {
    return iConfigurerInvoker.getConfigurationManager(this);
  }

  /**
   * Gets the last error or warning messages for the wrapped configurable
   * object.
   * 
   * @exception IllegalStateException when the configurer is no longer valid.
   */
  public final String getMessages() throws IllegalStateException {
    // Returns messages gathered since the last clearMessages call for the wrapped object.
    return iConfigurerInvoker.getMessages(this);
  }

}
