/*
 * Shows the full details of one purchase request and offers ways to contact or explore its poster.
 * onCreate binds the views, takes the NeedMessage from the intent and, for a logged-in user,
 * inserts a browsing-history row into local SQLite. It then starts GetNeedThread, which fetches
 * the detail from the servlet and replaces needMessage and head. It posts MSG_GET_DATA_SUCCESS,
 * and the handler on the main thread wires the map click and calls setData to fill the views.
 * Click listeners are attached at once and read needMessage when clicked, so they use the intent's
 * copy until the fetch finishes and the fetched one afterwards.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.NeedMessage;
import com.welveto.common.JsonUtil;
import com.welveto.common.Utils;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.chat.ChatActivity;
import com.welveto.module.main.view.NaviMapActivity;
import com.welveto.module.share.ShareCallBack;
import com.welveto.module.share.ShareUtils;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购信息详情界面
 */
public class NeedMessageDetaiActivity extends Activity
{

	private static final String tag = NeedMessageDetaiActivity.class.getSimpleName();
	private ImageButton mImageButton;

	private ImageButton setting;
	private NeedMessage needMessage;
	private TextView contentView;
	private TextView priceView;
	private TextView numView;
	private TextView otherView;
	private TextView userNameView;
	private TextView createTimeView;
	private View shareView;
	private View otherProductListView;
	private View busniessView;
	private Button callButton;
	private RelativeLayout productMapView;
	private RelativeLayout messagaeEvaluate;
	private Button consultButton;
	/**
	 * The poster's icon, set by GetNeedThread and passed to the chat screen; it stays null until
	 * the fetch succeeds.
	 */
	private String head;
	private TextView msGNumber;

	private String mobile;
	private int userId;
	private String name;
	private String bindMobile;
	private SQLiteDatabase db;
	public static NeedMessageDetaiActivity instance = null;
	/**
	 * Taken from the intent's message and used both for the history row and as the id in the
	 * detail request.
	 */
	private int messageId;

	// handler使用的标识
	private static final int MSG_DOWNLOAD_DATA_FAIL = 1;
	/**
	 * what codes: 1 for a failed fetch, 2 for a successful one.
	 */
	private static final int MSG_GET_DATA_SUCCESS = 2;

