/*
 * Hashes the UTF-8 bytes of the text with MD5 once, in the constructor, and keeps the result as 32
 * lowercase hex chars.
 */
package core.util;

import java.security.MessageDigest;

/**
 * 字符串的 MD5，32 位小写十六进制
 */
public class StrMD5 {
    private final String result;

    public StrMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            result = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getResult() {
        return result;
    }
}
