/*
 * Wraps the app's calls to its JSON-over-HTTP backend as static methods, along with helpers for
 * sharing, chat login and avatar download. Each backend call follows one pattern: take a time
 * string from HttpClientUtils, sign it together with the method name, build a JSON envelope
 * holding method, time, sign and optionally sid and params, then post it as the single form field
 * "message" to a servlet URL. Replies are read through their "conent" field. Several methods read
 * or change the shared MiaomutongApp.userInfo and MiaomutongApp.newMessageCount, and getUserInfo
 * follows a successful lookup with a sendSid2Server call. Checked JSON and HTTP exceptions are
 * caught and printed, and the method then falls back to its default result.
 */
package com.welveto.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.brilevan.common.LogUtil;
import com.brilevan.component.onekeyshare.OnekeyShare;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.CityBean;
import com.welveto.bean.UserInfo;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.chat.CommonUtils;
import com.welveto.module.setting.model.AppVersion;

import java.io.IOException;
import java.io.InputStream;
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
 * API客户端接口：网络请求接口
 */
public class ApiClient {
	/**
	 * Log tag passed to every LogUtil call in this class.
	 */
	protected static final String tag = ApiClient.class.getSimpleName();

	/**
	 * 获取新消息数量
	 * @param context
	 * @param userInfo
	 * @return
	 */
	public static int getNewMessage(Context context, UserInfo userInfo) {
		// The same time string is used to derive the sign and is also sent in the envelope next to
		// that sign.
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time,"getSendStatusCountByMap");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
		JSONObject map = new JSONObject();
		String reValue = "";
		int newMessageCount = 0;
		try {
			JSONObject parameters = new JSONObject();
			
			// These go under "params" and ask for the count of messages with sendType 1, addressed
			// to this user and with lookStatus 0.
			map.put("sendType", 1);//发送者类型
			map.put("receiveId", userInfo.getId());//接收方
			map.put("lookStatus", 0);//查看状态
			
			parameters.put("sid", userInfo.getSid());
			parameters.put("method", "getSendStatusCountByMap");
			parameters.put("time", time);
			parameters.put("params", map);
			parameters.put("sign", sign);
			
			nvps.add(new BasicNameValuePair("message", parameters.toString()));
			// The reply's "conent" holds another JSON object, e.g. {"conent":"{\"count\":\"3\"}"},
			// which is read in two steps to the string "3" and then to 3.
			reValue = HttpClientUtils.executeHttp("https://api.example/app/MessageServlet", nvps);
			LogUtil.d(tag, "getNewMessage:"+reValue);
			JSONObject object = new JSONObject(reValue);
			String json = object.getString("conent");
			object = new JSONObject(json);
			json = object.getString("count");
			// A count that is not a decimal integer makes Integer.valueOf throw
			// NumberFormatException, which none of the catch clauses below handle.
			newMessageCount = Integer.valueOf(json);
			// The broadcast goes out only after a successful parse; on a caught exception the
			// method returns 0 and sends nothing.
			sendBroadCast(context,newMessageCount);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newMessageCount;
	}
	
	/**
	 * 通知UI未查看消息数量改变
	 * @param context
	 * @param msgCount
	 */
	private static void sendBroadCast(Context context, int msgCount) {
		// The intent carries only the action "newMessageCount" and no extras.
		Intent mIntent = new Intent("newMessageCount");
		context.sendBroadcast(mIntent);
	}

