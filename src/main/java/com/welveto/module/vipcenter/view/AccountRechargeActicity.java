/*
 * Recharge screen listing payment routes. The optional "target" extra picks between two flows:
 * without it, the payment options open PayAliActivity or PayWxActivity with the launching intent's
 * flags; with it, they open the VIP variants. The friend-pay option is shown only when target is
 * present. Bank transfer and recharge code behave the same in both flows.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.welveto.R;
import com.welveto.common.ActivityUtils;
import com.welveto.common.UIHelper;
import com.welveto.wxapi.PayVipWxActivity;
import com.welveto.wxapi.PayWxActivity;

/**
 * 账户充值界面
 */
public class AccountRechargeActicity extends Activity implements View.OnClickListener {

	private View AlipayWeb;
	private View WechatPay;
	private View BankPayTransfer;
	private View friendsPay;
	private ImageButton backButton;
	/**
	 * Only whether this is null is ever tested; its text is never read.
	 */
	private String target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_recharge);
		
		target = getIntent().getStringExtra("target");
		AlipayWeb = findViewById(R.id.user_alipay_web_layout);
		WechatPay = findViewById(R.id.weixin_layout);
		friendsPay = findViewById(R.id.friends_layout);
		BankPayTransfer = findViewById(R.id.bank_pay_transfer);
		backButton = (ImageButton)findViewById(R.id.bt_back);
		AlipayWeb.setOnClickListener(this);
		WechatPay.setOnClickListener(this);
		friendsPay.setOnClickListener(this);
		BankPayTransfer.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.recharge_code_layout).setOnClickListener(this);
		// With no target, the friend-pay row is hidden, so its click case can only fire in the VIP
		// flow.
		if(target == null)
			friendsPay.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.user_alipay_web_layout:
			if (target == null) {
				// In both branches this activity is handed to ActivityUtils.addActivity before the
				// payment screen starts.
				ActivityUtils.addActivity(this);
						// Copies the flags this screen was launched with onto the payment intent.
						// Only the non-VIP branches do this.
						startActivity(new Intent(AccountRechargeActicity.this, PayAliActivity.class)
								.setFlags(getIntent().getFlags()));
			}else {
				ActivityUtils.addActivity(this);
				startActivity(new Intent(this,PayVipAliActivity.class));
			}
			break;
		case R.id.weixin_layout:
			if (target == null) {
				ActivityUtils.addActivity(this);
						startActivity(new Intent(AccountRechargeActicity.this, PayWxActivity.class)
								.setFlags(getIntent().getFlags()));
			}else {
				ActivityUtils.addActivity(this);
				startActivity(new Intent(this,PayVipWxActivity.class));
			}
			break;
		case R.id.friends_layout:
			// Friend pay and remittance start without ActivityUtils.addActivity and without copied
			// flags.
			startActivity(new Intent(AccountRechargeActicity.this, PayFriendsActivity.class));
			break;
		case R.id.bank_pay_transfer:
			startActivity(new Intent(AccountRechargeActicity.this, RemitActivity.class));
			break;
		case R.id.recharge_code_layout:
			UIHelper.showTelphoneRecharge(this);
			break;
		}
	}

	/**
	 * onStart and onStop add nothing beyond the superclass call.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
