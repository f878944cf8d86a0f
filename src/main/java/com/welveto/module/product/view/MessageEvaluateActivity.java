/*
 * Shows one product's evaluations and lets a logged-in user post a rated, optionally anonymous
 * evaluation of it. The NeedMessage passed in the launching Intent fills the header, and pages of
 * evaluations are fetched from the evaluate servlet in an AsyncTask, while posting runs on a plain
 * Thread. Both background paths report back only by sending integer codes to MyHandler, which
 * shows toasts and fills the score and distance views from fields the listing code wrote first.
 * currentpage advances only after a non-null page is appended, so a failed load asks for the same
 * page again on the next bottom click.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.NeedMessage;
import com.welveto.bean.ProductEvaluate;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.EvaluateAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageEvaluateActivity extends Activity implements View.OnClickListener {
	private static final String tag = MessageEvaluateActivity.class
			.getSimpleName();
	private TextView address;
	private ImageButton backButton;
	private TextView tittle;
	private Button buttonSubmit;
	private ImageButton setting;
	private TextView totalScore; // 总评分
	private RatingBar totalRatingBar; // 总评价
	private TextView standard; // 配货标准
	private TextView textDistance;
	private RatingBar ratingBar;
	private TextView evaluateScore;
	private CheckBox mCheckBox;
	private MyHandler mHandler;
	private NeedMessage needMessage;
	private DropDownListView mListView;
	private EditText editEvaluate;
	private String content;
	private ArrayList<ProductEvaluate> datalist;
	private boolean isnextpage;
	/**
	 * Page numbers start at 1 and are sent as "currentpage"; only onPostExecute advances this,
	 * after a page comes back.
	 */
	private int currentpage = 1;
	private double avgScore;
	private String distance;
	private EvaluateAdapter adapter;
	private ArrayList<ProductEvaluate> evaluateList;
	private int mCheckBoxId;
	private String phoneNumber1;
	private String phoneNumber2;
	/**
	 * Codes that MyHandler switches on; getUserListData also posts MSG_SEND_FAILURE when the
	 * listing request returns null.
	 */
	private static final int MSG_SEND_FAILURE = 1;
	private static final int MSG_SEND_SUCCESS = 2;
	private static final int MSG_Get_FAILURE = 3;
	private static final int MSG_Get_SUCCESS = 4;
	private static final int MSG_Get_NULL = 5;
	/**
	 * Set in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static MessageEvaluateActivity instance = null;
	private boolean flag = false;
	/**
	 * Progress of ratingBar, sent as evaluateScore; it stays 0 unless the user moves the bar.
	 */
	private int numStars;
	/**
	 * Holds only the task started by the list's bottom listener; the first page's task is not
	 * kept.
	 */
	private static GetProductEvaluateListDataTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_evaluate);
		// getData must run before initview, which reads needMessage, and the handler and list must
		// exist before the first task posts to and appends into them.
		instance = this;
		getData();
		initview();
		mHandler = new MyHandler();
		evaluateList = new ArrayList<ProductEvaluate>();
		new GetProductEvaluateListDataTask().execute(currentpage);
		// Each bottom reach asks for whatever page currentpage now names.
		mListView.setOnBottomListener(new View.OnClickListener() {
			public void onClick(View v) {
				task = new GetProductEvaluateListDataTask();
				task.execute(currentpage);
			}
		});
	}

	private void getData() {
		// The launching Intent must carry a NeedMessage under "needMessage"; both phone numbers
		// are copied from it.
		needMessage = (NeedMessage) getIntent().getSerializableExtra(
				"needMessage");
		phoneNumber1 = needMessage.getMobile();
		phoneNumber2 = needMessage.getBindMobile();
	}

	private void initview() {
		address = (TextView) findViewById(R.id.product_list_address);
		tittle = (TextView) findViewById(R.id.tittle);
		setting = (ImageButton) findViewById(R.id.product_setting);
		backButton = (ImageButton) findViewById(R.id.button_back);
		totalScore = (TextView) findViewById(R.id.product_list_score); // 总评分
		totalRatingBar = (RatingBar) findViewById(R.id.ratingBar2); // 总评价
		standard = (TextView) findViewById(R.id.product_list_standard); // 配货标准
		textDistance = (TextView) findViewById(R.id.product_list_distance);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		evaluateScore = (TextView) findViewById(R.id.tv_score);
		mCheckBox = (CheckBox) findViewById(R.id.cb_evaluate);
		editEvaluate = (EditText) findViewById(R.id.et_evaluate);
		mListView = (DropDownListView) findViewById(R.id.lv_evaluate);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		buttonSubmit.setClickable(false);
		backButton.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);
		setting.setOnClickListener(this);
		// Concatenating "" turns the value into text, so a null content shows as "null".
		tittle.setText(needMessage.getContent() + "");
		address.setText(needMessage.getCityAreaName() + "");// ""为了转成字符串
		// An empty other-requirements string is shown as 无.
		if (needMessage.getOtherAsk().equals("")) {
			standard.setText("无");
		} else {
			standard.setText(needMessage.getOtherAsk());
		}
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
				// The stored score is the bar's progress, an int, not the float rating passed in;
				// the label shows it followed by 分.
				numStars = ratingBar.getProgress();
				evaluateScore.setText(numStars + "分");
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_submit:
			// Only a logged-in user may post, since the request carries that user's sid.
			if (MiaomutongApp.isLogin) {
				new SendEvaluateThread().start();
			} else {
				Toast.makeText(this, "您还没有登录，不能评价！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.product_setting:
			Intent intent = new Intent(this, EvaluatePopupWindows.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a signed request for one page of 20 evaluations and posts it. It parses
	 * conent.evaluates into a list and also stores isnextpage, avgScore and distance for
	 * MyHandler. It returns null when the response is null, when evaluates is "null", or when a
	 * failure happens before the list is built. It runs on the AsyncTask's background thread.
	 */
	public ArrayList<ProductEvaluate> getUserListData(int currentpage) {
		// Reset so that a failed or empty page returns null rather than the previous page's list.
		datalist = null;
		String timeString = HttpClientUtils.getTimeString();
		// The sign is derived from this same time string and the method name, and both are sent
		// with it.
		String sign = HttpClientUtils.getSign(timeString,
				"getListProductEvaluateInfo");
		JSONObject message = new JSONObject();
		JSONObject map2 = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		try {
			map2.put("type", 1);
			map2.put("currentpage", currentpage);
			map2.put("productId", needMessage.getId());
			map2.put("pagesize", 20);
			message.put("method", "getListProductEvaluateInfo");
			message.put("time", timeString);
			message.put("params", map2);
			message.put("sign", sign);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			nvps.add(new BasicNameValuePair("message", message.toString()));
			String result = HttpClientUtils.executeHttp(
					"https://www.shop.example/shop/ProductEvaluateServlet", nvps);
			LogUtil.d(tag, result);
			if (result == null) {
				mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
			} else {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject conentJson = new JSONObject(
						jsonObject.getString("conent"));
				String evaluates = conentJson.getString("evaluates");
				// The server sends the string "null" when there are no evaluations. avgScore and
				// distance are still read, so with resultCode "0" the handler gets MSG_Get_NULL
				// and then MSG_Get_SUCCESS, while the task returns null.
				if (evaluates.equals("null")) {
					mHandler.sendEmptyMessage(MSG_Get_NULL);
				} else {
					JSONObject evaluatesJSON = new JSONObject(
							evaluates);
					isnextpage = evaluatesJSON.getBoolean("isnextpage");
					JSONArray jsonArray = new JSONArray(
							evaluatesJSON.getString("result"));
					datalist = JsonUtil.productEvaluateJson(jsonArray);
				}
				// A missing key here throws into the catch and posts MSG_Get_FAILURE, yet a list
				// parsed just above is still returned.
				avgScore = conentJson.getDouble("avgScore");
				distance = conentJson.getString("distance");
				String resultcode = jsonObject.getString("resultCode");
				if (resultcode.equals("0")) {
					mHandler.sendEmptyMessage(MSG_Get_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MSG_Get_FAILURE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_Get_FAILURE);
		}
		return datalist;
	}

	public class GetProductEvaluateListDataTask extends
			AsyncTask<Integer, Integer, ArrayList<ProductEvaluate>> {
		@Override
		protected ArrayList<ProductEvaluate> doInBackground(Integer... params) {
			return getUserListData(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<ProductEvaluate> result) {
			super.onPostExecute(result);
			if (result == null && adapter != null) {
				mListView.onBottomComplete();
			}
			// A page is appended to evaluateList and currentpage moves on. The first page creates
			// the adapter over that same list, and later pages only notify it.
			if (result != null) {
				mListView.setVisibility(View.VISIBLE);
				evaluateList.addAll(result);
				currentpage++;
				if (adapter == null) {
					adapter = new EvaluateAdapter(MessageEvaluateActivity.this);
					mListView.setAdapter(adapter);
					adapter.setListData(evaluateList);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Once the server reports no next page, the list stops offering to load more.
				if (!isnextpage) {
					mListView.setHasMore(false);
				}
			}
			mListView.onBottomComplete();
			// Rebinds the shared list each time, including after a null result once an adapter
			// exists.
			if (adapter != null) {
				adapter.setListData(evaluateList);
			}
		}
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		/**
		 * Runs on the main thread and is the only place toasts and result views are updated.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEND_FAILURE:
				Toast.makeText(MessageEvaluateActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SEND_SUCCESS:
				Toast.makeText(MessageEvaluateActivity.this, "评价提交成功，客服审核通过后可显示",
						Toast.LENGTH_SHORT).show();
				editEvaluate.setText("");
				break;
			case MSG_Get_FAILURE:
				Toast.makeText(MessageEvaluateActivity.this, "获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_Get_SUCCESS:
				Toast.makeText(MessageEvaluateActivity.this, "获取成功",
						Toast.LENGTH_SHORT).show();
				// The bar shows only the whole part of the average, so 3.7 gives 3 stars.
				if (avgScore == 0) {
					totalRatingBar.setRating((float) 0.0);
				} else {
					int i = (int) avgScore;
					totalRatingBar.setRating((float) i);
				}
				// A distance of "null" shows 0公里. Any other value is rounded half-up to one
				// decimal, so "2.25" shows as 2.3公里.
				if (distance.equals("null")) {
					textDistance.setText("0" + "公里");
				} else {
					BigDecimal bd = new BigDecimal(Double.valueOf(distance));
					bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
					textDistance.setText(bd + "公里");
				}
				// Nonzero averages get two decimals, so 3.7 shows as "3.70分".
				if (avgScore == 0) {
					totalScore.setText("0" + "分");
				} else {
					DecimalFormat df = new DecimalFormat("#.00");
					totalScore.setText(df.format(avgScore) + "分");
				}
				break;
			case MSG_Get_NULL:
				Toast.makeText(MessageEvaluateActivity.this, "还没有评价信息",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Builds a signed "insert" request with the user's sid and posts it. A resultCode of "0" posts
	 * MSG_SEND_SUCCESS, and the handler then clears the input. A null response, any other code or
	 * an exception all post MSG_SEND_FAILURE.
	 */
	private class SendEvaluateThread extends Thread {
		@Override
		public void run() {
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "insert");
			JSONObject message = new JSONObject();
			JSONObject map2 = new JSONObject();
			// The text is trimmed of surrounding whitespace before it is sent as content.
			content = editEvaluate.getText().toString().trim();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			try {
				// Anonymous evaluations leave out the evaluator's id and name
				if (mCheckBox.isChecked()) {
					mCheckBoxId = 1;
				} else {
					map2.put("evaluateId", MiaomutongApp.userInfo.getId());
					map2.put("evaluateName", MiaomutongApp.userInfo.getName());
					// isAnonymity is sent as 1 when the box is checked and as 0 otherwise.
					mCheckBoxId = 0;
				}
				map2.put("type", 1);
				map2.put("productId", needMessage.getId());
				map2.put("productName", needMessage.getContent());
				map2.put("userInfoId", needMessage.getUserInfoId());
				map2.put("userInfoName", needMessage.getUserInfoName());
				map2.put("content", content);
				map2.put("evaluateScore", numStars);
				map2.put("isAnonymity", mCheckBoxId);
				// userInfo is read as set, since onClick starts this thread only when
				// MiaomutongApp.isLogin is true.
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "insert");
				message.put("time", timeString);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://www.shop.example/shop/ProductEvaluateServlet", nvps);
				LogUtil.d(tag, "提交评价信息：" + result);
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					String resultcode = jsonObject.getString("resultCode");
					if (resultcode.equals("0")) {
						mHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
			}
		}
	}
}
