/*
 * Manages a JKS keystore file. Keys are read in memory through java.security.KeyStore and turned
 * into the program's PublicKey and PrivateKey objects, while entries are created and deleted by
 * running the external keytool program and then reloading the file. An entry is found either by
 * alias or by a key id, which is the low 32 bits of its certificate's serial number. A handler
 * built for a missing file starts with an empty in-memory store and rereads the file on each alias
 * lookup until createKeyEntry succeeds. main is a command-line tool that creates one key pair and
 * exports its certificate.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.security.KeyFactory;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.util.MiladorException;
import com.milador.util.ArgManager;
import com.milador.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

public class KeyStoreHandler {

  private KeyStore keyStore = null;
  private File store = null;
  private String storepass = DEFAULT_PASSWORD;
  /**
   * True while the store was started empty because the file was missing; the alias lookups then
   * reload from the file first.
   */
  private boolean emptyKeystore = false;
  /**
   * Path of the keytool executable, placed at the start of every generated command.
   */
  private String keytool = null;

  /**
   * Certificate validity in days, used by main when none is given and always by createAksEntry.
   */
  private static int DEFAULT_VALIDITY = 4000;
  private static String PLS_ALIAS_PREFIX = "pls_";
  private static String PLS_X500_DNAME = "CN=PLS,O=Anoto";
  /**
   * Store password used when null reaches the constructor; it is also every key's password,
   * because createKeys passes storepass as keypass.
   */
  private static String DEFAULT_PASSWORD = "password";
  private static String pathDelimiter = null;

  static {
    // paths are quoted in keytool commands on Windows
    String os = System.getProperty("os.name");
    // A missing os.name property counts as non-Windows, and the match ignores case.
    if (os == null) os = "";
    os = os.toLowerCase();
    if (os.indexOf("windows") != -1) {
      pathDelimiter = "\"";
    } else {
      pathDelimiter = "";
    }
  }

  /**
   * Any failure, such as a null store file or a wrong password for an existing file, is wrapped in
   * MiladorException. Loading null gives an empty store that lives only in memory until keytool
   * writes the file.
   */
  public KeyStoreHandler(File store, String storepass, String keytool) throws MiladorException {
    try {
      this.store = store;
      keyStore = KeyStore.getInstance("JKS");
      this.keytool = keytool;
      if (storepass != null) this.storepass = storepass;
      if (store.exists()) {
        initialize();
      } else {
        keyStore.load(null, this.storepass.toCharArray());
        emptyKeystore = true;
        Log.trace(this, " Loaded empty keystore: " + getKeyStorePath());
      }
    } catch (Exception e) {
      throw new MiladorException(" Error when initiating key store : " + e);
    }
  }

  /**
   * Exits with status 65 when the arguments cannot be read and 70 when building the handler or
   * creating the keys fails. The keytool path, keystore file and alias are defined as required.
   */
  public static void main(String[] args) {
    ArgManager manager = null;
    String keyPair = null;
    String storePasswd = null;
    String keyStoreAlias = null;
    String dName = null;
    File certPathFile = null;
    File keyStoreFile = null;
    int validity = 0;

    try {
      manager = new ArgManager();
      manager.defineArg(new String[]{"kex", "keytoolExec"}, "N/A",
          "The location of the keytool executable, e.g. C:\\jdk1.3.1\\jre\\bin\\keytool", true);
      manager.defineArg(new String[]{"ks", "keystore"}, "N/A",
          "Java keystore file (including path). The file is created if not existing", true);
      manager.defineArg(new String[]{"al", "alias"}, "N/A",
          "Java keystore key identifier, must be unique for keystore", true);
      manager.defineArg(new String[]{"sp", "storepass"}, DEFAULT_PASSWORD, "Java keystore password", false);
      manager.defineArg(new String[]{"cp", "certPath"},
          "system default temporary-file directory",
          "Where to store the certificate file 'alias.crt'", false);
      manager.defineArg(new String[]{"dn", "dname"}, "CN=<alias>",
          "X.500 distinguished name 'CN=?,OU=?,O=?,L=?,S=?,C=?', only CN necessary",
          false);
      manager.defineArg(new String[]{"val", "validity"}, (long) DEFAULT_VALIDITY,
          "The validity time (in days) for the generated certificate", false);
      manager.setIgnoreUnknownArgs(true, true);
      manager.apply(args);

      try {
        // The keytool path from kex is held in keyPair and passed as the constructor's keytool
        // argument.
        keyPair = manager.stringValue("kex");
        keyStoreFile = new File(manager.stringValue("ks"));
        keyStoreAlias = manager.stringValue("al");
        // Without sp, storePasswd stays null and the constructor falls back to DEFAULT_PASSWORD.
        if (manager.isOptionUsed("sp")) {
          storePasswd = manager.stringValue("sp");
        }

        if (manager.isOptionUsed("cp")) {
          certPathFile = new File(manager.stringValue("cp"), keyStoreAlias + ".crt");
        } else {
          // File.createTempFile needs a prefix of at least three characters, so an alias shorter
          // than that ends in an IllegalArgumentException and exit status 65.
          certPathFile = File.createTempFile(keyStoreAlias, ".crt");
        }

        if (manager.isOptionUsed("dn")) {
          dName = manager.stringValue("dn");
        } else {
          dName = "CN=" + keyStoreAlias;
        }

        if (manager.isOptionUsed("val")) {
          // The long value is narrowed to int.
          validity = (int) manager.longValue("val");
        } else {
          validity = DEFAULT_VALIDITY;
        }
      } catch (Exception e) {
        Log.logFatal(" KeyStoreHandler : Error when reading arguments " + e);
        Log.logInformation(" No key pair and certificate created. Exit. ");
        System.exit(65);
      }

      KeyStoreHandler keyStoreHandler = new KeyStoreHandler(keyStoreFile, storePasswd, keyPair);
      keyStoreHandler.createKeyEntry(keyStoreAlias, certPathFile, dName, validity);

      Log.logInformation(" Keys created in Java keystore : "
          + keyStoreFile.getAbsolutePath());
      Log.logInformation(" Java keystore alias : " + keyStoreAlias);
      Log.logInformation(" X.500 dName = : " + dName);
      Log.logInformation(" Stored certificate : " + certPathFile);
    } catch (Exception e) {
      Log.logFatal(" KeyStoreHandler : Error when creating keys " + e);
      Log.logInformation(" No key pair and certificate created. Exit.");
      System.exit(70);
    }
  }

  /**
   * With an empty store this first rereads the file, which fails if the file still does not exist.
   * The MiladorExceptions thrown inside the try are caught by its own catch and wrapped again, so
   * callers see the first message nested in the outer one.
   */
  public PublicKey getPublicKey(String alias) throws MiladorException {
    PublicKey result = null;
    X509Certificate certificate = null;
    RSAPublicKey pubKey = null;
    int keyId;
    try {
      if (emptyKeystore) initialize();
      if (keyStore.containsAlias(alias)) {
        certificate = (X509Certificate) keyStore.getCertificate(alias);
        keyId = certificate.getSerialNumber().intValue();
        Log.trace(this, " Key ID = " + keyId + " belonging to key identifier (alias) = "
            + alias);
        if (certificate.getPublicKey() instanceof RSAPublicKey)
          pubKey = (RSAPublicKey) certificate.getPublicKey();
        else
          throw new MiladorException("Could not make instance of public key ");
        // BigInteger.toByteArray may add a leading zero sign byte; the key constructors strip it.
        result = KeyFactory.createPublicKey(pubKey.getPublicExponent().toByteArray(),
            pubKey.getModulus().toByteArray(), keyId);
      } else
        throw new MiladorException(" Alias: " + alias
            + " doesn't exist in keystore");
    } catch (Exception e) {
      throw new MiladorException(" Error when extracting public key from keystore: " + e);
    }
    return result;
  }

  /**
   * Opens the entry with the store password, which createKeys also gives every key. A missing key
   * or one that is not an RSA CRT key fails in the inner block and is reported as not in the
   * keystore.
   */
  public PrivateKey getPrivateKey(String alias) throws MiladorException {
    PrivateKey result = null;
    String key = this.storepass;
    int keyId;
    try {
      if (emptyKeystore) initialize();
      if (keyStore.containsAlias(alias)) {
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
        keyId = cert.getSerialNumber().intValue();
        Log.trace(this, " Key ID = " + keyId + " belonging to key identifier (alias) = "
            + alias);
        try {
          RSAPrivateCrtKey privKey = (RSAPrivateCrtKey) keyStore.getKey(alias, key
              .toCharArray());
          // Passes the private exponent as the key's exponent, and PrivateKeyImpl derives its CRT
          // values from it.
          result = KeyFactory.createPrivateKey(privKey.getPrivateExponent()
              .toByteArray(), privKey.getPrimeP().toByteArray(),
              privKey.getPrimeQ().toByteArray(), keyId);
        } catch (Exception e) {
          throw new MiladorException(" Could not make instance of private key. Private key not in keystore ");
        }
      } else {
        throw new MiladorException(" Alias: " + alias
            + " doesn't exist in keystore");
      }
    } catch (Exception e) {
      throw new MiladorException(" Error when extracting private key from keystore : " + e);
    }
    return result;
  }

  /**
   * getAlias scans the store as it is currently loaded, so with an empty store the id is not found
   * even if the file now holds it.
   */
  public PublicKey getPublicKey(int keyId) throws MiladorException {
    String alias = null;
    try {
      alias = getAlias(keyId);
    } catch (Exception e) {
      throw new MiladorException(" Error when extracting public key from keystore. No such keyId : "
          + e);
    }
    return getPublicKey(alias);
  }

  public PrivateKey getPrivateKey(int keyId) throws MiladorException {
    String alias = null;
    try {
      alias = getAlias(keyId);
    } catch (Exception e) {
      throw new MiladorException(" Error when extracting private key from keystore. No such keyId : "
          + e);
    }
    return getPrivateKey(alias);
  }

  public KeyStore getKeyStore() {
    return keyStore;
  }

  public File getKeyStoreAsFile() {
    return store;
  }

  public String getKeyStorePath() {
    return store.getAbsolutePath();
  }

  /**
   * Picks a free alias with the fixed prefix and adds a key pair with the fixed distinguished name
   * and the default validity. It returns the alias so the caller can look the entry up later.
   */
  public String createAksEntry(File certFile) throws MiladorException {
    try {
      Log.trace(this, " Certificate stored= " + certFile.getAbsolutePath());
      String alias = getNextPlsAlias();
      createKeyEntry(alias, certFile, PLS_X500_DNAME, DEFAULT_VALIDITY);
      return alias;
    } catch (Exception e) {
      throw new MiladorException(" Error when creating new AKS keystore entry: " + e);
    }
  }

  /**
   * Runs keytool twice: first to generate the key pair into the file, then to export its
   * certificate to certFile. The export reads the entry from the file, so it must come second.
   * After the first step succeeds, the in-memory store is reloaded and the empty flag cleared; if
   * only the export fails, the new key pair stays in the keystore.
   */
  public void createKeyEntry(String alias, File certFile, String dName, int validity)
      throws MiladorException {

    try {

      String keyCmd = createKeys(alias, dName, validity);
      Log.trace(this, " Command : " + hidePassword(keyCmd));
      int exitStatus = runCommand(keyCmd);
      if (exitStatus == 0) {
        Log.trace(this, " Created new key pair, alias = " + alias);
        initialize();
        emptyKeystore = false;
      } else {
        throw new MiladorException(" Key pair creation failed : Process returned "
            + exitStatus + " Check that keystore alias is unique. ");
      }

      keyCmd = makeCert(alias, certFile.getAbsolutePath());
      Log.trace(this, " Command : " + hidePassword(keyCmd));
      exitStatus = runCommand(keyCmd);
      if (exitStatus == 0) {
        Log.trace(this, " Created certificate at " + certFile.getAbsolutePath());
      } else {
        throw new MiladorException(" Certificate creation failed : Process returned "
            + exitStatus + " Check that keystore alias is unique. ");
      }
    } catch (Exception e) {
      throw new MiladorException(" Error when creating new entry in keystore : " + e);
    }
  }

  /**
   * A nonzero keytool status is only logged as a warning and the in-memory store is left as it
   * was; only exceptions from building or running the command are thrown.
   */
  public void deleteKeyEntry(String alias) throws MiladorException {

    try {
      String keyCmd = delete(alias);
      Log.trace(this, " Command : " + hidePassword(keyCmd));
      int exitStatus = runCommand(keyCmd);
      if (exitStatus == 0) {
        Log.trace(this, " Deleted key entry : " + alias);
        initialize();
      } else {
        Log
            .logWarning(this.getClass() + " Delete key entry failed : Process returned "
                + exitStatus + " alias is probably not existing");
      }
    } catch (Exception e) {
      throw new MiladorException(" Error when creating deleting key store entry : " + e);
    }
  }

  public void deleteKeyEntry(int keyId) throws MiladorException {
    String alias = null;
    try {
      alias = getAlias(keyId);
    } catch (Exception e) {
      throw new MiladorException(" Error when deleting keystore entry. No such keyId : " + e);
    }

    deleteKeyEntry(alias);
  }


  /**
   * Replaces the in-memory contents with the file's, dropping anything not written there by
   * keytool. The stream is closed even when loading fails.
   */
  private void initialize() throws Exception {

    FileInputStream stream = new FileInputStream(getKeyStorePath());
    try {
      keyStore.load(stream, storepass.toCharArray());
      Log.trace(this, " Loaded keystore: " + getKeyStorePath());
    } finally {
      stream.close();
    }
  }

  /**
   * Closes the child's input so a prompt reading from it sees end of input, then reads both output
   * streams to their end before waitFor. The value returned is keytool's exit status, and its
   * output is discarded.
   */
  private int runCommand(String command) throws Exception {
    Process process = Runtime.getRuntime().exec(command);
    try {
      process.getOutputStream().close();
      drain(process.getInputStream());
      drain(process.getErrorStream());
      return process.waitFor();
    } finally {
      process.getInputStream().close();
      process.getErrorStream().close();
    }
  }

  /**
   * Reads in 1024-byte chunks until end of stream and keeps nothing.
   */
  private void drain(InputStream in) throws IOException {
    byte[] buffer = new byte[1024];
    while (in.read(buffer) != -1) {
      // discard output
    }
  }

  // the key id is the serial number of the entry's certificate
  private String getAlias(int keyId) throws Exception {

    String alias = null;
    X509Certificate certificate = null;
    Enumeration aliases = keyStore.aliases();

    // Aliases are checked in enumeration order, and the first whose serial number, cut to an int,
    // equals keyId is returned. With no match a plain Exception is thrown, which callers wrap.
    while (aliases.hasMoreElements()) {
      alias = (String) aliases.nextElement();
      certificate = (X509Certificate) keyStore.getCertificate(alias);
      if (keyId == certificate.getSerialNumber().intValue()) {
        return alias;
      }
    }
    throw new Exception(" No such keyId in keystore : " + keyId);
  }

  /**
   * Generates a 1024-bit RSA key pair whose key password equals the store password, so
   * getPrivateKey can open it with storepass. The password is part of the command text, which is
   * why logging goes through hidePassword.
   */
  private String createKeys(String alias, String dName, int validity) {
    String result = null;

    result = pathDelimiter + keytool + pathDelimiter
        + " -genkey -v"
        + " -keystore " + pathDelimiter + getKeyStorePath() + pathDelimiter
        + " -storepass " + storepass
        + " -alias " + alias
        + " -keypass " + storepass
        + " -keysize 1024"
        + " -keyalg RSA -validity " + validity
        + " -dname " + pathDelimiter + dName + pathDelimiter;
    return result;
  }

  /**
   * The -rfc option writes the certificate in printable base64 form to the file given by -file.
   */
  private String makeCert(String alias, String certPath) {
    String result = null;
    result = pathDelimiter + keytool + pathDelimiter
        + " -export -v -rfc"
        + " -file " + pathDelimiter + certPath + pathDelimiter
        + " -alias " + alias
        + " -keystore " + pathDelimiter + getKeyStorePath() + pathDelimiter
        + " -storepass " + storepass;
    return result;
  }

  /**
   * Builds the keytool command that removes the alias from the keystore file.
   */
  private String delete(String alias) {
    String result = null;

    result = pathDelimiter + keytool + pathDelimiter
        + " -delete -v"
        + " -alias " + alias
        + " -keystore " + pathDelimiter + getKeyStorePath() + pathDelimiter
        + " -storepass " + storepass;
    return result;
  }

  // keeps the keystore password out of logged commands
  private String hidePassword(String command) {
    // An empty password must be skipped because String.replace with an empty target inserts the
    // replacement between every character, so "ab" would become "****a****b****". Every occurrence
    // is masked, including other parts of the command that happen to match the password text.
    if (storepass.length() == 0) {
      return command;
    }
    return command.replace(storepass, "****");
  }

  /**
   * Starts at the number of existing aliases plus one and counts up until the name is free. With
   * aliases mykey and pls_2 the count gives 3, and pls_3 is returned; with pls_1 and pls_3, pls_3
   * is taken, so pls_4 is returned.
   */
  private String getNextPlsAlias() throws Exception {
    String alias = null;
    Enumeration aliases = keyStore.aliases();

    int nextInt = 1;
    while (aliases.hasMoreElements()) {
      aliases.nextElement();
      nextInt++;
    }
    alias = PLS_ALIAS_PREFIX + nextInt;
    while (keyStore.containsAlias(alias)) {
      alias = PLS_ALIAS_PREFIX + (++nextInt);
    }
    Log.trace(this, " Next alias = " + alias);
    return alias;
  }
}
