/*
 * Turns a count of seconds into hours, minutes and seconds text; minutes appear whenever hours do,
 * so 3600 gives "1小时0分0秒" and 5 gives "5秒".
 */
package com.fenrero.sdk.util;

public class PubFun {
    /**
     * 秒数转为可读时长，如 3725 -> "1小时2分5秒"、125 -> "2分5秒"
     */
    public static String secToTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        return sb.append(secs).append("秒").toString();
    }
}
