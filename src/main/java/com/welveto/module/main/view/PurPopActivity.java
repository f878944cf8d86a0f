/*
 * Shows a popup for one purchase item with buttons to toggle its saved state, close it, or share
 * it. The intent supplies pur_id, isCollect and projectName. An isCollect of "1" means saved, and
 * any other value, null included, means not saved. The toggle button calls MainManager with
 * mHandler, and message 1200 or 1201 reports success or failure, shows a toast and closes the
 * popup; on success the popup returns result code 3 with the flipped flag.
 */
package com.welveto.module.main.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.welveto.R;
import com.welveto.common.ActivityUtils;
import com.welveto.module.main.manager.MainManager;
import com.welveto.module.share.ShareCallBack;
import com.welveto.module.share.ShareUtils;

public class PurPopActivity extends Activity implements View.OnClickListener {
	private int pur_id;
	private String isCollect;
	private String projectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pur_popupwindow);
		Button mButton1 = (Button) this.findViewById(R.id.button1);
		Button mButton4 = (Button) this.findViewById(R.id.button4);
		Button mButton10 = (Button) this.findViewById(R.id.button10);
		CheckBox checkbox_fav = (CheckBox) this.findViewById(R.id.project_check_fav);

		mButton1.setOnClickListener(this);
		mButton4.setOnClickListener(this);
		mButton10.setOnClickListener(this);

		// 0 when the extra is missing.
		pur_id = getIntent().getIntExtra("pur_id", 0);
		isCollect = getIntent().getStringExtra("isCollect");
		projectName = getIntent().getStringExtra("projectName");

		// The checkbox and button text follow the saved flag, so the button offers the opposite
		// action.
		if ("1".equals(isCollect)) {
			checkbox_fav.setChecked(true);
			mButton1.setText("取消收藏");
		} else {
			checkbox_fav.setChecked(false);
			mButton1.setText("添加收藏");
		}

	}

	public void close(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			if ("1".equals(isCollect))
				MainManager.getInstance(PurPopActivity.this).deleteCollect(PurPopActivity.this, mHandler, pur_id);
			else
				MainManager.getInstance(PurPopActivity.this).addCollect(PurPopActivity.this, mHandler, pur_id);
			break;
		case R.id.button4:
			// Finishes through ActivityUtils and asks StartActivity, if it exists, to return, then
			// closes this popup.
			ActivityUtils.finishActivity();
			if (StartActivity.instance != null) {
				StartActivity.instance.returnThePoint();
			}
			finish();

			break;
		case R.id.button10:
			ShareUtils.showShareProject(this, new ShareCallBack(this), projectName);
		}
	}

	/**
	 * Created when the activity is constructed, so its messages run on the main thread.
	 */
	Handler mHandler = new Handler() {
		String c;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1200:
				if ("1".equals(isCollect)) {
					Toast.makeText(PurPopActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
					c = "0";
				} else {
					Toast.makeText(PurPopActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					// c holds the new state, the inverse of isCollect: "1" becomes "0" and
					// anything else becomes "1".
					c = "1";
				}
				Intent intent = new Intent();
				intent.putExtra("isCollect", c);
				setResult(3, intent);
				finish();
				break;

			case 1201:
				if ("1".equals(isCollect))
					Toast.makeText(PurPopActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(PurPopActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				// On failure no result is set, so the caller receives no new flag.
				finish();
				break;
			}
		}
	};

}
