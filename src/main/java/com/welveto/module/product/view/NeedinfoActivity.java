/*
 * Shows a form for publishing a purchase request and submits it to the server. On submit, the
 * content, price and quantity must be non-empty. A SendThread then builds a signed "insert"
 * envelope from the form, the app-wide user info and the chosen spinner category. The thread posts
 * MSG_SEND_SUCCESS or MSG_SEND_FAILURE to MyHandler on the main thread. Success opens
 * NeedMessageManagerActivity and finishes, while failure re-enables the submit button.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.Utils;
import com.welveto.common.http.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedinfoActivity extends Activity {

	/**
	 * 发送成功
	 */
	private static final int MSG_SEND_SUCCESS = 2;

	/**
	 * 发送失败
	 */
	private static final int MSG_SEND_FAILURE = 1;

	/** 提交 */
	private Button subimtButton;

	/** 求购信息 */
	private EditText needEditText;

	/** 价格范围 */
	private EditText priceEditText;

	/** 需求量 */
	private EditText numberEditText;

	/** 其他 */
	private EditText otherEditText;

	/** 求购信息内容 */
	private String need;

	/** 价格 */
	private String price;

	/** 需求量 */
	private String number;

	/** 备注 */
	private String other;

	/**
	 * Category entries loaded from R.array.fenlie; the selected position decides both category
	 * fields in the request.
	 */
	private ArrayAdapter<CharSequence> mAdapter;

	private Spinner mSpinner;

	private ImageButton mImageButton;

	/**
	 * Shown on submit and dismissed either by the handler or in onPause, which also sets it to
	 * null.
	 */
	private ProgressDialog dialog;

	/**
	 * Created at the end of onCreate; SendThread starts only from a click, so the handler exists
	 * by then.
	 */
	private MyHandler mHandler;

	public static final String tag = NeedinfoActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_need);

		initView();

		loadSpinner();

		setListener();

		// The no-argument Handler binds to the current thread's looper, here the main thread, so
		// MyHandler may touch views.
		mHandler = new MyHandler();
	}

	private void setListener() {

		mImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		subimtButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				need = needEditText.getText().toString().trim();
				// The value returned by Utils.isOK replaces the typed text, so the field shows
				// exactly the price that is sent.
				price = Utils.isOK(priceEditText.getText().toString().trim());
				priceEditText.setText(price);
				number = numberEditText.getText().toString().trim();
				other = otherEditText.getText().toString().trim();

				// Checks run in order (content, price, quantity) and only the first missing field
				// is reported; "other" is optional.
				if (need.equals("")) {
					Toast.makeText(NeedinfoActivity.this, "请填写求购信息！",
							Toast.LENGTH_SHORT).show();
				} else if (price.equals("")) {
					Toast.makeText(NeedinfoActivity.this,
							"请填写价格，可写价格范围，0则表示面议！", Toast.LENGTH_SHORT)
							.show();
				} else if (number.equals("")) {
					Toast.makeText(NeedinfoActivity.this, "请填写求购数量,0表示不限！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The fields are assigned above before the thread starts, and SendThread reads
					// them directly.
					SendThread sendThread = new SendThread();
					new Thread(sendThread).start();
					dialog = ProgressDialog.show(NeedinfoActivity.this, "提示",
							"正在提交数据，请稍候。");
					// Stays disabled on success because the activity finishes; the failure branch
					// re-enables it.
					subimtButton.setClickable(false);
				}
			}
		});

	}

	private void initView() {
		mImageButton = (ImageButton) findViewById(R.id.bt_back);
		subimtButton = (Button) findViewById(R.id.bt_commit);
		needEditText = (EditText) findViewById(R.id.et_need);
		priceEditText = (EditText) findViewById(R.id.et_price);
		numberEditText = (EditText) findViewById(R.id.et_number);
		otherEditText = (EditText) findViewById(R.id.et_other);
	}

	/**
	 * 加载下拉列表
	 */
	private void loadSpinner() {

		mSpinner = (Spinner) findViewById(R.id.spinner);

		mSpinner.setPrompt("所属分类");

		mAdapter = ArrayAdapter.createFromResource(this, R.array.fenlie,
				android.R.layout.simple_spinner_item);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		// The first category is the default, so a request always has a selection.
		mSpinner.setSelection(0); // 设置默认显示
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here and setting the field to null lets the handler skip a dialog that no
		// longer exists.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	private class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case NeedinfoActivity.MSG_SEND_SUCCESS:

				// the dialog is cleared in onPause when the activity went to the background
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(NeedinfoActivity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				bundle.putInt("sellOrNeed", 1);
				// Passes the chosen category position on to the management screen along with
				// sellOrNeed 1.
				bundle.putInt("position", mSpinner.getSelectedItemPosition());
				intent.putExtras(bundle);

				intent.setClass(NeedinfoActivity.this,
						NeedMessageManagerActivity.class);
				startActivity(intent);
				finish();
				break;
			case NeedinfoActivity.MSG_SEND_FAILURE:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				subimtButton.setClickable(true);
				Toast.makeText(NeedinfoActivity.this, "发布失败",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	}

	/**
	 * Builds and posts the "insert" request off the main thread and reports only through mHandler.
	 */
	private class SendThread implements Runnable {
		@Override
		public void run() {
			String time = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(time, "insert");
			JSONObject message = new JSONObject();
			JSONObject params = new JSONObject();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			try {
				params.put("content", need);
				params.put("priceAsk", price);
				params.put("number", number);
				params.put("otherAsk", other);
				params.put("userInfoName", MiaomutongApp.userInfo.getName());
				params.put("userInfoId", MiaomutongApp.userInfo.getId());
				params.put("areaId", MiaomutongApp.userInfo.getProAreaId());
				params.put("areaName", MiaomutongApp.userInfo.getProAreaName());
				params.put("cityAreaId",
						MiaomutongApp.userInfo.getCityAreaId());
				params.put("cityAreaName",
						MiaomutongApp.userInfo.getCityAreaName());
				// The server id is the spinner position plus one; for example, the first entry
				// sends 1.
				params.put("branchClassId", mSpinner.getSelectedItemPosition() + 1);
				params.put("branchClassName", mSpinner.getSelectedItem().toString());
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "insert");
				message.put("time", time);
				message.put("params", params);
				message.put("sign", sign);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://www.vendor.example/app/ProductPurchaseServlet", nvps);
				LogUtil.d(tag, result);
				// A null reply, a resultCode other than "0", or any exception while sending or
				// parsing all end in MSG_SEND_FAILURE.
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					mHandler.sendEmptyMessage("0".equals(jsonObject.getString("resultCode")) ? MSG_SEND_SUCCESS : MSG_SEND_FAILURE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
			}
		}
	}

}
