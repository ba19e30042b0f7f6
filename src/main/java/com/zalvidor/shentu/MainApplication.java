/*
 * Keeps the running Application in a static field set in onCreate, starts the QuickDelegate bridge
 * there, and reads string meta-data from the manifest.
 */
package com.zalvidor.shentu;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalvidor.shentu.sdk.QuickDelegate;

/**
 * 游戏的 Application：启动渠道桥接
 */
public class MainApplication extends Application {
    private static MainApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        QuickDelegate.getInstance().init();
    }

    /**
     * 读取 application 的 meta-data，没有时返回 defaultValue
     */
    public String getAppMetaDataString(String key, String defaultValue) {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A meta-data value of any type is turned into text with toString, so numeric
            // meta-data also comes back as a string.
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            return value == null ? defaultValue : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
