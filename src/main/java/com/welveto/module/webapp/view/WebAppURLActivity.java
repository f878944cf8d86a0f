/*
 * Shows the selected template's address in an editable field, copies it to the clipboard and opens
 * a share dialog for it. Sharing uses the QR code PNG saved by the QR screen when that file
 * exists, and a fixed remote image otherwise, so unlike that screen it never blocks. The address
 * is read from the shared appSelectedTemplate, which must already be set.
 */
package com.welveto.module.webapp.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.share.ShareUtils;
import com.welveto.module.webapp.model.WebAppShare;

import java.io.File;

/**
 * Desription: url链接页面<br>
 * 将选中模版的访问地址在此页面展示并可以分享<br>
 */
public class WebAppURLActivity extends BaseActivity
{

	private TextView tvName;
	private EditText etUrl;
	private Button btnCopy;
	private Button btnShare;

	@Override
	public int setLayoutResID()
	{
		return R.layout.activity_webapp_url;
	}

	@Override
	protected void initData()
	{
		super.initData();
	}

	@Override
	protected void initWidget()
	{
		super.initWidget();
		tvName = (TextView) findViewById(R.id.webapp_url_tvName);
		tvName.setText(getIntent().getStringExtra("name"));
		etUrl = (EditText) findViewById(R.id.webapp_url_etUrl);
		etUrl.setText(MiaomutongApp.appSelectedTemplate.getCodeUrl());
		btnCopy = (Button) findViewById(R.id.webapp_url_btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The field's current text is copied after trimming, so any edits the user made in
				// the field are copied too.
				cmb.setText(etUrl.getText().toString().trim());
				Toast.makeText(WebAppURLActivity.this, "链接已经复制到剪切板", Toast.LENGTH_SHORT).show();
			}
		});
		btnShare = (Button) findViewById(R.id.webapp_url_btnShare);
		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WebAppShare share = new WebAppShare();
				// Built the same way as the QR screen's name, user id then template id as text, so
				// the same saved file is found.
				String name = "" + MiaomutongApp.appSelectedTemplate.getUserInfoId()
						+ MiaomutongApp.appSelectedTemplate.getWebTemplateId();
				File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/miaomutongCache/"
						+ name + ".png");

				if (f.exists())
				{
					share.setImageUrl(Environment.getExternalStorageDirectory().getAbsolutePath() + "/miaomutongCache/"
							+ name + ".png");
				}
				else
				{
					share.setImageUrl("http://www.shop.example/images/ewm.png");// 默认图片地址
				}

				share.setText("欢迎访问<" + MiaomutongApp.userInfo.getName() + ">微官网,您可以直接点击或扫描二维码进入网站查看发布的出售和求购信息："
						+ MiaomutongApp.appSelectedTemplate.getCodeUrl());
				share.setWebAppUrl(MiaomutongApp.appSelectedTemplate.getCodeUrl());
				// Unlike the QR screen's share, this one also sets a title.
				share.setTitle("苗讯通");

				ShareUtils.showShareWeb(WebAppURLActivity.this, share);
			}
		});
	}
}
