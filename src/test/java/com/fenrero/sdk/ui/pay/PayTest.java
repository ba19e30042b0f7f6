/*
 * Runs the pay flow. After a login, onSDKPay opens PayActivity, a pay button opens a web pay page,
 * and the url that page is steered to decides the result sent to the recorder. payThrough plays
 * the web page's part by calling its WebViewClient with a result url, then hands the page's result
 * back to PayActivity by hand, because Robolectric does not deliver it. Leaving before any page
 * returns cancels the trade on the server.
 */
package com.fenrero.sdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fenrero.sdk.AppTestBase;
import com.fenrero.sdk.util.TSYSDK;

import org.junit.Test;

/** Pay through QQ or WeChat, or leave without paying. */
public class PayTest extends AppTestBase {

    private PayActivity startPay() throws Exception {
        server.addAccount("alice", "secret1", "");
        Activity host = host();
        login(host, "alice", "secret1");
        TSYSDK.getInstance().onSDKPay(host, "s1", "6", "元宝", "1", "role=1", "6", recorder);
        return next(host);
    }

    /** Picks the pay button, opens the pay page, lets it reach url, and hands its result back. */
    private void payThrough(PayActivity pay, String button, String resultUrl) throws Exception {
        click(pay, button);
        // The page starts asynchronously after the click; peek leaves it queued, so the next line
        // still gets it.
        await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent page = shadowOf(pay).getNextStartedActivity();
        Activity html = open(page);
        WebView webView = (WebView) view(html, "webview");
        // This acts as the page navigating to the result url, and the client has to finish the
        // page when it sees one.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + resultUrl);
        assertTrue(html.isFinishing());
        shadowOf(pay).receiveResult(page, shadowOf(html).getResultCode(), shadowOf(html).getResultIntent());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidQqPageTellsPayFailed() throws Exception {
        PayActivity pay = startPay();
        payThrough(pay, "qq_pay_btn", "pay/tenpay/result?pay_result=1");
        // A result url with pay_result=1 is reported as payFailed.
        assertEquals("payFailed", lastEvent());
    }

    @Test
    public void paidWechatPageTellsTheOrder() throws Exception {
        PayActivity pay = startPay();
        payThrough(pay, "wechat_pay_btn", "pay/wftpay/success");
        assertTrue(lastEvent().startsWith("paySuccess"));
        // The success event carries the order JSON with the goods name and a bizno starting with
        // T.
        assertTrue(lastEvent().contains("\"goods_name\":\"元宝\"") && lastEvent().contains("\"bizno\":\"T"));
    }

    @Test
    public void leavingWithoutPayingCancelsTheTrade() throws Exception {
        PayActivity pay = startPay();
        click(pay, "qq_pay_btn");
        await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // The bizno extra on the pay page's intent names the trade on the server.
        String bizno = shadowOf(pay).getNextStartedActivity().getStringExtra("bizno");
        pay.onBackPressed();
        assertEquals("payCancel", lastEvent());
        // The cancel reaches the server asynchronously, so the test polls for the cancelled
        // status.
        await(() -> "cancelled".equals(server.trade(bizno).get("status")));
    }
}
