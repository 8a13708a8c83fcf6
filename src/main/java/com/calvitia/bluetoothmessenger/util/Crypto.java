/*
 * Encrypts and decrypts strings with AES in CBC mode, using PKCS5 padding and the fixed IV set in
 * the constructor. setKey must be called first. encrypt pads the text with NUL characters,
 * encrypts it and returns Base64 text; decrypt reverses these steps and strips control characters
 * to remove the padding. Any failure is logged and returns null.
 */
package com.calvitia.bluetoothmessenger.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private Cipher cipher;
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;

    public Crypto() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            ivSpec = new IvParameterSpec("SUpDm*`Uh423sf!!".getBytes());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            logError(e.getMessage());
        }
    }

    /**
     * Always appends 1 to 16 NUL characters. A 5-character input gets 11 and becomes 16; a
     * 16-character input gets 16 more and becomes 32. PKCS5 then adds one more block, so 32 ASCII
     * characters encrypt to 48 bytes.
     */
    private String pad(String input) {
        int size = (input.length() % 16);
        size = 16 - size;
        for (int i = 0; i < size; i++) {
            input += (char) 0;
        }

        return input;
    }

    private void logError(String message) {
        Logger.log("Encryption/Decryption error: " + message);
    }

    public void setKey(String key) {
        // The key is the string's bytes in the platform charset. AES takes 16, 24 or 32 bytes; any
        // other length makes init throw, and encrypt or decrypt then returns null.
        keySpec = new SecretKeySpec(key.getBytes(), "AES");
    }

    public String encrypt(String orig) {
        String encrypted = null;

        // A null or empty input, a missing cipher or no key returns null without logging.
        if (!TextUtils.isEmpty(orig) && cipher != null && keySpec != null) {
            try {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                byte[] encryptedBytes = cipher.doFinal(pad(orig).getBytes());
                // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; decode
                // accepts that form.
                encrypted = encryptedBytes == null ? null : new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
            } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException
                    | InvalidAlgorithmParameterException e) {
                logError(e.getMessage());
            }
        }

        return encrypted;
    }

    public String decrypt(String encrypted) {
        String orig = null;
        if (!TextUtils.isEmpty(encrypted) && cipher != null && keySpec != null) {
            try {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                byte[] decryptedBytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
                // Every control character is removed, not only the NUL padding, so tabs and
                // newlines in the original text do not come back.
                orig = decryptedBytes == null ? null : new String(decryptedBytes).replaceAll("\\p{Cntrl}", "");
            } catch (InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException
                    | IllegalBlockSizeException e) {
                logError(e.getMessage());
            }
        }

        return orig;
    }
}
