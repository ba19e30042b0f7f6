/*
 * Callbacks for the life of one request, each carrying the caller's tag: start, progress, success,
 * failure, cancel, or another JSON answer.
 */
package core.network.intf;

import org.json.JSONObject;

/**
 * 网络请求回调，均在主线程调用
 */
public interface NetRequestListener {
    void requestDidStart(String requestTag);

    void requestLoading(long total, long current);

    void requestDidSuccess(String requestTag, JSONObject response);

    void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg);

    void requestDidCancel(String requestTag);

    void requestDidOther(String requestTag, JSONObject response);
}
