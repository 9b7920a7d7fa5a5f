/*
 * Checks Encryption.convertData, where mode 1 encrypts and mode 2 decrypts with a text key. A
 * round trip keeps non-ASCII and escaped XML text intact under both values of the last flag.
 * Decryption gives null for a key that differs in one digit, for text whose last four characters
 * are replaced, and for text that is not Base64; encrypting null also gives null.
 */
package com.lordevo.router.connect.soap.SecurityModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EncryptionTest {

    private static final String KEY = "103015ENCRYPTION_KEY_PLACEHOLDER24052024";

    @Test
    public void roundTrip() {
        String text = "<data><name>Zoë &amp; Ann</name></data>";
        String encrypted = Encryption.convertData(text, KEY, 1, false);
        assertNotEquals(text, encrypted);
        assertEquals(text, Encryption.convertData(encrypted, KEY, 2, false));
        assertEquals(text, Encryption.convertData(Encryption.convertData(text, "YOUR_ENCRYPTION_KEY", 1, true), "YOUR_ENCRYPTION_KEY", 2, true));
    }

    @Test
    public void wrongKeyOrDamagedTextFails() {
        String encrypted = Encryption.convertData("secret", KEY, 1, false);
        assertNull(Encryption.convertData(encrypted, "103016ENCRYPTION_KEY_PLACEHOLDER24052024", 2, false));
        assertNull(Encryption.convertData(encrypted.substring(0, encrypted.length() - 4) + "AAAA", KEY, 2, false));
        assertNull(Encryption.convertData("not base64!", KEY, 2, false));
        assertNull(Encryption.convertData(null, KEY, 1, false));
    }
}
