/*
 * Asks the server on a background thread whether the signed-in user has already received a coupon
 * and reports the answer to the caller's Handler. A status of "NO" sends MSG_USER_HUAFEI_TIPS, and
 * any other status sets MiaomutongApp.isShared instead. In both cases message 2 follows and
 * MiaomutongApp.isLogin is set.
 */
package com.welveto.module.activity;

import android.os.Handler;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.common.http.HttpClientUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <h1>获取活动的维护</h1>
 * 
 */
public class ActivityManager {

	protected static final String tag = ActivityManager.class.getSimpleName();

	/**
	 * 用户尚未获得过优惠券时发送，用于弹出提示界面
	 */
	public static final int MSG_USER_HUAFEI_TIPS = 30;
	private static ActivityManager instance = null;

	private ActivityManager() {

	}

	/**
	 * Returns the stored instance when one is set, otherwise a newly constructed manager.
	 */
	public static ActivityManager getInstance() {
		if (instance == null) {
			return new ActivityManager();
		} else {
			return instance;
		}
	}

	/**
	 * 检查当前用户有无获取优惠券的详情（看当前用户是否已经获得过优惠券）
	 * 
	 * @param mHandler
	 */
	public void checkUserWhetherOrNotGetACouponDetail(final Handler mHandler) {
		// Network and parsing run off the calling thread, so the result reaches the caller only
		// through mHandler messages.
		new Thread() {

			@Override
			public void run() {
				String timeStr = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(timeStr,
						"checkUserWhetherOrNotGetACouponDetail");

				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					JSONObject paramJson = new JSONObject();
					JSONObject message = new JSONObject();

					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());

					message.put("method",
							"checkUserWhetherOrNotGetACouponDetail");
					message.put("sid", MiaomutongApp.userInfo.getSid());
					message.put("time", timeStr);
					message.put("params", paramJson);
					message.put("sign", sign);

					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.vendor.example/app/CouponDetailServlet",
							nvps);
					// A null response ends the thread without sending any message.
					if (result == null) {
						return;
					}

					LogUtil.i(tag, result);
					JSONObject jsonObject = new JSONObject(result);
					// Both checks must pass; a non-zero resultCode or a missing conent sends
					// nothing and leaves the flags unchanged.
					if (jsonObject.getString("resultCode").equals("0")
							&& jsonObject.has("conent")) {
						String conentString = jsonObject.getString("conent");
						// conent is itself a JSON string and is parsed again to read status.
						JSONObject conentJsonObject = new JSONObject(
								conentString);
						// 尚未获得过优惠券时通知界面弹出提示
						if (conentJsonObject.getString("status").equals("NO")) {
							mHandler.sendEmptyMessage(MSG_USER_HUAFEI_TIPS);
						} else {
							// 标记为已分享
							MiaomutongApp.isShared=true;

						}

						// This is sent after either branch, so a user with no coupon produces 30
						// followed by 2.
						mHandler.sendEmptyMessage(2);
						LogUtil.i(tag, "login_success");
						MiaomutongApp.isLogin = true;
						

					}
				} catch (JSONException e) {
					// Failures are only printed, and the caller receives no message.
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
