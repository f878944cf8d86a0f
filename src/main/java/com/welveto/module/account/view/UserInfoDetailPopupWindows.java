/*
 * Shows a three-button menu screen: one button opens product management, one closes the
 * member-list screens and returns the start screen, and one opens a share sheet. onCreate binds
 * each button to this activity's own onClick, which switches on the clicked view's id. The share
 * path initializes ShareSDK, fills in a OnekeyShare configuration and shows it over this screen.
 */
package com.welveto.module.account.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.brilevan.component.onekeyshare.OnekeyShare;
import com.welveto.R;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.product.view.ProductManageActivity;
import com.welveto.module.vipcenter.view.UserListDetailActivity;
import com.welveto.module.vipcenter.view.VipMemberActivity;

public class UserInfoDetailPopupWindows extends Activity implements View.OnClickListener {
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_detail_popupwindow);
        Button mButton1 = (Button) findViewById(R.id.button1);
        Button mButton2 = (Button) findViewById(R.id.button2);
        Button mButton3 = (Button) findViewById(R.id.button3);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		// Each case matches a button id bound in onCreate; any other id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.button1:
			startActivity(new Intent(this, ProductManageActivity.class));
			this.finish();
			break;
		case R.id.button2:
			// Each static instance is checked for null because it is only set once that screen has
			// been created. Finishing these screens and then calling returnThePoint on the start
			// screen unwinds the member-list flow before this menu closes itself.
			if (UserListActivity.instance != null) {
				UserListActivity.instance.finish();
			}
			if (UserListDetailActivity.instance != null) {
				UserListDetailActivity.instance.finish();
			}
			if (VipMemberActivity.instance != null) {
				VipMemberActivity.instance.finish();
			}
			if (StartActivity.instance != null) {
				StartActivity.instance.returnThePoint();
			}
			this.finish();
			break;
		case R.id.button3:
			// Unlike the other buttons, sharing leaves this screen open so the share sheet appears
			// over it.
			showShare();
			break;
		default:
			break;
		}
		
	}
	private void showShare() {
		// The SDK is initialized on every tap, before the OnekeyShare object is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://download.example/app/sjxz.html");
		oks.setText("亲爱的小伙伴们，我的手机安装苗讯通了哦，快来看看我发布的苗木信息吧！下载、发布信息可是免费的哦！下载地址：http://download.example/app/sjxz.html  也可扫描下面二维码直接下载。");
		oks.setImageUrl("http://img0.ph.126.net/V7wjBU477mQ_3-LViipylA==/1309140116781456657.png");
		oks.setUrl("http://img0.ph.126.net/V7wjBU477mQ_3-LViipylA==/1309140116781456657.png");
		oks.setComment("亲爱的小伙伴们，我的手机安装苗讯通了哦，快来看看我发布的苗木信息吧！下载、发布信息可是免费的哦！下载地址：http://download.example/app/sjxz.html  也可扫描下面二维码直接下载。");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://download.example/app/sjxz.html");
		oks.show(this);
	}
}
