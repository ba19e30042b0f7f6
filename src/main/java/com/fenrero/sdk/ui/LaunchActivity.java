/*
 * Entry screen that initializes the SDK, sends a launch-count GET request, then opens the activity
 * class named by the first_activity_name string resource and finishes itself. If that class cannot
 * be loaded, the exception is only printed and this screen stays open.
 */
package com.fenrero.sdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;

/**
 * 类描述: 启动界面 <br/>
 */
public class LaunchActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TSYSDK.init(this);
		launchCount();
		goNext();
	}

	private void goNext() {
		try {
			// 根据设置跳转对应的页面
			Class clazz = Class
					.forName(getResources()
							.getString(
									TSYResourceUtil.getStringId(this,
											"first_activity_name")));
			startActivity(new Intent(this, clazz));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void launchCount() {
		TRequest.get(getApplicationContext(), this, "launch", URLConstants.URL_LAUNCH_COUNT, this,false);
	}

}
