/*
 * Displays the logged-in user's membership screen using data held in MiaomutongApp.userInfo.
 * initView binds the views and then calls DateReturn to fill them. setListener afterwards routes
 * every tappable view to the single onClick, which switches on the view id. When roleId is 2, the
 * labels change, the validity date and remaining days are shown, and the main button and user-info
 * entry lead to member screens; other roles are sent to recharge.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.widget.CircularImage;
import com.welveto.module.message.view.SpreadActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserOpenMemberActivity extends Activity implements OnClickListener {

	private ImageButton  backButton;
	
	private Button mButton;
	
	private TextView sendMessages,sendSms,lookUserInfo,tvWeb;   //向个人发送信息  ， 查看商家资料 ， 建微官网
	
	private CircularImage mUserIconView;
	
	private TextView userNameText;
	
	private TextView vipPrivilege;
	
	private TextView vipRank;
	
	private TextView periodValidity;
	
	private TextView overplusDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_membership_opening);
		
		// initView must run first, because setListener dereferences the view fields that initView
		// assigns.
		initView();
		setListener();
	}
	
	private void setListener() {
		backButton.setOnClickListener(this);
		mButton.setOnClickListener(this);
		sendMessages.setOnClickListener(this);
		sendSms.setOnClickListener(this);
		lookUserInfo.setOnClickListener(this);
		tvWeb.setOnClickListener(this);
	}

	private void initView() {
		userNameText = (TextView) findViewById(R.id.user_name);
		vipRank = (TextView) findViewById(R.id.vip_rank);
		mUserIconView = (CircularImage) findViewById(R.id.user_icon);
		vipPrivilege = (TextView) findViewById(R.id.vip_privilege);
		mButton = (Button) findViewById(R.id.promotion_vip);
		backButton = (ImageButton) findViewById(R.id.button_back);
		sendMessages = (TextView) findViewById(R.id.send_messages);
		sendSms = (TextView) findViewById(R.id.send_sms);
		lookUserInfo = (TextView) findViewById(R.id.look_user_info);
		tvWeb = (TextView) findViewById(R.id.tv_web);
		periodValidity = (TextView) findViewById(R.id.period_validity);
		overplusDay = (TextView) findViewById(R.id.overplus_day);
		
		DateReturn();
	}

	/**
	 * Fills the header from userInfo and shortens validTime, parsed as "yyyy-MM-dd HH:mm:ss", to
	 * its "yyyy-MM-dd" date part. If parsing fails, d1 stays null and the date becomes an empty
	 * string.
	 */
	private void DateReturn() {
		mUserIconView.setImageBitmap(MiaomutongApp.userInfo.getBitmap());
		userNameText.setText(MiaomutongApp.userInfo.getName());
		if(MiaomutongApp.userInfo.getRoleId()==2){
			vipRank.setTextColor(0xfffe4409);
			mButton.setText("会员中心");
			vipPrivilege.setText("会员特权");
			vipRank.setText(MiaomutongApp.userInfo.getroleName());
		}
		
		SimpleDateFormat  formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    	Date d1 = null;
	    try {
			d1 = formatter.parse(MiaomutongApp.userInfo.getValidTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = d1 != null ? format.format(d1) : "";
		
		// The validity date and the remaining-day count ("N天") are written only when roleId is 2,
		// so other roles keep the layout's default text.
		if(MiaomutongApp.userInfo.getRoleId()==2){
			periodValidity.setText(date);
			overplusDay.setText(MiaomutongApp.userInfo.getDay()+"天");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		// The same button opens VipMemberActivity when roleId is 2 and AccountRechargeActicity for
		// every other role.
		case R.id.promotion_vip:
			if(MiaomutongApp.userInfo.getRoleId() == 2){
				startActivity(new Intent(UserOpenMemberActivity.this, VipMemberActivity.class));
			}else{
				startActivity(new Intent(UserOpenMemberActivity.this, AccountRechargeActicity.class));
			}
			break;
		case R.id.send_messages:
			// Both message entries open SpreadActivity and differ only in the "index" extra, 0
			// here and 1 for send_sms.
			Intent intent = new Intent(UserOpenMemberActivity.this, SpreadActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		case R.id.send_sms:
			Intent intent2 = new Intent(UserOpenMemberActivity.this, SpreadActivity.class);
			intent2.putExtra("index", 1);
			startActivity(intent2);
			break;
		case R.id.look_user_info:
			// Only roleId 2 can open UserAllListActivity; for other roles the tap does nothing.
			if(MiaomutongApp.userInfo.getRoleId() == 2){
				startActivity(new Intent(UserOpenMemberActivity.this, UserAllListActivity.class));
			}
			break;
		case R.id.tv_web:
			MiaomutongApp.userInfo.getRoleId();
			break;
		}	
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
