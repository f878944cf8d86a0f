/*
 * Shows the recharge success screen from its layout; its back button only finishes this activity,
 * and because the recharge form closes itself on success, going back skips that form.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.welveto.R;

public class RechargeSuccessActivity extends Activity {

	private ImageButton mImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_recharge_success);

		mImageButton = (ImageButton) findViewById(R.id.button_back);
		mImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
