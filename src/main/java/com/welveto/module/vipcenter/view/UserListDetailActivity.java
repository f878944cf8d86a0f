/*
 * Shows a merchant's detail page: values passed in the launching Intent are shown first, then a
 * worker thread posts a user-detail request to the server and fills in any gaps. The worker writes
 * shared fields (phone numbers, account, contact list and any blank profile values) and then sends
 * a status code to MyHandler, which runs on the thread that created it and updates the views. The
 * call and chat buttons stay disabled until a success message arrives, so their click code can
 * rely on the fields the worker set. The default contact's phone rows are inflated into a
 * container at runtime, one to three of them.
 */
package com.welveto.module.vipcenter.view;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.brilevan.common.LogUtil;
import com.brilevan.common.widget.AutoSplitTextView;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.UserListContant;
import com.welveto.common.JsonUtil;
import com.welveto.common.UIHelper;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.CircularImage;
import com.welveto.common.widget.UserListDetailAdapter;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.product.view.ProductListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人详细资料
 */
public class UserListDetailActivity extends BaseActivity{

	/**
	 * Labels for the default contact's name and QQ number, filled only when the contact list holds
	 * an entry with default status "1".
	 */
	private TextView default_contact,default_qq;
	
	/**
	 * User id from the Intent, defaulting to 0; it is sent as the request parameter and passed on
	 * to the product list and picture screens.
	 */
	private int id;
	
	/**
	 * name, date, address, mainBusiness and imageUrl come from the Intent. bindMobile and mobile
	 * come only from the server. url comes from the Intent extra "url" or, if blank, from the
	 * server's "webUserUrl".
	 */
	private String name,date,address,mainBusiness,imageUrl,bindMobile,mobile,url;
	
	/**
	 * Server account of the shown user, compared with the logged-in account to block chatting with
	 * oneself.
	 */
	private String account;
	
	private CircularImage userIcon;
	
	private TextView tvName;
	
	private TextView registerDate;
	
	private AutoSplitTextView mainBusinessMsg;

	private ImageButton userSetting;

	private Button buttonContact,buttonCall,buttonProduct;
	
	/**
	 * Contacts parsed from the server reply; null until the worker gets that far.
	 */
	private ArrayList<UserListContant> userContant;
	
	private UserListDetailAdapter adapter;
	
	private TextView company,companyaddress,visi,copy;
	
	private LinearLayout contactlayout,injectPhone;
	
	/**
	 * Status codes the worker sends to MyHandler as msg.what.
	 */
	private static final int GET_DATA_SUCCESS = 1;
	private static final int DOWNLOAD_DATA_FAIL = 2;
	private static final int GET_DATA_NULL = 3;
	private static final String tag = UserListDetailActivity.class.getSimpleName();
	
