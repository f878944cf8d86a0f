/*
 * Shows one product's details and a paged list of its evaluations, and lets a logged-in user
 * submit a star score with text. onCreate reads the Product from the intent and fills the header
 * views. It starts a thread that downloads the product icon and an AsyncTask that fetches page 1;
 * reaching the list bottom fetches the next page. Background work reports to the UI thread through
 * MyHandler by message code. For example, getUserListData stores avgScore and distanceString
 * before posting MSG_Get_SUCCESS, whose handler reads them to fill the summary views. Submitting
 * runs SendEvaluateThread, which posts a send success or failure code.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.bean.ProductEvaluate;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.EvaluateAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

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

/**
 * 商品评价业务
 */
public class ProductEvaluateActivity extends Activity implements View.OnClickListener {
	private static final String tag = "ProductEvaluateActivity";
	/**
	 * Set to the newly created activity in onCreate.
	 */
	public static ProductEvaluateActivity instance = null;
	private DropDownListView mListView;
	private TextView tittle,address;
	private EditText editEvaluate;// 评价内容
	private ImageButton backButton;// 退出
	private ImageButton setting;// 更多
	private Product product;// 商品
	private TextView textDistance;// 商品距离
	/**
	 * Copied from the server's "isnextpage" flag by getUserListData; onPostExecute reads it to
	 * stop further bottom loads.
	 */
	private boolean isnextpage;
	private RatingBar ratingBar, totalRatingBar;// 评论星星框
	private TextView evaluateScore, totalScore;// 评论分数
	private Button buttonSubmit;// 提交
	/**
	 * Written on a background thread by getUserListData and read on the UI thread when
	 * MSG_Get_SUCCESS is handled.
	 */
	private double avgScore;
	/**
	 * Progress of the input RatingBar, set by its change listener; it stays 0 if the user never
	 * touches the bar and is sent as evaluateScore.
	 */
	private int numStars;// 获取分数
	private String content;// 评价内容--提交服务器
	/**
	 * Holds only the page returned by the latest fetch, reset to null at the start of each fetch;
	 * evaluateList below accumulates every page and is what the adapter shows.
	 */
	private ArrayList<ProductEvaluate> datalist;
	private ArrayList<ProductEvaluate> evaluateList;
	private TextView selnum;// 浏览人数
	private EvaluateAdapter adapter;
	private ImageView icon;// 头像
	private TextView standard;// 规格
	private Bitmap bitmap;// 头像图片
	private boolean flag = false;
	private String distanceString;// 获取距离
	private String phoneNumber1; // 手机号码
	private String phoneNumber2;
	private CheckBox mCheckBox;// 是否匿名
	/**
	 * Mirrors mCheckBox at submit time and is sent as isAnonymity.
	 */
	private int mCheckBoxId; // 是否匿名 0否 1是

