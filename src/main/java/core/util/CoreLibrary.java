/*
 * Keeps the application context of the activity passed to InJect, readable within this package.
 */
package core.util;

import android.app.Activity;
import android.content.Context;

/**
 * 保存 core 工具所需的应用上下文
 */
public class CoreLibrary {
    static Context context;

    public static void InJect(Activity activity) {
        context = activity.getApplicationContext();
    }
}
