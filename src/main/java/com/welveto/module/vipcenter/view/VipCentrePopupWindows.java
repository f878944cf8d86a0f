/*
 * A menu run as its own activity: one button opens product management, one goes back to the home
 * screen, and one opens the share sheet; tapping outside closes it. Going home finishes the member
 * centre and system settings screens through their static instance fields, then asks
 * StartActivity's instance to return, then closes the menu.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.welveto.R;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.product.view.ProductManageActivity;
import com.welveto.module.setting.view.SytemSettingActivity;
import com.welveto.module.share.ShareUtils;

/**
 * 会员中心、系统设置右上角的弹出菜单：管理产品 / 回到首页 / 分享
 */
public class VipCentrePopupWindows extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_centre_popupwindow);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
	}

	/**
	 * 点击菜单外的区域关闭（XML onClick）
	 */
	public void close(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:// 管理产品
			startActivity(new Intent(this, ProductManageActivity.class));
			finish();
			break;
		case R.id.button2:// 回到首页
			// Each static instance is null-checked because that screen may not be open; a null one
			// is simply skipped.
			if (VipMemberActivity.instance != null) {
				VipMemberActivity.instance.finish();
			}
			if (SytemSettingActivity.instance != null) {
				SytemSettingActivity.instance.finish();
			}
			if (StartActivity.instance != null) {
				StartActivity.instance.returnThePoint();
			}
			finish();
			break;
		case R.id.button3:// 分享
			// Unlike the other two choices, sharing leaves the menu open.
			ShareUtils.showShare(this);
			break;
		}
	}
}
