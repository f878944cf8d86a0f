/*
 * Shows one product's detail screen. It takes the Product passed in the starting intent, fetches
 * the full record from the server on a worker thread, and fills the views once MyHandler receives
 * the result on the main thread. Worker threads only post message codes; the product fields, image
 * lists and seller avatar they parse reach the handler through activity fields and the static
 * product. With a non-zero user id it also logs the visit locally and asks whether the product is
 * already a favourite, and every open reports one browse to the server. Click listeners lead to
 * chat, calling, sharing, map, evaluation and seller pages, and toggle the favourite.
 */
package com.welveto.module.product.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.Product;
import com.welveto.common.Utils;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.CustomGallery2;
import com.welveto.common.widget.ImageAdapter;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.chat.ChatActivity;
import com.welveto.module.main.view.NaviMapActivity;
import com.welveto.module.share.ShareCallBack;
import com.welveto.module.share.ShareUtils;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {

	public static final String tag = ProductDetailActivity.class
			.getSimpleName();
	/**
	 * Static, so other classes can reach the product being shown. GetDataThread overwrites its
	 * fields in place with the server's copy.
	 */
	public static Product product;// 产品信息对象
	/**
	 * Set in initWidget to the latest instance of this screen.
	 */
	public static ProductDetailActivity instance = null;

	/**
	 * Message codes sent from the worker threads to MyHandler. Only the four values handled in
	 * handleMessage have any effect.
	 */
	private static final int MSG_GET_PRODUCT_DATA_SUCCESS = 1;
	private static final int MSG_PRODUCT_COLLECT_STATUS_FALSE = 2;
	private static final int MSG_PRODUCT_COLLECT_STATUS_TRUE = 3;
	private static final int MSG_GET_PRODUCT_DATA_FAILURE = 4;
	private ImageButton setting, backButton;// 跳转按钮，//返回
	private CustomGallery2 mGallery;// 商品图片展示
	private LinearLayout dotsLayout;// Gallery的点点
	private CheckBox checkBox;
	private TextView nameText;// 产品名称
	private TextView priceText;// 产品单价
	private TextView standardText;// 产品规格
	private TextView areaNameText;// 市
	private TextView productNumber;// 数量
	private TextView userName;// 商家名称
	private TextView productNb;// 商家全部商品
	private Button consultButton;// 咨询
	private Button callButton;// 电话
	private View introView, evaluateView, shareView;// 简介，评价，分享
	private View businessDetailView;
	private View mapView;
	private View productListView;
	private TextView remarkText;// 备注
	private TextView userTime;// 创建时间
	private TextView browseNumber;// 浏览次数
	private ArrayList<String> imagePath;
	private ArrayList<String> detailImagePath;

	private int userId;
	private int productId;
	/**
	 * Set to 1 when the server reports the product as already collected. The next checked event
	 * then only resets it, so the programmatic check does not send a second insert.
	 */
	private int userPressCol = 0;
	private String name;
	private String head;
	private SQLiteDatabase db;
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread running
	 * initWidget. handleMessage therefore runs there, which is why view updates happen in the
	 * handler.
	 */
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.product_detail;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initWidget() {
		// Published before anything else so that the static instance points at this screen while
		// it loads.
		instance = this;
		// The caller must put a Product under "productInfo". Its id keys every request made by
		// this screen.
		product = (Product) this.getIntent().getSerializableExtra("productInfo");
		productId = product.getId();
		// userId stays 0 when not logged in. That 0 is what skips the favourite lookup and the
		// local visit record below.
		if(MiaomutongApp.isLogin){// 如果已经登录
			userId = MiaomutongApp.userInfo.getId();
			name = MiaomutongApp.userInfo.getName();
		}
		if (userId != 0) {
			new GetColStatusThread(userId).start();
			db = MiaomutongApp.helper.getWritableDatabase();// 浏览记录（SellMessageFragment 读取）
			// Stores the visit time as text in "yyyy-MM-dd HH:mm:ss" form. The same product opened
			// twice gives two rows.
			db.execSQL("insert into product (productId, userId, createDate) values (?, ?, ?)", new Object[] { productId,
					userId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
		}
		// 绑定控件
		setting = (ImageButton) findViewById(R.id.product_setting);
		backButton = (ImageButton) findViewById(R.id.button_back);
		mGallery = (CustomGallery2) findViewById(R.id.gallery);
		dotsLayout = (LinearLayout) findViewById(R.id.dot_list_layout);
		checkBox = (CheckBox) findViewById(R.id.product_detail_col);
		nameText = (TextView) findViewById(R.id.product_detail_name);
		priceText = (TextView) findViewById(R.id.product_detail_price);
		standardText = (TextView) findViewById(R.id.product_standard);
		areaNameText = (TextView) findViewById(R.id.product_area_name);
		userName = (TextView) findViewById(R.id.product_userinfo_name);
		userTime = (TextView) findViewById(R.id.user_create_time);
		remarkText = (TextView) findViewById(R.id.product_remark);
		callButton = (Button) findViewById(R.id.button_call);
		consultButton = (Button) findViewById(R.id.button_consult);
		introView = (View) findViewById(R.id.product_introduce_layout);
		businessDetailView = findViewById(R.id.business_detail_layout);
		shareView = (View) findViewById(R.id.product_share_layout);
		evaluateView = (View) findViewById(R.id.product_evaluate_layout);
		mapView = findViewById(R.id.product_map_layout);
		productListView = findViewById(R.id.product_user_other_product_layout);
		browseNumber = (TextView) findViewById(R.id.browse_number);
		productNumber = (TextView) findViewById(R.id.product_number);
		productNb = (TextView) findViewById(R.id.product_nb);
		// Kept off until the detail request succeeds, because both buttons read the mobile numbers
		// that parseJson fills in.
		callButton.setEnabled(false);
		consultButton.setEnabled(false);
		setListener();
		// Uses the id from the passed product. The reply replaces the product's fields before
		// MSG_GET_PRODUCT_DATA_SUCCESS is posted.
		new GetDataThread(product.getId()).start();// 进入商品详情后便获取里面的信息
		mHandler = new MyHandler();
		// Fire-and-forget: it runs on every open, whether or not the user is logged in.
		new LookCountThread().start();// 浏览次数
	}

	/** 事件 */
	private void setListener() {
		consultButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MiaomutongApp.isLogin) {
					// Compares the product's mobile with the logged-in account, so a seller cannot
					// open a chat with their own listing. head is the seller avatar set by
					// parseJson.
					if (product.getMobile().equals(MiaomutongApp.userInfo.getAccount())) {
						Toast.makeText(ProductDetailActivity.this,"您不能跟自己聊天！", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(ProductDetailActivity.this,
								ChatActivity.class);
						intent.putExtra("toChatUserName",
								product.getUserInfoName());
						intent.putExtra("toChatUserNumber", product.getMobile());
						intent.putExtra("head", head);
						startActivity(intent);
					}
				} else {
					Toast.makeText(ProductDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ProductDetailActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				}

			}
		});

		// One Intent is shared by the intro, seller, evaluate, map and product-list listeners.
		// Extras added by an earlier click therefore stay on it for later ones.
		final Intent intent = new Intent();
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetailActivity.this,
						ProductDetailPopupWindows.class);
				intent.putExtra("productId", productId);
				intent.putExtra("name", "出售：" + product.getName());
				startActivity(intent);
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Being logged out forces the box back to unchecked and disables it. Once
				// disabled, it cannot be toggled again on this screen.
				if (MiaomutongApp.isLogin == false) {
					checkBox.setChecked(false);
					checkBox.setEnabled(false);
					Toast.makeText(ProductDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				} else {
					checkBox.setEnabled(true);
					if (isChecked) {
						// Example: the server reports status 0, the handler sets userPressCol to 1
						// and checks the box. This branch then sees 1, resets it to 0 and sends
						// nothing. A later user check sends "insert".
						if (userPressCol == 1) {
							userPressCol = 0;
						} else {
							new SetCollectThread("insert").start();
							Toast.makeText(ProductDetailActivity.this, "加入收藏", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						// Each uncheck sends "deleteByParam", whatever the server state is. The
						// toast shows before the request finishes and does not depend on its
						// result.
						new SetCollectThread("deleteByParam").start();
						Toast.makeText(ProductDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		});

		introView.setOnClickListener(new OnClickListener() { // 点击简介

					@Override
					public void onClick(View v) {
						intent.setClass(ProductDetailActivity.this,
								ProductDetailIntroActivity.class);
						startActivity(intent);
					}
				});

		businessDetailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(ProductDetailActivity.this,
						UserListDetailActivity.class);
				intent.putExtra("id",product.getUserInfoId());
				intent.putExtra("name",product.getUserInfoName());
				startActivity(intent);
			}
		});

		shareView.setOnClickListener(new OnClickListener() { // 分享

					@Override
					public void onClick(View v) {
						if (product != null) {
							JSONObject paramJson = new JSONObject(); 
							try {
								paramJson.put("userInfoId",MiaomutongApp.userInfo.getId());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ShareUtils.showShareProduct(
									ProductDetailActivity.this, "出售："+product.getName(),
									new ShareCallBack(ProductDetailActivity.this,paramJson,1,0), 0,
									product.getId());
						}

					}
				});

		evaluateView.setOnClickListener(new OnClickListener() {// 评价

			@Override
			public void onClick(View v) {
				intent.setClass(ProductDetailActivity.this,
						ProductEvaluateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mapView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both coordinates must be non-empty strings. Otherwise the map screen is not
				// opened and a toast shows instead.
				if (product.getMapLat().length() != 0
						&& product.getMapLong().length() != 0) {
					Bundle bundle = new Bundle();
					bundle.putString("mapLat", product.getMapLat());
					bundle.putString("mapLong", product.getMapLong());
					bundle.putString("userName", product.getUserInfoName());

					bundle.putString("userCreateTime", product.getUserCreate());
					bundle.putInt("userId", product.getUserInfoId());
					intent.putExtras(bundle);
					intent.setClass(ProductDetailActivity.this,
							NaviMapActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(ProductDetailActivity.this, "商家未标注坐标.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		productListView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("userId", product.getUserInfoId());
				intent.putExtras(bundle);
				intent.setClass(ProductDetailActivity.this,
						ProductListActivity.class);
				startActivity(intent);
				// This screen closes after opening the seller's product list, so going back does
				// not return here.
				finish();
			}
		});

		callButton.setOnClickListener(new OnClickListener() {// 打电话
					@Override
					public void onClick(View v) {
						String phoneNumber1 = product.getMobile();

						String phoneNumber2 = product.getBindMobile();
						// A non-empty bound number takes priority, and the listing's mobile is
						// dialled only when the bound number is "". The string action is
						// Intent.ACTION_CALL, which dials directly instead of opening the dialer.
						if (phoneNumber2.equals("")) {
							Intent phoneIntent = new Intent(
									"android.intent.action.CALL",
									Uri.parse("tel:" + phoneNumber1));
							// 启动
							startActivity(phoneIntent);
						} else {
							Intent phoneIntent = new Intent(
									"android.intent.action.CALL",
									Uri.parse("tel:" + phoneNumber2));
							// 启动
							startActivity(phoneIntent);
						}
					}
				});
	}

	/** handler */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		/** 空参数构造方法 */
		public MyHandler() {
		}

		/** 参数构造方法 */
		public MyHandler(Looper L) {
			super(L);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each case runs on the handler's thread. MSG_GET_PRODUCT_DATA_SUCCESS assumes
			// parseJson has already filled product, imagePath and head.
			switch (msg.what) {
			case MSG_GET_PRODUCT_DATA_SUCCESS:
				// 赋值
				nameText.setText(product.getName().toString());
				callButton.setEnabled(true);
				consultButton.setEnabled(true);
				// Example: for "12.50", if Utils treats it as a decimal it is parsed to 12.5 and
				// shown as "12.5元". For "0", the zero branch shows the negotiable label. A value
				// Utils does not treat as a real number is shown raw between "￥" and " 元". A real
				// number that is neither decimal nor whole leaves the text unchanged.
				if (Utils.isRealNumber(product.getNewPrice())) {
					if (Utils.isDecimal(product.getNewPrice())) {
						double price = Double.parseDouble(product.getNewPrice());
						if (price == 0) {
							priceText.setText("面议");
						} else {
							priceText.setText(price + "元");
						}
					} else if (Utils.isWholeNumber(product.getNewPrice())) {
						int price = Integer.parseInt(product.getNewPrice());
						if (price == 0) {
							priceText.setText("面议");
						} else {
							priceText.setText(price + "元");
						}
					}
				} else {
					priceText.setText("￥" + product.getNewPrice() + " 元");
				}
				standardText.setText("规格："
						+ product.getStandard().toString());
				areaNameText
						.setText(product.getAreaName().toString()
								+ product.getCityAreaName().toString());
				userName.setText(product.getUserInfoName().toString());
				browseNumber.setText(product.getBrowseNum() + "次");
				// A quantity of 0 is shown as the unlimited label; any other count is shown as is.
				productNumber.setText("数量：" + (product.getNumber() == 0?"不限":("" +product.getNumber())));
				productNb.setText(product.getProductCount() + "");
				
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date d = null;
				try {
					d = formatter.parse(product.getCreateDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The server time is parsed as "yyyy-MM-dd HH:mm:ss" and shown with its time part
				// dropped.
				String date = new SimpleDateFormat("yyyy-MM-dd").format(d);
				userTime.setText(date);
				if (product.getDescription().toString().length() > 0) {
					remarkText.setText(product.getDescription().toString());
				} else {
					remarkText.setText("暂无介绍");
				}
				// One dot view is created per gallery image, that is per type-0 entry in
				// productImages. The dots are added to dotsLayout and handed to the gallery as a
				// group.
				int dotCount = imagePath.size();

				ImageView[] mdotViews = new ImageView[dotCount];

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < dotCount; i++) {
					ImageView dotView = new ImageView(ProductDetailActivity.this);
					dotView.setLayoutParams(params);

					dotsLayout.addView(dotView);

					dotView.setPadding(6, 6, 6, 6);
					mdotViews[i] = dotView;
				}
				// 一张张的图片，循环放入ImageView里面去
				ImageAdapter mAdapter = new ImageAdapter(
						ProductDetailActivity.this, imagePath);

				mGallery.setImageViewIds(mdotViews);

				mGallery.setAdapter(mAdapter);
				mGallery.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(ProductDetailActivity.this,
								BigImageActivity.class);
						intent.putStringArrayListExtra("imageURL", imagePath);
						// The tapped position travels as the intent's flags value, not as an
						// extra, together with the full list of gallery URLs.
						intent.setFlags(position);
						startActivity(intent);
					}
				});
				break;
			case MSG_GET_PRODUCT_DATA_FAILURE:
				Toast.makeText(ProductDetailActivity.this, "获取产品信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_PRODUCT_COLLECT_STATUS_FALSE:
				checkBox.setChecked(false);
				break;
			// Setting userPressCol before setChecked matters: setChecked fires the listener
			// synchronously, and the listener reads the flag to skip the insert.
			case MSG_PRODUCT_COLLECT_STATUS_TRUE:
				userPressCol = 1;
				checkBox.setChecked(true);
			}
		}
	}

	/** 自动轮播任务 */
	public class GalleryTask extends TimerTask {
		/**
		 * Holds the position computed on the timer thread for the Runnable that later runs on the
		 * UI thread.
		 */
		int index;

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 2;
			// Moves one item past the current selection each run. The index is read here but
			// applied inside runOnUiThread, because a TimerTask does not run on the UI thread.
			index = mGallery.getSelectedItemPosition();
			index++;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGallery.setSelection(index);
				}
			});
		}
	}

	/** 获取商品详情网络请求 */
	class GetDataThread extends Thread {

		private int productId;

		public GetDataThread(int productId) {
			this.productId = productId;
		}

		@Override
		public void run() {
			super.run();
			// The sign is derived from the same time string and the method name. The time string
			// and sign are also sent in the message, so all three must come from this one call.
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils
					.getSign(timeString, "getProductDetail");
			try {
				List<NameValuePair> nvps = initRequestData2(timeString, sign);
				String result = HttpClientUtils.executeHttp(
						"https://shop.example/app/ProductServlet", nvps);
				LogUtil.d(tag, "获取产品详情数据：" + result);
				// A null result counts as failure. A reply without "conent" posts no message at
				// all, so the screen keeps its placeholder state.
				if (result == null) {
					mHandler.sendEmptyMessage(MSG_GET_PRODUCT_DATA_FAILURE);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("conent")) {
						parseJson(jsonObject);
						mHandler.sendEmptyMessage(MSG_GET_PRODUCT_DATA_SUCCESS);
					}
				}
			} catch (JSONException e) {
				// JSON, protocol and I/O errors each post the failure code. A failure posted after
				// parseJson has already run leaves the fields it set in product.
				mHandler.sendEmptyMessage(MSG_GET_PRODUCT_DATA_FAILURE);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				mHandler.sendEmptyMessage(MSG_GET_PRODUCT_DATA_FAILURE);
				e.printStackTrace();
			} catch (IOException e) {
				mHandler.sendEmptyMessage(MSG_GET_PRODUCT_DATA_FAILURE);
				e.printStackTrace();
			}
		}

		/**
		 * Fills the shared static product, head, imagePath and detailImagePath. Any missing key
		 * throws JSONException before the success message is sent.
		 */
		private void parseJson(JSONObject jsonObject) throws JSONException {
			String conent = jsonObject.getString("conent");
			// "conent" carries the record as a JSON string, so it is parsed a second time here.
			JSONObject jsonConent = new JSONObject(conent);
			head = jsonConent.getString("userIcon");
			// 属性
			product.setId(jsonConent.getInt("id")); // 产品id
			product.setName(jsonConent.getString("name")); // 产品名称
			product.setSoldNumber(jsonConent.getString("soldNumber")); // 产品已购买的数量
			product.setUserInfoName(jsonConent.getString("userInfoName")); // 商园名称
			product.setNewPrice(jsonConent.getString("newPrice")); // 产品新售价
			product.setUserInfoId(jsonConent.getInt("userInfoId")); // 与产品对应的商园用户id
			product.setAreaName(jsonConent.getString("areaName")); // 省/自治区名称
			product.setStandard(jsonConent.getString("standard")); // 产品规格
			product.setIcon(jsonConent.getString("imageTop")); // 默认商品图片url
			product.setAvailableStatus(jsonConent.getInt("availableStatus")); // 产品状态
			product.setBranchClassName(jsonConent.getString("branchClassName")); // 产品对应的分类
			product.setDescription(jsonConent.getString("description")); // 产品详情
			product.setUserCreate(jsonConent.getString("userCreate")); // 产品对应的商园创建人
			product.setCityAreaName(jsonConent.getString("cityAreaName")); // 市区名称
			product.setCreateDate(jsonConent.getString("createDate")); // 创建时间
			product.setMobile(jsonConent.getString("mobile"));
			product.setBindMobile(jsonConent.getString("bindMobile")); // 商家绑定手机号码
			product.setBrowseNum(jsonConent.getInt("browseNum")); // 浏览次数
			product.setProductCount(jsonConent.getInt("productCount")); // 商家商品数
			// productImages is also a string holding a JSON array. Type 0 entries become the top
			// gallery, type 1 entries the detail images, and any other type is dropped.
			JSONArray productImagesArray = new JSONArray(jsonConent.getString("productImages")); // 所有图片
			imagePath = new ArrayList<String>();
			detailImagePath = new ArrayList<String>();
			for (int i = 0; i < productImagesArray.length(); i++) {
				if (productImagesArray.getJSONObject(i).getInt("type") == 0) { // 图片类型为0
					imagePath.add(productImagesArray.getJSONObject(i).getString("imageUrl")); // 所有图片的imageUrl
				} else if (productImagesArray.getJSONObject(i).getInt("type") == 1) { // 图片类型为1
					detailImagePath.add(productImagesArray.getJSONObject(i).getString("imageUrl")); 
				}
			}
			product.setImageUrls(imagePath);
			product.setDetailImagePath(detailImagePath);

		}

		/**
		 * Builds the envelope shared by all requests here: a "message" form field holding JSON
		 * with method, params, time and sign. The detail request sends the user id too, which is 0
		 * when logged out.
		 */
		private List<NameValuePair> initRequestData2(String timeString,
				String sign) throws JSONException {
			JSONObject params = new JSONObject();
			params.put("id", productId);
			params.put("userInfoId", userId);
			JSONObject message = new JSONObject();
			message.put("method", "getProductDetail");
			message.put("params", params);
			message.put("time", timeString);
			message.put("sign", sign);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			Log.i(tag,message.toString());
			return nvps;
		}
	}

	/** 是否收藏网络请求 */
	class GetColStatusThread extends Thread {

		private int userId;

		public GetColStatusThread(int userId) {
			this.userId = userId;
		}

		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils
					.getSign(timeString, "getListByParam");
			try {
				List<NameValuePair> nvps = initRequestData(timeString, sign);
				String result = HttpClientUtils.executeHttp(
						"https://shop.example/app/ProductCollectServlet", nvps);

				LogUtil.d(tag, "ProductDetailActivity.GetColStatusThread请求结果："
						+ result);
				// With no reply, no message is sent and the checkbox keeps its default state.
				if (result == null) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				String conent = jsonObject.getString("conent");
				JSONArray jsonArray = new JSONArray(conent);
				// Only the first element of the array is read. An empty array throws
				// JSONException, which is only printed.
				JSONObject statuObject = jsonArray.getJSONObject(0);
				String status = statuObject.getString("status");
				int statu = Integer.parseInt(status);

				// Status 0 means already collected. Any other value sends nothing, so the box
				// simply stays unchecked.
				if (statu == 0) { // 已收藏
					mHandler.sendEmptyMessage(MSG_PRODUCT_COLLECT_STATUS_TRUE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private List<NameValuePair> initRequestData(String timeString,
				String sign) throws JSONException {
			JSONObject params = new JSONObject();
			JSONObject message = new JSONObject();
			params.put("userInfoId", userId);
			params.put("productId", productId);
			// The favourite requests also carry the session id from the logged-in user, unlike the
			// detail and browse requests.
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "getListByParam");
			message.put("params", params);
			message.put("time", timeString);
			message.put("sign", sign);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}

	/** 设置收藏网络请求 */
	class SetCollectThread extends Thread {

		private String method;

		public SetCollectThread(String method) {
			this.method = method;
		}

		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			// The method given to the constructor ("insert" or "deleteByParam") is used both for
			// the signature and as the message method, so the two always match.
			String sign = HttpClientUtils.getSign(timeString, method);
			try {
				List<NameValuePair> nvps = initRequestData3(timeString, sign);
				String result = HttpClientUtils.executeHttp(
						"https://shop.example/app/ProductCollectServlet", nvps);
				// The reply is only logged. The checkbox is not changed to match the server's
				// answer.
				LogUtil.d(tag, "加入收藏" + result);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private List<NameValuePair> initRequestData3(String timeString,
				String sign) throws JSONException {
			JSONObject params = new JSONObject();
			params.put("userInfoId", MiaomutongApp.userInfo.getId());
			params.put("productId", productId);
			JSONObject message = new JSONObject();
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", method);
			message.put("params", params);
			message.put("time", timeString);
			message.put("sign", sign);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}

	/** 更新浏览次数网络请求 */
	class LookCountThread extends Thread {

		@Override
		public void run() {
			// Asks the server to add 1 to this product's browse count.
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "updateBrowseNum");
			JSONObject map2 = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				// A JSONException while building the message is only printed. The request is still
				// sent with whatever fields were set up to that point.
				map2.put("browseNum", 1);
				map2.put("id", productId);
				message.put("method", "updateBrowseNum");
				message.put("time", timeString);
				message.put("params", map2);
				message.put("sign", sign);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://shop.example/app/ProductServlet", nvps);
				LogUtil.d(tag, "浏览次数:" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
