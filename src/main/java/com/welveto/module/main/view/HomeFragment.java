package com.welveto.module.main.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.brilevan.common.widget.CircleFlowIndicator;
import com.brilevan.common.widget.MyDialog;
import com.brilevan.common.widget.ViewFlow;
import com.brilevan.common.widget.tabactivity.DialogUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.AreaBean;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.GridViewAdapter2;
import com.welveto.common.widget.ImageAdapter1;
import com.welveto.module.account.manager.AccountManager;
import com.welveto.module.account.view.UserInfoActivity;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.account.view.contact.UserResetBindActivity;
import com.welveto.module.message.view.SpreadActivity;
import com.welveto.module.message.view.UserMessageActivity;
import com.welveto.module.product.view.NewProductsActivity;
import com.welveto.module.product.view.NeedinfoActivity;
import com.welveto.module.product.view.SpinnerAndTabActivity;
import com.welveto.module.search.SearchImdActivity;
import com.welveto.module.vipcenter.view.UserAllListActivity;
import com.welveto.module.webapp.view.WebAppListActivity;
import com.welveto.service.OnTabActivityResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class HomeFragment extends BaseActivity implements OnTabActivityResultListener{
	public static final String tag=HomeFragment.class.getSimpleName();
	public static HomeFragment instance=null;
	
	private com.brilevan.common.widget.ViewFlow viewFlow;
	private com.brilevan.common.widget.CircleFlowIndicator indicator;
	
	private static ImageButton unreadImage;
	private static TextView unreadLabel;
	
	private View searchBar;
	
	private ImageAdapter1 mAdapter;
	private String[] picsUrlArrays;
	private String[] types;
	private String[] contents;
	
	private Timer timer;
	
	private TextView userSumView;
	
	private GridView mGridView;
	private long exitTime = 0;
	
	private ArrayList<AreaBean>  areaList;
	
	private MyHandler mHandler;
	private int userTotality;
	
	private String name;
	private String mainBusiness;
	private String userAdress;
	private String contacPhone;
	
	private static final int GET_AMOUNT_SUCCESS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler=new MyHandler();
		
		instance=this;
		
		initView();
		
		
		new GetUserAmountThread().start();
	}
	
	/** 初始化界面中的组件 */
	private void initView() {
		viewFlow = (com.brilevan.common.widget.ViewFlow) findViewById(R.id.widget_viewFlow);
		indicator = (com.brilevan.common.widget.CircleFlowIndicator) findViewById(R.id.widget_viewFlowIndicator);
		
		//未读消息
		unreadLabel=(TextView) findViewById(R.id.msg_notice_pop);	
		unreadImage = (ImageButton) findViewById(R.id.msg_notice);
		unreadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeFragment.this,UserMessageActivity.class));
			}
		});
		
		searchBar = (View) findViewById(R.id.searchView);
		searchBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//搜索
				startActivity(new Intent(HomeFragment.this,SearchImdActivity.class));
			}
		});
		
		ImageButton service = (ImageButton) findViewById(R.id.service);
		service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//客服热线
				MyDialog.Builder builder = new MyDialog.Builder(HomeFragment.this);
				builder.setMessage("客服热线：0000-00000000\n服务时间：8:00-20:00");
				builder.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("立即咨询", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent= new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+"0000-00000000"));
						startActivity(intent);
					}
				});
				builder.create().show();
			}
		});
		
		TextView userListBtn=(TextView) findViewById(R.id.button_user_list);
		userListBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MiaomutongApp.isLogin){
					if(!UserInfoEntired()&&checkContact()){
						//全国联系人
						startActivity(new Intent(HomeFragment.this,UserAllListActivity.class));
					}
				}else{
					Toast.makeText(HomeFragment.this, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(HomeFragment.this,UserLoginActivity.class);
					intent.putExtra("activity_order", 0);
					startActivity(intent);
				}
			}
		});
		
		TextView webBtn=(TextView) findViewById(R.id.button_weiguanwang);
		webBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MiaomutongApp.isLogin){
					if(!UserInfoEntired()&&checkContact()){
						
						//微官网
						startActivity(new Intent(HomeFragment.this,WebAppListActivity.class));
					}
				}else{
					Toast.makeText(HomeFragment.this, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(HomeFragment.this,UserLoginActivity.class);
					intent.putExtra("activity_order", 0);
					startActivity(intent);
				}
			}
		});
		
		TextView contactsBtn=(TextView) findViewById(R.id.button_contacts);
		contactsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MiaomutongApp.isLogin){
					if(!UserInfoEntired()&&checkContact()){
						
						//我的联系人
						startActivity(new Intent(HomeFragment.this,PurchaseActivity.class));
					}
				}else{
					Toast.makeText(HomeFragment.this, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(HomeFragment.this,UserLoginActivity.class);
					intent.putExtra("activity_order", 0);
					startActivity(intent);
				}
			}
		});
		
		TextView newsBtn=(TextView) findViewById(R.id.button_news);
		newsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MiaomutongApp.isLogin){
					if(!UserInfoEntired()&&checkContact()){
						startActivity(new Intent(HomeFragment.this,NewProductsActivity.class));
					}
				}else{
					Toast.makeText(HomeFragment.this, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(HomeFragment.this,UserLoginActivity.class);
					intent.putExtra("activity_order", 0);
					startActivity(intent);
				}
			}
		});
		
		TextView mRelBtn = (TextView) findViewById(R.id.release);
		mRelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MiaomutongApp.isLogin){
					if(!UserInfoEntired()&&checkContact()){
						//发布需求
						startActivity(new Intent(HomeFragment.this,NeedinfoActivity.class));
					}
				}else{
					Toast.makeText(HomeFragment.this, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(HomeFragment.this,UserLoginActivity.class);
					intent.putExtra("activity_order", 0);
					startActivity(intent);
				}
			}
		});
		
		
		TextView mPopuBtn = (TextView) findViewById(R.id.popularize);
		mPopuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MiaomutongApp.isLogin){
					if(!UserInfoEntired()&&checkContact()){
						startActivity(new Intent(HomeFragment.this,SpreadActivity.class));
					}
				}else{
					Toast.makeText(HomeFragment.this, "请先登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(HomeFragment.this,UserLoginActivity.class));
				}
			}
		});
		
		if(MiaomutongApp.imageList!=null){
			if(MiaomutongApp.imageList.size()>0){
				initAdv();
			}
		}else{
			new GetDataThread().start();
		}
		initCityList();
		userSumView=(TextView) findViewById(R.id.home_user_sum);
	}
	
	
	public void initAdv(){
		picsUrlArrays=new String[MiaomutongApp.imageList.size()];
		types=new String[MiaomutongApp.imageList.size()];
		contents=new String[MiaomutongApp.imageList.size()];
		
		for(int i=0;i<MiaomutongApp.imageList.size();i++){
			picsUrlArrays[i]=MiaomutongApp.imageList.get(i).getPathUrl();
			types[i]=MiaomutongApp.imageList.get(i).getType();
			contents[i]=MiaomutongApp.imageList.get(i).getContent();
		}
		
		mAdapter=new ImageAdapter1(this,picsUrlArrays,contents,types);
		
		viewFlow.setAdapter(mAdapter);
		viewFlow.setmSideBuffer(picsUrlArrays.length);
		viewFlow.setFlowIndicator(indicator);
		viewFlow.setTimeSpan(3000);
		viewFlow.setSelection(picsUrlArrays.length * 1000);
		viewFlow.startAutoFlowTimer();
	}
	
	private void initCityList(){
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.requestFocus();
		GridViewAdapter2 mAdapter = new GridViewAdapter2(this,MiaomutongApp.cityList);
		mAdapter.setViewTextSize(16);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (view.getTag()!=null) {
					 
					//查看城市联系人列表
					SpinnerAndTabActivity.startActivity(HomeFragment.this, 2, position);
				}
			}
		});
	}
	
	/**
	 * 判读是否信息完整
	 * 
	 * @return 信息不完整时为true
	 */
	private boolean UserInfoEntired() {
		boolean istrue = false;
		name = MiaomutongApp.userInfo.getName();
		mainBusiness = MiaomutongApp.userInfo.getMainBusiness();
		userAdress = MiaomutongApp.userInfo.getAddress();
		contacPhone = MiaomutongApp.userInfo.getTel();
		if (name == null || name.equals("") || mainBusiness == null || mainBusiness.equals("") 
				|| contacPhone == null	|| contacPhone.equals("") || userAdress == null || userAdress.equals("")) {
			showDialogNoInfo(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(HomeFragment.this,UserInfoActivity.class);
					getParent().startActivityForResult(intent, 101);
				}
			});
			istrue = true;
		}
		return istrue;
	}

	@Override
	public void onResume() {
		super.onResume();
		HomeFragment.updateUnreadLabel();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (timer!=null) 
			timer.cancel();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (timer!=null) 
			timer.cancel();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 按两次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				DialogUtils.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mHomeIntent);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public int setLayoutResID() {
		return R.layout.home_activity;
	}
	
	
	private boolean checkContact(){
		boolean istrue = true;;
		if(!MiaomutongApp.bindContact){
			showDialogNoContact(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(HomeFragment.this,UserResetBindActivity.class);
					HomeFragment.this.startActivity(intent);
				}
			});
			
			istrue = false;
		}
		
		return istrue;
	}
	
	/**
	 * dialog提示
	 * 
	 * @param listener
	 */
	private void showDialogNoInfo(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("此项操作需要完善个人信息，是否立即前往？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void showDialogNoContact(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("此项操作需要绑定联系人，是否立即前往？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		AccountManager.getInstance().getUserInfo(HomeFragment.this, mHandler);
	}
	
	public static void updateUnreadLabel(){
		int count = MiaomutongApp.unReadAppMessageNum;
		if (unreadLabel != null) {
			if (count > 0) {
				unreadLabel.setText(count > 9 ? "…"	: String.valueOf(count));
				unreadLabel.setVisibility(View.VISIBLE);
			} else {
				unreadLabel.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 网络通信
	 */
	public class GetDataThread extends Thread{
		@Override
		public void run() {
			super.run();
			String timeString=HttpClientUtils.getTimeString();
			String sign=HttpClientUtils.getSign(timeString, "getListByParams");
			try {
				List<NameValuePair> nvps=initRequestData(timeString,sign);
				String result=HttpClientUtils.executeHttp("https://www.seedling-app.example/app/AdvertisingServlet", nvps);
				if (result!=null) {
					JSONObject jsonObject=new JSONObject(result);
					String conentString=jsonObject.getString("conent");
					JSONArray jsonArray= new JSONArray(conentString);
					MiaomutongApp.imageList=JsonUtil.parseAdvJson(jsonArray);
					mHandler.sendEmptyMessage(1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 初始化请求数据
		 * @param timeString
		 * @param sign
		 * @return
		 * @throws JSONException 
		 */
		private List<NameValuePair> initRequestData(String timeString, String sign) throws JSONException {
			JSONObject message=new JSONObject();
			message.put("method", "getListByParams");
			message.put("time", timeString);
			message.put("sign", sign);
			
			List<NameValuePair> nvps=new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}
	
	private class GetUserAmountThread extends Thread{
		@Override
		public void run() {
			super.run();
			String timeString=HttpClientUtils.getTimeString();
			String sign=HttpClientUtils.getSign(timeString, "getListNameCount");
			try {
				
				JSONObject message = new JSONObject();
				message.put("method", "getListNameCount");
				message.put("time", timeString);
				message.put("sign", sign);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				
				String result = HttpClientUtils.executeHttp(
						"https://www.seedling-app.example/app/AreaServlet", nvps);
				if (result != null) {
					LogUtil.d(tag, result);
					JSONObject jsonObject = new JSONObject(result);
					String conentString = jsonObject.getString("conent");
					String list = new JSONObject(conentString)
							.getString("list");
					userTotality = new JSONObject(conentString).getInt("sum");
					
					areaList = JsonUtil
							.parseAreaUserJson(new JSONArray(list));
					if (areaList != null) {
						mHandler.sendEmptyMessage(GET_AMOUNT_SUCCESS);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class MyHandler extends Handler{

		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1000:
				if (MiaomutongApp.imageList.size() > 0)
					initAdv();
				break;
				
			case GET_AMOUNT_SUCCESS:
				userSumView.setText(String.valueOf(1000+userTotality));
				break;
				
			default:
				break;
			}
		}
	}
}
