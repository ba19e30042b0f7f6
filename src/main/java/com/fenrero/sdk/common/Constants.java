/*
 * Holds the parameter names and storage keys the SDK shares: the common request parameter names
 * that TRequest sends, keys for saved login fields, an external-storage directory and file name
 * for an account backup, and the package names that BaseActivity checks to see whether those apps
 * are installed.
 */
package com.fenrero.sdk.common;

import android.os.Environment;

import java.io.File;

/**
 * 公共参数名与本地存储的键
 */
public class Constants {
    public static final String USER_ID = "user_id";
    /** TRequest.removeParam("token") 依赖此值 */
    public static final String TOKEN = "token";
    public static final String APPID = "appid";
    public static final String AGENT_REL = "agent_rel";
    public static final String SYSTEM = "system";

    public static final String LOGIN_USER_NAME = "login_user_name";
    public static final String LOGIN_USER_PASSWORD = "login_user_password";
    public static final String LOGIN_USER_TYPE = "login_user_type";
    public static final String IS_SHOW_PASSWORD = "is_show_password";
    public static final String IS_QUICK_REGIEST = "is_quick_regiest";

    /** 账号备份文件所在目录（外部存储） */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "fenrero";
    public static final String CACHE_FILE_NAME = "account.txt";

    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final String PYW_PACKAGE_NAME = "com.pianyiwan.app";
}
