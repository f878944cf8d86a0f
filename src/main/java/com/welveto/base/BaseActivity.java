/*
 * Activity base for the app: a short-toast helper, a popup offering call, SMS or copy for a phone
 * number, and a date-to-day formatter.
 */
package com.welveto.base;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.base.BActivity;
import com.welveto.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public abstract class BaseActivity extends BActivity {

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 号码操作弹窗：拨打、发短信、复制号码
	 */
	public PopupWindow showPop(final String phone, String name) {
		// Builds and returns the popup without showing it; the caller positions and shows it.
		View layout = View.inflate(this, R.layout.dialog_phone_pop, null);
		final PopupWindow pop = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background together with outside-touchable lets a tap outside the popup
		// close it.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		((TextView) layout.findViewById(R.id.pop_name)).setText(name + "：" + phone);
		layout.findViewById(R.id.pop_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action dismisses the popup first, so it never stays over the screen the
				// action opens.
				pop.dismiss();
				// ACTION_CALL dials at once rather than opening the dialer, which requires the
				// CALL_PHONE permission.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
			}
		});
		layout.findViewById(R.id.pop_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
			}
		});
		layout.findViewById(R.id.pop_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// The android.content ClipboardManager takes plain text through setText.
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(phone);
				toast("号码已经复制到剪切板");
			}
		});
		return pop;
	}

	/** "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd" */
	public String dataFormat(String date) throws ParseException {
		// Parses with the long pattern and prints with the short one, dropping the time. Fresh
		// formatters are made on each call, so no state is shared. Text that does not start with
		// the long pattern throws ParseException.
		return new SimpleDateFormat("yyyy-MM-dd").format(
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
	}
}
