package com.lordevo.router.connect.soap.SecurityModule;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the text sent to the server and the encrypted database columns.
 * AES-256 in GCM mode; the AES key is the SHA-256 digest of the UTF-8 key string. The text out is
 * Base64 of a random 12-byte IV followed by the ciphertext and its 16-byte tag. A wrong key or a
 * changed text fails the tag check, so decrypting them returns null.
 */
public class Encryption {

    private static final int MODE_ENCRYPT = 1;
    private static final int MODE_DECRYPT = 2;

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static final SecureRandom random = new SecureRandom();

    /**
     * @param data   plain text (mode 1) or Base64 text made by mode 1 (mode 2)
     * @param key    key string, hashed into the AES key
     * @param mode   1 encrypt, 2 decrypt
     * @param dbMode true for database columns, false for the server channel; both use the same
     *               cipher
     * @return the converted text, or null on failure (null data or key, unknown mode, wrong key,
     * damaged text)
     */
    public static String convertData(String data, String key, int mode, boolean dbMode) {
        if (data == null || key == null) {
            return null;
        }
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (mode == MODE_ENCRYPT) {
                byte[] iv = new byte[IV_LENGTH];
                random.nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, iv));
                byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[IV_LENGTH + encrypted.length];
                System.arraycopy(iv, 0, out, 0, IV_LENGTH);
                System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
                return Base64.getEncoder().encodeToString(out);
            } else if (mode == MODE_DECRYPT) {
                byte[] in = Base64.getDecoder().decode(data.trim());
                if (in.length < IV_LENGTH) {
                    return null;
                }
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
                byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
                return new String(plain, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
