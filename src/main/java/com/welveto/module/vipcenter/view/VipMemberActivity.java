/*
 * Member centre screen that, on creation, binds its views, fills them from MiaomutongApp.userInfo
 * and wires up click handling. The settings button opens VipCentrePopupWindows through its own
 * listener. Back, send messages, user list and web list share onClick. The score and phone views
 * are also registered with onClick but have no case there, so tapping them does nothing.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.UIHelper;
import com.welveto.common.widget.CircularImage;
import com.welveto.module.webapp.view.WebAppListActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VipMemberActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and never cleared here, so it keeps pointing at the most recently created
	 * activity even after that activity finishes.
	 */
	public static VipMemberActivity instance = null;
	private ImageButton backButton;
	private TextView sendMessages;
	private CircularImage mUserIconView;
	private TextView userList;
	private TextView tvWeb;
	private TextView userNameText;
	private TextView vipRank;
	private ImageButton setting;
	private TextView savantPhone;
	private TextView period_validity;
	private TextView overplusDay;
	private TextView userScore;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_vip_centre);
		instance = this;
		initView();
		setListener();

	}

	private void setListener() {
		this.backButton.setOnClickListener(this);
		this.sendMessages.setOnClickListener(this);
		this.userList.setOnClickListener(this);
		this.tvWeb.setOnClickListener(this);
		this.userScore.setOnClickListener(this);
		this.savantPhone.setOnClickListener(this);
		this.setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VipMemberActivity.this.startActivity(new Intent(
						VipMemberActivity.this, VipCentrePopupWindows.class));
			}
		});
	}

	private void initView() {
		this.setting = ((ImageButton) findViewById(R.id.button_setting));
		this.userNameText = ((TextView) findViewById(R.id.user_name));
		this.vipRank = ((TextView) findViewById(R.id.vip_rank));
		this.mUserIconView = ((CircularImage) findViewById(R.id.user_icon));
		this.backButton = ((ImageButton) findViewById(R.id.button_back));
		this.sendMessages = ((TextView) findViewById(R.id.send_messages));
		this.userList = ((TextView) findViewById(R.id.look_user_info));
		this.tvWeb = ((TextView) findViewById(R.id.tv_web));
		this.userScore = ((TextView) findViewById(R.id.user_score));
		this.savantPhone = ((TextView) findViewById(R.id.savant_phone));
		this.period_validity = ((TextView) findViewById(R.id.period_validity));
		this.overplusDay = ((TextView) findViewById(R.id.overplus_day));
		// DateReturn reads the views bound just above, so it must run after every findViewById.
		DateReturn();
	}

	private void DateReturn() {
		this.mUserIconView.setImageBitmap(MiaomutongApp.userInfo
				.getBitmap());
		this.userNameText.setText(MiaomutongApp.userInfo.getName());
		// When getRoleId() returns 2, the rank label gets a fixed color and the role name;
		// otherwise the label keeps the layout's default.
		if (MiaomutongApp.userInfo.getRoleId() == 2) {
			this.vipRank.setTextColor(-113655);
			this.vipRank.setText(MiaomutongApp.userInfo.getroleName());
		}
		// The stored valid time is parsed with the full date-and-time pattern, then reformatted
		// below so that only year, month and day remain.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(MiaomutongApp.userInfo.getValidTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = date != null ? format.format(date) : "";
		// Expiry and remaining days are filled only for role id 2, and the day count gets the 天
		// suffix.
		if (MiaomutongApp.userInfo.getRoleId() == 2) {
			period_validity.setText(dateString);
			overplusDay.setText(String.valueOf(MiaomutongApp.userInfo.getDay()) + "天");
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	public void onClick(View v) {
		// Registered ids not listed here, such as user_score and savant_phone, match no case and
		// trigger nothing.
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.send_messages:
			UIHelper.showSpread(this);
			break;
		case R.id.look_user_info:
			UIHelper.showUserList(this);
			break;
		case R.id.tv_web:
			startActivity(new Intent(this, WebAppListActivity.class));
			break;
		}
	}
}
