/*
 * Shows the web page of the selected template in an embedded WebView, titled from the intent's
 * "title" extra. The address comes from the shared appSelectedTemplate field, so that field must
 * be set before this screen opens, or the getCodeUrl call on it fails.
 */
package com.welveto.module.webapp.view;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;

/**
 * Description: 第三方应用详情界面，使用webview展示code_url
 */
public class WebAppDetailActivity extends BaseActivity
{
	private WebView mWebView;
	private TextView tvTitle;

	@Override
	public int setLayoutResID()
	{
		return R.layout.commom_webview_activity;
	}

	@Override
	protected void initWidget()
	{
		mWebView = (WebView) findViewById(R.id.webView1);
		tvTitle = (TextView) findViewById(R.id.title);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData()
	{
		// JavaScript is on, form data is not saved and zoom is off. The plain WebViewClient keeps
		// link navigation inside this view instead of handing it to a browser.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl(MiaomutongApp.appSelectedTemplate.getCodeUrl());

		String title = getIntent().getStringExtra("title");
		tvTitle.setText(title);
	}
}
