package com.milador.api.core;

import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.TicketIdCache;
import com.milador.infra.core.security.common.KeyStoreHandler;
import com.milador.patterncore.pad.PadException;
import com.milador.patterncore.pad.PadParser;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Where pens are made, and the registry they read: the PADs of each application (by page
 * address, a default PAD, or a PadParserStorage) and the public keys of the pen lookup services
 * (PLS) whose tickets are accepted.
 */
public class PenHome {

	// application -> HashMap of PageAddress -> PAD path
	private static final HashMap addressMaps = new HashMap();

	// application -> PAD path
	private static final HashMap defaultPads = new HashMap();

	// application -> PadParserStorage
	private static final HashMap padMap = new HashMap();

	// Integer key id -> PublicKey
	private static final HashMap plsKeys = new HashMap();

	private PenHome() {
	}

	/** Makes a pen of a pen stream (e.g. a PGC file) for the application (or null). */
	public static Pen createPen(InputStream in, String applicationName) throws PenCreationException {
		return new PenImpl(in, padMapGet(applicationName), null, applicationName);
	}

	/**
	 * Makes a pen of a pen's HTTP request, whose answer goes to the response. The keys come from
	 * the key store, or the built-in test keys if it is null; the cache (or null) refuses a ticket
	 * used twice.
	 */
	public static Pen createPen(HttpServletRequest request, HttpServletResponse response,
			KeyStoreHandler keys, TicketIdCache tickets, String applicationName) throws PenCreationException {
		return new PenImpl(request, response, padMapGet(applicationName), keys, null, tickets, applicationName);
	}

	/** Registers the PAD file for each page address it defines. */
	public static synchronized void registerPad(String applicationName, String padPath) throws PadException {
		PadParser parser = new PadParser(new File(padPath));
		HashMap map = (HashMap) addressMaps.get(applicationName);
		if (map == null) {
			map = new HashMap();
			addressMaps.put(applicationName, map);
		}
		for (int i = 0; i < parser.getNumberOfPages(); i++) {
			if (parser.getPage(i).getAddress() != null) {
				map.put(parser.getPage(i).getAddress(), padPath);
			}
		}
	}

	/** Registers the PAD file for the pages no registered PAD defines. */
	public static synchronized void registerDefaultPad(String applicationName, String padPath) {
		defaultPads.put(applicationName, padPath);
	}

	public static synchronized void registerPadParserStorage(String applicationName, PadParserStorage storage) {
		padMap.put(applicationName, storage);
	}

	public static synchronized void registerPLSPublicKey(PublicKey key) {
		plsKeys.put(Integer.valueOf(key.getKeyId()), key);
	}

	/** Returns the map of PageAddress to PAD path of the application, or null. */
	public static synchronized HashMap getAddressMap(String applicationName) {
		return (HashMap) addressMaps.get(applicationName);
	}

	public static synchronized String getDefaultPad(String applicationName) {
		return (String) defaultPads.get(applicationName);
	}

	/** Returns the PLS key of the id, or null. */
	public static synchronized PublicKey getPLSPublicKey(int keyId) {
		return (PublicKey) plsKeys.get(Integer.valueOf(keyId));
	}

	public static synchronized boolean isDefaultPadRegistered(String applicationName) {
		return defaultPads.containsKey(applicationName);
	}

	public static synchronized boolean isPadRegistered(String applicationName) {
		return addressMaps.containsKey(applicationName);
	}

	public static synchronized boolean padMapHasApplication(String applicationName) {
		return padMap.containsKey(applicationName);
	}

	/** Returns the PadParserStorage of the application, or null. */
	public static synchronized PadParserStorage padMapGet(String applicationName) {
		return (PadParserStorage) padMap.get(applicationName);
	}
}
