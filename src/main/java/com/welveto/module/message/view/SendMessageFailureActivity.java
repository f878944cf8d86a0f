/*
 * Shows the failure page and routes its buttons: settings opens MessagePopupWindows, recharge
 * opens the recharge screen through UIHelper, and back closes.
 */
package com.welveto.module.message.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welveto.R;
import com.welveto.common.UIHelper;

/**
 * 余额或积分不足，信息未发送
 */
public class SendMessageFailureActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and never cleared here, so other screens can reach this page through it.
	 */
	public static SendMessageFailureActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message_failure);
		instance = this;
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_setting).setOnClickListener(this);
		findViewById(R.id.button_recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_setting:
			startActivity(new Intent(this, MessagePopupWindows.class));
			break;
		case R.id.button_recharge:
			UIHelper.showAccountRecharge(this);
			break;
		// Any other id, here the back button, closes the page. Settings and recharge leave it open
		// underneath the screen they start.
		default:
			finish();
			break;
		}
	}
}
