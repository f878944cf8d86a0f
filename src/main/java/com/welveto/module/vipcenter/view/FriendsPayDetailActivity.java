/*
 * Detail screen for one friend-pay request from the "bean" extra. Invalid and completed requests
 * show fixed text and a disabled submit. A pending request turns the time left until validTime
 * into hours, minute and second. A Timer then ticks every second and posts to a main-thread
 * handler, whose setTime counts down and shows HH:MM:SS. Submit opens FriendsPayActicity with the
 * bean and closes this screen, and onDestroy cancels the timer.
 */
package com.welveto.module.vipcenter.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.vipcenter.model.FriendsBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 好友代付
 */
public class FriendsPayDetailActivity extends BaseActivity {
	private TextView account, name, vipType, price, remark, timeView;
	private FriendsBean bean;
	private Button submit;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * hours is not limited to 24. Only timeFormat and setTime change these counters.
	 */
	private int hours = 0;// 时
	private int minute = 0;// 分
	private int second = 0;// 秒

	@Override
	public int setLayoutResID() {
		return R.layout.activity_friends_pay_detail;
	}

	@Override
	protected void initData() {
		bean = (FriendsBean) getIntent().getSerializableExtra("bean");
		timeView = (TextView) findViewById(R.id.leftDate);
		name = (TextView) findViewById(R.id.name);
		account = (TextView) findViewById(R.id.account);
		vipType = (TextView) findViewById(R.id.vipType);
		price = (TextView) findViewById(R.id.price);
		remark = (TextView) findViewById(R.id.remark);
		name.setText(bean.getUserInfoName());
		account.setText(bean.getUserInfoAccount());
		vipType.setText(getPayTime(bean.getVipType()));
		price.setText(bean.getPrice() + "元");
		remark.setText(bean.getRemark());
		submit = (Button) findViewById(R.id.submit);
		// Only the pending branch creates the timer, so the null checks in onDestroy cover the
		// other two statuses.
		if ("2".equals(bean.getStatus())) {// 代付订单无效
			submit.setText("订单过期");
			submit.setClickable(false);
			timeView.setText("订单过期");
		} else if ("3".equals(bean.getStatus())) {// 代付完成
			submit.setText("订单完成");
			submit.setClickable(false);
			timeView.setText("订单完成");
		} else {
			try {
				// If parsing fails, the counters stay 0 and the first tick shows the request as
				// expired.
				timeFormat(bean.getValidTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// run executes on the Timer's thread, so the view updates go through the
					// handler.
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			};
			timer = new Timer();
			// A delay of 0 fires the first tick at once, and that tick already takes off one
			// second.
			timer.schedule(timerTask, 0, 1000);

			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FriendsPayDetailActivity.this, FriendsPayActicity.class);
					intent.putExtra("bean", bean);
					startActivity(intent);
					FriendsPayDetailActivity.this.finish();
				}
			});

		}

	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		minute = -1;
		second = -1;
		super.onDestroy();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setTime();
		}
	};

	private void setTime() {
		// Once all counters are 0, every later tick reaches this branch until onDestroy cancels
		// the timer.
		if (hours == 0 && minute == 0 && second == 0) {
			timeView.setText("订单过期");
			submit.setText("订单过期");
			submit.setClickable(false);
		} else {
			// Counting down borrows from the next larger unit, e.g. 1:00:00 becomes 0:59:59.
			if (second > 0) {
				second--;
			} else {
				if (minute > 0) {
					second = 59;
					minute--;
				} else {
					if (hours > 0) {
						second = 59;
						minute = 59;
						hours--;
					}
				}
			}
			String sHours = "";
			String sMin = "";
			String sSec = "";
			// Each unit below 10 gets a leading zero. Hours of 100 or more are printed as they
			// are.
			if (hours >= 10) {
				sHours = String.valueOf(hours);
			} else {
				sHours = "0" + hours;
			}
			if (minute >= 10) {
				sMin = String.valueOf(minute);
			} else {
				sMin = "0" + minute;
			}
			if (second >= 10) {
				sSec = String.valueOf(second);
			} else {
				sSec = "0" + second;
			}
			timeView.setText(sHours + ":" + sMin + ":" + sSec);

		}

	}

	private void timeFormat(String date) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin = new Date();
		Date end = df.parse(date);
		// The gap is in seconds, e.g. 3725 gives 1 h, 2 min and 5 s. A past validTime gives a
		// negative gap, and each part is then clamped to 0.
		long between = (end.getTime() - begin.getTime()) / 1000;
		long hour = between / 3600;
		long minute = between % 3600 / 60;
		long second = (between % 60) % 60;
		if (hour <= 0) {
			hour = 0;
		}
		hours = (int) hour;

		if (minute <= 0) {
			minute = 0;
		}
		this.minute = (int) minute;

		if (second <= 0) {
			second = 0;
		}
		this.second = (int) second;
	}

	/*
	 * 根據紀錄取得 期限
	 */
	private String getPayTime(String string) {
		// Example: "30" gives 3个月 and "1" gives 1年. Integer division turns "15" into 1个月, and
		// non-numeric text throws NumberFormatException.
		if (StringUtils.isBlank(string))
			return "无";
		Integer i = Integer.parseInt(string);
		if (i >= 10) {
			return i / 10 + "个月";
		} else {
			return i + "年";
		}
	}
}
