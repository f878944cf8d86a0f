/*
 * Loads the image at the url extra into the full-page view through MiaomutongApp.disPlay. close
 * has the View-argument signature a layout onClick attribute needs.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welveto.MiaomutongApp;
import com.welveto.R;

/**
 * 查看商家头像大图（extra "url"），点击关闭
 */
public class PictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture);
		MiaomutongApp.disPlay(getIntent().getStringExtra("url"),
				(ImageView) findViewById(R.id.picture));
	}

	public void close(View view) {
		finish();
	}
}
