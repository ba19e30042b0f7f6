/*
 * Resolves resource ids at run time from a name and a type in the app's own package, with one thin
 * wrapper per type over a shared lookup.
 */
package com.fenrero.sdk.util;

import android.content.Context;

/**
 * 按名称查找应用自身包内的资源 id
 */
public class TSYResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return getIdByType(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdByType(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdByType(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdByType(context, name, "style");
    }

    /**
     * Gives 0 when no resource of that name and type exists; no exception is thrown.
     */
    private static int getIdByType(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
