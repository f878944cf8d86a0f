/*
 * Manages the user's account session. It logs in either by account and password or by a stored
 * sid, posts a signed JSON envelope to the user-info servlet, and stores the returned user record
 * in static fields of MiaomutongApp. After a login it binds a JPush alias, fetches unread messages
 * and the pay list, and logs into the Easemob chat once. Network work runs on background threads,
 * and outcomes reach the caller only as what-codes on its Handler. The other helpers read
 * MiaomutongApp.userInfo, so a login must have filled it first: avatar caching, the sid and score
 * requests, and the profile-completeness check.
 */
package com.welveto.module.account.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brilevan.common.LogUtil;
import com.brilevan.common.StringUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.welveto.MiaomutongApp;
import com.welveto.bean.UserListContant;
import com.welveto.common.ApiClient;
import com.welveto.common.BitmapUtil;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.push.PushManager;
import com.welveto.module.vipcenter.manager.PayManager;
import com.welveto.module.vipcenter.view.UserCentreFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
	protected static final String tag = AccountManager.class.getSimpleName();
	/**
	 * Handler what-codes. MSG_LOGIN_FAIL is -1 and MSG_CHAT_LOGIN_FAIL is 400; the codes 900, 405
	 * and 300 are sent literally further down.
	 */
	public static final int MSG_LOGIN_SUCCESS = 0X02;
	public static final int MSG_LOGIN_FAIL = -1;
	public static final int MSG_CHAT_LOGIN_SUCCESS = 4;
	public static final int MSG_USER_CONGEAL = 0X03;
	public static final int MSG_LOGIN_TIMEOUT = 6;
	public static final int MSG_PASSWORD_WRONG = 0X05;
	public static final int MSG_CHAT_LOGIN_FAIL = 400;
	public static final int MSG_USER_UN_EXIST = 0X06;
	public static final int MSG_WRONG_PHONE_NUMBER = 7;
	public static final int MSG_CONTENT_WRONG = 10;
	public static final int MSG_UNNEED_UPDATE = 11;
	public static final int MSG_GET_SUCCESS = 12;
	public static final int MSG_NETWORK_ERROR = 13;
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static AccountManager instance = null;
	private ArrayList<UserListContant> userContant;

	private AccountManager() {
	}

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * 用户登录
	 * 
	 * @param username
	 * @param password
	 */
	public void userLogin(final Context context, final Handler mHandler,
			final String username, final String password) {
		// Runs on a new thread, so no result is returned; every outcome is a message on mHandler,
		// and the handler's looper decides which thread handles it.
		new Thread() {
			public void run() {
				// Prefers the push token saved in the "push" preferences and falls back to
				// MiaomutongApp.pushTokenId when the saved value is empty.
				SharedPreferences sp = context.getSharedPreferences("push", 0);
				String tokenid = sp.getString(PushManager.TOKENID, "");
				if(StringUtils.isEmpty(tokenid)){
					tokenid = MiaomutongApp.pushTokenId;
				}
				String time = HttpClientUtils.getTimeString();
				// The sign is derived from the same time string that goes into the envelope,
				// together with the method name "login".
				String sign = HttpClientUtils.getSign(time, "login");
				// The request body is one form field, "message", holding {method, time, params,
				// sign}; params carries account, tokenid, osType "0" and password.
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject paramJson = new JSONObject();
				try {
					JSONObject message = new JSONObject();
					paramJson.put("account", username);
					paramJson.put("tokenid", tokenid);
					paramJson.put("osType", "0");
					paramJson.put("password", password);
					message.put("method", "login");
					message.put("time", time);
					message.put("params", paramJson);
					message.put("sign", sign);
					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.service.example/app/UserInfoServlet", nvps);
					// A null response from executeHttp is reported as a network error.
					if (result == null) {
						mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
					} else {
						JSONObject jsonObject = new JSONObject(result);
						// Any resultCode other than "0" is also reported as MSG_NETWORK_ERROR
						// rather than as a more specific code.
						if (!jsonObject.getString("resultCode").equals("0")) {
							mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
						} else {
							LogUtil.i(tag, "userLogin:" + result);
							// A reply with no "conent" object is read as an unknown account.
							if (!jsonObject.has("conent")) {
								mHandler.sendEmptyMessage(MSG_USER_UN_EXIST);
							} else {
								JSONObject content = jsonObject
										.getJSONObject("conent");
								// A status other than "OK" sends MSG_LOGIN_FAIL with the server's
								// "reason" string in msg.obj.
								if (!"OK".equals(content.getString("status"))) {
									Message msg = new Message();
									msg.what = MSG_LOGIN_FAIL;
									msg.obj = content.getString("reason");
									mHandler.sendMessage(msg);
								} else {
									// userInfo is replaced before the frozen check, so a frozen
									// user (status "1") leaves userInfo set while isLogin stays
									// unchanged.
									MiaomutongApp.userInfo = JsonUtil
											.parseUserInfoJson(content
													.getJSONObject("userInfo")
													.toString());
									if (MiaomutongApp.userInfo.getUserStatus()
											.equals("1")) {
										mHandler.sendEmptyMessage(MSG_USER_CONGEAL);
									} else {
										// sendSid2Server runs synchronously on this thread, so
										// MSG_LOGIN_SUCCESS is sent only after that request
										// returns or fails.
										sendSid2Server();
										MiaomutongApp.bindContact = MiaomutongApp.userInfo
												.isDefaultContact();
										MiaomutongApp.isLogin = true;
										MiaomutongApp.isCharg = false;
										// Success is signalled before the alias, unread-count,
										// pay-list and chat steps, so the handler can still
										// receive pay-list and chat messages afterwards.
										mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
										// Binds the push alias to the user id as a string; the
										// callback only prints the outcome.
										JPushInterface
												.setAlias(
														context,
														MiaomutongApp.userInfo
																.getId() + "",
														new TagAliasCallback() {

															@Override
															public void gotResult(
																	int code,
																	String message,
																	Set<String> tags) {
																if (code != 0) {
																	System.out
																			.println(message);
																} else {
																	System.out
																			.println("设置别名成功。"
																					+ message);
																}
															}
														});
										// 获取未读消息
										MiaomutongApp.unReadAppMessageNum = ApiClient
												.getNewMessage(context,
														MiaomutongApp.userInfo);

										PayManager.getInstance()
												.findUserAgencyPayPageList(
														mHandler, true);
										// isChat becomes true only in loginChat's onSuccess, so a
										// second login skips the chat login once the chat session
										// is up.
										if (!MiaomutongApp.isChat) {
											loginChat(context, mHandler,
													MiaomutongApp.userInfo
															.getAccount());
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception, JSON parse errors included, becomes MSG_NETWORK_ERROR.
					mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
					e.printStackTrace();
				}
			};

		}.start();
	}

	// 获取未读消息
	public void getMsg(final Context context) {
		// Fetches the unread count, then loops without sleeping until unReadAppMessageNum is
		// nonzero and sends 300 to StartActivity.mHandler. While the count stays 0 the thread
		// keeps spinning.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MiaomutongApp.unReadAppMessageNum = ApiClient.getNewMessage(
						context, MiaomutongApp.userInfo);
				while (true) {
					if (MiaomutongApp.unReadAppMessageNum != 0) {
						StartActivity.mHandler.sendEmptyMessage(300);
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * sid登录
	 */
	public void getUserInfo(final Context context, final Handler mHandler) {
		// Logs in with the saved sid. With no sid it sends no handler message at all.
		new Thread() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("push",
						Context.MODE_PRIVATE);
				String tokenid = sp.getString(PushManager.TOKENID, "");
				if (StringUtils.isEmpty(tokenid)) {
					tokenid = MiaomutongApp.pushTokenId;
				}
				String sid = MiaomutongApp.getSid(context);
				// Logs only whether a sid exists, not its value.
				LogUtil.i(tag, "sid present: " + !StringUtils.isEmpty(sid));
				if (!StringUtils.isEmpty(sid)) {
					String time = HttpClientUtils.getTimeString();
					String sign = HttpClientUtils.getSign(time,
							"findUserInfoBySid");
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					JSONObject paramJson = new JSONObject();
					JSONObject message = new JSONObject();
					try {
						paramJson.put("sid", sid);
						paramJson.put("tokenid", tokenid);
						message.put("method", "findUserInfoBySid");
						message.put("time", time);
						message.put("params", paramJson);
						message.put("sign", sign);
						// The sid goes both inside params and at the top level of the envelope.
						message.put("sid", sid);
						nvps.add(new BasicNameValuePair("message", message
								.toString()));
						String result = HttpClientUtils.executeHttp(
								"https://www.service.example/app/UserInfoServlet",
								nvps);
						if (result == null) {
							mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
						} else {
							JSONObject jsonObject = new JSONObject(result);
							if (!jsonObject.getString("resultCode").equals("0")) {
								mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
							} else {
								LogUtil.i("GG", "userLogin:" + result);
								// Unlike userLogin, there is no status or frozen-user check here,
								// and a reply without "conent" sends no message.
								if (jsonObject.has("conent")) {
									JSONObject j1 = new JSONObject(result)
											.getJSONObject("conent");
									MiaomutongApp.userInfo = JsonUtil
											.parseUserInfoJson(j1.getJSONObject(
													"userInfo").toString());
									MiaomutongApp.bindContact = MiaomutongApp.userInfo
											.isDefaultContact();
									MiaomutongApp.isLogin = true;
									MiaomutongApp.isCharg = false;
									JPushInterface.setAlias(context,
											MiaomutongApp.userInfo.getId() + "",
											new TagAliasCallback() {

												@Override
												public void gotResult(
														int code,
														String message,
														Set<String> tags) {
													if (code == 0) {
														System.out
																.println("设置别名成功。"
																		+ message);
													} else {
														System.out
																.println(message);
													}
												}
											});
									// 900 is sent once userInfo and the login flags are set.
									mHandler.sendEmptyMessage(900);

									// 405 is sent only when UserCentreFragment.instance is
									// non-null.
									if (UserCentreFragment.instance != null) {
										mHandler.sendEmptyMessage(405);
									}
									// 获取未读消息
									MiaomutongApp.unReadAppMessageNum = ApiClient
											.getNewMessage(context,
													MiaomutongApp.userInfo);

									PayManager.getInstance()
											.findUserAgencyPayPageList(
													mHandler, true);
									LogUtil.i(tag, "Sid loaded");
									// 300 follows the unread-count and pay-list fetches. getMsg
									// sends the same code to StartActivity.
									mHandler.sendEmptyMessage(300);
									if (!MiaomutongApp.isChat) {
										loginChat(context, mHandler,
												MiaomutongApp.userInfo
														.getAccount());
									}
								}
							}
						}
					} catch (Exception e) {
						// Exceptions are only printed, so the caller gets no message for them,
						// unlike in userLogin.
						e.printStackTrace();
					}
				}
			};

		}.start();
	}

	/**
	 * Asynchronous: the SDK calls the callback later, and the result reaches handler as
	 * MSG_CHAT_LOGIN_SUCCESS or MSG_CHAT_LOGIN_FAIL.
	 */
	public void loginChat(final Context context, final Handler handler,
			String account) {
		EMChatManager manager = EMChatManager.getInstance();
		manager.login(account, "YOUR_CHAT_PASSWORD", new EMCallBack() {
			private static final String tag = "EMChatManager";

			@Override
			public void onError(int code, String message) {
				LogUtil.i(tag, "登录聊天失败！！" + message);
				handler.sendEmptyMessage(MSG_CHAT_LOGIN_FAIL);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onSuccess() {
				// isChat is set before the success message, so the handler already sees it true.
				MiaomutongApp.isChat = true;
				handler.sendEmptyMessage(MSG_CHAT_LOGIN_SUCCESS);
			}
		});
	}

	/**
	 * 发送用户的Sid给服务器
	 */
	public void sendSid2Server() {
		// Blocking network call, so it must run off the main thread. It reads the sid from
		// MiaomutongApp.userInfo, which must already be set. The reply is only logged, and
		// failures are printed rather than reported.
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time, "loginBySid");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		JSONObject paramJson = new JSONObject();
		try {
			JSONObject message = new JSONObject();
			LogUtil.i(tag, "sending sid to server");
			paramJson.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "loginBySid");
			message.put("time", time);
			message.put("params", paramJson);
			message.put("sign", sign);
			nvps.add(new BasicNameValuePair("message", message.toString()));
			String result = HttpClientUtils.executeHttp(
					"https://www.service.example/app/UserInfoServlet", nvps);
			LogUtil.i(tag, "send2server:" + result);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户本人头像，先从内存中取，内存中没有的话从本地文件中取，没有的话从网络下载
	 * 
	 * @return
	 */
	public Bitmap getUserIcon() {
		// Looks in memory first, then the cache file, then the network. The download runs on its
		// own thread, so on a cold cache the bitmap read back here is usually still null, and a
		// later call returns the downloaded image.
		Bitmap bitmap = MiaomutongApp.userInfo.getBitmap();
		if (bitmap == null) {
			bitmap = BitmapUtil
					.getUserIconFromFile("/data/data/com.welveto/cache/UserIcon.png");
			if (bitmap != null) {
				// A file hit is kept in memory so the next call skips the disk read.
				MiaomutongApp.userInfo.setBitmap(bitmap);
			} else {
				downloadUserIcon();
				bitmap = MiaomutongApp.userInfo.getBitmap();
			}
		}
		return bitmap;
	}

	/**
	 * 将用户的头像下载下来写入内存以及本地文件，作为以后的缓存
	 */
	private void downloadUserIcon() {
		// Writes the decoded image to the cache file and to userInfo; nobody is notified when it
		// finishes.
		new Thread() {
			public void run() {
				HttpGet httpRequest = new HttpGet(
						MiaomutongApp.userInfo.getImageUrl());
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpResponse response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
							entity);
					InputStream is = bufferedHttpEntity.getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					// If decoding fails, nothing is cached, so the next getUserIcon call downloads
					// again.
					if (bitmap != null) {
						BitmapUtil
								.saveBitmapToFile(
										bitmap,
										"/data/data/com.welveto/cache/UserIcon.png");
						MiaomutongApp.userInfo.setBitmap(bitmap);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取环信SDK所获取的未读消息总数
	 * 
	 * @return
	 */
	private int getUnreadMsgCountTotal() {
		int unReadCount = 0;
		// Returns the Easemob SDK's unread total; nothing else is added to it.
		unReadCount += EMChatManager.getInstance().getUnreadMsgsCount();
		return unReadCount;
	}

	/**
	 * 将用户名，密码和sid存储或更新进SharePrefrence
	 * 
	 * @param context
	 * @param userName
	 * @param password
	 * @param sid
	 */
	public static void recordUser(Context context, String userName,
			String password, String sid) {
		// Each non-null argument is committed in its own synchronous edit, and a null leaves the
		// stored value unchanged. For example, recordUser(ctx, null, null, sid) updates only
		// "sid".
		SharedPreferences userInfoSP = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		if (userName != null) {
			userInfoSP.edit().putString("name", userName).commit();
		}
		if (password != null) {
			userInfoSP.edit().putString("password", password).commit();
		}
		if (sid != null) {
			userInfoSP.edit().putString("sid", sid).commit();
		}
	}

	/**
	 * 检查用户信息是否完整
	 * 
	 * @return
	 */
	public static Boolean isInfoEntired() {
		String name = MiaomutongApp.userInfo.getName();
		String mainBusiness = MiaomutongApp.userInfo.getMainBusiness();
		String userAdress = MiaomutongApp.userInfo.getAddress();
		String tel = MiaomutongApp.userInfo.getTel();
		String latitude = MiaomutongApp.userInfo.getMapLat();
		String longitude = MiaomutongApp.userInfo.getMapLong();
		// Returns false if any of the six fields is empty by StringUtils.isEmpty. For example, a
		// profile with everything but longitude filled in counts as incomplete.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(mainBusiness)
				|| StringUtils.isEmpty(userAdress) || StringUtils.isEmpty(tel)
				|| StringUtils.isEmpty(latitude)
				|| StringUtils.isEmpty(longitude)) {
			return false;
		} else
			return true;
	}

	/**
	 * Posts a score record with scoreValueId 2 for the current user, signed like the other
	 * requests with the same time and method name. The reply is only logged, and errors are
	 * printed.
	 */
	private class userScoreThread implements Runnable {

		@Override
		public void run() {
			String time = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(time, "userScoreInsert");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject paramJson = new JSONObject();
			try {
				JSONObject message = new JSONObject();
				paramJson.put("scoreValueId", 2);
				paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "userScoreInsert");
				message.put("time", time);
				message.put("params", paramJson);
				message.put("sign", sign);
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils
						.executeHttp("https://www.service.example/app/UserInfoScoreRecordsServlet", nvps);

				LogUtil.d(tag, "------------积分标识----:" + result);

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
