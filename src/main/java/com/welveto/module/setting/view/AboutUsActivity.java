/*
 * Fills the shared text_page layout with a fixed title and the about_us_text string.
 */
package com.welveto.module.setting.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveto.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.title)).setText("关于我们");
		((TextView) findViewById(R.id.content)).setText(R.string.about_us_text);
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
