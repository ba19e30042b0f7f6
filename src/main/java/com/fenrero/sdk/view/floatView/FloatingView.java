/*
 * Service that shows a floating button above other windows while it runs. onCreate inflates the
 * float layout and adds it to the WindowManager at the left middle of the screen, and onDestroy
 * removes it. A click opens the SDK member center with the context TSYSDK holds, not with the
 * service itself. Binding is not supported, so onBind gives null.
 */
package com.fenrero.sdk.view.floatView;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;

/**
 * 悬浮按钮服务：在游戏上方显示，点击进入会员中心，服务停止时移除
 */
public class FloatingView extends Service {
    private WindowManager windowManager;
    private View floatView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = LayoutInflater.from(this).inflate(TSYResourceUtil.getLayoutId(this, "tsy_sdk_float_view"), null);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 会员中心由游戏的 Activity 打开
                TSYSDK.getInstance().onEnterMemberCenter(TSYSDK.getInstance().getContext());
            }
        });
        // From VERSION_CODES.O on, such windows must use TYPE_APPLICATION_OVERLAY; older versions
        // use the deprecated TYPE_PHONE, which is why the deprecation warning is suppressed.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input go to the window underneath, so the game keeps focus.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(floatView);
    }
}
