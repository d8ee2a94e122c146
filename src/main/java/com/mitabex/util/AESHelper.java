/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS#5 padding, taking the IV and
 * key as raw bytes on every call. Each method builds its own Cipher, so calls share no state.
 * Decrypt only restores the plaintext when given the same IV and key that encrypt used.
 */
package com.mitabex.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    public static byte[] encrypt(byte[] sSecretIV, byte[] sSecretKey, byte[] sValueToEncrypt) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        // CBC needs a 16-byte IV, the AES block size; any other length makes init throw
        // InvalidAlgorithmParameterException.
        IvParameterSpec iv = new IvParameterSpec(sSecretIV);
        // The key must be 16, 24 or 32 bytes, or init throws InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(sSecretKey, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // Output is padded up to the next multiple of 16, e.g. 20 bytes become 32 and 16 bytes
        // become 32, because a full pad block is added.
        return cipher.doFinal(sValueToEncrypt);

    }

    public static byte[] decrypt(byte[] sSecretIV, byte[] sSecretKey, byte[] encrypted) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        IvParameterSpec iv = new IvParameterSpec(sSecretIV);
        SecretKeySpec skeySpec = new SecretKeySpec(sSecretKey, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        // Input whose length is not a multiple of 16 throws IllegalBlockSizeException; a wrong key
        // or damaged data usually throws BadPaddingException.
        return cipher.doFinal(encrypted);
    }
}
