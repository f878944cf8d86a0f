/*
 * Fills the shared text_page layout with a fixed title and the user_protocol_text string.
 */
package com.welveto.module.setting.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveto.R;

/**
 * 用户协议（注册页面的协议按钮打开）
 */
public class UserProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.title)).setText("用户协议");
		((TextView) findViewById(R.id.content)).setText(R.string.user_protocol_text);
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
