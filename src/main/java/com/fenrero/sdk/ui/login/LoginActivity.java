/*
 * Runs the SDK's account login screen and the ways into a session it offers: password login,
 * SMS-code login, a picture captcha after repeated failures, one-tap quick registration, and an
 * app token delivered by broadcast. Every server call goes through TRequest with a string tag, and
 * the answer returns to requestDidSuccess or requestDidFailed, which branch on that tag. A
 * successful login ends in saveInfo, which stores the credentials, notifies the SDK login
 * listener, asks for real-name status and starts a polling service. Saved name and password are
 * restored from preferences, or from an encrypted file on external storage when preferences hold
 * no name. When name, password and login type are all stored and the screen was not opened after a
 * logout, a four-second countdown logs in automatically, and touching most controls cancels it
 * through stopTimer.
 */
package com.fenrero.sdk.ui.login;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.service.PollingService;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.util.AESCipher;
import com.fenrero.sdk.util.DeviceParams;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.PubFun;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;

import core.util.BitmapUtil;
import core.util.FileTools;
import core.util.StrMD5;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private final static int REQUEST_CODE_PERMISSION = 0x99;
    /**
     * Default shared preferences, assigned in initView; every preference getter below needs
     * initView to have run first.
     */
    private SharedPreferences sharedPreferences;
    private EditText userName_edit;
    private EditText passWord_edit, pic_verify_edit;
    private ImageView eye_img, pic_verify_img;

    private MaterialRippleView login_btn, quick_regiest_btn;
    private TextView regiest_text, findPwd_text, login_txt, regiest_hint, sms_login, verifyCode_text;
    private LinearLayout pic_verify_layout, sms_verify_layout, ll_password;
    /**
     * The "data" object of the latest login or quick-registration response;
     * accountInfoTimer.onFinish reads token, userSign and user.gameuserid from it, so it must hold
     * the quick-registration data when that timer fires.
     */
    private JSONObject jsonObject;
    private EditText verifyCode_edit;
    /**
     * Copied from verifyCode_edit on each login attempt; it stays an empty string when the SMS
     * field was never filled.
     */
    private String smsVerifyCode = "";
    /**
     * Bound only when the account dialog is inflated; accountInfoTimer writes to it, so that timer
     * is started only after showAccountInfoDialog has set it.
     */
    TextView time_text;

    /**
     * True when the caller opened this screen after logging out; it suppresses the automatic login
     * countdown.
     */
    private boolean isLogout;
    private boolean isEnterMemberCenter;//返回是否进入会员中心

    /**
     * Sixty-second resend cooldown for the SMS code, ticking each second; integer division floors
     * the remaining time, so 42300 ms left shows 42. It is started only after the server confirms
     * the code was sent.
     */
    CountDownTimer verifyCodeTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            verifyCode_text.setEnabled(false);
            verifyCode_text.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            verifyCode_text.setEnabled(true);
            verifyCode_text.setText("获取验证码");
        }
    };

    /**
     * With no extras both flags read as false, so auto-login may run and the member center is not
     * opened afterwards.
     */
    public static void launch(@NonNull Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void launch(@NonNull Context context, boolean isLogout) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isLogout", isLogout);
        context.startActivity(intent);
    }

    /**
     * Passes both flags; initView reads them back with false as the default.
     */
    public static void launch(@NonNull Context context, boolean isLogout, boolean isEnterMemberCenter) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isLogout", isLogout);
        intent.putExtra("isEnterMemberCenter", isEnterMemberCenter);
        context.startActivity(intent);
    }

    private String[] appPermissions = new String[]{
            permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both layouts must contain the same view names, because initView looks every view up by
        // name rather than by a fixed id.
        super.onCreate(savedInstanceState);
        if (isScreenOriatationPortrait(this)) {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_login_layout_v"));
        } else {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_login_layout_h"));
        }
        setTitle(false, "账号登录");
        initView();
        // Listens for the "pyw.login.auth" broadcast and passes its "token" extra to authlogin;
        // registered here and unregistered in onDestroy, so the two calls must stay paired.
        mReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pyw.login.auth");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 跳转到授权中心handler
     */
    private void pywlog() {
        // Builds a VIEW intent on a custom-scheme URI carrying the app id and opens it only when
        // the package manager resolves at least one activity for it; otherwise, as when the client
        // check fails, it shows the same toast.
        boolean isValid = false;
        if (isPYWClientAvailable(this)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pianyiwantlogin://?appid=" + TRequest.getParamsValueByKey(Constants.APPID)));
            intent.setAction(Intent.ACTION_VIEW);
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
            isValid = !activities.isEmpty();

            if (isValid) {
                startActivity(intent);
            } else {
                toast("请下载便宜玩最新版本！");
            }
        } else {
            toast("请下载便宜玩最新版本！");
        }

    }

    private void initView() {
        // Reads the launch flags, binds views, wires listeners, restores saved credentials and may
        // start the auto-login countdown; the credential restore must finish before the fields are
        // filled from preferences.
        Intent intent = getIntent();
        isLogout = intent.getBooleanExtra("isLogout", false);
        isEnterMemberCenter = intent.getBooleanExtra("isEnterMemberCenter", false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        userName_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "userName_edit"));
        // Focus on the name or password field cancels the countdown, so an automatic login cannot
        // fire while the user is editing.
        userName_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //输入时停止自动登录倒计时
                    stopTimer();
                }
            }
        });
        passWord_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "passWord_edit"));
        passWord_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    stopTimer();
                }

            }
        });
        login_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "login_btn"));
        quick_regiest_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "quick_regiest_btn"));
        regiest_text = (TextView) findViewById(TSYResourceUtil.getId(this, "regiest_text"));
        findPwd_text = (TextView) findViewById(TSYResourceUtil.getId(this, "findPwd_text"));
        login_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "login_txt"));
        regiest_hint = (TextView) findViewById(TSYResourceUtil.getId(this, "regiest_hint"));
        pic_verify_layout = (LinearLayout) findViewById(TSYResourceUtil.getId(this, "pic_verify_layout"));
        pic_verify_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "pic_verify_edit"));
        pic_verify_img = (ImageView) findViewById(TSYResourceUtil.getId(this, "pic_verify_img"));
        eye_img = (ImageView) findViewById(TSYResourceUtil.getId(this, "eye_img"));

        sms_verify_layout = (LinearLayout) findViewById(TSYResourceUtil.getId(this, "sms_verify_layout"));
        sms_login = (TextView) findViewById(TSYResourceUtil.getId(this, "sms_login"));
        // Switches to SMS mode by showing the SMS row and hiding the password row; login() decides
        // which fields to require by checking which rows are shown.
        sms_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                sms_verify_layout.setVisibility(View.VISIBLE);
                ll_password.setVisibility(View.GONE);
            }
        });
        ll_password = (LinearLayout) findViewById(TSYResourceUtil.getId(this, "ll_password"));
        verifyCode_text = (TextView) findViewById(TSYResourceUtil.getId(this, "verifyCode_text"));
        verifyCode_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        verifyCode_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "verifyCode_edit"));

        eye_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                // Toggles between masked and plain text; storeUserInfo later records whichever
                // state is active as IS_SHOW_PASSWORD.
                passWord_edit.setTransformationMethod(passWord_edit.getTransformationMethod() instanceof PasswordTransformationMethod ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
        pic_verify_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPicVerifyCode();
            }
        });
        // This listener does not call stopTimer; while the countdown runs, its onTick keeps the
        // button disabled instead.
        login_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView view) {
                login();
            }
        });
        quick_regiest_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                stopTimer();
                quickRegiest();
            }
        });

        regiest_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopTimer();
                // Registration is started for a result under BindMobileActivity.REQUEST_CODE,
                // which onActivityResult matches together with BindMobileActivity.RESULT_CODE.
                startActivityForResult(new Intent(LoginActivity.this, RegiestActivity.class), BindMobileActivity.REQUEST_CODE);
            }
        });

        findPwd_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                FindPasswordActivity.launch(LoginActivity.this);
            }
        });
        // Without storage permission on API 23 and later, it requests permission with code 0x6a
        // and skips the file restore on this launch; below API 23 nothing is requested. With
        // permission and no stored name, the encrypted cache file is read, and if it yields at
        // least two parts they are saved through storeUserInfo, which also rewrites the file.
        if (!checkPermissions(new String[]{
                permission.READ_EXTERNAL_STORAGE,
                permission.WRITE_EXTERNAL_STORAGE})) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission(new String[]{
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE}, 0x6a);
            }
        } else {
            if (TextUtils.isEmpty(getLoginNameFromSp())) {
                String[] value = readFile();
                if (value != null && value.length >= 2) {
                    storeUserInfo(value[0], value[1]);
                }

            }
        }
        userName_edit.setText(getLoginNameFromSp());
        passWord_edit.setText(getLoginPwdFromSp());
        // Once a quick registration has been recorded, the quick-register button and its hint stay
        // hidden; the shown code only ever sets that flag to true.
        if (isQuickRegiestFromSp()) {
            quick_regiest_btn.setVisibility(View.GONE);
            regiest_hint.setVisibility(View.GONE);
        }
        setPasswordShowType(isQuickRegiestFromSp());
        // getLoginTypeFromSP defaults to "0", so that condition only fails if an empty type was
        // stored. For example, with a stored name and password, launch(context) starts the
        // countdown, but launch(context, true) does not.
        if (!TextUtils.isEmpty(getLoginNameFromSp()) && !TextUtils.isEmpty(getLoginPwdFromSp()) && !TextUtils.isEmpty(getLoginTypeFromSP()) && !isLogout) {
            timer.start();
        }
    }

    /**
     * Four-second display of the quick-registration dialog; when it ends, the dialog is dismissed
     * and saveInfo completes the login directly from jsonObject, with no further login request.
     */
    CountDownTimer accountInfoTimer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            time_text.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            if (dlgAccount != null && dlgAccount.isShowing()) {
                dlgAccount.dismiss();
            }
            saveInfo(jsonObject.optString("token"), jsonObject.optString("userSign"), jsonObject.optJSONObject("user").optString("gameuserid"));
        }

    };
    private Dialog dlgAccount;

    /**
     * Shows the new credentials in a dialog 200 px narrower than the screen, captures the dialog
     * layout once as a bitmap to save in the background, then starts the four-second timer.
     */
    private void showAccountInfoDialog(String accountName, String accountPwd) {
        dlgAccount = new Dialog(this, TSYResourceUtil.getStyleId(this, "TSYSDKDialogStyle"));

        dlgAccount.setCanceledOnTouchOutside(false);
        dlgAccount.show();
        Window dlgwin = dlgAccount.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.width = DeviceParams.screenWidth(this) - 200;
        dlgwin.setGravity(Gravity.CENTER);
        dlgwin.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(TSYResourceUtil.getLayoutId(this, isScreenOriatationPortrait(this) ? "tsy_sdk_dialog_quick_regiest_layout_v" : "tsy_sdk_dialog_quick_regiest_layout_h"), null);

        TextView name = (TextView) view.findViewById(TSYResourceUtil.getId(this, "account_name"));
        TextView pwd = (TextView) view.findViewById(TSYResourceUtil.getId(this, "account_pwd"));
        TextView game_name = (TextView) view.findViewById(TSYResourceUtil.getId(this, "game_name"));
        time_text = (TextView) view.findViewById(TSYResourceUtil.getId(this, "time_text"));
        game_name.setText(DeviceParams.getAppName(this));
        name.setText(accountName);
        pwd.setText(accountPwd);
        ImageView game_img = (ImageView) view.findViewById(TSYResourceUtil.getId(this, "game_img"));
        game_img.setImageDrawable(DeviceParams.getAppIcon(this));

        final LinearLayout screen_layout = (LinearLayout) view.findViewById(TSYResourceUtil.getId(this, "screen_layout"));
        //view 添加dialog 布局
        dlgwin.setContentView(view);
        // The pre-draw listener stays registered, but isShotSuccess is never reset, so only the
        // first dialog shown in this activity instance is captured.
        screen_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!isShotSuccess) {
                    saveImg(FileTools.loadBitmapFromView(screen_layout, screen_layout.getWidth(), screen_layout.getHeight()));
                }
                isShotSuccess = true;
                return true;
            }
        });
        accountInfoTimer.start();
    }

    private void saveImg(final Bitmap bitmap) {
        // The save runs off the main thread; there is no onPostExecute, so its boolean result is
        // not shown to the user.
        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                //保存图片到相册
                return FileTools.viewSaveToImage(LoginActivity.this, bitmap);
            }
        }.execute("");
    }

    @Override
    protected void handleTitleBarEvent(int viewTag) {
        // Tag 2 is handled as leaving the screen: the listener gets onLoginCancel and the
        // countdown is stopped before the base class handles the event.
        if (viewTag == 2) {
            if (TSYSDK.getInstance().getOnLoginListener() != null) {
                TSYSDK.getInstance().getOnLoginListener().onLoginCancel();
            }
            stopTimer();
        }
        super.handleTitleBarEvent(viewTag);
    }

    /**
     * Cancels the auto-login countdown and restores the button; when no countdown is running it
     * only resets the button state and label.
     */
    private void stopTimer() {
        timer.cancel();
        login_btn.setEnabled(true);
        login_txt.setText("登 录");
    }

    /**
     * Four-second auto-login countdown with one-second ticks; remaining milliseconds are floored,
     * so 3999 shows 3. onFinish calls login() with whatever the fields hold at that moment.
     */
    CountDownTimer timer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            login_txt.setText(millisUntilFinished / 1000 + "秒后进入游戏");
            login_btn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            login_btn.setEnabled(true);
            login_txt.setText("登 录");
            //进入游戏
            login();
        }
    };
    private Dialog dlg;
    private boolean isShotSuccess;

    /**
     * 1是密码明文显示，0是密码暗文显示
     * @param flag
     */
    private void setPasswordShowType(boolean flag) {
        passWord_edit.setTransformationMethod(flag ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        if (!TextUtils.isEmpty(isShowPassword())) {
            passWord_edit.setTransformationMethod("0".equals(isShowPassword()) ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        }
    }

    private void toastErrorMsg(String errMsg) {
        toast(errMsg);
    }

    /**
     * The name field's text is sent as the mobile number; the signature is computed over the map
     * holding only "mobile" and then added to it.
     */
    private void sendVerifyCode() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", userName_edit.getText().toString());
        map.put("signature", TRequest.getSignature(map));
        TRequest.post(this, this, "getVerifyCode", URLConstants.URL_LOGIN_SMS_CODE, map, this, true);
    }

    MyBroadcastReceiver mReceiver;

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            authlogin(token);
        }
    }

    /**
     * Posts the app token under the "login" tag, so its response goes through the same branch as a
     * password login.
     */
    private void authlogin(String token) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("AppToken", token);
        map.put("signature", TRequest.getSignature(map));
        TRequest.post(this, this, "login", URLConstants.sdkmuser_token, map, this, true);
    }

    private void getPicVerifyCode() {
        // A random value between 0 and 100001, sent as "_", makes every captcha request differ.
        String num = String.valueOf(Math.random() * 100001.0);
        Map<String, String> map = new HashMap<String, String>();
        map.put("refresh", "1");
        map.put("_", num);
        map.put("signature", TRequest.getSignature(map));
        TRequest.get(this, this, "getPicVerifyCode", URLConstants.URL_LOGIN_PIC_CODE, map, this, true);
    }

    private void realName() {
        TRequest.get(this, this, "realName", URLConstants.USER_PROFILE_GET_CERT, this, true);
    }

    /**
     * Checks the name first, then the password only if its row is shown, then the SMS code only if
     * its row is shown. The password and picture code are sent even when empty, and the signature
     * covers the four fields before it is added.
     */
    private void login() {
        if (TextUtils.isEmpty(userName_edit.getText().toString())) {
            toastErrorMsg("用户名/手机号不能为空！");
        } else if (ll_password.isShown() && TextUtils.isEmpty(passWord_edit.getText().toString())) {
            toastErrorMsg("请输入密码！");
        } else if (sms_verify_layout.isShown() && TextUtils.isEmpty(verifyCode_edit.getText().toString())) {
            toast("请输入短信验证码");
        } else {
            smsVerifyCode = verifyCode_edit.getText().toString();
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userName", userName_edit.getText().toString());
                params.put("password", passWord_edit.getText().toString());
                params.put("picVerifyCode", pic_verify_edit.getText().toString());
                params.put("smsVerifyCode", smsVerifyCode);
                params.put("signature", TRequest.getSignature(params));
                TRequest.post(this, this, "login", URLConstants.URL_LOGIN, params, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void quickRegiest() {
        TRequest.post(this, this, "quick_regiest", URLConstants.URL_QUICK_REGIEST, this);
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        if ("getPicVerifyCode".equals(requestTag)) {
            String url = response.optString("url");
            if (!TextUtils.isEmpty(url)) {
                // A relative path is turned into an absolute one: "/api/captcha?v=7" becomes
                // LOGIN_URL_HOST + "captcha?v=7", since indexOf finds "/api/" at 0 and substring
                // skips its five characters.
                if (url.startsWith("/api/")) {
                    url = URLConstants.LOGIN_URL_HOST + (url.substring(url.indexOf("/api/") + 5));
                }
                showPicVerifyCode(url);
            }
        } else if ("login".equals(requestTag)) {
            String errcode = response.optString("errcode");
            jsonObject = response.optJSONObject("data");
            // An ischeck of "1" means the server requires an SMS step: the SMS row is shown and
            // the returned mobile number goes into the name field. This is tested before errcode,
            // and neither success nor failure is reported here.
            if (jsonObject != null && "1".equals(jsonObject.optString("ischeck"))) {
                sms_verify_layout.setVisibility(View.VISIBLE);
                userName_edit.setText(jsonObject.optString("mobile"));
            } else if (!"0".equals(errcode)) {
                // Any non-zero errcode reports onloginFailed(0) to the listener before the message
                // for that specific code is chosen.
                if (TSYSDK.getInstance().getOnLoginListener() != null) {
                    TSYSDK.getInstance().getOnLoginListener().onloginFailed(0);
                }
                if ("101029".equals(errcode)) {
                    Toast.makeText(this, "手机号未通过验证，请前往淘手游网站进行验证！", Toast.LENGTH_LONG).show();
                } else if ("101092".equals(errcode)) {
                    // The server's wait time is taken as seconds and formatted by PubFun.secToTime
                    // for the toast.
                    int time = jsonObject.optInt("time");
                    Toast.makeText(this, "亲，操作太频繁，休息会吧！" + PubFun.secToTime(time) + "后登录", Toast.LENGTH_LONG).show();
                } else {
                    toastErrorMsg(response.optString("msg"));
                    //加载验证码
                    if (jsonObject != null && jsonObject.optInt("errorNum") >= 3 && (dlg == null || !dlg.isShowing())) {
                        getPicVerifyCode();
                    }
                }
            } else {
                // An errcode of "0" without an SMS demand is a completed login; the token, user
                // sign and game user id go to saveInfo.
                JSONObject user = jsonObject.optJSONObject("user");
                saveInfo(jsonObject.optString("token"), jsonObject.optString("userSign"), user.optString("gameuserid"));
            }
        }
        // This is a separate if, not part of the chain above; the else-if branches after it run
        // only for tags other than "realName".
        if ("realName".equals(requestTag)) {
            JSONObject obj = response.optJSONObject("data");
            // A has_cert of "0" prompts for real-name data. An is_force of "1" offers only a
            // confirm button; otherwise both confirm and cancel continue to AdActivity. Each path
            // finishes this activity.
            if (obj.optString("has_cert").equals("0")) {
                if (obj.optString("is_force").equals("1")) {//强制实名
                    final NoticeDialog noticeDialog = NoticeDialog.getInstance();
                    noticeDialog.onlyConfirm(this, "根据文化部《网络游戏管理暂行办法》请先登记本人实名信息", new MaterialRippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            noticeDialog.dismiss();
                            AdActivity.launch(LoginActivity.this);
                            HtmlActivity.launch(LoginActivity.this, URLConstants.URL_H5_MY_CRET, "实名认证", false);
                            finish();
                        }
                    }, false);
                } else {
                    //非强制实名
                    final NoticeDialog noticeDialog = NoticeDialog.getInstance();
                    noticeDialog.confirm(this, "根据文化部《网络游戏管理暂行办法》请先登记本人实名信息", new MaterialRippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            noticeDialog.dismiss();
                            AdActivity.launch(LoginActivity.this);
                            HtmlActivity.launch(LoginActivity.this, URLConstants.URL_H5_MY_CRET, "实名认证");
                            finish();
                        }
                    }, new MaterialRippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            noticeDialog.dismiss();
                            AdActivity.launch(LoginActivity.this);
                            finish();
                        }
                    });
                }

            } else {
                // An already certified user goes straight to AdActivity and this screen closes.
                AdActivity.launch(this);
                finish();
            }
        } else if ("getVerifyCode".equals(requestTag)) {
            if (!"0".equals(response.optString("errcode"))) {
                toastErrorMsg(response.optString("msg"));
            } else {
                toast("验证码已发送！");
                // The resend cooldown starts only after the server confirms the SMS was sent.
                if (verifyCodeTimer != null) {
                    verifyCodeTimer.start();
                }
            }
        } else if ("quick_regiest".equals(requestTag)) {
            if (!"0".equals(response.optString("errcode"))) {
                toastErrorMsg(response.optString("msg"));
            } else {
                // Fills the fields with the generated account and shows the password, records the
                // quick-registration flag and hides the button, then shows the dialog; its timer
                // completes the login.
                jsonObject = response.optJSONObject("data");
                JSONObject userInfo = jsonObject.optJSONObject("user");
                userName_edit.setText(userInfo.optString("username"));
                passWord_edit.setText(userInfo.optString("password"));
                setPasswordShowType(true);
                //快速注册
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(Constants.IS_QUICK_REGIEST, true);
                editor.commit();
                quick_regiest_btn.setVisibility(View.GONE);
                regiest_hint.setVisibility(View.GONE);
                showAccountInfoDialog(userInfo.optString("username"), userInfo.optString("password"));
            }
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable error, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, error, errorNo, strMsg);
        if ("login".equals(requestTag)) {
            toastErrorMsg("登录失败！");
            if (TSYSDK.getInstance().getOnLoginListener() != null) {
                TSYSDK.getInstance().getOnLoginListener().onloginFailed(0);
            }
        } else if ("quick_regiest".equals(requestTag)) {
            toastErrorMsg("注册失败！");
        }
    }

    /**
     * The user sign and token are set first so later requests carry them. Credentials are then
     * taken from the fields, which hold the generated values after a quick registration. realName
     * runs only when a listener is set, and it is that response that finishes this activity. The
     * polling service is started with an interval argument of 300.
     */
    private void saveInfo(String token, String userSign, String uid) {
        TSYSDK.USER_SIGN = userSign;
        TRequest.putParam(Constants.TOKEN, token);
        storeUserInfo(userName_edit.getText().toString(), passWord_edit.getText().toString());
        sharedPreferences.edit().putString(Constants.USER_ID, uid).commit();
        if (TSYSDK.getInstance().getOnLoginListener() != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("userId", uid);
                json.put("token", token);
                TSYSDK.getInstance().getOnLoginListener().onLoginSuccess(json.toString());
                realName();
            } catch (JSONException e) {
            }

        }
        enterMemberCenter();
        //启动轮询服务
        PollingUtils.startPollingService(this, 300, PollingService.class, "com.fenrero.sdk.service.PollingService");
    }


    public void showPicVerifyCode(final String url) {
        // Reveals the captcha row, downloads the image in the background and sets it only when
        // non-null, so a failed download keeps the previous image.
        pic_verify_layout.setVisibility(View.VISIBLE);
        new AsyncTask<String, String, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                String strURL = strings[0];
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(strURL)) {
                    // The text after "?v=" is signed and the request gets signature and appid
                    // appended; "…?v=abc" gives v="abc". Without "?v=", indexOf returns -1 and v
                    // becomes the text from index 2 onward.
                    String v = strURL.substring(strURL.indexOf("?v=") + 3);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("v", v);
                    String sign = TRequest.getSignature(params);
                    bitmap = BitmapUtil.getBitmap(strURL + "&signature=" + sign + "&appid=" + TSYSDK.getAppId(LoginActivity.this));
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    pic_verify_img.setImageBitmap(bitmap);
                }
            }
        }.execute(url);
    }

    /**
     * 存储用户信息
     */
    private void storeUserInfo(String userName, String password) {
        // Commits name, password and mask state ("0" masked, "1" shown) synchronously, then
        // mirrors name and password to the file when permission is granted; otherwise, on API 23
        // and later, it requests permission with code 0xc and skips the file this time.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.LOGIN_USER_NAME, userName);
        editor.putString(Constants.LOGIN_USER_PASSWORD, password);
        editor.putString(Constants.IS_SHOW_PASSWORD, passWord_edit.getTransformationMethod() instanceof PasswordTransformationMethod ? "0" : "1");
        editor.commit();
        if (!checkPermissions(new String[]{
                permission.READ_EXTERNAL_STORAGE,
                permission.WRITE_EXTERNAL_STORAGE})) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission(new String[]{
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE}, 0xc);
            }
        } else {
            writeFile(userName, password);
        }

    }

    /**
     * 写入SD卡
     *
     * @param userName
     * @param pwd
     */
    private void writeFile(String userName, String pwd) {
        try {
            // Name and password are joined with "@@", encrypted by AESCipher with a fixed key
            // string and written to CACHE_PATH/CACHE_FILE_NAME; any exception is only printed.
            FileTools.writeFileToSD(Constants.CACHE_PATH, Constants.CACHE_FILE_NAME, AESCipher.encrypt("fenrero", userName + "@@" + pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取SD卡
     */
    private String[] readFile() {
        // Returns null when the file is missing or decryption fails. A password containing "@@"
        // splits into more than two parts, and initView uses only the first two.
        StringBuilder s = FileTools.readFile(Constants.CACHE_PATH + File.separator + Constants.CACHE_FILE_NAME, "utf-8");
        String[] value = null;
        if (s != null) {
            try {
                value = AESCipher.decrypt("fenrero", s.toString()).split("@@");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    /**
     * Defaults to "0" when nothing is stored, which still counts as non-empty for the auto-login
     * check.
     */
    private String getLoginTypeFromSP() {
        return sharedPreferences.getString(Constants.LOGIN_USER_TYPE, "0");
    }

    private String getLoginNameFromSp() {
        return sharedPreferences.getString(Constants.LOGIN_USER_NAME, "");
    }

    private String getLoginPwdFromSp() {
        return sharedPreferences.getString(Constants.LOGIN_USER_PASSWORD, "");
    }

    private boolean isQuickRegiestFromSp() {
        return sharedPreferences.getBoolean(Constants.IS_QUICK_REGIEST, false);
    }

    /**
     * Empty when never stored, in which case setPasswordShowType keeps its flag-based default.
     */
    private String isShowPassword() {
        return sharedPreferences.getString(Constants.IS_SHOW_PASSWORD, "");
    }

    private String md5Pwd(String passwd) {
        // Returns an empty string for empty input, otherwise the hash string produced by StrMD5.
        return !TextUtils.isEmpty(passwd) ? new StrMD5(passwd).getResult() : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BindMobileActivity.REQUEST_CODE && resultCode == BindMobileActivity.RESULT_CODE && data != null) {
            boolean isSuccess = data.getBooleanExtra("flag", false);
            if (isSuccess) {
                enterMemberCenter();
                finish();
            }
        }
    }

    /**
     * 如果为true进入会员中心
     */
    private void enterMemberCenter() {
        // Opens the member center only when the launch intent asked for it.
        if (isEnterMemberCenter) {
            TSYMainActivity.launch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        verifyCodeTimer.cancel();
        accountInfoTimer.cancel();
        unregisterReceiver(mReceiver);
    }
}