	private MyHandler mHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_need);
		instance = this;
		mHandler = new MyHandler();

		// 初始化控件
		ininView();

		// 获取传递的参数
		needMessage = (NeedMessage) getIntent().getSerializableExtra("messageInfo");
		// 获取求购信息的id，查询详情的时候用到
		messageId = needMessage.getId();

		// 获取用户信息
		if (MiaomutongApp.isLogin)
		{
			// Only runs when logged in, because it reads MiaomutongApp.userInfo.
			userId = MiaomutongApp.userInfo.getId();
			name = MiaomutongApp.userInfo.getName();
			// Each visit inserts a new row with the message id, the user id and the current time
			// as yyyy-MM-dd HH:mm:ss. Nothing here checks for an earlier row, so repeat views add
			// more rows.
			db = MiaomutongApp.helper.getWritableDatabase();// 浏览记录（NeedMessageFragment 读取）
			db.execSQL("insert into needmessage (messageId, userId, createDate) values (?, ?, ?)", new Object[] {
					messageId, userId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
		}

		// 显示数据
		new GetNeedThread().start();

		// 页面点击事件
		setListener();

	}


	/**
	 * Runs only from the handler after a successful fetch, so it reads the server's copy of
	 * needMessage; every getter it uses must return non-null.
	 */
	private void setData()
	{
		contentView.setText(needMessage.getContent());
		
		// 处理价格
		if (Utils.isRealNumber(needMessage.getPriceAsk()))
		{

			// A price the Utils checks call decimal is parsed as a double, so "12.50" shows as
			// "12.5元". A whole number is parsed as an int. In both cases zero shows "面议" instead
			// of an amount. A real number that passes neither check leaves priceView unchanged.
			if (Utils.isDecimal(needMessage.getPriceAsk()))
			{
				double price = Double.parseDouble(needMessage.getPriceAsk());
				if (price == 0)
				{
					priceView.setText("面议");
				}
				else
				{
					priceView.setText(price + "元");
				}
			}
			else if (Utils.isWholeNumber(needMessage.getPriceAsk()))
			{
				int price = Integer.parseInt(needMessage.getPriceAsk());
				// 如果为0，显示面议
				if (price == 0)
				{
					priceView.setText("面议");
				}
				else
				{
					priceView.setText(price + "元");
				}
			}
		}
		else
		{
			priceView.setText(needMessage.getPriceAsk() + "");
		}


		// Empty text or a whole number equal to zero shows "不限". Other whole numbers go through
		// Long.parseLong, so "007" displays as "7". Any other text is shown as given.
		String number = needMessage.getNumber();
		// 数量为空或为0时显示不限
		if (number.length() == 0)
		{
			numView.setText("不限");
		}
		else if (Utils.isWholeNumber(number))
		{
			long n = Long.parseLong(number);
			if (n == 0)
			{
				numView.setText("不限");
			}
			else
			{
				numView.setText(n + "");
			}
		}
		else
		{
			numView.setText(number);
		}

		// 其他
		String other;
		// An empty other-requirements string is shown as "无".
		if (needMessage.getOtherAsk().equals(""))
		{
			other = "无";
		}
		else
		{
			other = needMessage.getOtherAsk();
		}
		otherView.setText(other);

		userNameView.setText(needMessage.getUserInfoName());
		// 格式化日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try
		{
			d = formatter.parse(needMessage.getCreateDate());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String da = sf.format(d);
		createTimeView.setText(da);
		// The purchase count is shown as text by concatenating an empty string.
		msGNumber.setText(needMessage.getUserPurchaseCount() + "");


	}


	/**
	 * Called once from onCreate after ininView, because every listener is attached to a view field
	 * set there.
	 */
	private void setListener()
	{
		// 分享
		shareView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The user id goes into the share callback's params. A JSONException while
				// building it is only logged, and the share still opens.
				JSONObject paramJson = new JSONObject();
				try
				{
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				ShareUtils.showShareProduct(NeedMessageDetaiActivity.this, "求购：" + needMessage.getContent(),
						new ShareCallBack(NeedMessageDetaiActivity.this, paramJson, 1, 0), 1, needMessage.getId());
			}
		});

		// 进入企业经营详情
		busniessView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(NeedMessageDetaiActivity.this, UserListDetailActivity.class);
				intent.putExtra("id", needMessage.getUserInfoId());
				intent.putExtra("name", needMessage.getUserInfoName());
				startActivity(intent);
			}
		});

		// 用户信息的评论
		messagaeEvaluate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(NeedMessageDetaiActivity.this, MessageEvaluateActivity.class);
				Bundle bundle = new Bundle();
				// 求购信息
				bundle.putSerializable("needMessage", needMessage);

				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// 用户的其他求购
		otherProductListView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userId", needMessage.getUserInfoId());
				intent.putExtras(bundle);
				intent.setClass(NeedMessageDetaiActivity.this, ProductNeedListActivity.class);
				startActivity(intent);
			}
		});

		// 拨打电话
		callButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Dials with the direct-call intent action. A non-empty bindMobile takes priority
				// over mobile. Nothing happens when mobile is null, and bindMobile must be
				// non-null because equals is called on it.
				bindMobile = needMessage.getBindMobile();
				mobile = needMessage.getMobile();
				if (mobile != null)
				{
					if (bindMobile.equals(""))
					{
						Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile));
						startActivity(phoneIntent);
					}
					else
					{
						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + bindMobile));
						startActivity(phoneIntent);
					}
				}

			}
		});

		// 在线咨询
		consultButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A logged-in user reaches chat only if their account differs from the poster's
				// mobile, so they cannot chat with their own post. A logged-out user gets a toast
				// and the login screen.
				if (MiaomutongApp.isLogin)
				{
					if (!MiaomutongApp.userInfo.getAccount().equals(needMessage.getMobile()))
					{

						Intent intent = new Intent(NeedMessageDetaiActivity.this, ChatActivity.class);
						intent.putExtra("toChatUserName", needMessage.getUserInfoName());
						intent.putExtra("toChatUserNumber", needMessage.getMobile());
						intent.putExtra("head", head);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(NeedMessageDetaiActivity.this, "您不能和自己聊天。", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(NeedMessageDetaiActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(NeedMessageDetaiActivity.this, UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// 返回按钮
		mImageButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				NeedMessageDetaiActivity.this.finish();
			}
		});

		// 设置
		setting.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(NeedMessageDetaiActivity.this, EvaluatePopupWindows.class);
				startActivity(intent);
			}
		});
	}


	/**
	 * Must run before setListener and before the handler calls setData, since both dereference
	 * these fields.
	 */
	private void ininView()
	{
		// 设置
		setting = (ImageButton) this.findViewById(R.id.product_setting);
		// 返回按钮
		mImageButton = (ImageButton) this.findViewById(R.id.button_back);
		// 求购内容
		contentView = (TextView) findViewById(R.id.need_product_content);
		// 价格
		priceView = (TextView) findViewById(R.id.product_detail_price);
		// 求购数量
		numView = (TextView) findViewById(R.id.product_detail_need_number);
		// 其他
		otherView = (TextView) findViewById(R.id.product_detail_need_other);
		// 用户信息
		userNameView = (TextView) findViewById(R.id.user_name);
		// 创建时间
		createTimeView = (TextView) findViewById(R.id.user_create_time);
		// 分享按钮
		shareView = findViewById(R.id.product_share_layout);
		// 地图
		productMapView = (RelativeLayout) findViewById(R.id.product_map_layout);

		// 评论
		messagaeEvaluate = (RelativeLayout) findViewById(R.id.message_evaluate_layout);
		// 用户的其他求购信息
		otherProductListView = findViewById(R.id.product_user_other_product_layout);

		// 拨打电话
		callButton = (Button) findViewById(R.id.button_call);
		// 在线咨询
		consultButton = (Button) findViewById(R.id.button_consult);
		// 用户求购数
		msGNumber = (TextView) findViewById(R.id.product_nb);
		// 企业经营状况
		busniessView = findViewById(R.id.business_detail_need_layout);
	}

	// 获取详情的线程
	class GetNeedThread extends Thread
	{
		/**
		 * This request sends no sid, so it also works for a logged-out user. A JSONException while
		 * building the envelope is only logged and the request is still sent. Any exception from
		 * sending or parsing falls into the catch and reports MSG_DOWNLOAD_DATA_FAIL.
		 */
		@Override
		public void run()
		{
			// 获取时间
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "getProductPurchaseDetail");
			JSONObject paramJson = new JSONObject();
			JSONObject message = new JSONObject();
			// post请求的参数
			try
			{
				// 参数
				paramJson.put("id", messageId);
				// 基本属性
				message.put("method", "getProductPurchaseDetail");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// 发送请求
			try
			{
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.server.example/app/ProductPurchaseServlet", nvps);
				// The server's "conent" field holds JSON text that is parsed twice: once here to
				// read userIcon, and once by JsonUtil to build the NeedMessage.
				String conentStr = new JSONObject(result).getString("conent");
				// 获取用户头像
				JSONObject object = new JSONObject(conentStr);
				head = object.getString("userIcon");

				// 调用JsonUtil中的方法，解析json，返回NeedMessage对象
				needMessage = JsonUtil.parseNeedMessageObjJson(conentStr);
				// Posted only after both head and needMessage are assigned, so the handler sees
				// the fetched values.
				mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_DATA_FAIL);
			}
		}
	}


	// 自定义handler
	class MyHandler extends Handler
	{

		/**
		 * Built with the no-argument constructor in onCreate, so messages are handled on the main
		 * thread.
		 */
		public MyHandler()
		{
		}


		public MyHandler(Looper L)
		{
			super(L);
		}


		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 此处可以更新UI
			switch (msg.what)
			{
			// After a failure setData never runs, so the views keep their layout defaults and the
			// map area gets no click listener.
			case MSG_DOWNLOAD_DATA_FAIL:
				Toast.makeText(NeedMessageDetaiActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case MSG_GET_DATA_SUCCESS:
				// The map listener is attached only here, so taps on the map do nothing until the
				// detail has loaded. It reads the coordinates and user fields when tapped.
				productMapView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("mapLat", needMessage.getMapLat());
						bundle.putString("mapLong", needMessage.getMapLong());
						bundle.putString("userName", needMessage.getUserInfoName());
						bundle.putString("userCreateTime", needMessage.getUserCreate());
						bundle.putInt("userId", needMessage.getUserInfoId());
						intent.putExtras(bundle);
						intent.setClass(NeedMessageDetaiActivity.this, NaviMapActivity.class);
						startActivity(intent);
					}
				});
				setData();
				break;

			default:
				break;
			}
		}
	}


	@Override
	protected void onStart()
	{
		
		super.onStart();
	}


	@Override
	protected void onStop()
	{
		
		super.onStop();
	}

}
