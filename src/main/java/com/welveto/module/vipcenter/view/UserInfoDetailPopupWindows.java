/*
 * Popup-style screen offering search, return-home and share actions for a merchant. When started
 * with a non-empty url extra, onCreate renders a QR image of that url at screen width, saves it to
 * the disk cache under the merchant name, and keeps the cached path for sharing. The return-home
 * action finishes each other screen found through its static instance field, then asks
 * StartActivity to returnThePoint. Sharing also posts a score record on a separate thread when the
 * user is logged in.
 */
package com.welveto.module.vipcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.FileUtils;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.product.view.NeedMessageDetaiActivity;
import com.welveto.module.product.view.NewProductsActivity;
import com.welveto.module.product.view.ProductDetailActivity;
import com.welveto.module.product.view.ProductListActivity;
import com.welveto.module.product.view.SpinnerAndTabActivity;
import com.welveto.module.search.SearchImdActivity;
import com.welveto.module.share.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**获取会员详细信息*/
public class UserInfoDetailPopupWindows extends Activity implements OnClickListener{
	public static final String tag = UserInfoDetailPopupWindows.class.getSimpleName();
	private String name;//商家名称
	private String url;//微官网地址
	private String path;//设置二维码图片路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_detail_popupwindow);
		
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		// QR generation and the file write happen only when a url is present; otherwise path stays
		// null.
		if (url != null && url.length() > 0) {
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			Bitmap bitmapQR2 = MiaomutongApp.createQR2Image(url, mDisplayMetrics.widthPixels);
			// Only the last path component of name is used, so a name of a/b gives the file b and
			// the cached path /miaomutongCache/b.png.
			String fileName = name != null ? new File(name).getName() : null;
			FileUtils.saveMyBitmap(this, fileName, bitmapQR2);
			path = FileUtils.getDiskCachePath(this, "/miaomutongCache/" + fileName + ".png");
		}
		
		// All three buttons route to onClick below, which switches on the view id.
		Button mButton1 = (Button) findViewById(R.id.button1);
		Button mButton2 = (Button) findViewById(R.id.button2);
		Button mButton3 = (Button) findViewById(R.id.button3);

		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
	}
	
	/**
	 * Closes the popup without taking any action.
	 */
	public void close(View view) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:// 搜索
			startActivity(new Intent(this, SearchImdActivity.class));
			// Finishing after starting search takes the popup off the back stack.
			finish();
			break;
		case R.id.button2:// 回到首页
			// Each screen publishes itself in a static instance field; the null check skips
			// screens that have not set one.
			if (UserAllListActivity.instance != null) {
				UserAllListActivity.instance.finish();
			}
			if (UserListDetailActivity.instance != null) {
				UserListDetailActivity.instance.finish();
			}
			if (VipMemberActivity.instance != null) {
				VipMemberActivity.instance.finish();
			}
			if (SpinnerAndTabActivity.instance != null) {
				SpinnerAndTabActivity.instance.finish();
			}
			if (ProductDetailActivity.instance != null) {
				ProductDetailActivity.instance.finish();
			}
			if (ProductListActivity.instance != null) {
				ProductListActivity.instance.finish();
			}
			if (NewProductsActivity.instance != null) {
				NewProductsActivity.instance.finish();
			}
			if (NeedMessageDetaiActivity.instance != null) {
				NeedMessageDetaiActivity.instance.finish();
			}			
			if (StartActivity.instance != null) {
				// StartActivity is not finished; it is told to returnThePoint instead.
				StartActivity.instance.returnThePoint();
			}
			finish();
			break;
		case R.id.button3:// 分享
			// Sharing requires the same non-empty url that produced the QR file in onCreate.
			if (url != null && url.length() > 0) {
				ShareUtils.showShareSeller(UserInfoDetailPopupWindows.this, url, name, path);
				// Score is recorded only for a logged-in user, and on a new thread because
				// executeHttp performs network I/O, which Android does not allow on the main
				// thread.
				if (MiaomutongApp.isLogin) {
					new Thread(new userScoreThread()).start();
				}
			} else {
				Toast.makeText(this, "该商家暂未开通微官网", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 积分采集
	 */
	private class userScoreThread implements Runnable{
		@Override
		public void run() {
			// Builds the same signed message shape as the list request, adding the session sid
			// from the logged-in user; scoreValueId is fixed at 10.
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "userScoreInsert");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject paramJson = new JSONObject();
			try {
				JSONObject messageJson = new JSONObject();
				paramJson.put("scoreValueId", 10);
				paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
	
				messageJson.put("sid", MiaomutongApp.userInfo.getSid());
				messageJson.put("method", "userScoreInsert");
				messageJson.put("time", timeString);
				messageJson.put("params", paramJson);
				messageJson.put("sign", sign);
	
				nvps.add(new BasicNameValuePair("message", messageJson.toString()));
				String result = HttpClientUtils.executeHttp("https://www.nursery-market.example/app/UserInfoScoreRecordsServlet", nvps);
				// The result is only logged, and failures are only printed, so the share action
				// does not depend on this request.
				LogUtil.d(tag, "------------积分标识----:"+result);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
