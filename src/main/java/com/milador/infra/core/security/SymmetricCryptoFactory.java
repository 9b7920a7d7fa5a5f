/*
 * Instantiates the named class by reflection through its no-argument constructor. An unknown
 * class, a missing or failing constructor, or a wrong type all become a MiladorException.
 */
package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Creates a SymmetricCrypto from the name of its class.
 */
public final class SymmetricCryptoFactory {

	private SymmetricCryptoFactory() {
	}

	public static SymmetricCrypto create(String className) throws MiladorException {
		try {
			return (SymmetricCrypto) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new MiladorException(" Cannot create symmetric crypto " + className, e);
		}
	}
}
