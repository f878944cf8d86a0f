/*
 * Fills the header from the Purchase in the "bean" extra, then asks MainManager for the purchase's
 * items. The reply reaches mHandler as message 1200 carrying JSON text; Gson parses it into a
 * ResultBean whose items fill the list and whose isCollect value is kept. The settings button
 * opens PurPopActivity with the id, the name and the current isCollect, and a result code of 3
 * replaces isCollect. The screen registers with ActivityUtils so it closes with the rest of its
 * flow.
 */
package com.welveto.module.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.ActivityUtils;
import com.welveto.module.main.manager.MainManager;
import com.welveto.module.main.model.PruchaseDetail;
import com.welveto.module.main.model.Purchase;
import com.welveto.module.main.model.ResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程采购详情；extra "bean": Purchase
 */
@SuppressLint("HandlerLeak")
public class PurchaseDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that links PurPopActivity's result to onActivityResult.
	 */
	private static final int REQ_POP = 1;

	private Purchase purchase;
	/**
	 * Null until the detail reply arrives or PurPopActivity answers. It is passed on unchanged.
	 */
	private String isCollect;
	private ListView list;

	@Override
	public int setLayoutResID() {
		return R.layout.purchase_detail;
	}

	@Override
	protected void initWidget() {
		// Registered so that ActivityUtils.finishActivity closes this screen together with the
		// rest of its flow.
		ActivityUtils.addActivity(this);
		purchase = (Purchase) getIntent().getSerializableExtra("bean");

		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_setting).setOnClickListener(this);
		((TextView) findViewById(R.id.name)).setText(purchase.getName());
		((TextView) findViewById(R.id.area)).setText("用苗地区：" + purchase.getProvinceName() + purchase.getCityName() + purchase.getCountyName());
		((TextView) findViewById(R.id.start)).setText("发布时间：" + purchase.getUpdateTime());
		((TextView) findViewById(R.id.end)).setText("截止时间：" + purchase.getValidDate().split(" ")[0]);
		list = (ListView) findViewById(R.id.list);

		// Asynchronous: the result comes later through mHandler, so the list stays empty until
		// then.
		MainManager.getInstance(this).findProjectPurchaseDetail(this, mHandler, purchase.getId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_setting:
			Intent intent = new Intent(this, PurPopActivity.class);
			intent.putExtra("pur_id", purchase.getId());
			intent.putExtra("isCollect", isCollect);
			intent.putExtra("projectName", purchase.getName());
			startActivityForResult(intent, REQ_POP);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PurPopActivity answers 3 with the new collect state
		if (requestCode == REQ_POP && resultCode == 3) {
			// data is read only for result code 3, so a cancelled popup that returns null data is
			// never read.
			isCollect = data.getStringExtra("isCollect");
		}
	}

	/**
	 * Built during construction on the main thread, so it uses the main looper and handleMessage
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1200:
				// msg.obj is turned into text and parsed. A reply without itemList leaves the list
				// with no rows.
				ResultBean result = new Gson().fromJson(msg.obj.toString(), ResultBean.class);
				isCollect = result.getIsCollect();
				List<String> rows = new ArrayList<String>();
				if (result.getItemList() != null) {
					for (PruchaseDetail item : result.getItemList()) {
						// Each row reads as the name, then 规格 with the standard, then 数量 with the
						// number, separated by two spaces.
						rows.add(item.getName() + "  规格：" + item.getStandard() + "  数量：" + item.getNumber());
					}
				}
				// A new adapter for each reply replaces any earlier rows.
				list.setAdapter(new ArrayAdapter<String>(PurchaseDetailActivity.this, android.R.layout.simple_list_item_1, rows));
				break;
			// Marks a failed request.
			case 1201:
				toast("网络异常");
				break;
			default:
				break;
			}
		}
	};
}
