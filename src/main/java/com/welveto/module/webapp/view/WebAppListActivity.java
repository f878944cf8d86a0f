/*
 * Lists the web app templates stored in the local database and acts on results posted back to its
 * handler. initData loads every row and gives the rows, the handler and the screen size to the
 * adapter. It then asks the manager for the selected template, passing it the same handler.
 * Message 3 writes the chosen template id into every row, refreshes the list and requests the
 * selection again. Message 4 parses JSON into the shared appSelectedTemplate, which the detail, QR
 * and URL screens read, and caches its QR code image once per user and template.
 */
package com.welveto.module.webapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.trinea.android.common.view.DropDownListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.FileUtils;
import com.welveto.module.webapp.adapter.WebAppListAdapter;
import com.welveto.module.webapp.manager.WebAppManager;
import com.welveto.module.webapp.model.WebAppSelectedTemplate;
import com.welveto.module.webapp.model.WebAppTemplate;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * Description: 第三方应用列表界面
 */
public class WebAppListActivity extends BaseActivity
{

	private DropDownListView listView;
	private ProgressBar progressBar;
	private WebAppListAdapter mAdapter;
	private Context context;
	private MyHandler mHandler;
	private List<WebAppTemplate> list;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		context = this;

	}

	@Override
	public int setLayoutResID()
	{
		return R.layout.activity_webapp_list;
	}

	@Override
	protected void initWidget()
	{
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		listView = (DropDownListView) findViewById(R.id.list_view);
		// Paging is off: there are no more pages and no footer, and the bottom listener below only
		// resets the loading state.
		listView.setHasMore(false);
		listView.setShowFooterWhenNoMore(false);
		listView.onBottomComplete();

		listView.setOnBottomListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				listView.onBottomComplete();
			}
		});
	}

	@Override
	protected void initData()
	{
		// The handler must exist before the adapter is built, because both the adapter and the
		// manager receive it.
		mHandler = new MyHandler();
		// 获取屏幕宽和高
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		try
		{
			list = MiaomutongApp.helper.getWebDao().queryForAll();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;

		mAdapter = new WebAppListAdapter(this, mHandler, list, W, H);
		listView.setAdapter(mAdapter);
		// Any open progress indicator is closed before the selected template is requested through
		// mHandler.
		WebAppManager.getInstance(this).closeProgress();
		WebAppManager.getInstance(this).getSelectedTemplate(mHandler);
	}

	/**
	 * 刷新数据集合
	 * 
	 * @param id
	 * @throws SQLException
	 */
	private void reflushListData(int id) throws SQLException
	{
		// Every row gets the same useTemplateId and is written back one at a time, so after the
		// call all rows point at id. An empty list does nothing.
		int length = list.size();
		for (int i = 0; i < length; i++)
		{
			list.get(i).setUseTemplateId(id);
			MiaomutongApp.helper.getWebDao().update(list.get(i));
		}
	}

	class MyHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);
			// 获取屏幕宽和高
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			switch (msg.what)
			{
			// Message 3 carries the newly chosen template id in arg1.
			case 3:
				try
				{
					reflushListData(msg.arg1);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				// 通知微应用列表适配器刷新数据
				mAdapter.notifyDataSetChanged();
				// 提示用户设置成功
				Toast.makeText(WebAppListActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				WebAppManager.getInstance(WebAppListActivity.this).closeProgress();
				// 重新获取选中的模版
				WebAppManager.getInstance(WebAppListActivity.this).getSelectedTemplate(mHandler);
				break;
			case 4:
				// Message 4 carries a JSON string in obj, which Gson turns into the selected
				// template, with dates in the yyyy-MM-dd HH:mm:ss pattern.
				MiaomutongApp.appSelectedTemplate = gson.fromJson(msg.obj.toString(),
						new TypeToken<WebAppSelectedTemplate>()
						{
						}.getType());
				// Nothing is cached when parsing yields null.
				if (MiaomutongApp.appSelectedTemplate != null)
				{
					// 获取文件名是用户编号和模版ID
					String name = "" + MiaomutongApp.appSelectedTemplate.getUserInfoId()
							+ MiaomutongApp.appSelectedTemplate.getWebTemplateId();
					// 源图位图
					Bitmap bitmapQR2 = MiaomutongApp.createQR2Image(
							MiaomutongApp.appSelectedTemplate.getCodeUrl(), mDisplayMetrics.widthPixels);
					// The QR image is built at screen width and written only when no cached file
					// of that name exists. Later selections of the same user and template
					// therefore reuse the first file.
					File f = FileUtils.getDiskCacheDir(context, name);
					if (!f.exists())
					{
						// 创建文件
						FileUtils.saveMyBitmap(context, name, bitmapQR2);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Progress is closed whenever the screen leaves the foreground.
		WebAppManager.getInstance(this).closeProgress();
		super.onPause();
	}
}
