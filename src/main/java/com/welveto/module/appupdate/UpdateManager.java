/*
 * Fetches the latest version record from the server on a background thread and tells the caller's
 * Handler whether an update applies. The first entry of the returned list supplies versionNumber,
 * which is stored in MiaomutongApp.serverVersion before MiaomutongApp.checkUpdate decides. A
 * positive answer sends MSG_NEED_UPDATE with the download address; otherwise MSG_UNNEED_UPDATE is
 * sent.
 */
package com.welveto.module.appupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.common.http.HttpClientUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <h1>更新程序管理者</h1>
 * <STRONG>设计模式</STRONG><br/>
 * 类型：单例类<br/>
 * 功能：处理程序更新的相关逻辑．<br/>
 *
 */
public class UpdateManager {

	protected static final String tag = UpdateManager.class.getSimpleName();

	private static UpdateManager instance = null;

	/**
	 * 需要更新
	 */
	public static final int MSG_NEED_UPDATE = 20;
	public static final int MSG_UNNEED_UPDATE = 21;

	private UpdateManager() {

	}

	/**
	 * Returns the stored instance when one is set, otherwise a newly constructed manager.
	 */
	public static UpdateManager getInstance() {
		if (instance == null) {

			return new UpdateManager();
		} else {
			return instance;
		}
	}

	/**
	 * 从服务器端获取VersionID
	 * 
	 * @param context
	 * @param handler
	 */
	public void getVersionInfo(final Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				String timeStr = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(timeStr, "getListByParam");

				try {
					// This envelope carries only method, time and signature, with no session id or
					// params.
					JSONObject message = new JSONObject();

					message.put("method", "getListByParam");
					message.put("time", timeStr);
					message.put("sign", sign);

					ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.vendor.example/app/VersionServlet",
							nvps);
					// A null response, or one without conent, sends no message at all.
					if (result != null) {
						LogUtil.i(tag, "VersionServlet:" + result);
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("conent")) {

							String conentString = new JSONObject(result)
									.getString("conent");
							// Only index 0 of the array is read; for example, versionNumber "12"
							// stores serverVersion 12 before checkUpdate runs.
							String versionNumber = new JSONArray(conentString)
									.getJSONObject(0)
									.getString("versionNumber");
							MiaomutongApp.serverVersion = Integer
									.valueOf(versionNumber);
							// 判断是否可以升级
							if (MiaomutongApp.checkUpdate(context)) {
								LogUtil.d(tag, "可以升级");
								// The address is read from the key spelled adderss and passed to
								// the handler as msg.obj, a String.
								String address = new JSONArray(conentString)
										.getJSONObject(0).getString("adderss");
								Message msg = handler.obtainMessage();
								msg.what = MSG_NEED_UPDATE;
								msg.obj = address;
								handler.sendMessage(msg);

							} else {
								handler.sendEmptyMessage(MSG_UNNEED_UPDATE);
							}
						}

					}
				} catch (JSONException e) {
					// Exceptions are only printed, so the caller gets no message on failure.
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
}
