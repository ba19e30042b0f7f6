/*
 * Member centre menu. Bind mobile opens a native screen, and each other row opens HtmlActivity
 * with its own URL and title. The menu closes itself when onActivityResult receives HtmlActivity's
 * REQUEST_CODE together with its RESULT_CODE.
 */
package com.fenrero.sdk.ui.membercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.ui.login.BindMobileActivity;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;

/**
 * 类描述: 会员中心 <br/>
 */
public class TSYMainActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, TSYMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_member_center_layout"));
        setTitle(false, "会员中心");
        findViewById(TSYResourceUtil.getId(this, "bind_mobile_text")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindMobileActivity.launch(TSYMainActivity.this);
            }
        });
        openOnClick("my_game_text", URLConstants.URL_H5_MY_GAME, "我的游戏");
        openOnClick("my_gift_text", URLConstants.URL_H5_MY_GIFT, "我的礼包");
        openOnClick("cert_text", URLConstants.URL_H5_MY_CRET, "实名认证");
        openOnClick("bank_text", URLConstants.URL_H5_BANK, "银行卡");
        openOnClick("extraction_text", URLConstants.URL_H5_EXTRACTION_LIST, "提现记录");
        // The app id is appended directly to URL_FEEDBACK. It is read once here, when the listener
        // is built, not on each click.
        openOnClick("feedback_text", URLConstants.URL_FEEDBACK + TSYSDK.getAppId(this), "客服与反馈");
    }

    /**
     * url and title are final so the anonymous listener can capture them. Each row view is found
     * by its resource name through TSYResourceUtil.
     */
    private void openOnClick(String viewName, final String url, final String title) {
        findViewById(TSYResourceUtil.getId(this, viewName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.launch(TSYMainActivity.this, url, title);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // H5 页面内退出游戏后已回到登录页
        if (requestCode == HtmlActivity.REQUEST_CODE && resultCode == HtmlActivity.RESULT_CODE) {
            // Only that exact request and result pair closes the menu; any other result leaves it
            // open.
            finish();
        }
    }
}
