/*
 * Encrypts and decrypts UTF-8 text with AES/ECB/PKCS5Padding, using the MD5 digest of the key
 * string as the AES key; ciphertext is carried as Base64 without line breaks. Each call builds its
 * own Cipher, so no state is shared between calls.
 */
package com.fenrero.sdk.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：密钥取给定字符串的 MD5（128 位），密文以 Base64 表示
 */
public class AESCipher {

    public static String encrypt(String key, String text) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 always gives 16 bytes, so any key string yields an AES-128 key.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