	private static GetProductEvaluateListDataTask task;
	/**
	 * Number of the next page to request; starts at 1 and advances only when a page actually
	 * arrives.
	 */
	private int currentpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_evaluate);
		instance = this;
		// GetData must run before initview, which dereferences product.
		GetData();
		initview();
		// Built on the main thread with the default constructor, so its messages are handled on
		// the UI thread.
		mHandler = new MyHandler();
		// Must exist before the first task's onPostExecute appends to it.
		evaluateList = new ArrayList<ProductEvaluate>();
		new GetProductEvaluateListDataTask().execute(currentpage);// 开启异步评价数据加载
		// Each bottom reach requests currentpage, which the previous successful load already
		// advanced.
		mListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加载数据
				task = new GetProductEvaluateListDataTask();
				task.execute(currentpage);
			}
		});
		
	}
	
	// 加载产品评价列表（滑到底部加载下一页）
	public class GetProductEvaluateListDataTask extends
			AsyncTask<Integer, Integer, ArrayList<ProductEvaluate>> {
		@Override
		protected ArrayList<ProductEvaluate> doInBackground(Integer... params) {
			// 异步执行获取评价数据任务
			return getUserListData(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<ProductEvaluate> result) {
			super.onPostExecute(result);
			if (result == null) {
				if(adapter != null){
					mListView.onBottomComplete();
				}
				
			}
			if (result != null) {
				mListView.setVisibility(View.VISIBLE);
				evaluateList.addAll(result);
				currentpage = currentpage + 1;
				if (adapter == null) {
					adapter = new EvaluateAdapter(
							ProductEvaluateActivity.this);
					mListView.setAdapter(adapter);
					adapter.setListData(evaluateList);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (!isnextpage) {
					mListView.setHasMore(false);
				}
			}
			mListView.onBottomComplete();
			if (adapter != null) {
				adapter.setListData(evaluateList);
			}
		}
	}

	private void GetData() {
		// The product passed under the "product" extra; the header and every request read its
		// fields.
		product = (Product) getIntent().getSerializableExtra("product");

	}

	/**
	 * 初始化布局
	 */
	private void initview() {
		tittle = (TextView) findViewById(R.id.tittle);
		selnum = (TextView) findViewById(R.id.browse_number);
		icon = (ImageView) findViewById(R.id.icon);
		totalRatingBar = (RatingBar) findViewById(R.id.ratingBar2);
		totalScore = (TextView) findViewById(R.id.product_list_score);
		textDistance = (TextView) findViewById(R.id.product_list_distance);
		evaluateScore = (TextView) findViewById(R.id.product_select_score);
		editEvaluate = (EditText) findViewById(R.id.et_evaluate);
		mCheckBox = (CheckBox) findViewById(R.id.cb_evaluate);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		mListView = (DropDownListView) findViewById(R.id.lv_evaluate);
		standard = (TextView) findViewById(R.id.product_list_standard);
		backButton = (ImageButton) findViewById(R.id.button_back);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		// setOnClickListener below marks the view clickable again, so submit clicks still reach
		// onClick.
		buttonSubmit.setClickable(false);
		setting = (ImageButton) findViewById(R.id.product_setting);
		address = (TextView) findViewById(R.id.product_list_address);
		setting.setOnClickListener(this);
		backButton.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);
		tittle.setText(product.getName().toString());// 商品名
		// Counts above 100 show "99+", while exactly 100 still shows "100".
		if (product.getBrowseNum() > 100) {
			selnum.setText("99+");
		} else {
			selnum.setText(product.getBrowseNum() + "");// 浏览人数
		}
		// Concatenating with "" turns a null area name into the text "null" rather than throwing.
		address.setText(product.getCityAreaName()+"");
		standard.setText(product.getStandard());// 商品规格
		// The icon download needs the network, so it runs on its own thread and hands the bitmap
		// back through mHandler.
		new GetIconThread().start();

		// 商品评论分数
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar changedBar, float rating, boolean fromUser) {
				numStars = ratingBar.getProgress();
				evaluateScore.setText(numStars + "分");

			}
		});

	}
	/**
	 * Downloads only when the product has an icon URL; otherwise the icon view keeps its layout
	 * image.
	 */
	class GetIconThread extends Thread{
		@Override
		public void run() {
			super.run();			
			if(product.getIcon()!=null){
				setUserIcon();
			}
		}
	}
	/**
	 * 设置商品头像
	 */
	private void setUserIcon() {
		// Fetches the URL, buffers the entity and decodes it; the bitmap is posted with code 6
		// only if decoding succeeds, and errors are printed and leave the icon unchanged.
		HttpGet httpRequest = new HttpGet(product.getIcon());
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
					entity);
			InputStream is = bufferedHttpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(is);
			if (bitmap != null) {
				mHandler.sendEmptyMessage(6);
			}
		}

		catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the codes posted by the fetch, submit and icon threads into toasts and view updates on
	 * the UI thread.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 处理后台线程发来的消息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEND_FAILURE:
				Toast.makeText(ProductEvaluateActivity.this, "评价失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SEND_SUCCESS:
				Toast.makeText(ProductEvaluateActivity.this,
						"评价提交成功，客服审核通过后可显示", Toast.LENGTH_SHORT).show();
				editEvaluate.setText("");
				break;
			case MSG_Get_FAILURE:
				Toast.makeText(ProductEvaluateActivity.this, "获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_Get_SUCCESS:
				Toast.makeText(ProductEvaluateActivity.this, "获取成功",
						Toast.LENGTH_SHORT).show();
				// The star bar shows the average truncated to a whole number, so 3.8 shows 3 stars
				// while the text reads "3.80分".
				if (avgScore == 0) {
					totalRatingBar.setRating((float) 0.0);
				} else {
					int i = (int) avgScore;
					totalRatingBar.setRating(i);
				}
				// The server's distance arrives as text; the literal "null" is shown as 0公里, and
				// other values round half-up to one decimal, so "2.25" shows 2.3公里.
				if (distanceString.equals("null")) {
					textDistance.setText("0公里");
				} else {
					BigDecimal bd = new BigDecimal(Double.valueOf(distanceString)).setScale(1,
							BigDecimal.ROUND_HALF_UP);
					textDistance.setText(bd + "公里");
				}
				if (avgScore == 0) {
					totalScore.setText("0分");
				}else{
					// The "#.00" pattern forces two decimals and drops a leading zero, so 4.5
					// shows "4.50" and 0.75 shows ".75".
					DecimalFormat df=new DecimalFormat("#.00");
					totalScore.setText(df.format(avgScore)+ "分");
				}
				
				break;
			case MSG_Get_NULL:
				Toast.makeText(ProductEvaluateActivity.this, "还没有评价信息!",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_GET_DATA_SUCCEE:
				// 获取图片成功
				icon.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	}

	private MyHandler mHandler;
	/**
	 * These message codes are shared by every background thread here; code 6 matches the literal
	 * posted in setUserIcon.
	 */
	private final static int MSG_SEND_FAILURE = 1;
	private final static int MSG_SEND_SUCCESS = 2;
	private final static int MSG_Get_FAILURE = 3;
	private final static int MSG_Get_SUCCESS = 4;
	private final static int MSG_Get_NULL = 5;
	private final static int MSG_GET_DATA_SUCCEE = 6;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:// 退出评论
			finish();
			break;
		case R.id.product_setting:// 简化评价页面
			startActivity(new Intent(ProductEvaluateActivity.this,
					EvaluatePopupWindows.class));
			break;
		case R.id.button_submit:
			// Submitting needs the app-wide login flag and non-blank trimmed text; otherwise only
			// a toast is shown.
			if (MiaomutongApp.isLogin) {
				content = editEvaluate.getText().toString().trim();
				if (content.equals("") || content == null) {
					Toast.makeText(ProductEvaluateActivity.this, "请输入评价内容！",
							Toast.LENGTH_SHORT).show();
				} else {
					new SendEvaluateThread().start();
				}

			} else {
				Toast.makeText(ProductEvaluateActivity.this, "您还没有登录，不能评价！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 获取评论信息（分页）
	 *@Description:getUserListData<br>
	 *@param    currentpage 当前页，请求参数为：type:类型(0商品) productId:商品id
	 *			currentpage:当前页   pagesize:每页行数（20）
	 *@return 评价列表<br>
	 */
	public ArrayList<ProductEvaluate> getUserListData(int currentpage){
		// The sign is computed from the timestamp and the same method name that goes into the
		// request's "method" field.
		String currentTime = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(currentTime,
				"getListProductEvaluateInfo");
		// Reset so a failed or empty fetch returns null to onPostExecute.
		datalist = null;
		JSONObject message = new JSONObject();
		JSONObject map2 = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		try {
			map2.put("type", 0);// 0是商品，1是企业
			map2.put("currentpage", currentpage);
			map2.put("productId", product.getId());
			map2.put("pagesize", 20);
			message.put("method", "getListProductEvaluateInfo");
			message.put("time", currentTime);
			message.put("params", map2);
			message.put("sign", sign);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 传递参数
		try {
			nvps.add(new BasicNameValuePair("message", message.toString()));
			String url = "https://www.shop.example/mall/ProductEvaluateServlet";
			String result = HttpClientUtils.executeHttp(url, nvps);
			LogUtil.d(tag, "获取评价信息：" + result);
			if (result == null) {
				mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
			} else {
				JSONObject jsonObject = new JSONObject(result); // 返回对象json
				// The payload sits in a nested "conent" object holding evaluates, avgScore and
				// distance, while resultCode is at the top level.
				JSONObject conentJson = new JSONObject(jsonObject.getString("conent"));
				String evaluates = conentJson.getString("evaluates");
				// A "null" evaluates value posts MSG_Get_NULL and leaves datalist null, but the
				// score and distance below are still read and reported.
				if(evaluates.equals("null")){
					mHandler.sendEmptyMessage(MSG_Get_NULL);
				}else{
					JSONObject evaluatesJSON = new JSONObject(evaluates);
					isnextpage = evaluatesJSON.getBoolean("isnextpage");
					JSONArray jsonArray = new JSONArray(evaluatesJSON.getString("result"));
					datalist = JsonUtil.productEvaluateJson(jsonArray);
				}
				avgScore = conentJson.getDouble("avgScore");// 评论的平均分
				distanceString = conentJson.getString("distance");
				String resultcode = jsonObject.getString("resultCode");
				// Only resultCode "0" counts as success and triggers the summary update.
				if (resultcode.equals("0")) {
					mHandler.sendEmptyMessage(MSG_Get_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MSG_Get_FAILURE);
				}

			}

		} catch (Exception e) {
			// Any parse error posts a fetch failure; datalist is still returned, and it is
			// non-null if the page was parsed before the error.
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_Get_FAILURE);
		}
		return datalist;
	}

	/*
	 * 发送评价消息
	 */
	private class SendEvaluateThread extends Thread {

		@Override
		public void run() {
			// Runs on its own thread and builds an "insert" request signed the same way as the
			// fetch.
			String currentTime = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(currentTime, "insert");
			JSONObject message = new JSONObject();
			JSONObject map2 = new JSONObject();
			// The text is read again here, so edits made after the click are sent.
			content = editEvaluate.getText().toString().trim();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			try {
				// An anonymous evaluation omits evaluateId and evaluateName entirely and sends
				// isAnonymity 1.
				if (mCheckBox.isChecked()) {
					mCheckBoxId = 1;// 为匿名
				} else {
					map2.put("evaluateId", MiaomutongApp.userInfo.getId());
					map2.put("evaluateName", MiaomutongApp.userInfo.getName());// 评论者
					mCheckBoxId = 0;
				}
				map2.put("type", 0); // 0商品、1企业
				map2.put("productId", product.getId());
				map2.put("productName", product.getName());
				map2.put("userInfoId", product.getUserInfoId());
				map2.put("userInfoName", product.getUserInfoName());
				map2.put("content", content);// 评论内容
				map2.put("evaluateScore", numStars);// 评论整体评分数
				map2.put("isAnonymity", mCheckBoxId);// 是否匿名 0否、1是
				// The session id from the logged-in user goes at the message level, beside method
				// and sign.
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "insert");
				message.put("time", currentTime);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 传递参数
			try {
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String url = "https://www.shop.example/mall/ProductEvaluateServlet";
				String result = HttpClientUtils.executeHttp(url, nvps);
				LogUtil.d(tag, "提交评价信息：" + result);
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_SEND_FAILURE);
				} else {
					JSONObject jsonObject = new JSONObject(result); // 返回对象json
					String resultcode = jsonObject.getString("resultCode");
					// Only resultCode "0" is success; a null response, any other code or an
					// exception posts MSG_SEND_FAILURE.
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
