/*
 * A small screen with two buttons, handled by onClick, which sends the user on or closes a chain
 * of other screens. The first button opens SearchImdActivity and closes this screen. The second
 * closes this screen and every other screen whose static instance field is set, and asks
 * StartActivity to returnThePoint. showShare fills a OnekeyShare panel with a title, text, image
 * and site. SetCollectThread posts a signed request with the user id and productId and only logs
 * the reply.
 */
package com.welveto.module.message.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.brilevan.common.LogUtil;
import com.brilevan.component.onekeyshare.OnekeyShare;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.search.SearchImdActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePopupWindows extends Activity implements View.OnClickListener {
	public static final String tag = MessagePopupWindows.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_popupwindow);
		
		
		// Both lookups depend on the layout set just above; this activity is the click listener
		// for both buttons.
		Button mButton3 = (Button) findViewById(R.id.button3);
		Button mButton4 = (Button) findViewById(R.id.button4);

		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
	
	}

	/*
	 * 关闭当前页面
	 */
	public void close(View v){
		// The View argument is unused; a public void method taking one View is the form a layout
		// onClick attribute needs.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button3:// 随便逛逛
			// The search screen is started before finish, so it takes this popup's place.
			startActivity(new Intent(this,SearchImdActivity.class));
			finish();
			break;
		case R.id.button4:// 继续发布
		
			// Each static instance is null-checked because that screen may not be open; only the
			// open ones are finished.
			finish();
			if(SendMessageSuccessActivity.instance!=null){
				SendMessageSuccessActivity.instance.finish();
			}
			if(LookStationMsg.instance!=null){
				LookStationMsg.instance.finish();
			}
			if(UserMessageActivity.instance !=null){
				UserMessageActivity.instance.finish();
			}
			//单条信息推广详情页面
			if(MesageSendEffectActivity.instance != null){
				MesageSendEffectActivity.instance.finish();
			}
			if(SmsSendEffectActivity.instance != null){
				SmsSendEffectActivity.instance.finish();
			}
			if(SpreadActivity.instance != null){
				SpreadActivity.instance.finish();
			}
			if(SendMessageFailureActivity.instance!=null){
				SendMessageFailureActivity.instance.finish();
			}
			if(StartActivity.instance != null){
				// StartActivity is not finished; it is only told to return to its point.
				StartActivity.instance.returnThePoint();
			}
			if(RichTextDetailActivity.instance!=null){
				RichTextDetailActivity.instance.finish();
			}
			break;
		default:
			break;
		}
	}

	private void showShare() {
		 // The SDK is initialised before the share panel is built and shown.
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
		 // 标题
		 oks.setTitle(getString(R.string.share));
		 // 标题的网络链接
		 oks.setTitleUrl("http://www.app-share.example/app/download.html");
		 oks.setText("亲爱的小伙伴们，我的手机安装苗讯通了哦，快来看看我发布的苗木信息吧！下载、发布信息可是免费的哦！下载地址：http://www.app-share.example/app/download.html  也可扫描下面二维码直接下载。");
		 // 分享图片的网络地址
		  oks.setImageUrl("http://img0.ph.126.net/V7wjBU477mQ_3-LViipylA==/1309140116781456657.png");
		 // 分享的链接地址
		 oks.setUrl("http://img0.ph.126.net/V7wjBU477mQ_3-LViipylA==/1309140116781456657.png");
		 // 对这条分享的评论
		 oks.setComment("亲爱的小伙伴们，我的手机安装苗讯通了哦，快来看看我发布的苗木信息吧！下载、发布信息可是免费的哦！下载地址：http://www.app-share.example/app/download.html  也可扫描下面二维码直接下载。");
		 // 分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		 // 分享此内容的网站地址
		 oks.setSiteUrl("http://www.app-share.example/app/download.html");
		// 启动分享GUI
		oks.show(this);
	}
	
	/**
	 * Runs the network call off the main thread; the reply is only written to the log and is not
	 * passed back to any screen.
	 */
	class SetCollectThread extends Thread{
		private String method;
		
		public SetCollectThread(String method) {
			this.method = method;
		}
		
		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			// The sign is derived from this time string and the method, and both values go into
			// the message with it.
			String sign = HttpClientUtils.getSign(timeString, method);
			try {
				//封装请求参数
				List<NameValuePair> nvps = initRequestData3(timeString,sign);
				//执行请求
				String result = HttpClientUtils.executeHttp("https://www.app-server.example/app/ProductCollectServlet", nvps);
				LogUtil.d(tag, "加入收藏"+result);
			} catch (JSONException e) {
				// Failures are only printed, with no retry and no notice to the user.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/*
		 * 加入收藏请求数据
		 */
		private List<NameValuePair> initRequestData3(String timeString,String sign) throws JSONException {
			//封装请求信息
			JSONObject params = new JSONObject();
			// Reads the user from the static MiaomutongApp.userInfo; params is nested as a JSON
			// object inside message, and the whole message is sent as one form field.
			params.put("userInfoId", MiaomutongApp.userInfo.getId());
			params.put("productId", productId);
			
			// 发送请求
			JSONObject message = new JSONObject();
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", method);
			message.put("params",params);// 加入收藏
			message.put("time", timeString);
			message.put("sign", sign);
			// 封装请求参数
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}
	
	
	
	/**
	 * Read by initRequestData3 as the productId request parameter.
	 */
	private int productId;
	
	
}
