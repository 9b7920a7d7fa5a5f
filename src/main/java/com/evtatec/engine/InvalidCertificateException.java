package com.evtatec.engine;

/**
 * Thrown when the engine refuses a certificate. Unchecked, like every exception the engine reports.
 */
public class InvalidCertificateException extends RuntimeException {
    public InvalidCertificateException(String message) {
        super(message);
    }
}