	/**
	 * 获取城市数据
	 */
	public static ArrayList<CityBean> getCityData() {
		// Unlike the user-specific calls, this request sends no sid and no params, only method,
		// time and sign.
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time,"getListByParam");
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
		String value = "";
		ArrayList<CityBean> list = null;
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("method", "getListByParam");
			parameters.put("time", time);
			parameters.put("sign", sign);
			nvps.add(new BasicNameValuePair("message", parameters.toString()));
			value = HttpClientUtils.executeHttp("https://api.example/app/AreaServlet", nvps);
			JSONObject rev = new JSONObject(value);
			// If the reply lacks "conent" the list stays null, so callers get the same null as on
			// a network or parse failure; otherwise JsonUtil.cityJson builds the list from the
			// decoded array.
			if (rev.has("conent")) {
				list = new ArrayList<CityBean>();
				String cityStr = rev.getString("conent");
				JSONArray cityJson = new JSONArray(cityStr);
				list = JsonUtil.cityJson(cityJson);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * loginBySid
	 * @param sid
	 */
	public static void sendSid2Server(String sid){
		// The server's reply is discarded, and failures are only printed, so callers cannot tell
		// whether the sid was accepted.
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time,"loginBySid");
		
		JSONObject parameters;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
		JSONObject map = new JSONObject();
		try {
			parameters = new JSONObject();
			map.put("sid", sid);
			
			parameters.put("method", "loginBySid");
			parameters.put("time", time);
			parameters.put("params", map);
			parameters.put("sign", sign);
			
			nvps.add(new BasicNameValuePair("message", parameters.toString()));
			HttpClientUtils.executeHttp("https://api.example/app/UserInfoServlet", nvps);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取用户信息
	 * @param username
	 * @param tokenid
	 * @return
	 */
	public static UserInfo getUserInfo(String username, String tokenid) {
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time,"getUserInfoByName");
		
		JSONObject parameters;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
		JSONObject map = new JSONObject();
		UserInfo user = null;
		try {
			parameters = new JSONObject();
			map.put("account", username);
			map.put("tokenid", tokenid);
			// osType is sent as the string "0", not a number.
			map.put("osType", "0");
			
			parameters.put("method", "getUserInfoByName");
			parameters.put("time", time);
			parameters.put("params", map);
			parameters.put("sign", sign);
			
			nvps.add(new BasicNameValuePair("message", parameters.toString()));
			String value = HttpClientUtils.executeHttp("https://api.example/app/UserInfoServlet", nvps);
			// user starts as an empty UserInfo, so a null reply from executeHttp returns that
			// empty object; a reply without "conent", or any caught exception, returns null
			// instead.
			user = new UserInfo();
			LogUtil.i(tag, "getUserInfo："+value);
			if (value != null) {
				JSONObject rev = new JSONObject(value);
				if (rev.has("conent")) {
					// JsonUtil.parseUserInfoJson receives the whole reply string, not only its
					// "conent" part, and the sid it yields is posted straight back via
					// sendSid2Server as a second blocking request.
					user = JsonUtil.parseUserInfoJson(value);
					sendSid2Server(user.getSid());
				} else {
					user = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			user = null;
		} catch (IOException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}
	
	/**
	 * 标记消息状态--已查看
	 */
	public static void setMsgLook(int taskid){
		// MiaomutongApp.userInfo must be set before this runs, since both its id and its sid are
		// read here.
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time,"updateCount");
		JSONObject map = new JSONObject();
		JSONObject parameters = new JSONObject();
		try {
			map.put("userInfoId",MiaomutongApp.userInfo.getId());
			// lookCount and lookSum are always sent as 1 for the given taskMessageId; the reply is
			// ignored.
			map.put("lookCount", 1);
			map.put("lookSum", 1);
			map.put("taskMessageId", taskid);
			
			parameters.put("sid", MiaomutongApp.userInfo.getSid());
			parameters.put("method", "updateCount");
			parameters.put("time", time);
			parameters.put("params", map);
			parameters.put("sign", sign);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", parameters.toString()));
			HttpClientUtils.executeHttp("https://api.example/app/MessageSendStatusServlet", nvps);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 修改消息查看标记
	 */
	public static void setMsgHasLook(int taskid){
		// Marks one message record, identified by taskid sent as "id", as viewed on the message
		// servlet.
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time,"updateLookstatus");
		
		JSONObject parameters;
		JSONObject map = new JSONObject();
		try {
			map.put("id", taskid);
			
			parameters = new JSONObject();
			parameters.put("sid", MiaomutongApp.userInfo.getSid());
			parameters.put("method", "updateLookstatus");
			parameters.put("time", time);
			parameters.put("params", map);
			parameters.put("sign", sign);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
			nvps.add(new BasicNameValuePair("message", parameters.toString()));
			String returnString = HttpClientUtils.executeHttp("https://api.example/app/MessageServlet", nvps);
			LogUtil.d(tag, "发送信息是否查看状态到服务器:"+returnString);
			// The shared unread counter drops by one whenever the request returns without an
			// exception, whatever the reply says; a caught exception skips the decrement.
			MiaomutongApp.newMessageCount --;
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取最新版本
	 * @param context
	 * @return
	 */
	public static AppVersion getNewVersion(Context context){
		String time = HttpClientUtils.getTimeString();
		// The method name "getListByParam" matches the one in getCityData, so both build identical
		// envelopes and differ only in the servlet URL.
		String sign = HttpClientUtils.getSign(time,"getListByParam");
		
		String versionString  = "";
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("method", "getListByParam");
			parameters.put("time", time);
			parameters.put("sign",sign);
			
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", parameters.toString()));
			String reValue;
			reValue = HttpClientUtils.executeHttp("https://api.example/app/VersionServlet", nvps);
			LogUtil.d(tag,"更新版本返回结果："+reValue);
			JSONObject jobject = new JSONObject(reValue);
			// "conent" is taken as a JSON string and mapped by Gson onto AppVersion's fields by
			// name.
			versionString = jobject.getString("conent");
			Gson gson = new Gson();
			AppVersion version = gson.fromJson(versionString, AppVersion.class);
			return version;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when a caught exception occurs; a successful parse returns from inside the
		// try.
		return null;
	}

	/**
	 * 分享
	 */
	public static void showShare(Context context) {
		// ShareSDK is initialised on every call, just before the share dialog is configured and
		// shown.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// title标题
		oks.setTitle(context.getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://share.example/app/download.html");
		// text是分享文本
		oks.setText("亲爱的小伙伴们，我的手机安装苗讯通了哦，快来看看我发布的苗木信息吧！下载、发布信息可是免费的哦！下载地址：http://share.example/app/download.html"
				+ "  也可扫描下面二维码直接下载。");
		// The same image URL is used both as the shared picture and as the share link.
		oks.setImageUrl("http://img0.ph.126.net/V7wjBU477mQ_3-LViipylA==/1309140116781456657.png");
		oks.setUrl("http://img0.ph.126.net/V7wjBU477mQ_3-LViipylA==/1309140116781456657.png");
		oks.setText("亲爱的小伙伴们，我的手机安装苗讯通了哦，快来看看我发布的苗木信息吧！下载、发布信息可是免费的哦！下载地址：http://share.example/app/download.html"
				+ "  也可扫描下面二维码直接下载。");
		// site是分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share.example/app/download.html");
		// 启动分享GUI
		oks.show(context);
	}
	
	/**
	 * 登陆聊天服务器
	 * @param context
	 * @param currentUsername
	 * @param currentPassword
	 */
	public static void loginChat(Context context, String currentUsername, String currentPassword) {
		// 调用sdk登陆方法登陆聊天服务器
		if (!CommonUtils.isNetWorkConnected(context)) {
			// Without network the user sees a short toast and no login is attempted.
			Toast.makeText(context,R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}

		// Login runs asynchronously through the chat SDK; the callback only logs success, and
		// progress and error callbacks do nothing.
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				LogUtil.d(tag, "usercenter.登录聊天成功！！");
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
				//聊天服务器登陆失败
			}
		});
	}

	/**
	 * 下载存储用户头像
	 */
	public static void setUserIcon() {
		// Uses a fresh DefaultHttpClient rather than HttpClientUtils, and needs
		// MiaomutongApp.userInfo to have an image URL.
		HttpGet httpRequest = new HttpGet(MiaomutongApp.userInfo.getImageUrl());
			
		HttpClient httpclient = new DefaultHttpClient();   
		try {   
			HttpResponse response = httpclient.execute(httpRequest);   
			HttpEntity entity = response.getEntity();       
			// BufferedHttpEntity reads the whole response body into memory before BitmapFactory
			// decodes it.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);   
			InputStream is = bufHttpEntity.getContent();         
			
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// The bitmap is stored even when decoding returned null, which replaces any earlier
			// avatar with null; only a non-null bitmap is written to the cache file.
			MiaomutongApp.userInfo.setBitmap(bitmap);//设置用户头像到全局变量
			if(bitmap != null){
				BitmapUtil.saveBitmapToFile(bitmap,"/data/data/com.welveto/cache/UserIcon.png");//存储用户头像到本地缓存
			}
		} catch (ClientProtocolException e) {   
			e.printStackTrace();   
		} catch (IOException e) {   
			e.printStackTrace();   
		}    
	}
	
	/**
	 * Fetches the splash image URL from the index image servlet, returning null when the reply is
	 * null, when an exception is caught, or when no image is set.
	 */
	public static String downloadSplashPicture(){
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time,"getIndexImage");
		
		String splash_url = null;
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("method", "getIndexImage");
			parameters.put("time", time);
			parameters.put("sign", sign);
			
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message",
					parameters.toString()));
			String conent = HttpClientUtils.executeHttp("https://api.example/app/IndexImageServlet", nvps);
			if (conent != null) {
				JSONObject object = new JSONObject(conent);
				String imageObject = object.getString("conent");
				object = new JSONObject(imageObject);
				splash_url = object.getString("image");
				// The server marks "no image" with the literal text "null", e.g.
				// {"conent":"{\"image\":\"null\"}"}, which is turned into a real null here.
				if (splash_url.equals("null")) {
					splash_url = null;
				}else{
					LogUtil.d(tag, "开机图片："+conent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return splash_url;
		
	}
}
