/*
 * Returns the application's "channel" meta-data value as text through toString, so a number set
 * there comes back as its decimal digits.
 */
package com.fenrero.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：应用 meta-data 中的 "channel"
 */
public class ChannelUtil {
    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data, a missing key or a failed lookup all end in the empty string
            // below.
            Object channel = appInfo.metaData == null ? null : appInfo.metaData.get("channel");
            if (channel != null) {
                return channel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
