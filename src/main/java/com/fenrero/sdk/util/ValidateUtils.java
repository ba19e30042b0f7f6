/*
 * Counts the chars in the range U+4E00 to U+9FA5; an empty text gives 0, and null throws.
 */
package com.fenrero.sdk.util;

public class ValidateUtils {
    /**
     * 文本中汉字的个数
     */
    public static int getNum(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                count++;
            }
        }
        return count;
    }
}
