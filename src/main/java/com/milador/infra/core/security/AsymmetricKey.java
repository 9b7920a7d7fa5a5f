package com.milador.infra.core.security;

/**
 * An RSA key, public or private.
 */
public interface AsymmetricKey {
}
