/*
 * Offers two stateless helpers: a static SHA-256 digest written as lowercase hex and cut to a
 * requested length, and a method that decrypts base64 AES/CBC data back to UTF-8 text.
 */
package com.alleza.giraffesdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {

    /*
        Hex SHA-256 of the text, cut to the given length
     */
    public static String SHA256(String text, int length) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();

        for (byte b : digest) {
            // %02x keeps leading zeros, so each of the 32 digest bytes gives exactly two
            // characters, 64 in all.
            hex.append(String.format("%02x", b));
        }

        // A length of 16 keeps the first 16 hex characters, which is the first 8 bytes; a length
        // of 64 or more returns the whole digest.
        return hex.length() > length ? hex.substring(0, length) : hex.toString();
    }

    /*
        AES/CBC with PKCS5 padding: the key's UTF-8 bytes, the IV and payload in base64
     */
    public String decrypt(String base64Payload, String key, String base64IV) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 byte count must be an AES key size of 16, 24 or 32, and the decoded IV
        // must be 16 bytes, or init throws.
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Base64.decode(base64IV, Base64.DEFAULT)));

        return new String(cipher.doFinal(Base64.decode(base64Payload, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