	private MyHandler mHandler;

	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static UserListDetailActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Created on the main thread, so handleMessage runs there and may touch views; it must
		// exist before the worker starts because the worker sends to it.
		mHandler = new MyHandler();
		// The request runs off the main thread; its result reaches the UI only through mHandler
		// messages.
		new Thread(new GetUserContactThread()).start();
	}

	@Override
	@SuppressLint("CutPasteId")
	protected void initWidget() {
		// Must run before the views are filled, because name, date, mainBusiness and imageUrl are
		// read further down.
		getIntentData();
		userIcon = (CircularImage) findViewById(R.id.user_icon);
		url = getIntent().getStringExtra("url");
		userSetting = (ImageButton) findViewById(R.id.user_setting);
		userSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserListDetailActivity.this,UserInfoDetailPopupWindows.class);
				intent.putExtra("url", url);
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});
		buttonContact = (Button) findViewById(R.id.button_contact);
		buttonContact.setEnabled(false);   //获取不到数据钱不让点击
		buttonContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat requires login, and a logged-in user whose account equals the shown account
				// gets a toast instead; account is set by the worker, which is why this button
				// waits for success.
				if (MiaomutongApp.isLogin) {
					if(!MiaomutongApp.userInfo.getAccount().equals(account)){
						UIHelper.showChat(UserListDetailActivity.this,name,account,imageUrl);
					}else{
						Toast.makeText(UserListDetailActivity.this, "您不能与自己聊天", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UserListDetailActivity.this, "请先登录！",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(UserListDetailActivity.this,
							UserLoginActivity.class));
				}
			}
		});
		buttonCall = (Button) findViewById(R.id.button_call);
		buttonCall.setEnabled(false);
		buttonCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Prefers the server's defaultMobile and dials the "tel" value only when that is
				// empty, e.g. defaultMobile "" and tel "12345" dials tel:12345; ACTION_CALL places
				// the call directly rather than opening the dialer.
				if(bindMobile.equals("")){
					Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+mobile));
					startActivity(phoneIntent);
				}else{
					Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+bindMobile));
					startActivity(phoneIntent);
				}
			}
		});
		buttonProduct = (Button) findViewById(R.id.button_product);
		buttonProduct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserListDetailActivity.this,ProductListActivity.class);
				intent.putExtra("userId", id);
				startActivity(intent);
			}
		});
		// Shows the Intent's image at once; the success case calls disPlay again with imageUrl,
		// which the worker replaces only when it was blank.
		MiaomutongApp.disPlay(imageUrl, userIcon);
		userIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserListDetailActivity.this,PictureActivity.class);
				intent.putExtra("url", imageUrl);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		tvName = (TextView) findViewById(R.id.user_name);
		registerDate = (TextView) findViewById(R.id.register_date);
		mainBusinessMsg = (AutoSplitTextView) findViewById(R.id.mainBusiness);
		tvName.setText(name);
		registerDate.setText(date);
		// When mainBusiness is null the view keeps its layout text until the success case sets it.
		if(mainBusiness!=null){
			mainBusinessMsg.setText(mainBusiness.length() > 0 ? mainBusiness : "暂无");
		}
		company = (TextView) findViewById(R.id.company);
		company.setText(name);
		companyaddress = (TextView) findViewById(R.id.address);
		contactlayout = (LinearLayout) findViewById(R.id.contactlayout);
		injectPhone = (LinearLayout) findViewById(R.id.inject);
		default_contact = (TextView) findViewById(R.id.default_contact);
		default_qq = (TextView) findViewById(R.id.qq);
		visi = (TextView) findViewById(R.id.visi);
		visi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs a non-empty url; before the worker fills a blank url, this and the copy
				// action only show the "not opened" toast.
				if(url!=null && url.length()>0){
					Uri uri = Uri.parse(url);  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(it);
				}else{
					Toast.makeText(UserListDetailActivity.this, "该商家暂未开通微官网", Toast.LENGTH_SHORT).show();
				}
			}
		});
		copy = (TextView) findViewById(R.id.copy);
		copy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (url != null && url.length() > 0) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(url);
					Toast.makeText(UserListDetailActivity.this,"链接已经复制到剪切板", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserListDetailActivity.this, "该商家暂未开通微官网", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Missing extras leave the strings null and id at 0; the worker treats null as blank and fills
	 * those fields from the server.
	 */
	protected void getIntentData(){
		id = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		date = getIntent().getStringExtra("date");
		address = getIntent().getStringExtra("address");
		mainBusiness = getIntent().getStringExtra("mainBusiness");
		imageUrl = getIntent().getStringExtra("imageUrl");
	}

	@Override
	public int setLayoutResID() {
		return R.layout.user_list_detail;
	}

	/**
	 * Builds a signed JSON message (method, time, params holding id, sign), posts it as the single
	 * form field "message", and reads the payload from the reply.
	 */
	class GetUserContactThread implements Runnable{
		@Override
		public void run() {
			// The same timestamp feeds both the sign and the message's time field, so the two must
			// stay paired.
			String timeString =  HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "getUserInfoDetail");
			String conent = null;
			JSONObject map2 = new JSONObject();
			JSONObject message = new JSONObject();
			try {
				map2.put("id", id);
				LogUtil.d(tag, "id:"+id);
				message.put("method","getUserInfoDetail");
				message.put("time",timeString);
				message.put("params",map2);
				message.put("sign", sign);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp("https://www.nursery-market.example/service/UserInfoServlet", nvps);
				LogUtil.d(tag, "获取商家详情:"+result);
				// A null result counts as a download failure and leaves every field unchanged.
				if (result == null) {
					mHandler.sendEmptyMessage(DOWNLOAD_DATA_FAIL);
					return;
				}
				// The reply carries the payload as a JSON string under "conent", so it is parsed
				// twice.
				conent=new JSONObject(result).getString("conent");
				JSONObject conentJsonObject = new JSONObject(conent);
				// getString throws JSONException when a key is absent, which sends
				// DOWNLOAD_DATA_FAIL even though fields assigned before that key keep their new
				// values.
				bindMobile = conentJsonObject.getString("defaultMobile");
				mobile = conentJsonObject.getString("tel");
				// Intent values take priority; each server value is used only when the current one
				// is null, empty or whitespace, as StringUtils.isBlank decides.
				if(StringUtils.isBlank(date)){
					date = conentJsonObject.getString("createDate");
				}
				if(StringUtils.isBlank(address)){
					// The address joins the province area, city area and street address with no
					// separators.
					address = conentJsonObject.getString("proAreaName")+conentJsonObject.getString("cityAreaName")+conentJsonObject.getString("address");
				}
				if(StringUtils.isBlank(imageUrl)){
					imageUrl = conentJsonObject.getString("imageUrl");
				}
				if(StringUtils.isBlank(mainBusiness)){
					mainBusiness = conentJsonObject.getString("mainBusiness");
				}
				if(StringUtils.isBlank(url)){
					url = conentJsonObject.getString("webUserUrl");
				}
				String userInfoContacts = conentJsonObject.getString("userInfoContacts");
				account = conentJsonObject.getString("account");
				
				JSONArray jsonArray = new JSONArray(userInfoContacts);
				userContant = JsonUtil.userContantJson(jsonArray);
				// Success is always sent first; an empty list then also sends GET_DATA_NULL, so
				// the handler receives both, in that order.
				mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
				if(userContant.size()==0){
					mHandler.sendEmptyMessage(GET_DATA_NULL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_DATA_FAIL);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_DATA_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_DATA_FAIL);
			}
		}
	}

	/**
	 * Dispatches the worker's status codes on the thread whose Looper it was built with.
	 */
	class MyHandler extends Handler {
		
		/**
		 * The default contact chosen in the success case, kept as a field so the click listeners
		 * below can read it after handleMessage returns.
		 */
		UserListContant contact = null;
		
		
		public MyHandler() {

		}

		/**
		 * Lets a caller choose the Looper; this activity uses only the no-argument form.
		 */
		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {

			// 此处可以更新UI.
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// Shown first, then hidden again below when no default contact is found.
				contactlayout.setVisibility(View.VISIBLE);
				buttonCall.setEnabled(true);
				buttonContact.setEnabled(true);
				// Shows a "none" placeholder when the address is empty.
				companyaddress.setText(address.length()>0 ? address:"暂无");
				registerDate.setText(date);
				mainBusinessMsg.setText(mainBusiness!=null && mainBusiness.length()>0 ? mainBusiness : "暂无");
				MiaomutongApp.disPlay(imageUrl, userIcon);
				if(userContant==null || userContant.size()==0){
					contactlayout.setVisibility(View.INVISIBLE);
					break;
				}else{
					// Scans every contact and keeps the last one whose default status is "1";
					// statuses "0","1","1" pick the third.
					for (int i = 0; i < userContant.size(); i++) {
						if(userContant.get(i).getDefaultStatus().equals("1")){
							contact = userContant.get(i);
						}
					}
					if(contact ==null){
						contactlayout.setVisibility(View.INVISIBLE);
						Toast.makeText(UserListDetailActivity.this, "商家没有绑定联系人！", Toast.LENGTH_SHORT).show();
					}else{
						default_contact.setText("联系人："+contact.getName());
						// The QQ line shows a placeholder when empty, and gets a copy-to-clipboard
						// listener only when non-empty.
						default_qq.setText("QQ号码："+(contact.getQq().length()>0 ? contact.getQq() : "暂无"));
						if(contact.getQq().length()>0){
							default_qq.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(contact.getQq());
									Toast.makeText(UserListDetailActivity.this, "QQ号已经复制到剪切板", Toast.LENGTH_SHORT).show();
								}
							});
						}
						//动态添加电话号码
						int length = 1;
						// The row count is the highest filled slot: a non-empty mobile3 gives 3
						// rows even when mobile2 is empty, in which case the second row shows a
						// blank number; with only mobile1 there is one row.
						if(contact.getBindMobile2().length()>0){
							length = 2;
						}
						if(contact.getBindMobile3().length()>0){
							length = 3;
						}
						for (int i = 0; i < length; i++) {
							// Each row is inflated without a parent, then appended to injectPhone
							// after its text and listener are set.
							LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_contacts_detail_phone, null);
							TextView tv = (TextView) layout.findViewById(R.id.phone);
							switch (i) {
							case 0:
								tv.setText("手机号码："+ contact.getBindMobile1());
								tv.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(final View v) {
										// Tapping a number opens the popup returned by showPop for
										// that number and the contact name, anchored below the
										// tapped row.
										showPop(contact.getBindMobile1(),contact.getName()).showAsDropDown(v);
									}
								});
								break;
							case 1:
								tv.setText("手机号码："+ contact.getBindMobile2());
								tv.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(final View v) {
										showPop(contact.getBindMobile2(),contact.getName()).showAsDropDown(v);
									}
								});
								break;
							case 2:
								tv.setText("手机号码："+ contact.getBindMobile3());
								tv.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(final View v) {
										showPop(contact.getBindMobile3(),contact.getName()).showAsDropDown(v);
									}
								});
								break;
							}
							injectPhone.addView(layout);
						}
						//动态添加电话号码
					}
				}
				break;
			case DOWNLOAD_DATA_FAIL:
				// A failure hides the contact block and asks the user to check the network.
				contactlayout.setVisibility(View.INVISIBLE);
				Toast.makeText(UserListDetailActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case GET_DATA_NULL:
				// Arrives right after the success message when the parsed contact list is empty.
				contactlayout.setVisibility(View.INVISIBLE);
				Toast.makeText(UserListDetailActivity.this, "商家没有绑定联系人！", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
}
