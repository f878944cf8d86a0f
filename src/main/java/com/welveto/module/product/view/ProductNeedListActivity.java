/*
 * Shows one user's purchase requests. onCreate reads the userId extra, binds the views and
 * listeners, then starts GetDataThread. That thread posts a signed getPurchaseUserInfoByUserInfoId
 * request, parses the user with Gson, downloads the avatar on the same thread, parses the request
 * list and then signals MyHandler. MyHandler fills the header and the list on the main thread, and
 * tapping a row opens the detail screen with that NeedMessage. The worker thread writes userInfo,
 * bitmap and needMessage, and the handler reads them after its message arrives.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.google.gson.Gson;
import com.welveto.R;
import com.welveto.bean.NeedMessage;
import com.welveto.bean.UserInfo;
import com.welveto.common.DateUtil;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.CircularImage;
import com.welveto.common.widget.ProductNeedListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductNeedListActivity extends Activity {
	private Bitmap bitmap;
	private static final String tag = "ProductNeedListActivity";
	private CircularImage userIcon;
	/**
	 * This is 0 when the intent has no "userId" extra.
	 */
	private int userId;
	private TextView userName;
	private TextView productNumber;
	private TextView createTime;
	private ListView mListView;
	/**
	 * The worker thread fills this list, and the click listener indexes it by row position, so it
	 * must be the same list the adapter shows.
	 */
	private ArrayList<NeedMessage> needMessage;
	private ImageButton backButton;
	private static final int MSG_GET_DATA_SUCCESS = 1;
	private static final int MSG_DOWNLOAD_DATA_FAIL = 2;
	private MyHandler mHandler;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_product_list);
		getIntentData();
		initView();
		setListener();
		new GetDataThread(userId).start();
		mHandler = new MyHandler();
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.button_back);
		userName = (TextView) findViewById(R.id.user_name);
		productNumber = (TextView) findViewById(R.id.user_product_number);
		createTime = (TextView) findViewById(R.id.user_create_time_text);
		mListView = (ListView) findViewById(R.id.user_product_list_view);
		userIcon = (CircularImage) findViewById(R.id.user_icon);

	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductNeedListActivity.this.finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击某项，显示求购详情
				Intent intent = new Intent();
				intent.setClass(ProductNeedListActivity.this, NeedMessageDetaiActivity.class);
				// Row position maps straight into needMessage because the adapter is built from
				// that same list.
				NeedMessage message = needMessage.get(position);
				intent.putExtra("messageInfo", message);
				ProductNeedListActivity.this.startActivity(intent);
			}
		});
	}

	private void getIntentData() {
		userId = getIntent().getIntExtra("userId", 0);
	}

	class GetDataThread extends Thread {
		private int UserId;

		public GetDataThread(int UserId) {
			this.UserId = UserId;
		}

		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "getPurchaseUserInfoByUserInfoId");
			try {
				JSONObject params = new JSONObject();
				JSONObject message = new JSONObject();
				// Unlike the product servlet calls, this envelope carries no sid; params holds
				// only userInfoId.
				params.put("userInfoId", UserId);
				message.put("method", "getPurchaseUserInfoByUserInfoId");
				message.put("params", params);
				message.put("time", timeString);
				message.put("sign", sign);
				ArrayList<NameValuePair> nvps = new ArrayList<>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.seedling-trade.example/app/ProductPurchaseServlet", nvps);
				LogUtil.d(tag, result);
				if (result != null) {
					JSONObject resultJson = new JSONObject(result);
					// The response wraps its payload as a JSON string under "conent", which is
					// parsed a second time to reach "userInfo" and "list".
					String conent = resultJson.getString("conent");
					JSONObject conentJson = new JSONObject(conent);
					// 解析用户信息
					String userInfoString = conentJson.getString("userInfo");
					parseUserJson(userInfoString);
					// 下载用户头像
					setUserIcon();
					String list = conentJson.getString("list");
					JSONArray jsonArray = new JSONArray(list);
					needMessage = JsonUtil.needProductJson(jsonArray);
					// Only a JSONException sends MSG_DOWNLOAD_DATA_FAIL; a null result or a
					// network exception sends no message, so the screen stays as laid out.
					mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_DATA_FAIL);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void parseUserJson(String userInfoString) {
			Gson gson = new Gson();
			userInfo = gson.fromJson(userInfoString, UserInfo.class);
		}
	}

	private void setUserIcon() {
		// With no user or no image URL, nothing is downloaded and bitmap stays null, so the icon
		// is given no image.
		if (userInfo == null || userInfo.getImageUrl() == null) {
			return;
		}
		HttpGet httpRequest = new HttpGet(userInfo.getImageUrl());
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// Buffering reads the whole body before decoding; decodeStream returns null for data
			// it cannot decode.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufferedHttpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_DATA_SUCCESS:
				// With no requests, only the name, a count of "0" and the icon are set and a toast
				// is shown; createTime stays empty and no adapter is attached.
				if (needMessage.size() == 0) {
					userName.setText(userInfo.getName());
					productNumber.setText("0");
					userIcon.setImageBitmap(bitmap);
					Toast.makeText(ProductNeedListActivity.this, "该商家还没有发布任何求购信息", Toast.LENGTH_LONG).show();
				} else {
					userName.setText(userInfo.getName());
					String createDate = userInfo.getCreateDate();
					String date = DateUtil.simplifyDate(createDate);
					createTime.setText(date);
					productNumber.setText(needMessage.size() + "");
					// A new adapter is built from the current needMessage each time a success
					// message arrives.
					ProductNeedListAdapter adapter = new ProductNeedListAdapter(ProductNeedListActivity.this, needMessage);
					mListView.setAdapter(adapter);
					userIcon.setImageBitmap(bitmap);
				}
				break;
			case MSG_DOWNLOAD_DATA_FAIL:
				Toast.makeText(ProductNeedListActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
