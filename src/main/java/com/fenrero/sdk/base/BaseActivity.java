/*
 * Base for the SDK screens. setContentView installs a shared base layout with a title bar and
 * inflates the page's own layout into it. It wires the bar's left and right views to
 * handleTitleBarEvent, passing each view's tag as an integer. Subclasses override
 * handleTitleBarEvent and whichever of the empty network callbacks they need; the base itself only
 * finishes on tag 2. setTitle looks up title bar views that only the base layout from
 * setContentView supplies, so it is called after that, not after setContentViewNoTitle.
 */
package com.fenrero.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.util.TSYResourceUtil;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;

import org.json.JSONObject;

/**
 * SDK 页面的基类：标题栏（左返回 tag 1，右关闭 tag 2）、提示与权限、网络回调
 */
public class BaseActivity extends Activity implements NetRequestListener, RequestController {

    /**
     * 把页面布局放在 SDK 标题栏之下
     */
    @Override
    public void setContentView(int layoutResID) {
        // The base layout goes in first. The page layout is then inflated with attachToRoot true,
        // so it becomes a child of content_layout below the title bar.
        super.setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_base"));
        ViewGroup content = (ViewGroup) findViewById(TSYResourceUtil.getId(this, "content_layout"));
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in the layout decides the action, so each title view needs an
                // integer tag; an absent or non-numeric tag makes parseInt throw on click.
                handleTitleBarEvent(Integer.parseInt(String.valueOf(v.getTag())));
            }
        };
        findViewById(TSYResourceUtil.getId(this, "title_left")).setOnClickListener(listener);
        findViewById(TSYResourceUtil.getId(this, "title_right")).setOnClickListener(listener);
    }

    /**
     * 不带标题栏
     */
    public void setContentViewNoTitle(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * 设置标题，显示右侧关闭键
     */
    public void setTitle(boolean showLeft, String title) {
        setTitle(showLeft, title, 1);
    }

    /**
     * @param showRight 为 0 时隐藏右侧关闭键
     */
    public void setTitle(boolean showLeft, String title, int showRight) {
        findViewById(TSYResourceUtil.getId(this, "title_left")).setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
        // showRight works as a flag, so any non-zero value shows the close view. INVISIBLE, unlike
        // GONE, keeps the space so the title text does not shift.
        findViewById(TSYResourceUtil.getId(this, "title_right")).setVisibility(showRight != 0 ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(TSYResourceUtil.getId(this, "title_text"))).setText(title);
    }

    /**
     * 标题栏点击：1 为返回（由各页面处理），2 为关闭
     */
    protected void handleTitleBarEvent(int viewTag) {
        // Tag 1 (back) does nothing here unless a subclass handles it.
        if (viewTag == 2) {
            finish();
        }
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isQQClientAvailable(Context context) {
        return isInstalled(context, Constants.QQ_PACKAGE_NAME);
    }

    public boolean isPYWClientAvailable(Context context) {
        return isInstalled(context, Constants.PYW_PACKAGE_NAME);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean checkPermissions(String[] permissions) {
        // Stops at the first permission not granted. An empty array yields true.
        for (String permission : permissions) {
            if (checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(String[] permissions, int requestCode) {
        // Runtime permission requests exist only from API 23. Below that nothing is requested
        // here, so no permission result callback comes from this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * No-op defaults so each page overrides only the callbacks it needs. TRequest calls
     * requestDidStart before sending, then success, failed or cancel.
     */
    @Override
    public void requestDidStart(String requestTag) {
    }

    @Override
    public void requestLoading(long total, long current) {
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
    }

    @Override
    public void requestDidCancel(String requestTag) {
    }

    @Override
    public void requestDidOther(String requestTag, JSONObject response) {
    }

    @Override
    public void onContextPause() {
    }
}
