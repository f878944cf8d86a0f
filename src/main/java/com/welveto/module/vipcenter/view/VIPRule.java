/*
 * Shows the membership rules page and routes its single button by account state. A user who is not
 * logged in gets a toast and is sent to UserLoginActivity with activity_order 0. A user whose role
 * id is 2 goes to VipDetail, and anyone else goes to AccountRechargeActicity with target set to
 * vip.
 */
package com.welveto.module.vipcenter.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.account.view.UserLoginActivity;

public class VIPRule extends BaseActivity {

	private Button vip;

	@Override
	public int setLayoutResID() {
		return R.layout.vip_rule;
	}

	@Override
	protected void initWidget() {
		this.vip = (Button) findViewById(R.id.vip);
		this.vip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!MiaomutongApp.isLogin) {
					VIPRule.this.toast("请先登录");
					Intent intent = new Intent(VIPRule.this,
							UserLoginActivity.class);
					intent.putExtra("activity_order", 0);
					VIPRule.this.startActivity(intent);
					return;
				}
				// The checks run in order, so the login test guards this read of userInfo.
				if (MiaomutongApp.userInfo.getRoleId() == 2) {
					VIPRule.this.startActivity(new Intent(VIPRule.this,
							VipDetail.class));
					return;
				}
				Intent intent = new Intent(VIPRule.this,
						AccountRechargeActicity.class);
				intent.putExtra("target", "vip");
				VIPRule.this.startActivity(intent);
			}
		});
	}
}
