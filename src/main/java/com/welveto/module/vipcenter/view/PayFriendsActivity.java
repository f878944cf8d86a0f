/*
 * Screen where the user asks another person, identified by a phone number, to pay for a VIP plan.
 * onCreate requests the price list from PayManager and wires the remark counter. The six plan
 * buttons and the pay button are found and wired only when the price reply arrives as message
 * 1000, so no plan can be picked and no request sent before then. Each plan button stores its plan
 * code in type and calls changeBg to show its price and highlight itself. Pressing pay checks the
 * phone number and sends the request. Message 1 confirms the request and closes the screen, and
 * message 0 shows text sent with it.
 */
package com.welveto.module.vipcenter.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.R;
import com.welveto.common.ActivityUtils;
import com.welveto.common.ValidateUtil;
import com.welveto.module.vipcenter.manager.PayManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通VIP  代付
 */
public class PayFriendsActivity extends FragmentActivity implements View.OnClickListener{

	private TextView one;
	private TextView two;
	private TextView three;
	private TextView monthone;
	private TextView monththree;
	private TextView monthsix;
	private TextView yh;
	/**
	 * Price labels by plan slot 0 to 5; slot i comes from the i-th reply entry as its integer
	 * price followed by 元, e.g. price 365 gives "365元".
	 */
	private String[] prices =new String[6];
	private EditText account,remark;
	private Button payButton;
	private TextView mPrice;
	/**
	 * Plan codes from each entry's year field, in the same slot order as prices; the chosen slot's
	 * code is copied into type.
	 */
	private String[] types =new String[6];
	/**
	 * The plan code sent with the request; it stays "-1" until the price reply arrives and slot 3
	 * is preselected.
	 */
	private String type ="-1";
	private TextView remarkCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_friends);
		PayManager.getInstance().getPrice(this, mHandler);
		yh = (TextView) findViewById(R.id.yh);
		account = (EditText) findViewById(R.id.account);
		remark = (EditText) findViewById(R.id.remark);
		remarkCount = (TextView) findViewById(R.id.remarkCount);
		remark.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Updates on every edit, e.g. 37 characters show as 37/100.
				remarkCount.setText(s.length()+"/100");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Case 0 expects readable text in msg.obj and shows it unchanged.
				Toast.makeText(PayFriendsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1000:
				// The price reply carries a JSONObject whose array sits under the key "conent"; if
				// that lookup fails, the error is logged, array stays null and both arrays keep
				// their empty slots.
				JSONObject json = (JSONObject) msg.obj;
				JSONArray array = null;
				try {
					array = json.getJSONArray("conent");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(array!=null) {
					// Each entry is read in its own try, so a bad entry logs and leaves only its
					// slot unset. If price parses but year fails, just the type is missing.
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject obj = (JSONObject) array.get(i);
							prices[i] = obj.getInt("price")+"元";
							types[i] = obj.getString("year");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Preselects slot 3, the slot monthone picks, and shows its price; changeBg is not
				// called, so button styling stays as the layout defines it.
				type = types[3];
				mPrice = (TextView) findViewById(R.id.price);
				mPrice.setText(prices[3]);
				
				// Each listener restyles through changeBg with its own id, then copies its slot's
				// code into type: one, two and three use slots 0 to 2, and monthone, monththree
				// and monthsix use slots 3 to 5.
				one = (TextView) findViewById(R.id.one);
				one.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[0];
					}
				});
				two = (TextView) findViewById(R.id.two);
				two.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[1];
					}
				});
				three = (TextView) findViewById(R.id.three);
				three.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[2];
					}
				});
				monthone = (TextView) findViewById(R.id.monthone);
				monthone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[3];
					}
				});
				monththree = (TextView) findViewById(R.id.monththree);
				monththree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[4];
					}
				});
				monthsix = (TextView) findViewById(R.id.monthsix);
				monthsix.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeBg(v.getId());
						type = types[5];
					}
				});
				// Wired only now, so a tap cannot send a request before type holds a code from the
				// reply.
				payButton = (Button) findViewById(R.id.pay);
				payButton.setOnClickListener(PayFriendsActivity.this);
				break;
			case 1:
				// Case 1 means the request went through; the user is told to wait for the other
				// person, and the screen closes.
				Toast.makeText(PayFriendsActivity.this, "请求成功，请等待对方处理。", Toast.LENGTH_SHORT).show();
				PayFriendsActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Runs on every tap before validation, so the activity is registered with ActivityUtils
		// even when the number is rejected.
		ActivityUtils.addActivity(PayFriendsActivity.this);
		// The trimmed account text must pass ValidateUtil.isphoneavailable. The same trimmed text
		// is sent with a fixed title, the current type and the trimmed remark, and the outcome
		// comes back to mHandler.
		if(ValidateUtil.isphoneavailable(account.getText().toString().trim())) {
			PayManager.getInstance().addUserAgencyPayForVIP(this, this.mHandler, "开通苗讯通VIP", type, account.getText().toString().trim(), remark.getText().toString().trim());
		}else {
			Toast.makeText(PayFriendsActivity.this, "手机号码不正确，请重新填写。", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows prices[k] for the tapped button's slot k and sets yh. two and three get fixed discount
	 * texts, and every other button clears it. All six buttons are restyled: the tapped one gets
	 * vip_item_bg with white text, the rest get vip_null_bg with #F07F6D text. An id not listed
	 * changes nothing.
	 */
	private void changeBg(int id) {
		switch(id) {
		// Case order mirrors the slots: one 0, two 1, three 2, monthone 3, monththree 4, monthsix
		// 5.
		case R.id.one:
			mPrice.setText(prices[0]);
			yh.setText("");
			this.one.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_item_bg));
			this.one.setTextColor(Color.WHITE);
			this.two.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.two.setTextColor(Color.parseColor("#F07F6D"));
			this.three.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.three.setTextColor(Color.parseColor("#F07F6D"));
			
			this.monthone.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthone.setTextColor(Color.parseColor("#F07F6D"));
			this.monththree.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monththree.setTextColor(Color.parseColor("#F07F6D"));
			this.monthsix.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.two:
			mPrice.setText(prices[1]);
			// A fixed label for this button only; it is not derived from the prices array.
			yh.setText("优惠200元");
			this.one.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.one.setTextColor(Color.parseColor("#F07F6D"));
			this.two.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_item_bg));
			this.two.setTextColor(Color.WHITE);
			this.three.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.three.setTextColor(Color.parseColor("#F07F6D"));
			this.monthone.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthone.setTextColor(Color.parseColor("#F07F6D"));
			this.monththree.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monththree.setTextColor(Color.parseColor("#F07F6D"));
			this.monthsix.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.three:
			mPrice.setText(prices[2]);
			// Also a fixed label; it does not change if the server's prices change.
			yh.setText("优惠500元");
			this.one.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.one.setTextColor(Color.parseColor("#F07F6D"));
			this.two.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.two.setTextColor(Color.parseColor("#F07F6D"));
			this.three.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_item_bg));
			this.three.setTextColor(Color.WHITE);
			this.monthone.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthone.setTextColor(Color.parseColor("#F07F6D"));
			this.monththree.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monththree.setTextColor(Color.parseColor("#F07F6D"));
			this.monthsix.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.monthone:
			// Same slot as the preselection in the handler, so tapping monthone leaves the shown
			// price as it was.
			mPrice.setText(prices[3]);
			yh.setText("");
			this.one.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.one.setTextColor(Color.parseColor("#F07F6D"));
			this.two.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.two.setTextColor(Color.parseColor("#F07F6D"));
			this.three.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.three.setTextColor(Color.parseColor("#F07F6D"));
			this.monthone.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_item_bg));
			this.monthone.setTextColor(Color.WHITE);
			this.monththree.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monththree.setTextColor(Color.parseColor("#F07F6D"));
			this.monthsix.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.monththree:
			mPrice.setText(prices[4]);
			yh.setText("");
			this.one.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.one.setTextColor(Color.parseColor("#F07F6D"));
			this.two.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.two.setTextColor(Color.parseColor("#F07F6D"));
			this.three.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.three.setTextColor(Color.parseColor("#F07F6D"));
			this.monthone.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthone.setTextColor(Color.parseColor("#F07F6D"));
			this.monththree.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_item_bg));
			this.monththree.setTextColor(Color.WHITE);
			this.monthsix.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthsix.setTextColor(Color.parseColor("#F07F6D"));
			break;
		case R.id.monthsix:
			mPrice.setText(prices[5]);
			yh.setText("");
			this.one.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.one.setTextColor(Color.parseColor("#F07F6D"));
			this.two.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.two.setTextColor(Color.parseColor("#F07F6D"));
			this.three.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.three.setTextColor(Color.parseColor("#F07F6D"));
			this.monthone.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monthone.setTextColor(Color.parseColor("#F07F6D"));
			this.monththree.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_null_bg));
			this.monththree.setTextColor(Color.parseColor("#F07F6D"));
			this.monthsix.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_item_bg));
			this.monthsix.setTextColor(Color.WHITE);
			break;
		}
	}
	/**
	 * Only finishes this activity; type, the arrays and the form fields are left as they are.
	 */
	private void back(){
		this.finish();
	}
}
