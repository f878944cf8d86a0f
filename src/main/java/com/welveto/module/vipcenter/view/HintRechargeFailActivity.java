/*
 * Shows a fixed recharge-failure layout; the class holds no logic of its own.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.os.Bundle;

import com.welveto.R;

public class HintRechargeFailActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_recharge_fail);
	}
	
	
}
