/*
 * Debug-logs under the caller's tag; null messages log as "null".
 */
package core.util;

import android.util.Log;

public class CoreLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
