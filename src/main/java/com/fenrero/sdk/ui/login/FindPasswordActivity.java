/*
 * Resets a password by phone in two signed POSTs: first request an SMS code for the number, then
 * submit number, code and new password. Both use this activity as listener, and requestDidSuccess
 * tells them apart by tag. A successful code request starts a 60-second countdown that disables
 * the resend text. A successful reset finishes the screen. The countdown is cancelled in
 * onDestroy.
 */
package com.fenrero.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.material.MaterialRippleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述: 找回密码 <br/>
 */
public class FindPasswordActivity extends BaseActivity {

    private EditText mobile_edit;
    private EditText verify_code_edit;
    private EditText pwd_edit;
    private TextView msg_verify_text;

    public static void launch(Context context) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_find_password_layout"));
        setTitle(false, "找回密码");
        mobile_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "mobile_edit"));
        verify_code_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "verify_code_edit"));
        pwd_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "pwd_edit"));
        msg_verify_text = (TextView) findViewById(TSYResourceUtil.getId(this, "msg_verify_text"));
        msg_verify_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsVerifyCode();
            }
        });
        ((MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "complete_btn"))).setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                updatePassword();
            }
        });
    }

    private void sendSmsVerifyCode() {
        String mobile = mobile_edit.getText().toString();
        // Only emptiness is checked here; the number's format is left to the server.
        if (TextUtils.isEmpty(mobile)) {
            toast("请输入手机号");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        // The signature covers only the map's own fields, here just mobile, and is added under its
        // own key afterwards.
        map.put("signature", TRequest.getSignature(map));
        TRequest.post(this, this, "getSmsVerifyCode", URLConstants.URL_RETAKE_PASSWORD_VERIFY_CODE, map, this);
    }

    private void updatePassword() {
        // Fields are checked in screen order and only the first empty one is reported. Nothing is
        // sent until all three are filled in.
        if (TextUtils.isEmpty(mobile_edit.getText().toString())) {
            toast("请输入手机号");
        } else if (TextUtils.isEmpty(verify_code_edit.getText().toString())) {
            toast("请录入验证码");
        } else if (TextUtils.isEmpty(pwd_edit.getText().toString())) {
            toast("请录入新密码");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile_edit.getText().toString());
            params.put("smsVerifyCode", verify_code_edit.getText().toString());
            params.put("password", pwd_edit.getText().toString());
            // Keys sort as mobile, password, smsVerifyCode. For example, mobile=123,
            // smsVerifyCode=456, password=abc signs "mobile=123&password=abc&smsVerifyCode=456".
            params.put("signature", TRequest.getSignature(params));
            TRequest.post(this, this, "updatePwd", URLConstants.URL_RETAKE_PASSWORD, params, this);
        }
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // A non-"0" errcode shows the server's msg for either request, so the countdown starts
        // only after a confirmed send.
        if (!"0".equals(response.optString("errcode"))) {
            toast(response.optString("msg"));
        } else if ("getSmsVerifyCode".equals(requestTag)) {
            toast("短信验证码已发送");
            timer.start();
        } else if ("updatePwd".equals(requestTag)) {
            toast("密码修改成功，请重新登录");
            finish();
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        // Reached on network or parse errors, not server refusals. The tag picks which message to
        // show.
        toast("getSmsVerifyCode".equals(requestTag) ? "短信验证码发送失败!" : "操作失败!");
    }

    /**
     * Runs 60000 ms with 1000 ms ticks. The label shows whole seconds by integer division, so
     * 59400 ms left shows 59. It only starts after a server response, by which time onCreate has
     * set msg_verify_text.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Kept disabled on every tick so the code cannot be re-requested until onFinish
            // enables it again.
            msg_verify_text.setEnabled(false);
            msg_verify_text.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            msg_verify_text.setEnabled(true);
            msg_verify_text.setText("获取短信验证码");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating the views of a destroyed activity.
        timer.cancel();
    }
}
