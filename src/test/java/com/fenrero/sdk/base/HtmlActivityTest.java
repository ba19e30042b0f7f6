/*
 * Drives HtmlActivity, the SDK's WebView page, from a bare host activity. It checks that USER_SIGN
 * is added to service-host URLs on load and on in-page navigation, that a quit from the page logs
 * out and reopens login, that a forced certification page cannot be left, that back walks WebView
 * history, and that QQ links depend on the QQ app being installed.
 */
package com.fenrero.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.fenrero.sdk.AppTestBase;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.TSYSDK;

import org.junit.Test;

/** The H5 pages. */
public class HtmlActivityTest extends AppTestBase {

    private HtmlActivity launch(Activity host, String url) throws Exception {
        // Starts the page the way SDK code does, then builds it from the recorded intent.
        HtmlActivity.launch(host, url, "页面");
        return next(host);
    }

    private static String loaded(HtmlActivity html) {
        // Reads the URL last handed to the WebView from its Robolectric shadow.
        return shadowOf((WebView) view(html, "webView")).getLastLoadedUrl();
    }

    @Test
    public void userSignIsAddedOnTheServiceHostsOnly() throws Exception {
        Activity host = host();
        TSYSDK.USER_SIGN = "sign1";
        // A URL without a query gets ?userSign=, one with a query gets &userSign=, and other hosts
        // load untouched.
        assertEquals(URLConstants.URL_H5_MY_GAME + "?userSign=sign1", loaded(launch(host, URLConstants.URL_H5_MY_GAME)));
        assertEquals(URLConstants.URL_FEEDBACK + "1&userSign=sign1", loaded(launch(host, URLConstants.URL_FEEDBACK + "1")));
        assertEquals("https://other.example/a?b=1", loaded(launch(host, "https://other.example/a?b=1")));

        HtmlActivity html = launch(host, URLConstants.URL_H5_MY_GIFT);
        WebView webView = (WebView) view(html, "webView");
        String detail = URLConstants.URL_H5_GAME_CENTER_HOST + "user/gift-detail?id=7";
        // true means the page took over the navigation and loaded the URL itself, adding the sign
        // only for service hosts.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, detail));
        assertEquals(detail + "&userSign=sign1", loaded(html));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/c"));
        assertEquals("https://other.example/c", loaded(html));
    }

    @Test
    public void quitFromThePageLogsOutAndReturnsToLogin() throws Exception {
        server.addAccount("alice", "secret1", "");
        Activity host = host();
        login(host, "alice", "secret1");
        TSYSDK.getInstance().bindLogoutListener(recorder);
        HtmlActivity html = launch(host, URLConstants.URL_H5_MY_GAME);
        // Another value leaves the page open after the click; tsy10001 logs out, clears the token,
        // leaves no alarm scheduled and starts LoginActivity with isLogout.
        html.clickOnSDK("another-app");
        click(html, "webView");
        assertFalse(html.isFinishing());
        html.clickOnSDK("tsy10001");
        click(html, "webView");
        assertTrue(lastEvent().startsWith("logout"));
        assertEquals("", TRequest.getParamsValueByKey("token"));
        assertNull(shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        Intent login = shadowOf(html).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogout", false));
        // The page sets RESULT_CODE as its result before finishing.
        assertEquals(HtmlActivity.RESULT_CODE, shadowOf(html).getResultCode());
        assertTrue(html.isFinishing());
    }

    @Test
    public void forcedPageCannotBeLeftUntilCertDoneAndBackWalksHistory() throws Exception {
        Activity host = host();
        HtmlActivity.open(host, URLConstants.URL_H5_MY_CRET, "实名认证", false);
        HtmlActivity forced = next(host);
        // Opened with false, the page hides both title buttons and ignores back until usercert
        // runs.
        assertEquals(View.INVISIBLE, view(forced, "title_left").getVisibility());
        assertEquals(View.INVISIBLE, view(forced, "title_right").getVisibility());
        forced.onBackPressed();
        assertFalse(forced.isFinishing());
        forced.usercert();
        assertTrue(forced.isFinishing());

        HtmlActivity html = launch(host, URLConstants.URL_H5_MY_GIFT);
        // usercert finishes only a page opened in that forced way.
        html.usercert();
        assertFalse(html.isFinishing());
        WebView webView = (WebView) view(html, "webView");
        shadowOf(webView).pushEntryToHistory(URLConstants.URL_H5_MY_GIFT);
        shadowOf(webView).pushEntryToHistory(URLConstants.URL_H5_BANK);
        // While history allows, the left title button calls goBack instead of closing; after that
        // one step back, the next click closes the page.
        click(html, "title_left");
        assertFalse(html.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        click(html, "title_left");
        assertTrue(html.isFinishing());
    }

    @Test
    public void qqLinksOpenQqWhenItIsInstalled() throws Exception {
        Activity host = host();
        String chat = "https://wpa.qq.example/im/chat?uin=1";
        // Without the QQ package, this chat link closes the page at once and shows a toast.
        assertTrue(launch(host, chat).isFinishing());
        assertEquals("您没有安装QQ", toast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(host.getPackageManager()).installPackage(qq);
        HtmlActivity html = launch(host, chat);
        // Once QQ is installed, the link goes out as the data of a started intent.
        assertEquals(chat, shadowOf(html).getNextStartedActivity().getDataString());
    }
}
