/*
 * Shows the result of a send that has just finished and updates the in-memory user's balance or
 * score to match. onCreate reads the send count, message type and two totals from the intent,
 * binds the views in initView, then fills the labels according to the type. Type 0 deducts a cost
 * from MiaomutongApp.userInfo's amount, and any other type deducts the count from its score. The
 * back button closes the screen, and the settings button opens MessagePopupWindows.
 */
package com.welveto.module.message.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class SendMessageSuccessActivity extends Activity {

	private static final String tag = SendMessageSuccessActivity.class.getSimpleName();
	
	public static SendMessageSuccessActivity instance = null;
	
	private ImageButton setting;
	
	private TextView textView1;
	
	private TextView textView2;
	
	private TextView textView3;
	
	private TextView textView4;
	
	private TextView sendNumberText;
	
	private TextView priceText;
	
	private TextView lastNumberText;
	
	private TextView lastMoneyText;
	
	private ImageButton backButton;
	
	private int count;
	
	private int message;
	
	private Double messagePhone;
	
	private BigDecimal totalPrice;//总金额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message_success);
		instance = this;
		Intent data = getIntent();
		// A missing extra gives 0, so the first branch below runs.
		int messageType = data.getIntExtra("message_type", 0); //0:短信息，1:消息
		count = data.getIntExtra("send_number", 0);
		message = data.getIntExtra("messageStation", 0);
		messagePhone = data.getDoubleExtra("messagePhone", 0.00);
		LogUtil.d(tag,messagePhone+"--------------messagePhone-------");
		initView();
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendMessageSuccessActivity.this,MessagePopupWindows.class);
				startActivity(intent);
			}	
		});
		if (messageType == 0){ //短信分支
			textView1.setText("发送数量：");
			textView2.setText("扣除金额：");
			textView3.setVisibility(View.GONE);
			textView4.setText("剩余金额：");
			if (MiaomutongApp.userInfo.getRoleId() == 2){
				// The cost is count times 0.06 when the role id is 2 and count times 0.08
				// otherwise; for example 10 sends with role 2 gives about 0.6.
				totalPrice =  new BigDecimal(count * 0.06);
			}else{
				totalPrice =  new BigDecimal(count * 0.08);
			}
			BigDecimal account = MiaomutongApp.userInfo.getAmount(); //获取可用账户余额
			// The balance is reduced by the unrounded cost; the two-place rounding below changes
			// only the shown price.
			BigDecimal lastAccount = account.subtract(totalPrice); //剩余金额
			MiaomutongApp.userInfo.setAmount(lastAccount); //设置用户账户余额
			sendNumberText.setText(count + "条");
			// ROUND_HALF_UP to two places: the double-based 0.6 from the example shows as "0.60元".
			totalPrice = totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			priceText.setText(totalPrice + "元");
			// The remaining balance divided by 0.06 and formatted with ".##"; a balance of 1.00
			// gives 16.666… and "16.67". The view is hidden right after.
			double lastNumber =  (lastAccount.multiply(new BigDecimal(1))).doubleValue() / 0.06;
			DecimalFormat df=new DecimalFormat(".##");
			String last = df.format(lastNumber);
			LogUtil.d(tag,lastNumber+"------lastNumber--------"+last);
			lastNumberText.setText(last + "条");
			lastNumberText.setVisibility(View.GONE);
			// Shows the "messagePhone" extra (default 0.0) as passed in the intent, not the
			// lastAccount computed above.
			lastMoneyText.setText(messagePhone + "元");
		}else{
			textView1.setText("发送数量：");
			textView2.setText("扣除积分：");
			textView3.setText("剩余积分：");
			sendNumberText.setText(count + "条");
			priceText.setText(count + "");
			lastNumberText.setText(message+"");
			int score = MiaomutongApp.userInfo.getScore();
			// Subtracts one point per message sent, with no lower limit on the score.
			MiaomutongApp.userInfo.setScore(score - count);
		}
	}
	
	/**
	 * Used only by the back button and simply closes this screen.
	 */
	private View.OnClickListener MyOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	/**
	 * Must run after setContentView, and before the listener and text setup in onCreate, or these
	 * fields are still null.
	 */
	private void initView() {
		this.setting = (ImageButton) findViewById(R.id.button_setting);
		this.textView1 = (TextView) findViewById(R.id.send_message_success_text1);
		this.textView2 = (TextView) findViewById(R.id.send_message_success_text2);
		this.textView3 = (TextView) findViewById(R.id.send_message_success_text3);
		this.textView4 = (TextView) findViewById(R.id.send_message_success_text4);
		this.sendNumberText = (TextView) findViewById(R.id.message_number_text);
		this.priceText = (TextView) findViewById(R.id.price_text);
		this.lastNumberText = (TextView) findViewById(R.id.last_number_text);
		this.lastMoneyText = (TextView) findViewById(R.id.last_money_text);
		//返回键
		this.backButton = (ImageButton) findViewById(R.id.button_back);
		this.backButton.setOnClickListener(MyOnclickListener);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	
	
}
