/*
 * Debug-logs under the tag shentu; a null message logs as "null".
 */
package com.zalvidor.shentu.util;

import android.util.Log;

public class Tools {
    public static void log(String msg) {
        Log.d("shentu", String.valueOf(msg));
    }
}
