/*
 * Registration screen: the user enters a phone number, an SMS code and a password twice. The code
 * is requested by POST, and the form is checked locally before it is posted. On success the token
 * and user sign go into SDK-wide state. The login name, password and user id are saved to default
 * preferences, the login listener gets the user id and token, and the screen finishes with a
 * result. Responses are dispatched by request tag, and errors are shown both inline and as a
 * toast.
 */
package com.fenrero.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.util.ValidateUtils;
import com.fenrero.sdk.view.material.MaterialRippleView;

import core.util.StrMD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiestActivity extends BaseActivity {

    private EditText mobile_edit;
    private EditText verify_code_edit;
    private EditText pwd_edit;
    private EditText pwd_again_edit;
    private TextView msg_verify_text;
    private MaterialRippleView regiest_btn;
    /**
     * Default preferences, set in initView during onCreate, so they are ready before any request
     * can return.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Shows the latest error inline; it is hidden again on any successful response.
     */
    private TextView error_txt;

    public static void launch(@NonNull Context context) {
        Intent intent = new Intent(context, RegiestActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isScreenOriatationPortrait(this)) {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_regiest_layout_v"));
        } else {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_regiest_layout_h"));
        }
        setTitle(false, "注册账号");
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        error_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "error_txt"));
        mobile_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "mobile_edit"));

        verify_code_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "verify_code_edit"));

        pwd_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "pwd_edit"));
        pwd_again_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "pwd_again_edit"));
        msg_verify_text = (TextView) findViewById(TSYResourceUtil.getId(this, "msg_verify_text"));
        msg_verify_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsVerifyCode();
            }
        });
        regiest_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "regiest_btn"));
        regiest_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                regiest();
            }
        });


    }

    /**
     * 错误提示
     *
     * @param errMsg
     */
    private void toastErrorMsg(String errMsg) {
        // The message appears inline and as a toast.
        error_txt.setVisibility(View.VISIBLE);
        error_txt.setText(errMsg);
        toast(errMsg);
    }

    /**
     * Checks run in order and only the first failure is shown. For example, an empty code with a
     * 3-character password reports only the missing code. The mobile number and the repeated
     * password are not checked here; passwordAgain is simply sent to the server.
     */
    private void regiest() {
        String verifyCode = verify_code_edit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            toastErrorMsg("请录入验证码");
        } else if (TextUtils.isEmpty(pwd_edit.getText().toString())) {
            toastErrorMsg("请录入密码");
        } else if (pwd_edit.getText().toString().length() < 6) {
            // For example, "abc12" (5 characters) is rejected and "abc123" passes.
            toastErrorMsg("密码长度需大于等于6位");
        } else if (ValidateUtils.getNum(pwd_edit.getText().toString()) > 0) {
            toastErrorMsg("密码不能含有汉字！");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile_edit.getText().toString());
            params.put("password", pwd_edit.getText().toString());
            params.put("passwordAgain", pwd_again_edit.getText().toString());
            params.put("smsVerifyCode", verifyCode);
            params.put("source", source);
            // The signature covers the five entries above, so any field must be added before this
            // line.
            params.put("signature", TRequest.getSignature(params));
            TRequest.post(this, this, "regiest", URLConstants.URL_REGIEST, params, this);

        }

    }
    /**
     * Builds a login request with the password passed through md5Pwd and login_type "1". Any
     * exception while building it is printed, and no request is sent.
     */
    private void login() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("username", mobile_edit.getText().toString());
            String pwdMd5 = md5Pwd(pwd_edit.getText().toString());
            params.put("password", pwdMd5);
            params.put("login_type", "1");
            params.put("signature", TRequest.getSignature(params));
            TRequest.post(this, this, "login", URLConstants.URL_LOGIN, params, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendSmsVerifyCode() {
        String mobile_num = mobile_edit.getText().toString();
        Map<String, Object> map = new HashMap<>();
      map.put("mobile", mobile_num);
        // Requested by POST with sendType "sms"; the number is not checked locally.
        map.put("sendType", "sms");
        TRequest.post(this, this, "getSmsVerifyCode", URLConstants.URL_REGIEST_VERIFY_CODE, map, this);
    }
    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // Unlike BindMobileActivity, the error text here comes from the "msg" field.
        if (!"0".equals(response.optString("errcode"))) {
            toastErrorMsg(response.optString("msg"));
        } else {
            error_txt.setVisibility(View.GONE);
            if ("getSmsVerifyCode".equals(requestTag)) {
                toast("短信验证码已发送");
                startTimer();
                msg_verify_text.setEnabled(false);
            } else if ("regiest".equals(requestTag)) {
                toast("注册成功!");
                JSONObject jsonObject = response.optJSONObject("data");
                String token = jsonObject.optString("token");
                // PollingService clears this back to "" on a forced logout.
                TSYSDK.USER_SIGN = jsonObject.optString("userSign");
                // Stored under Constants.TOKEN, the same key PollingService reads back through
                // getParamsValueByKey before it polls.
                TRequest.putParam(Constants.TOKEN, token);
                JSONObject userInfo = jsonObject.optJSONObject("user");
                if (userInfo != null) {
                    String userName = userInfo.optString("username");
                    String mobile = userInfo.optString("mobile");
                    String userId = userInfo.optString("gameuserid");
                    // The mobile number is preferred, with the username as fallback. For example,
                    // mobile "" and username "abc" stores "abc". The password is stored as typed.
                    storeUserInfo(!TextUtils.isEmpty(mobile) ? mobile : userName, pwd_edit.getText().toString());
                    // This is the id PollingService reads. commit writes it synchronously, before
                    // the listener is called.
                    sharedPreferences.edit().putString(Constants.USER_ID, userId).commit();
                    // The listener receives {"userId":…,"token":…}; it is skipped when no listener
                    // is set or no user object came back.
                    if (TSYSDK.getInstance().getOnLoginListener() != null) {
                        try {
                            JSONObject userJson = new JSONObject();
                            userJson.put("userId", userId);
                            userJson.put("token", token);
                            TSYSDK.getInstance().getOnLoginListener().onLoginSuccess(userJson.toString());
                        } catch (JSONException e) {
                            //ignore
                        }
                    }
                }
                // The result is set even without a user object. It reuses BindMobileActivity's
                // RESULT_CODE with a "flag" extra of true.
                Intent intent = new Intent();
                intent.putExtra("flag", true);
                setResult(BindMobileActivity.RESULT_CODE, intent);
                finish();
            }
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        if ("getSmsVerifyCode".equals(requestTag)) {
            toastErrorMsg("短信验证码发送失败!");
        } else if ("getVoiceVerifyCode".equals(requestTag)) {
            toastErrorMsg("语音验证码发送失败!");
        } else if ("regiest".equals(requestTag)) {
            toastErrorMsg("注册失败!");
        }
    }

    /**
     * Must stay above timer, whose initializer reads it; Java rejects that forward reference.
     */
    private long time = 60 * 1000;

    /**
     * Same 60-second, one-second-tick countdown as in BindMobileActivity, driving the resend
     * label.
     */
    CountDownTimer timer = new CountDownTimer(time, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            msg_verify_text.setEnabled(false);
            msg_verify_text.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            msg_verify_text.setEnabled(true);
            msg_verify_text.setText("获取短信验证码");
            msg_verify_text.setEnabled(true);
        }
    };

    /**
     * Writes the name, the password and login type "1" in a single commit.
     */
    private void storeUserInfo(String name, String pwd) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.LOGIN_USER_NAME, name);
        editor.putString(Constants.LOGIN_USER_PASSWORD, pwd);
        editor.putString(Constants.LOGIN_USER_TYPE, "1");
        editor.commit();
    }

    private void startTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that no tick touches the views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private String md5Pwd(String pwd) {
        // An empty password gives "" instead of a hash.
        return !TextUtils.isEmpty(pwd) ? new StrMD5(pwd).getResult() : "";
    }
    /**
     * Sent as the "source" parameter of the registration request. A field initializer, so it is
     * set before onCreate runs.
     */
    private String source = "3";
}
