/*
 * Fills the shared text_page layout with a fixed title and the remit_text string.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveto.R;

/**
 * 银行转账充值说明
 */
public class RemitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.title)).setText("银行转账");
		((TextView) findViewById(R.id.content)).setText(R.string.remit_text);
		// Only the on-screen back button is wired here. The system back key closes the page by
		// default.
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
