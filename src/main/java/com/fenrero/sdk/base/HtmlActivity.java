/*
 * Shows a web page in a TsyWebView inside the SDK layout and decides where each link goes.
 * onCreate reads url, title and isShowLeft from the launching intent. Links for the two outside
 * apps are handed off with VIEW intents and the activity finishes. Any other URL gets the user's
 * userSign appended when its host matches a URLConstants service host, and is then loaded.
 * HtmlWebViewClient applies the same routing to links clicked later. Page scripts reach the
 * activity through the "sdk" interface: clickOnSDK logs out, and usercert closes the page when
 * back is blocked.
 */
package com.fenrero.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.service.PollingService;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import core.util.CoreLog;

import java.util.List;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * 加载H5页面的Activity
 */
public class HtmlActivity extends BaseActivity {
	private TsyWebView webView;
	/**
	 * Created with the activity on the main thread, so runnables posted from JavaScript-interface
	 * calls, which arrive on a WebView thread, run where UI and Toast calls are allowed.
	 */
	private Handler mHandler = new Handler();
	protected String url;
	
	protected String title;
	/** 是否显示标题栏左侧返回键，为false时屏蔽返回键 */
	protected boolean isShowLeft = true;
	
	/**
	 * Every launch and open overload starts this activity for a result with this code.
	 */
	public static final int REQUEST_CODE = 216;
	/**
	 * Set only by goToLogin just before finishing, so the caller can tell a logout apart from a
	 * normal close.
	 */
	public static final int RESULT_CODE = 217;

	/**
	 * Passes a null title, so onCreate sets no title bar text.
	 */
	public static void launch(Context context, String url) {
		launch(context, url, null);
	}

