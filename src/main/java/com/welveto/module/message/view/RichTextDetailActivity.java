/*
 * Shows one message in full: initWidget sets up the sender name and time views and a WebView, then
 * asks MessageManager for the message whose id came in the intent, handing it the handler field.
 * That handler gets the reply, parses the JSON into com.welveto.bean.Message, fills in the two
 * text views, and loads the message body into the WebView between fixed HTML header and footer
 * strings. The settings button opens MessagePopupWindows.
 */
package com.welveto.module.message.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.message.manager.MessageManager;

public class RichTextDetailActivity extends BaseActivity {
	/**
	 * Set to the current activity in initWidget, so other code can reach the open screen through
	 * this static field.
	 */
	public static RichTextDetailActivity instance = null;
	private ImageButton settingButton;
	private TextView tv_send_time, tv_send_name;
	private WebView web;
	private com.welveto.bean.Message message;
	/**
	 * Opening HTML with a mobile viewport and an external stylesheet; the message content is
	 * placed after it and footer closes the document.
	 */
	private String header = "<!DOCTYPE html><html lang='en'><head><meta charset='utf-8' /><title></title><meta name='viewport' content='width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0'/><link href='http://www.example-host.example/messages/css/css.css' rel='stylesheet' type='text/css' /></head><body>";
	private String footer = "</body></html>";
	
	@Override
	public int setLayoutResID() {
		return R.layout.look_richtext_msg;
	}

	@Override
	protected void initWidget() {
		instance = this;
		this.settingButton = (ImageButton)findViewById(R.id.message_setting);
		this.tv_send_time = (TextView) findViewById(R.id.tv_send_time);
		this.tv_send_name = (TextView) findViewById(R.id.tv_send_name);
		this.web = (WebView)findViewById(R.id.content);
		// JavaScript is on and the cache is off, so each load fetches the stylesheet again and
		// scripts in the message body can run.
		WebSettings webSettings = web.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient());
		// The id defaults to 0 when the intent has no "id" extra; the handler field is already
		// built here because field initializers run before initWidget.
		MessageManager.getInstance().findMessageDetail(handler, getIntent().getIntExtra("id", 0));
				
		this.settingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RichTextDetailActivity.this,MessagePopupWindows.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch the
	 * views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what other than 1 is a failure: a toast is shown and the views stay empty.
			if (msg.what != 1) {
				Toast.makeText(RichTextDetailActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Gson gson = new GsonBuilder().disableHtmlEscaping()
					.setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			// msg.obj must be the JSON text of one message; the shared Gson parses dates in the
			// form "yyyy-MM-dd HH:mm:ss".
			message = gson.fromJson(msg.obj.toString(),
					new TypeToken<com.welveto.bean.Message>(){}.getType());
			tv_send_name.setText(message.getUserInfoName());
			tv_send_time.setText(message.getReceiveTime());
			
			// A null base URL loads the HTML without its own page address; relative links in the
			// content have no base to resolve against.
			web.loadDataWithBaseURL(null, header + message.getContent() + footer, "text/html", "UTF-8", null);
		}
	};
	
}
