/*
 * Checks TRequest's shared behaviour against the SdkServer. Common params ride on every GET and
 * POST and can be added or removed, and callbacks arrive on the main thread. A refusal by the
 * server still arrives as success with its errcode and msg, while HTTP errors and unreachable
 * hosts arrive as failures with the status or -1.
 */
package com.fenrero.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Looper;

import com.fenrero.sdk.AppTestBase;
import com.fenrero.sdk.common.URLConstants;

import core.network.intf.NetRequestListener;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules of TRequest that every request rests on. */
public class TRequestTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private final NetRequestListener listener = new NetRequestListener() {
        private String thread() {
            // Labels each callback with the thread it ran on, so the awaited event text also
            // proves main-thread delivery.
            return Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ";
        }
        public void requestDidStart(String tag) { events.add("start " + tag); }
        public void requestLoading(long total, long current) { }
        public void requestDidSuccess(String tag, JSONObject json) {
            events.add(thread() + "success " + tag + " " + json.optString("errcode") + " " + json.optString("msg"));
        }
        public void requestDidFailed(String tag, Throwable t, int code, String msg) { events.add(thread() + "failed " + tag + " " + code); }
        public void requestDidCancel(String tag) { events.add("cancel " + tag); }
        public void requestDidOther(String tag, JSONObject json) { }
    };

    @Test
    public void everyFormSendsTheCommonParamsAndAnswersOnTheMainThread() throws Exception {
        TRequest.putParam("appid", "a1");
        TRequest.putParam("token", "tk");
        TRequest.post(app, null, "post", URLConstants.URL_LAUNCH_COUNT, listener);
        awaitEvent("main success post 0");
        // requestDidStart is recorded first, before the answer.
        assertEquals("start post", events.get(0));
        Map<String, String> sent = server.lastParams("counter/launch");
        assertEquals("a1", sent.get("appid"));
        assertEquals("tk", sent.get("token"));
        // Removing token affects only later requests; the appid put earlier stays.
        TRequest.removeParam("token");
        // The entries of the extra map are sent alongside the common params.
        TRequest.get(app, null, "get", URLConstants.URL_LAUNCH_COUNT, Collections.singletonMap("x", "1"), listener, false);
        awaitEvent("main success get 0");
        sent = server.lastParams("counter/launch");
        assertEquals("1", sent.get("x"));
        assertEquals("a1", sent.get("appid"));
        assertFalse(sent.containsKey("token"));
    }

    @Test
    public void refusalsAndErrorsReachTheirListenerMethods() throws Exception {
        TRequest.post(app, null, "refused", URLConstants.URL_ENTER_GAME, Collections.emptyMap(), listener);
        // Entering the game without a login is refused, yet the refusal reaches requestDidSuccess
        // with the error code and message in the JSON.
        awaitEvent("main success refused 101020 请先登录");
        TRequest.get(app, null, "missing", server.url() + "nowhere", listener, false);
        awaitEvent("main failed missing 404");
        // Port 1 on localhost accepts no connection, which gives failure code -1 instead of an
        // HTTP status.
        TRequest.get(app, null, "down", "http://127.0.0.1:1/", listener, false);
        awaitEvent("main failed down -1");
    }
}
