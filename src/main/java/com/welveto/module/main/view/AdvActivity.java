/*
 * Shows an advertisement chosen by the launching Intent's "type" and "url" extras. A type of "1"
 * reveals the WebView with JavaScript on, zoom, saved form data and file access off, and loads the
 * url only when it is http or https; any other type, or none, reveals the ImageView and hands the
 * url to MiaomutongApp.disPlay.
 */
package com.welveto.module.main.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;

public class AdvActivity extends BaseActivity {

	private WebView advWeb;
	private ImageView adv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initWidget() {
		adv = (ImageView)findViewById(R.id.adv);
		advWeb =(WebView)findViewById(R.id.advWeb);
		int flag=0;
		// A missing extra leaves flag at 0 and falls to the image branch; a non-numeric value
		// makes parseInt throw NumberFormatException.
		String type=getIntent().getStringExtra("type");
		if(type!=null){
			flag=Integer.parseInt(type);
		}
		switch(flag){
		case 1:
			advWeb.setVisibility(View.VISIBLE);
			WebSettings webSettings = this.advWeb.getSettings();
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setAllowFileAccess(false);
			advWeb.setWebViewClient(new WebViewClient());
			advWeb.setWebChromeClient(new WebChromeClient());
			String advUrl = getIntent().getStringExtra("url");
			// For any other scheme, or a null url, the WebView stays visible but blank.
			if (isWebUrl(advUrl)) {
				advWeb.loadUrl(advUrl);
			}
			break;
		default:
			adv.setVisibility(View.VISIBLE);
			MiaomutongApp.disPlay(getIntent().getStringExtra("url"), adv);
		break;
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.advactivity;
	}

}
