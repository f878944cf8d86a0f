/*
 * Shows the membership expiry time taken from the stored user info, and offers a button to
 * AccountRechargeActicity with target vip. On resume, if MiaomutongApp.isCharg is set, it asks
 * AccountManager for fresh user info and mHandler receives the reply. A 900 message rewrites the
 * expiry text, and any message refreshes UserCentreFragment when an instance exists and then
 * clears isCharg.
 */
package com.welveto.module.vipcenter.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.account.manager.AccountManager;

import java.text.ParseException;

public class VipDetail extends BaseActivity {
	private TextView date;
	private Button submit;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only code 900 updates the text, but the fragment refresh and flag reset below run
			// for every message.
			if (msg.what == 900) {
				try {
					System.out.println("刷新会员时间");
					VipDetail.this.date.setText("会员到期时间："
							+ VipDetail.this
									.dataFormat(MiaomutongApp.userInfo
											.getValidTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (UserCentreFragment.instance != null) {
				UserCentreFragment.instance.refresh();
			}
			// Clearing the flag stops the next onResume from fetching user info again.
			MiaomutongApp.isCharg = false;
		}
	};

	@Override
	public int setLayoutResID() {
		return R.layout.vip_detail;
	}

	protected void onResume() {
		super.onResume();
		if (MiaomutongApp.isCharg) {
			AccountManager.getInstance().getUserInfo(this, this.mHandler);
		}

	}

	protected void initWidget() {
		this.date = ((TextView) findViewById(R.id.date));
		try {
			this.date.setText("会员到期时间："
					+ dataFormat(MiaomutongApp.userInfo.getValidTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.submit = ((Button) findViewById(R.id.submit));
		this.submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(VipDetail.this,
						AccountRechargeActicity.class);
				intent.putExtra("target", "vip");
				VipDetail.this.startActivity(intent);
			}
		});
	}
}
