/*
 * Shows Alipay membership price options and runs the payment once the user picks one. onCreate
 * asks PayManager for the price list and passes it mHandler. Message 1000 on that handler fills
 * prices and types from a "conent" array and selects the fourth option by default. Only then does
 * it wire the six option views and the pay button. Tapping an option calls changeBg and stores
 * that option's type, and tapping pay hands type to PayManager.vipAli; message 999 then carries an
 * order string that PayTask.pay runs on a worker thread, and the result returns as SDK_PAY_FLAG
 * for the toast and finish logic.
 */
package com.welveto.module.vipcenter.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.ActivityUtils;
import com.welveto.module.vipcenter.manager.PayManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝会员充值
 */
public class PayVipAliActivity extends FragmentActivity implements
		OnClickListener {

	private Button finishButton;
	private TextView mPrice;
	private TextView one;
	private TextView two;
	private TextView three;
	private TextView monthone;
	private TextView monthsix;
	private TextView monththree;
	/**
	 * Type code sent to vipAli; the "-1" start value is always replaced by types[3] before the pay
	 * button gets its listener, so onClick never sees it.
	 */
	private String type = "-1";

	private TextView yh;

	/**
	 * Parallel arrays with one slot per option view, index 0 to 5 in the order one, two, three,
	 * monthone, monththree, monthsix; a slot stays null when the server sends fewer entries or
	 * that entry fails to parse.
	 */
	private String[] prices = new String[6];
	private String[] types = new String[6];
	private Button payButton;

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * The handler is created with the activity on the main thread, so every case below runs on the
	 * UI thread and may touch views; only the payment call itself is moved off it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Result is built from the raw string that PayTask.pay returned, and only its
				// resultStatus decides which branch runs.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考sdk文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayVipAliActivity.this, "会员充值成功!",
							Toast.LENGTH_SHORT).show();
					MiaomutongApp.isCharg = true;
					ActivityUtils.finishActivity();

				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayVipAliActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayVipAliActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {

				Toast.makeText(PayVipAliActivity.this, "您的手机还没有安装支付宝客户端！",
						Toast.LENGTH_SHORT).show();

				break;
			}
			case 999:
				// Order string for the payment SDK, trimmed and printed before the runnable below
				// captures it.
				String payInfo = msg.obj.toString().trim();
				System.out.println(payInfo);
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// Registers this activity with ActivityUtils again from the worker thread,
						// as onClick also does, before the SDK flow starts.
						ActivityUtils.addActivity(PayVipAliActivity.this);
						PayTask alipay = new PayTask(PayVipAliActivity.this);
						// pay blocks until the payment flow ends, which is why it runs on this
						// worker thread; the result goes back through mHandler so the toast and
						// finish happen on the UI thread.
						String result = alipay.pay(payInfo);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
				break;
			case 1000:

				JSONObject json = (JSONObject) msg.obj;
				JSONArray array = null;
				try {
					// A missing or non-array "conent" is only logged, so array stays null, no
					// slots are filled, and the views below are still wired with null prices and
					// types.
					array = json.getJSONArray("conent");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject obj = (JSONObject) array.get(i);
							// Price is read as an int and given the 元 suffix, so a server price of
							// 29.9 shows as "29元" because getInt truncates; it is set before
							// "year", so an entry missing "year" keeps its price but leaves its
							// type null.
							prices[i] = obj.getInt("price") + "元";
							types[i] = obj.getString("year");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}

				// Defaults to the fourth option, monthone, so pay works without any tap; mPrice
				// shows the matching price, but changeBg is not called here.
				type = types[3];
				mPrice = (TextView) findViewById(R.id.price);
				mPrice.setText(prices[3]);

				// The option listeners are attached only here, after all six views and mPrice have
				// been looked up, so changeBg never runs against unassigned fields.
				one = (TextView) findViewById(R.id.one);
				one.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[0];

					}
				});

				two = (TextView) findViewById(R.id.two);
				two.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[1];

					}
				});

				three = (TextView) findViewById(R.id.three);
				three.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[2];

					}
				});

				monthone = (TextView) findViewById(R.id.monthone);
				monthone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[3];

					}
				});

				monththree = (TextView) findViewById(R.id.monththree);
				monththree.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[4];

					}
				});

				monthsix = (TextView) findViewById(R.id.monthsix);
				monthsix.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[5];

					}
				});

				// The pay button is wired last and only after the prices arrive, so a tap cannot
				// send a type before the list has loaded.
				payButton = (Button) findViewById(R.id.pay);
				payButton.setOnClickListener(PayVipAliActivity.this);

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main_vip_ali);

		// Starts the price request; the option views and pay button stay inert until the handler
		// receives message 1000.
		PayManager.getInstance().getPrice(
				PayVipAliActivity.this, mHandler);

		// yh holds the discount text that changeBg sets for each option.
		yh = (TextView) findViewById(R.id.yh);
		finishButton = (Button) findViewById(R.id.finish);
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public void onClick(View v) {
		// The activity is the listener only for the pay button, so every call here pays for the
		// currently selected type; the 0 is passed through unchanged.
		ActivityUtils.addActivity(PayVipAliActivity.this);
		PayManager.getInstance().vipAli(
				mHandler, 0, type);
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Creates a PayTask only to read its version string and show it as a toast; no payment is
		// started.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Switches on the tapped view's id. The matching price index and discount text are shown, the
	 * chosen view gets vip_item_bg with white text, and the other five get vip_null_bg with the
	 * other color; an id not listed changes nothing.
	 */
	private void changeBg(int id) {

		switch (id) {
		case R.id.one:
			mPrice.setText(prices[0]);
			yh.setText("");

			one.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_item_bg));
			one.setTextColor(Color.parseColor("#FFFFFF"));
			two.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			two.setTextColor(Color.parseColor("#F07F6D"));
			three.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			three.setTextColor(Color.parseColor("#F07F6D"));

			monthone.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthone.setTextColor(Color.parseColor("#F07F6D"));
			monththree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monththree.setTextColor(Color.parseColor("#F07F6D"));
			monthsix.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.two:
			mPrice.setText(prices[1]);
			// Only options two and three carry discount text; every other option clears yh, so an
			// earlier discount never stays on screen.
			yh.setText("优惠200元");
			one.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			one.setTextColor(Color.parseColor("#F07F6D"));

			two.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_item_bg));
			two.setTextColor(Color.parseColor("#FFFFFF"));
			three.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			three.setTextColor(Color.parseColor("#F07F6D"));

			monthone.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthone.setTextColor(Color.parseColor("#F07F6D"));
			monththree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monththree.setTextColor(Color.parseColor("#F07F6D"));
			monthsix.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.three:
			mPrice.setText(prices[2]);
			yh.setText("优惠500元");
			one.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			one.setTextColor(Color.parseColor("#F07F6D"));
			two.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			two.setTextColor(Color.parseColor("#F07F6D"));

			three.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_item_bg));
			three.setTextColor(Color.parseColor("#FFFFFF"));
			monthone.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthone.setTextColor(Color.parseColor("#F07F6D"));
			monththree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monththree.setTextColor(Color.parseColor("#F07F6D"));
			monthsix.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.monthone:
			mPrice.setText(prices[3]);
			yh.setText("");
			one.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			one.setTextColor(Color.parseColor("#F07F6D"));
			two.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			two.setTextColor(Color.parseColor("#F07F6D"));
			three.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			three.setTextColor(Color.parseColor("#F07F6D"));

			monthone.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_item_bg));
			monthone.setTextColor(Color.parseColor("#FFFFFF"));
			monththree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monththree.setTextColor(Color.parseColor("#F07F6D"));
			monthsix.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.monththree:
			mPrice.setText(prices[4]);
			yh.setText("");
			one.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			one.setTextColor(Color.parseColor("#F07F6D"));
			two.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			two.setTextColor(Color.parseColor("#F07F6D"));
			three.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			three.setTextColor(Color.parseColor("#F07F6D"));

			monthone.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthone.setTextColor(Color.parseColor("#F07F6D"));
			monththree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_item_bg));
			monththree.setTextColor(Color.parseColor("#FFFFFF"));
			monthsix.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.monthsix:
			mPrice.setText(prices[5]);
			yh.setText("");
			one.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			one.setTextColor(Color.parseColor("#F07F6D"));
			two.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			two.setTextColor(Color.parseColor("#F07F6D"));
			three.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			three.setTextColor(Color.parseColor("#F07F6D"));

			monthone.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monthone.setTextColor(Color.parseColor("#F07F6D"));
			monththree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_null_bg));
			monththree.setTextColor(Color.parseColor("#F07F6D"));
			monthsix.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.vip_item_bg));
			monthsix.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		}
	}

}
