/*
 * Shows an ad image and closes itself whenever there is nothing to show. It requests ad data
 * without a loading dialog. It finishes on a failed request, a non-zero errcode, an empty img or a
 * failed image download. Tapping the image opens the ad link in HtmlActivity once a link has
 * loaded; the close view finishes at once.
 */
package com.fenrero.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;

import core.util.BitmapUtil;

import org.json.JSONObject;

/**
 * 类描述: 登录后的 SDK 广告，没有广告时直接关闭 <br/>
 */
public class AdActivity extends BaseActivity {

    private ImageView ad_img;
    private String link;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTitle(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_ad_layout"));
        ad_img = (ImageView) findViewById(TSYResourceUtil.getId(this, "ad_img"));
        ad_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(link)) {
                    HtmlActivity.launch(AdActivity.this, link);
                }
            }
        });
        findViewById(TSYResourceUtil.getId(this, "ad_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // showLoading is false so no progress dialog covers the ad screen. This activity acts as
        // both controller and listener.
        TRequest.get(this, this, "getAd", URLConstants.USER_AD_GET, this, false);
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        JSONObject data = response.optJSONObject("data");
        // A missing data object counts as an empty image, so the check below closes the screen
        // before data is used.
        String img = data == null ? "" : data.optString("img");
        // optString turns a numeric errcode 0 into "0", so either a number or a string passes.
        if (!"0".equals(response.optString("errcode")) || TextUtils.isEmpty(img)) {
            finish();
            return;
        }
        // link stays null until here, so taps on the image before a successful response open
        // nothing.
        link = data.optString("url");
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                // The download runs off the UI thread. A null result closes the screen in
                // onPostExecute instead of showing an empty image.
                return BitmapUtil.getBitmap(urls[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    finish();
                } else {
                    ad_img.setImageBitmap(bitmap);
                }
            }
        }.execute(img);
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        finish();
    }
}
