/*
 * Checkout screen. launch packs six order fields into intent extras, and onCreate copies them into
 * order and shows name, count and total. Tapping QQ or WeChat posts a signed trade-create request
 * tagged with that pay type. On errcode 0 it stores bizno and opens the matching payment page. The
 * page's result goes to the SDK pay listener as the order plus bizno, and the screen then closes.
 * Leaving by back or the close view cancels any created trade and reports onPayCancel.
 */
package com.fenrero.sdk.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.material.MaterialRippleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述: 收银台，选择 QQ 或微信支付 <br/>
 */
public class PayActivity extends BaseActivity {
    /**
     * These names serve as intent extra keys, order map keys and the field names sent to the
     * server. Their order must match the values array in launch.
     */
    private static final String[] ORDER_KEYS = {"servicearea_id", "goods_price", "goods_name", "goods_count", "goods_data", "total_fee"};
    private static final String PAY_TYPE_QQ = "qq";
    private static final String PAY_TYPE_WECHAT = "wechat";

    private final Map<String, Object> order = new HashMap<>();
    private String bizno;

    public static void launch(Context context, String servicearea_id, String goods_price, String goods_name, String goods_count, String goods_data, String total_fee) {
        Intent intent = new Intent(context, PayActivity.class);
        // values[i] is stored under ORDER_KEYS[i], so this array's order must match ORDER_KEYS.
        String[] values = {servicearea_id, goods_price, goods_name, goods_count, goods_data, total_fee};
        for (int i = 0; i < ORDER_KEYS.length; i++) {
            intent.putExtra(ORDER_KEYS[i], values[i]);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_pay_layout"));
        setTitle(false, "支付");
        for (String key : ORDER_KEYS) {
            // An extra that was not passed gives null here, which TRequest sends as an empty
            // string.
            order.put(key, getIntent().getStringExtra(key));
        }
        ((TextView) findViewById(TSYResourceUtil.getId(this, "goods_name_text"))).setText("商品：" + order.get("goods_name"));
        ((TextView) findViewById(TSYResourceUtil.getId(this, "goods_count_text"))).setText("数量：" + order.get("goods_count"));
        ((TextView) findViewById(TSYResourceUtil.getId(this, "total_fee_text"))).setText("合计：" + order.get("total_fee") + "元");
        payOnClick("qq_pay_btn", PAY_TYPE_QQ);
        payOnClick("wechat_pay_btn", PAY_TYPE_WECHAT);
    }

    private void payOnClick(String viewName, final String payType) {
        ((MaterialRippleView) findViewById(TSYResourceUtil.getId(this, viewName))).setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                createTrade(payType);
            }
        });
    }

    private void createTrade(String payType) {
        // A copy, so adding signature leaves order untouched; order is later turned into the pay
        // result JSON.
        Map<String, Object> params = new HashMap<>(order);
        params.put("signature", TRequest.getSignature(params));
        // The tag is the pay type, so requestDidSuccess knows which page to open. Each tap creates
        // a new trade and replaces bizno.
        TRequest.post(this, this, payType, URLConstants.URL_TRADE_CREATE, params, this);
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // Cancel responses need no handling because the screen is already leaving.
        if ("cancelTrade".equals(requestTag)) {
            return;
        }
        if (!"0".equals(response.optString("errcode"))) {
            toast(response.optString("msg"));
            return;
        }
        // A data object holding bizno is expected whenever errcode is 0.
        bizno = response.optJSONObject("data").optString("bizno");
        // Any tag other than qq, so wechat, opens the WeChat page.
        if (PAY_TYPE_QQ.equals(requestTag)) {
            TencentPayHtmlActivity.launch(this, bizno);
        } else {
            WechatPayHtmlActivity.launch(this, bizno);
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        if (!"cancelTrade".equals(requestTag)) {
            toast("创建订单失败!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two pages' own request and result code pairs count. Any other result, or a null
        // data intent, leaves the screen open without notifying anyone.
        boolean isPayResult = (requestCode == TencentPayHtmlActivity.TECENT_PAY_REQUEST_CODE && resultCode == TencentPayHtmlActivity.TECENT_PAY_RESULT_CODE)
                || (requestCode == WechatPayHtmlActivity.WECHAT_PAY_REQUEST_CODE && resultCode == WechatPayHtmlActivity.WECHAT_PAY_RESULT_CODE);
        if (!isPayResult || data == null) {
            return;
        }
        TSYInterface.OnPayListener listener = TSYSDK.getInstance().getOnPayListener();
        // isSuccess defaults to false, so a result that lacks it is reported as a failure.
        if (data.getBooleanExtra("isSuccess", false)) {
            if (listener != null) {
                // Built from the order fields plus bizno, for example
                // {"goods_name":"...","total_fee":"...","bizno":"..."}.
                JSONObject result = new JSONObject(order);
                try {
                    result.put("bizno", bizno);
                } catch (Exception e) {
                    // 键值均为字符串，不会失败
                }
                listener.onPaySuccess(result.toString());
            }
        } else if (listener != null) {
            listener.onPayFailed();
        }
        // Closes after both success and failure, whether or not a listener is set.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Runs before super, because super.onBackPressed finishes the activity.
        leaveWithoutPaying();
        super.onBackPressed();
    }

    @Override
    protected void handleTitleBarEvent(int viewTag) {
        // The close view (tag 2) cancels first, then super finishes. Back (tag 1) is not handled
        // in either.
        if (viewTag == 2) {
            leaveWithoutPaying();
        }
        super.handleTitleBarEvent(viewTag);
    }

    /**
     * 未支付离开：取消已创建的订单
     */
    private void leaveWithoutPaying() {
        // A null bizno means no trade was created yet, so there is nothing to cancel. The cancel
        // request uses the application context with showLoading false, so no dialog is tied to
        // this finishing activity.
        if (bizno != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("bizno", bizno);
            params.put("signature", TRequest.getSignature(params));
            TRequest.post(getApplicationContext(), null, "cancelTrade", URLConstants.URL_TRADE_CANCEL, params, this, false);
        }
        // onPayCancel is reported on every exit through here, even when no trade was created.
        if (TSYSDK.getInstance().getOnPayListener() != null) {
            TSYSDK.getInstance().getOnPayListener().onPayCancel();
        }
    }
}
