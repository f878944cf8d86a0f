/*
 * Shows a friend's order from the serialized FriendsBean and pays it through Alipay in two steps.
 * The pay button asks PayManager for order info, with results posted to mHandler. A 999 message
 * carries the order string and starts PayTask.pay on a worker thread. The raw result comes back as
 * SDK_PAY_FLAG and becomes a toast.
 */
package com.welveto.module.vipcenter.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welveto.R;
import com.welveto.module.vipcenter.manager.PayManager;
import com.welveto.module.vipcenter.model.FriendsBean;

/**
 * 好友代付：用支付宝为好友的VIP订单付款（extra "bean"）
 */
public class FriendsPayActicity extends FragmentActivity implements View.OnClickListener {

	private static final int SDK_PAY_FLAG = 1;
	/** 代付的操作类型（自己开通VIP为0） */
	private static final int OPERATE_AGENCY = 1;
	private FriendsBean bean;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// "9000" closes the page and "8000" leaves it open. Any other status, including
				// none, is reported as failure.
				String resultStatus = new Result((String) msg.obj).resultStatus;
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(FriendsPayActicity.this, "代付成功!", Toast.LENGTH_SHORT).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(FriendsPayActicity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FriendsPayActicity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 999:
				// msg.obj must not be null. Its text is trimmed before being passed to PayTask.
				final String payInfo = msg.obj.toString().trim();
				// PayTask.pay blocks until payment ends, so it runs off the UI thread and posts
				// its result back to mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message result = new Message();
						result.what = SDK_PAY_FLAG;
						result.obj = new PayTask(FriendsPayActicity.this).pay(payInfo);
						mHandler.sendMessage(result);
					}
				}).start();
				break;
			// A -1 message only shows a toast and leaves the page open for another try.
			case -1:
				Toast.makeText(FriendsPayActicity.this, "获取订单信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_pay_ali);
		// The bean extra must be present, or the next line fails.
		bean = (FriendsBean) getIntent().getSerializableExtra("bean");
		((TextView) findViewById(R.id.name)).setText("商家名称：" + bean.getUserInfoName());
		((TextView) findViewById(R.id.account)).setText("商家账号：" + bean.getUserInfoAccount());
		((TextView) findViewById(R.id.price)).setText("代付金额：" + bean.getPrice() + "元");
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every tap sends a new order request for the bean's VIP type.
		PayManager.getInstance().vipAli(mHandler, OPERATE_AGENCY, bean.getVipType());
	}
}
