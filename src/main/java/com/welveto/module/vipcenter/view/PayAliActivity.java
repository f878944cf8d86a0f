/*
 * Lets the user enter an amount and pay it through the Alipay SDK. A click checks the amount and
 * asks PayManager to create the order, with mHandler as the callback. The payment string from the
 * server arrives as message 999, which starts a background thread running PayTask.pay. That result
 * comes back to the same handler as SDK_PAY_FLAG, which shows success, pending or failure. Whether
 * balance or score is recharged depends on the launching intent's flags.
 */
package com.welveto.module.vipcenter.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.alipay.sdk.app.PayTask;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.ActivityUtils;
import com.welveto.module.vipcenter.manager.PayManager;

public class PayAliActivity extends FragmentActivity implements View.OnClickListener{


	private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * The launching intent's flags must equal this exactly to pick an amount recharge; any other
     * value, including 100 with extra flags OR-ed in, picks score.
     */
    private static final int TYPE_MONEY = 100;
    private EditText mPrice;
    private Button payButton,finishButton;
    private String money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main_ali);
			
		mPrice = (EditText) findViewById(R.id.product_price);
		payButton = (Button)findViewById(R.id.pay);
		payButton.setOnClickListener(this);
		finishButton = (Button)findViewById(R.id.finish);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		money = mPrice.getText().toString().trim();
		double m;
		// Blank or unparsable input becomes 0, so "abc" ends at the toast below, as does "-5"
		// because it is not above 0.
		if(StringUtils.isBlank(money)) {
			m=0.0d;
		}else {
			try {
				m=Double.parseDouble(money);
			} catch (NumberFormatException e) {
				m=0.0d;
			}
		}
		if(m <=0 || money.length() ==0) {
			Toast.makeText(PayAliActivity.this, "充值金额必须大于0元", Toast.LENGTH_SHORT).show();
			return;
		}else {
			// 充值类型由启动 Intent 的 flags 决定
			String type = "";
			if(this.getIntent().getFlags() == TYPE_MONEY) {
				type ="amount";
			}else {
				type ="score";
			}
			// The parsed double goes on, not the raw text, so "08.50" is sent as 8.5.
			PayManager.getInstance().rechargeAli(mHandler, 0,type, m);
		}
	}
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayAliActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Raises the shared flag for a user-info reload, then calls
					// ActivityUtils.finishActivity; the pay thread added this activity to
					// ActivityUtils before paying.
					MiaomutongApp.isReflushUserInfo = true;
					ActivityUtils.finishActivity();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayAliActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(PayAliActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayAliActivity.this, "您的手机还没有安装支付宝客户端！", 
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 999:{//从服务端获取的支付信息
				
				final String payInfo = msg.obj.toString();
				if (payInfo != null) {
					System.out.println(payInfo);
					// The pay call runs on a new thread, not the main thread, and its result
					// string is posted back as SDK_PAY_FLAG so the toasts run on the main looper.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							ActivityUtils.addActivity(PayAliActivity.this);
							PayTask alipay = new PayTask(PayAliActivity.this);
							String result = alipay.pay(payInfo);

							// A new local Message is built here; the handler's own msg is not
							// reused for the reply.
							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
				break;
			}
			default:break;
			}
		};
	};
    // get the sdk version. 获取SDK版本号
    public void getSDKVersion() {
        // Builds a PayTask only to read its SDK version string and show it in a toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

}
