/*
 * Screen that converts the account balance into points. Role 2 pays 0.06 per point and other roles
 * pay 0.08. lnum caps the number of points at the rounded balance divided by that rate. A text
 * watcher turns each entry into a cost, sum, and a remaining balance. The commit button sends sum
 * through PayManager.change, and the handler closes the progress dialog when the result arrives.
 */
package com.welveto.module.vipcenter.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.ClickUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.vipcenter.manager.PayManager;

import java.math.BigDecimal;

public class ChangeActivity extends BaseActivity implements View.OnClickListener{
	private ProgressDialog progressDialog = null;
	private TextView money,score,count;
	private EditText socreValue;
	private Button bt_commit,bt_cancle;
	/**
	 * Zero means no valid entry, and onClick then refuses to submit. Otherwise it holds the cost
	 * rounded to 2 decimals.
	 */
	private double sum;//实际应付钱的金额
	/**
	 * Example: balance 12.00 with role 2 gives 12.00 / 0.06 = 200 points.
	 */
	private long lnum;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (msg.what == 301) 
			{
				Toast.makeText(ChangeActivity.this, "积分转换成功", Toast.LENGTH_SHORT).show();
				// Result code 401 tells the calling screen that the conversion went through.
				setResult(401);
				finish();
			}else {
				Toast.makeText(ChangeActivity.this, "积分转换失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.activity_change;
	}

	
	@Override
	protected void initWidget() {
		money = (TextView) findViewById(R.id.money);
		score = (TextView) findViewById(R.id.score);
		count = (TextView) findViewById(R.id.count);
		socreValue = (EditText) findViewById(R.id.socreValue);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_cancle.setOnClickListener(this);
		String m = "剩余余额："+MiaomutongApp.userInfo.getAmount().doubleValue();
		SpannableString sp = new SpannableString(m);
		// The prefix "剩余余额：" is 5 characters long, so starting the span at 5 colours only the
		// amount red.
		sp.setSpan(new ForegroundColorSpan(Color.RED), 5, m.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		money.setText(sp);
		
		if (MiaomutongApp.userInfo.getRoleId() == 2) {
			lnum = Math.round(MiaomutongApp.userInfo.getAmount().doubleValue()/0.06);
		}else {
			lnum = Math.round(MiaomutongApp.userInfo.getAmount().doubleValue()/0.08);
		}
		
		score.setText("可转换积分数量："+lnum);
		socreValue.addTextChangedListener(new TextWatcher() {
			@Override  
			public void onTextChanged(CharSequence s, int start, int before, int length) {  
//				正在输入的时候调用  
				if (length > 0 && !("".equals(s.toString()))) {
					double m;
					if (MiaomutongApp.userInfo.getRoleId() == 2) {
						m = Double.parseDouble(s.toString().trim()) * 0.06;
					}else {
						m = Double.parseDouble(s.toString().trim()) * 0.08;
					}
					// Example with role 8%: 150 points cost 150 * 0.08 = 12.00. With a balance of
					// 20.00, f2 is 8.00.
					double f1 = new BigDecimal(m).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					double f2 = new BigDecimal(MiaomutongApp.userInfo.getAmount().doubleValue() - m).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					// Clearing the field fires the watcher again with empty text, which resets sum
					// and the summary line.
					if (Double.parseDouble(s.toString().trim()) > lnum) {
						Toast.makeText(ChangeActivity.this, "您不能兑换这么多积分，请重新输入", Toast.LENGTH_SHORT).show();
						count.setText("");
						sum = 0;
						socreValue.setText("");
					}else {
						sum = f1;
						count.setText("共计："+f1+"元      剩余金额："+f2+"元");
					}
				}else {
					sum = 0;
					count.setText("");
				}
			}  
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count,  
					int after) {}  
				@Override  
				public void afterTextChanged(Editable s) {  
//					改完之后
					System.out.println(s);
					// Repeats the calculation on the final text but shows no toast, so sum always
					// matches what is left in the field.
					if (s != null && s.toString().length()>0) {
						double m;
						if (MiaomutongApp.userInfo.getRoleId() == 2) {
							m = Double.parseDouble(s.toString().trim()) * 0.06;
						}else {
							m = Double.parseDouble(s.toString().trim()) * 0.08;
						}
						double f1 = new BigDecimal(m).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						double f2 = new BigDecimal(MiaomutongApp.userInfo.getAmount().doubleValue() - m).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						if (Double.parseDouble(s.toString().trim()) > lnum) {
							count.setText("");
							sum = 0;
							socreValue.setText("");
						}else {
							sum = f1;
							count.setText("共计："+f1+"元      剩余金额："+f2+"元");
						}
					}else {
						sum = 0;
						count.setText("");
					}
					
					
				}  
		});  
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			if (sum != 0) {
				// Entering exactly the maximum sends the whole balance, so rounding leaves no
				// remainder. Example: balance 12.01 with role 2 gives lnum = round(200.17) = 200.
				// That costs 12.00, but sum becomes 12.01.
				if (lnum == Long.parseLong(socreValue.getText().toString().trim()))
					sum = MiaomutongApp.userInfo.getAmount().doubleValue();
				// A quick second tap does not open a second dialog or send a second request.
				if(!ClickUtils.isFastDoubleClick()){
					progressDialog = ProgressDialog.show(this, "提示", "正在转换积分，请稍候...");
					PayManager.getInstance().change(this, handler, sum);
				}
			}else {
				Toast.makeText(this, "您必须输入转换的积分数量", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_cancle:
			finish();
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The handler checks for null before dismissing, so a result arriving after this still
		// works.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