	public static void launch(Context context, String url, String title) {
		// The context must be an Activity or the cast throws ClassCastException; isShowLeft is not
		// put here, so onCreate falls back to true.
		Intent intent = new Intent(context, HtmlActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}
	
	
	public static void launch(Context context, String url, String title, boolean isShowLeft) {
		Intent intent = new Intent(context, HtmlActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isShowLeft", isShowLeft);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 
	 * @param isShowReturn 是否显示返回键
	 */
	public static void open(Context context, String url, String title, boolean isShowReturn) {
		// Same as the four-argument launch: isShowReturn is stored under the isShowLeft key that
		// onCreate reads.
		Intent intent = new Intent(context, HtmlActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isShowLeft", isShowReturn);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(TSYResourceUtil.getLayoutId(this,
				"tsy_sdk_html_layout"));
		webView = (TsyWebView) findViewById(TSYResourceUtil.getId(this,
				"webView"));
		webView.setWebViewClient(new HtmlWebViewClient());// 防止调用系统或第三方浏览器
		// 添加JS接口
		webView.addJavascriptInterface(this, "sdk");
		// Only a download whose URL contains the checked substring is opened by a browsable VIEW
		// intent; every other download is dropped without notice.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				if(url.contains("gamemarket")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		});

		Intent intentFrom = getIntent();
		url = intentFrom.getStringExtra("url");
		title = intentFrom.getStringExtra("title");
		// Defaults to true when the extra is absent, so back stays enabled unless a caller turns
		// it off.
		isShowLeft = intentFrom.getBooleanExtra("isShowLeft", true);
		
		if(null != url && url.contains("im/chat?")){
			if (isQQClientAvailable(this)) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else {
				toast("您没有安装QQ");
			}
			finish();
		}
		if(null != url && url.contains("tsypianyiwan://?")){
			if(isPYWClientAvailable(this)){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setAction(Intent.ACTION_VIEW);
				PackageManager pm = getPackageManager();
				// An empty list means no installed activity resolves this link, and the user is
				// then told to get the latest version.
				List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
				boolean isValid = !resInfos.isEmpty();
				if (isValid) {
					startActivity(intent);
				}else{
					toast("请下载便宜玩最新版本！");
				}
			}else{
				toast("请下载便宜玩App");
			}
			finish();
		}
		if(null!= url){
			// Appends the sign only once and only for service hosts, e.g. "page" becomes
			// "page?userSign=S" and "page?a=1" becomes "page?a=1&userSign=S".
			if (!url.contains("userSign=") && isServiceHost(url)) {
				if (url.contains("?")) {
					url += "&userSign=" + TSYSDK.USER_SIGN;
				} else {
					url += "?userSign=" + TSYSDK.USER_SIGN;
				}
			}
			Log.d("HtmlActivity",url);
			webView.loadUrl(url);
		}
		// A null or empty title leaves the title bar as the layout has it; with isShowLeft false
		// the three-argument setTitle overload is used.
		if(null != title && !title.equals("")){
			if(isShowLeft)
				setTitle(isShowLeft, title);
			else
				setTitle(isShowLeft, title, 0);
		}
	}
	
	@Override
	public void onBackPressed() {
        // Back first walks the web history; on the first page with isShowLeft false it is
        // swallowed, leaving usercert or goToLogin as the ways out.
        if(webView.canGoBack()){
        	webView.goBack();
        }else{ //isShowLeft为false时屏蔽返回键
        	if(isShowLeft)
        		super.onBackPressed();
        }
	}
	
	@Override
	protected void handleTitleBarEvent(int viewTag) {
		super.handleTitleBarEvent(viewTag);
		switch (viewTag) {
		// Tag 1 goes through onBackPressed, so the title bar button obeys the same history and
		// isShowLeft rules as the hardware key.
		case 1:
			this.onBackPressed();
			break;
		}
	}
	
	@JavascriptInterface
	public void clickOnSDK(final String appid) {
		CoreLog.d("HtmlActivity", appid);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only this app's own id triggers the logout; ids of other apps are ignored.
				if (TSYSDK.getAppId(HtmlActivity.this).equals(appid)) {
					goToLogin();
				}
			}
		});
	}
	
	private static boolean isServiceHost(String url) {
		// Compares hosts only, ignoring case, scheme, port and path; a URL with no host gives null
		// and never matches.
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		String[] bases = { URLConstants.URL_HOST, URLConstants.LOGIN_URL_HOST,
				URLConstants.URL_H5_GAME_CENTER_HOST, URLConstants.URL_IMG_HOST };
		for (String base : bases) {
			if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
				return true;
			}
		}
		return false;
	}

	@JavascriptInterface
	public void usercert(){
		// Does nothing while back is enabled.
		if(!isShowLeft)
			finish();
	}
	
	/**
	 * Logs the user out locally in a fixed order: drop the token, stop polling, clear stored
	 * cookies, notify the listener, open login, then return RESULT_CODE and close.
	 */
	private void goToLogin() {
		// 退出游戏后必须重新登录获取token才能获得sdk功能
		Toast.makeText(this,"已成功退游，请重新登录！", Toast.LENGTH_LONG).show();
		TRequest.removeParam(Constants.TOKEN);
		// 关闭轮询
		PollingUtils.stopPollingService(this, PollingService.class,
				PollingService.class.getName());
		// 清除会话信息
		x.Ext.init(this.getApplication());
		DbCookieStore.INSTANCE.removeAll();
		// The logout listener is optional; when none is set the callback is skipped.
		if (TSYSDK.getInstance().onLogoutListener != null) {
			TSYSDK.getInstance()
					.onLogoutListener
					.onLogoutSuccess(
							"{\"state\":\"0\",\"msg\":\"退出成功\"}");
		}
		LoginActivity.launch(this, true);
		setResult(RESULT_CODE);
		finish();
	}

	class HtmlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every branch returns true: app links are opened by their apps and other links are
			// loaded here (with the userSign on the service hosts), never by the WebView itself.
			boolean flag = true;
			
			// Unlike onCreate, the page stays open after handing off the link.
			if(url.contains("tsypianyiwan://?")){
				if(isPYWClientAvailable(HtmlActivity.this)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setAction(Intent.ACTION_VIEW);
					PackageManager pm = getPackageManager();
					List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
					boolean isValid = !resInfos.isEmpty();
					if (isValid) {
						startActivity(intent);
					}else{
						toast("请下载便宜玩最新版本！");
					}
				}else{
					toast("请下载便宜玩App");
				}
			}else if(url.contains("im/chat?") ||url.contains("qm.qq.com")){	
				if (isQQClientAvailable(HtmlActivity.this)) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
	            }else{
	                toast("您没有安装QQ");
	            }
			}else{
				// Same sign rule as onCreate, so links followed inside a service page keep the
				// user signed.
				if(!url.contains("userSign=") && isServiceHost(url)){
					if(url.contains("?")){
						url += "&userSign="+TSYSDK.USER_SIGN;
					}else{
						url += "?userSign="+TSYSDK.USER_SIGN;
					}
				}
				// Loaded by hand because returning true stops the WebView from loading the URL
				// itself.
				view.loadUrl(url);
			}
			
			return flag;
		}
	}
}
