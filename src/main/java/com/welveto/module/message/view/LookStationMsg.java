/*
 * Shows one received message with its sender name and send time, all taken from Intent extras.
 * When type is 2 and the content has at least 28 characters, characters 18 to 27 are shown
 * underlined, blue and clickable, and a tap copies them to the clipboard. Otherwise the content
 * goes into an EditText that looks editable, but a TextWatcher puts the original text back after
 * every edit. A settings button opens MessagePopupWindows and the back button finishes the
 * activity.
 */
package com.welveto.module.message.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.R;

/**
 * @className：LookStationMsg 
 * @description: 查看站内信界面
 */
public class LookStationMsg extends Activity implements View.OnClickListener{
	/**
	 * Holds the most recently created instance; it is set in onCreate and not reset anywhere in
	 * this class.
	 */
	public static LookStationMsg instance = null;
	private LinearLayout editLayout;
	// 设置按钮
	private ImageButton settingButton, mImageButton;
	// 定义用户名称控件
	private TextView sendName;
	// 定义发送时间控件
	private TextView sendTimeText;
	// 定义发送内容控件
	private TextView SendContent;
	// 定义发送的内容
	private String content;
	// 定义用户名称
	private String userInfoName;
	// 定义发送的时间
	private String sendTime;
	// 定义发送的类型
	private String type;
	// 可编辑的发送内容控件
	private EditText et_send_conent;
	/****
	 * 安卓生命周期，该接口类似于构造函数，在其实现中，可设置查看站内信界面
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_station_msg);
		instance = this;
		// 初始化变量
		content = getIntent().getStringExtra("content");
		// The content and type extras are dereferenced in initView without null checks, so callers
		// must supply both.
		userInfoName = getIntent().getStringExtra("userInfoName");
		sendTime = getIntent().getStringExtra("sendTime");
		type = getIntent().getStringExtra("type");
		initView();
	}

	/****
	 * 方法:初始化界面
	 */
	private void initView() {
		// 设置按钮
		settingButton = (ImageButton) findViewById(R.id.message_setting);
		// 返回按钮
		mImageButton = (ImageButton) findViewById(R.id.button_back);
		mImageButton.setOnClickListener(this);
		// 定义用户名称控件
		sendName = (TextView) findViewById(R.id.tv_send_name);
		// 定义发送时间控件
		sendTimeText = (TextView) findViewById(R.id.tv_send_time);
		// 定义发送内容控件
		SendContent = (TextView) findViewById(R.id.tv_send_conent);
		// 可编辑的发送内容控件
		et_send_conent = (EditText) findViewById(R.id.et_send_conent);
		// 编辑区域布局
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		// 类型为2且内容足够长时，第18到28个字符为激活码
		if (type.equals("2") && content.length()>= 28) {
			// 激活码显示指定颜色/加下划线
			SpannableString sp = new SpannableString(content);
			// setSpan uses a start-inclusive, end-exclusive range, so 18 to 28 marks ten
			// characters. With content exactly 28 characters long, the marked text ends at the
			// last character, which is why the length check guards both setSpan and substring.
			sp.setSpan(new UnderlineSpan(), 18, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ClickableSpan() {// 点击事件
						@Override
						public void onClick(View widget) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the same 18-to-28 range that the spans cover, so changing the
							// indices means changing all four places together.
							String key = content.substring(18, 28);
							cmb.setText(key);
							Toast.makeText(LookStationMsg.this, "激活码已经复制到剪切板", Toast.LENGTH_SHORT).show();
						}
					}, 18, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.BLUE), 18, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			SendContent.setText(sp);
		} else {
			// This branch shows the text in the EditText and hides the TextView, so the span setup
			// above never applies here.
			et_send_conent.setText(content);
			et_send_conent.setVisibility(View.VISIBLE);
			et_send_conent.setClickable(true);
			et_send_conent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Touch-mode focus is only enabled once the field is tapped.
					et_send_conent.setFocusableInTouchMode(true);
				}
			});
			// The watcher is attached after the initial setText, so loading the content does not
			// pass through it.
			et_send_conent.addTextChangedListener(tw);
			SendContent.setVisibility(View.GONE);
		}
		SendContent.setClickable(true);
		// LinkMovementMethod is what routes touches to the ClickableSpan; without it the copy
		// handler never fires.
		SendContent.setMovementMethod(LinkMovementMethod.getInstance());
		sendName.setText(userInfoName);
		sendTimeText.setText(sendTime);
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Opens the settings pop-up screen on top of this one.
					startActivity(new Intent(LookStationMsg.this,MessagePopupWindows.class));
			}
		});
	}

	// 内容被修改时恢复原内容
	TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// count is the number of characters just inserted. Any edit except inserting exactly
			// content.length() characters restores the original. The restore itself inserts
			// content.length() characters, so it does not trigger again. Example: with
			// 40-character content, typing one letter gives count 1, so the text is reset.
			if (count != content.length()) {
				et_send_conent.setText(content);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/****
	 * 实现安卓接口
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:// 返回
				// Back closes only this activity.
				LookStationMsg.this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 生命周期回调
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 生命周期回调
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
