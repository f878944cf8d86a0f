/*
 * Shows a QR code of the selected template's address and lets the user save it as a PNG or share
 * it. The bitmap is built once in initWidget and kept in a field for the save button. Both buttons
 * derive the same file name from the user id and the template id. Sharing is allowed only after
 * that file exists, so the user must save before sharing. The address is read from the shared
 * appSelectedTemplate, which has to be set before this screen opens.
 */
package com.welveto.module.webapp.view;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.FileUtils;
import com.welveto.module.share.ShareUtils;
import com.welveto.module.webapp.model.WebAppShare;

import java.io.File;

/**
 * Description: 生成二维码页面，将访问地址生成二维码，图片文件以用户编号和模版ID命名,
 * 图片保存路径：/miaomutongCache/
 */
public class WebAppQR2Activity extends BaseActivity
{

	private TextView tvName;
	private ImageView imgQR2;
	private Button btnSave;
	private Button btnShare;
	// 二维码位图
	private Bitmap bitmapQR2;

	@Override
	public int setLayoutResID()
	{
		return R.layout.activity_webapp_qr2;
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

		tvName = (TextView) findViewById(R.id.webapp_qr2_tvName);
		tvName.setText(getIntent().getStringExtra("name"));

		imgQR2 = (ImageView) findViewById(R.id.webapp_qr2_img);
		// 获取屏幕宽和高
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// 源图位图
		bitmapQR2 = MiaomutongApp.createQR2Image(MiaomutongApp.appSelectedTemplate.getCodeUrl(),
				mDisplayMetrics.widthPixels);
		imgQR2.setImageBitmap(bitmapQR2);

		btnSave = (Button) findViewById(R.id.webapp_qr2_btnSaveQR2);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Starting with a string joins the two ids as text, so user 12 and template 3 give
				// the name 123, the same name the list screen uses for its cache.
				String name = "" + MiaomutongApp.appSelectedTemplate.getUserInfoId()
						+ MiaomutongApp.appSelectedTemplate.getWebTemplateId();
				// Existence is checked at /miaomutongCache/<name>.png on external storage, the file
				// saveMyBitmap writes.
				File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/miaomutongCache/"
						+ name + ".png");
				// An existing file only triggers a notice, so repeated taps never rewrite it.
				if (f.exists())
				{
					Toast.makeText(WebAppQR2Activity.this, "图片已经保存，请勿重复操作。", Toast.LENGTH_SHORT).show();
				}
				else
				{
					FileUtils.saveMyBitmap(name, bitmapQR2);
				}
			}
		});

		btnShare = (Button) findViewById(R.id.webapp_qr2_btnShare);
		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = "" + MiaomutongApp.appSelectedTemplate.getUserInfoId()
						+ MiaomutongApp.appSelectedTemplate.getWebTemplateId();
				File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/miaomutongCache/"
						+ name + ".png");

				WebAppShare share = new WebAppShare();
				// The share points at the saved PNG path and carries the address both inside the
				// text and as the link.
				share.setImageUrl(Environment.getExternalStorageDirectory().getAbsolutePath() + "/miaomutongCache/"
						+ name + ".png");
				share.setText("欢迎访问<" + MiaomutongApp.userInfo.getName() + ">微官网,您可以直接点击或扫描二维码进入网站查看发布的出售和求购信息："
						+ MiaomutongApp.appSelectedTemplate.getCodeUrl());
				share.setWebAppUrl(MiaomutongApp.appSelectedTemplate.getCodeUrl());

				// Without the saved file, the share dialog is not opened and the user is told to
				// save the code first.
				if (f.exists())
				{
					ShareUtils.showShareWeb(WebAppQR2Activity.this, share);
				}
				else
				{
					Toast.makeText(WebAppQR2Activity.this, "请先保存二维码到手机", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
