/*
 * Sends the signed-in user's score, sign-in/share and template requests to the app server, each on
 * a new background thread, and reports the outcome to a caller-supplied Handler as message codes.
 * Every method builds the same envelope: a timestamp, a sign derived from that timestamp and the
 * method name, the session id, the method name and a params object holding the user id, posted as
 * a single "message" form field. Results come back through Handler messages; getSignAndShare also
 * stores parsed score data in the application-wide signInBean. All methods read
 * MiaomutongApp.userInfo, so it must be set before any call.
 */
package com.welveto.module.score;

import android.os.Handler;
import android.os.Message;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreManager {
	public static final String tag = ScoreManager.class.getSimpleName();
	private static ScoreManager instance = null;

	private ScoreManager() {

	}

	public static ScoreManager getInstance() {
		return (instance == null) ? new ScoreManager() : instance;
	}

	/**
	 * Fetches the user's sign-in and share record; on resultCode "0" the "conent" string is parsed
	 * as JSON, converted by JsonUtil.getScoreJson into MiaomutongApp.signInBean and what 1 is sent
	 * with no obj, so the handler reads signInBean rather than msg.obj.
	 */
	public void getSignAndShare(final Handler handler) {
		new Thread() {
			public void run() {
				// 得到时间戳
				String time = HttpClientUtils.getTimeString();
				// The same time string goes into the envelope below, keeping the sign and the sent
				// time in step.
				String sign = HttpClientUtils.getSign(time, "getSignAndShare");
				// 参数
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject paramJson = new JSONObject();

				try {
					JSONObject requestJson = new JSONObject();
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
					requestJson.put("sid", MiaomutongApp.userInfo.getSid());
					requestJson.put("method", "getSignAndShare");
					requestJson.put("time", time);
					requestJson.put("params", paramJson);
					requestJson.put("sign", sign);
					nvps.add(new BasicNameValuePair("message", requestJson
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.app-server.example/app/UserInfoScoreRecordsServlet",
							nvps);
					// A null body is reported as what -1 with no obj, while a resultCode other
					// than "0" sends no message at all.
					if (result == null) {
						handler.sendEmptyMessage(-1);
					} else {
						System.out.println(result);
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("resultCode").equals("0")) {
							String conent = jsonObject.getString("conent");
							JSONObject json = new JSONObject(conent);
							MiaomutongApp.signInBean = JsonUtil
									.getScoreJson(json);
							handler.sendEmptyMessage(1);
						}
					}

				} catch (JSONException e) {
					// Parse errors, including a missing resultCode or conent key, and network
					// failures all send what -1 with a failure text as obj.
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1, "获取数据失败！"));

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1, "获取数据失败！"));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1, "获取数据失败！"));
				}
			}
		}.start();
	}
	/**
	 * @param handler
	 * @param isCalendar 点击日历做签到和签到分享操作，将返回的结果重新封装
	 */
	public void insertSignOrShare(final Handler handler, final int type,
			final boolean isCalendar) {
		// The reply code depends on both type and isCalendar: type 1 gives 21 (plain) or 31
		// (calendar), any other type 23 or 33; for example type 2 from the calendar yields what 33
		// with the conent "list" array as a JSON string.
		new Thread() {
			public void run() {
				// 得到时间戳
				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils
						.getSign(time, "insertSignOrShare");
				// 参数
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject paramJson = new JSONObject();

				try {
					JSONObject requestJson = new JSONObject();
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
					paramJson.put("recordType", type);
					requestJson.put("sid", MiaomutongApp.userInfo.getSid());
					requestJson.put("method", "insertSignOrShare");
					requestJson.put("time", time);
					requestJson.put("params", paramJson);
					requestJson.put("sign", sign);
					nvps.add(new BasicNameValuePair("message", requestJson
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.app-server.example/app/UserInfoScoreRecordsServlet",
							nvps);
					if (result == null) {
						handler.sendEmptyMessage(-1);
					} else {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.getString("resultCode").equals("0")) {
							// Without isCalendar conent is forwarded as its raw string; with it,
							// conent must be a JSON object holding a list array, or the getters
							// throw and what -1 is sent.
							if (!isCalendar) {
								String conent_1 = jsonObj.getString("conent");
								Message msg = new Message();
								msg.what = type == 1 ? 21 : 23;
								msg.obj = conent_1;
								handler.sendMessage(msg);
							} else {
								JSONObject conent_2 = jsonObj
										.getJSONObject("conent");
								Message msg = new Message();
								msg.what = type == 1 ? 31 : 33;
								msg.obj = conent_2.getJSONArray("list")
										.toString();
								handler.sendMessage(msg);
							}
						}
					}

				} catch (JSONException e) {
					// Every failure here sends a bare -1 with no obj, the same as a null body.
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Requests calendar records for recordType; conent must parse as a JSON array, which is
	 * re-serialised and sent as what 11 for type 1 and 13 otherwise.
	 */
	public void getCalendar7(final Handler handler, final int type) {
		new Thread() {
			public void run() {

				// 得到时间戳
				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(time, "getCalendar7");
				// 参数
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject paramJson = new JSONObject();

				try {
					JSONObject requestJson = new JSONObject();
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
					paramJson.put("recordType", type);
					requestJson.put("sid", MiaomutongApp.userInfo.getSid());
					requestJson.put("method", "getCalendar7");
					requestJson.put("time", time);
					requestJson.put("params", paramJson);
					requestJson.put("sign", sign);
					nvps.add(new BasicNameValuePair("message", requestJson
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.app-server.example/app/UserInfoScoreRecordsServlet",
							nvps);
					if (result == null) {
						handler.sendEmptyMessage(-1);
					} else {
						System.out.println(result);
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("resultCode").equals("0")) {
							String conent = jsonObject.getString("conent");
							JSONArray json = new JSONArray(conent);
							Message msg = new Message();
							msg.what = type == 1 ? 11 : 13;
							msg.obj = json.toString();
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Loads the user's selected template from a separate endpoint under method name
	 * getUserTempLate; on resultCode "0" the conent object is sent as a string with what 4.
	 */
	public void getSelectedTemplate(final Handler mHandler) {
		new Thread() {
			public void run() {
				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(time, "getUserTempLate");
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
					JSONObject requestJson = new JSONObject();
					requestJson.put("method", "getUserTempLate");
					requestJson.put("params", paramJson);
					requestJson.put("sid", MiaomutongApp.userInfo.getSid());
					requestJson.put("time", time);
					requestJson.put("sign", sign);
					ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("message", requestJson
							.toString()));
					String content = HttpClientUtils.executeHttp(
							"https://www.app-server.example/app/WebTemplateUserServlet",
							nvps);
					// A null body or a non-"0" resultCode sends nothing.
					if (content != null) {
						LogUtil.i(tag, content);
						JSONObject jsonObj = new JSONObject(content);
						if (jsonObj.getString("resultCode").equals("0")) {
							JSONObject arrays = new JSONObject(jsonObj
									.getString("conent"));
							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.obj = arrays.toString();
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any exception, including runtime ones, is caught here and reported as what 1
					// rather than -1.
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

}
