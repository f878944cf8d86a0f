/*
 * Hosts one of two message-sending fragments in R.id.realtabcontent, chosen by a radio group.
 * onCreate picks the starting tab from the intent, and every tab change swaps in a fresh fragment.
 */
package com.welveto.module.message.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.welveto.R;

/**
 * 推广：发送站内信 / 短信；extra "index" 0 站内信, 1 短信
 */
public class SpreadActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	public static SpreadActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spread_activity);
		instance = this;
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioGroup radio = (RadioGroup) findViewById(R.id.tab_radiogroup);
		radio.setOnCheckedChangeListener(this);
		// The listener is attached before check, so this call fires onCheckedChanged and loads the
		// first fragment. Any index other than 1, including a missing extra, selects the station
		// tab.
		radio.check(getIntent().getIntExtra("index", 0) == 1 ? R.id.spread_sms : R.id.spread_station);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new fragment instance replaces the old one on every switch, so the fragment shown
		// never keeps the previous instance's state.
		Fragment fragment = checkedId == R.id.spread_sms ? new SendPhoneMsgFragment() : new SendStationMsgFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commit();
	}
}
