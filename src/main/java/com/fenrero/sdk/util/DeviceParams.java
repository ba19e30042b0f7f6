/*
 * Small lookups on the given Context: screen width in pixels from the display metrics, and the
 * application's label and icon loaded through PackageManager. Each call reads afresh and nothing
 * is cached.
 */
package com.fenrero.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DeviceParams {
    /** 屏幕宽度（px） */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }
}
