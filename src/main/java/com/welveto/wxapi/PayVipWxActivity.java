/*
 * Builds the VIP period choices from the price list that PayManager posts to mHandler. On pay, it
 * sends the chosen period's "year" value to PayManager.vipWx. Radio ids 1 to 6 match types indexes
 * 0 to 5, and onClick relies on that.
 */
package com.welveto.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welveto.R;
import com.welveto.module.vipcenter.manager.PayManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信会员充值. Like PayVipAliActivity: the VIP periods and prices come from PayManager.getPrice
 * (message 1000); the chosen one goes to PayManager.vipWx, whose pay data (message 998) is for
 * WeChat. There is no WeChat pay here, so the payment is always reported as not made.
 */
public class PayVipWxActivity extends Activity implements View.OnClickListener {

	private RadioGroup mChoices;
	/**
	 * Indexed by radio id minus one; at most six periods are kept, and any further server entries
	 * are dropped.
	 */
	private String[] types = new String[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_vip_wx);
		mChoices = (RadioGroup) findViewById(R.id.wx_vip_choices);
		findViewById(R.id.wx_vip_pay).setOnClickListener(this);
		findViewById(R.id.wx_vip_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PayManager.getInstance().getPrice(this, mHandler);
	}

	@Override
	public void onClick(View v) {
		// getCheckedRadioButtonId gives -1 when nothing is checked, and the id > 0 test then skips
		// the pay call; id 3 sends types[2].
		int id = mChoices.getCheckedRadioButtonId();
		if (id > 0) {
			PayManager.getInstance().vipWx(mHandler, 0, types[id - 1]);
		}
	}

	/** 1000: the price list ("conent": price, year per period); 998 or -1: nothing is paid. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1000) {
				Toast.makeText(PayVipWxActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] periods = getResources().getStringArray(R.array.wx_vip_periods);
			JSONArray array = ((JSONObject) msg.obj).optJSONArray("conent");
			// Stops at the shorter of the server list and types; a missing "conent" array adds no
			// buttons.
			for (int i = 0; array != null && i < array.length() && i < types.length; i++) {
				JSONObject obj = array.optJSONObject(i);
				types[i] = obj.optString("year");
				RadioButton button = new RadioButton(PayVipWxActivity.this);
				// Ids start at 1 so that every button passes onClick's id > 0 test.
				button.setId(i + 1);
				button.setText(periods[i] + "  " + obj.optInt("price") + "元");
				mChoices.addView(button);
			}
			// 默认选中一个月, as PayVipAliActivity does
			mChoices.check(4);
		}
	};
}
