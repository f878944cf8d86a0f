/*
 * Reads a recharge amount and rejects empty, unparsable or non-positive input with a toast.
 * Otherwise it passes the amount, with a type taken from the launch intent's flags, to
 * PayManager.rechargeWx. Whatever PayManager answers on mHandler, the failure toast is shown.
 */
package com.welveto.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welveto.R;
import com.welveto.module.vipcenter.manager.PayManager;

/**
 * 微信充值. Like PayAliActivity: the amount goes to PayManager.rechargeWx, whose pay data (message
 * 998) is for WeChat. There is no WeChat pay here, so the payment is always reported as not made.
 */
public class PayWxActivity extends Activity implements View.OnClickListener {

	/**
	 * The flags value that asks for an "amount" recharge; any other flags mean "score".
	 */
	private static final int TYPE_MONEY = 100;
	private EditText mPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_wx);
		mPrice = (EditText) findViewById(R.id.wx_price);
		findViewById(R.id.wx_pay).setOnClickListener(this);
		findViewById(R.id.wx_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		String money = mPrice.getText().toString().trim();
		double m;
		try {
			// Empty text and parse errors both become 0, so "" and "abc" reach the same toast as
			// "-5".
			m = money.length() == 0 ? 0 : Double.parseDouble(money);
		} catch (NumberFormatException e) {
			m = 0;
		}
		if (m <= 0) {
			Toast.makeText(this, "充值金额必须大于0元", Toast.LENGTH_SHORT).show();
			return;
		}
		// 充值类型由启动 Intent 的 flags 决定, as in PayAliActivity
		String type = getIntent().getFlags() == TYPE_MONEY ? "amount" : "score";
		PayManager.getInstance().rechargeWx(mHandler, 0, type, m);
	}

	/** PayManager answers 998 (pay data for WeChat) or -1: either way nothing is paid. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(PayWxActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	};
}
