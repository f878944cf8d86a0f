/*
 * Runs the app's VIP and payment requests to a remote server on background threads and reports
 * each outcome to the caller's Handler as a Message. Every method starts its own thread, which
 * takes a time string and a signature from HttpClientUtils and builds a JSON envelope of sid,
 * time, sign and usually method and params. It posts that envelope as one form field and parses
 * the reply into a method-specific msg.what code. The logged-in user's data is read from
 * MiaomutongApp.userInfo. The agency-list call can also write an unpaid count to
 * MiaomutongApp.unPay.
 */
package com.welveto.module.vipcenter.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welveto.MiaomutongApp;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.vipcenter.model.FriendsBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Each public request method returns at once and delivers its result later through the Handler it
 * is given, so callers must match on the what codes each method uses. When the server returns
 * nothing, the handler gets no message.
 */
public class PayManager {
	private static PayManager instance = null;

	private PayManager() {
	}

	public static PayManager getInstance() {
		if (instance == null)
			return new PayManager();
		return instance;
	}

	protected static final String tag = PayManager.class.getSimpleName();

	/**
	 * 充值成功
	 */
	public static final int MSG_Charge_CHANGE_SUC = 301;

	// 传值key
	public static final String SCORE = "score";
	public static final String AMOUNT = "amount";

	/**
	 * 充值
	 * 
	 * @param context
	 *            上下文环境
	 * @param mHandler
	 *            主线程Handler
	 * @param money
	 *            充值金额
	 */
	public void change(final Context context, final Handler mHandler,
			final double money) {

		// Sends a recharge of the given amount for the current user; the context argument is not
		// read.
		final Thread thread = new Thread() {
			@Override
			public void run() {

				String time = HttpClientUtils.getTimeString();
				// The same time string goes into the signature and into the envelope's "time"
				// field, and the name passed to getSign is the one written to "method", so both
				// values must change together.
				String sign = HttpClientUtils.getSign(time, "recharge");

				String strPath = "https://www.vipserver.example/miaomutong/UserInfoServlet";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					JSONObject json = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					// The userInfo reads are inside the try, so a missing user ends in the catch
					// and is reported as 401 like any other failure.
					jsonParams.put("id", MiaomutongApp.userInfo.getId());
					jsonParams.put("rechargeSum", money);
					jsonParams.put("rechargeType", 3);
					json.put("sid", MiaomutongApp.userInfo.getSid());
					json.put("method", "recharge");
					json.put("time", time);
					json.put("params", jsonParams);
					json.put("sign", sign);

					// The whole envelope travels as the single form field "message"; every method
					// in this class uses this shape.
					nvps.add(new BasicNameValuePair("message", json.toString()));

					String resultData = HttpClientUtils.executeHttp(strPath,
							nvps);
					// A null reply leaves the handler without any message, so a caller waiting for
					// 301 or 401 should not rely on one always arriving.
					if (resultData != null) {
						JSONObject jResult = new JSONObject(resultData);
						// The status sits under the "conent" object. Only the value "OK" gives
						// MSG_Charge_CHANGE_SUC (301); any other value gives 401.
						JSONObject rResult = jResult.getJSONObject("conent");
						Object status = rResult.get("status");
						if (status.equals("OK")) {
							mHandler.sendEmptyMessage(MSG_Charge_CHANGE_SUC);
						} else {
							mHandler.sendEmptyMessage(401);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors and missing keys also give 401, so the caller cannot tell a
					// refused recharge from a local failure.
					mHandler.sendEmptyMessage(401);
				}
			}
		};
		thread.start();
	}

	/**
	 * 获取VIP价格
	 * 
	 * @param context
	 *            上下文环境
	 * @param mHandler
	 *            主线程Handler
	 */
	public void getPrice(final Context context, final Handler mHandler) {

		final Thread thread = new Thread() {
			@Override
			public void run() {

				String time = HttpClientUtils.getTimeString();
				// Asks for the VIP price list; this request has no params object, only sid,
				// method, time and sign.
				String sign = HttpClientUtils.getSign(time, "findVIPTypeNew");

				String strPath = "https://www.vipserver.example/miaomutong/UserInfoPayServlet";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					JSONObject json = new JSONObject();
					json.put("sid", MiaomutongApp.userInfo.getSid());
					json.put("method", "findVIPTypeNew");
					json.put("time", time);
					json.put("sign", sign);

					nvps.add(new BasicNameValuePair("message", json.toString()));

					String resultData = HttpClientUtils.executeHttp(strPath,
							nvps);
					if (resultData != null) {
						JSONObject jResult = new JSONObject(resultData);
						// The match needs resultCode to equal the string "0". Any other value, or
						// a failure, sends nothing to the handler.
						Object status = jResult.get("resultCode");
						if (status.equals("0")) {
							// Message 1000 carries the whole parsed reply as a JSONObject, so the
							// handler must read the price data out of it itself.
							Message msg = new Message();
							msg.obj = jResult;
							msg.what = 1000;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * 添加代理帐
	 * 
	 * @param context
	 *            上下文环境
	 * @param mHandler
	 *            主线程Handler
	 * @param agentProductName
	 *            代理商品名称
	 * @param vipType
	 *            VIP类型
	 * @param agentAccount
	 *            代理帐号
	 * @param remark
	 *            备注
	 */
	public void addUserAgencyPayForVIP(final Context context,
			final Handler mHandler, final String agentProductName,
			final String vipType, final String agentAccount, final String remark) {

		final Thread thread = new Thread() {
			@Override
			public void run() {

				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(time,
						"addUserAgencyPayForVIP");

				String strPath = "https://www.vipserver.example/miaomutong/UserAgencyPayServlet";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					JSONObject json = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("agentProductName", agentProductName);
					jsonParams.put("vipType", vipType);
					jsonParams.put("agentAccount", agentAccount);
					jsonParams.put("remark", remark);
					// The sid is written both inside params and in the outer envelope.
					jsonParams.put("sid", MiaomutongApp.userInfo.getSid());

					json.put("sid", MiaomutongApp.userInfo.getSid());
					json.put("method", "addUserAgencyPayForVIP");
					json.put("time", time);
					json.put("params", jsonParams);
					json.put("sign", sign);

					nvps.add(new BasicNameValuePair("message", json.toString()));

					String resultData = HttpClientUtils.executeHttp(strPath,
							nvps);
					if (resultData != null) {
						JSONObject jResult = new JSONObject(resultData);
						// The reply is read only when resultCode is "0"; otherwise no message is
						// sent.
						if ("0".equals(jResult.getString("resultCode"))) {
							System.out.println(resultData);
							JSONObject rResult = jResult
									.getJSONObject("conent");
							if ("OK".equals(rResult.getString("status"))) {
								// Success is what 1. A status other than "OK" sends what 0 with
								// the server's "reason" string as obj.
								mHandler.sendEmptyMessage(1);
							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = rResult.getString("reason");
								mHandler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * 获取代理帐列表
	 * 
	 * @param mHandler
	 *            主线程Handler
	 * @param isGetCount
	 *            是否统计未支付数量
	 */
	public void findUserAgencyPayPageList(final Handler mHandler,
			final boolean isGetCount) {

		final Thread thread = new Thread() {
			@Override
			public void run() {

				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(time,
						"findUserAgencyPayPageList");

				String strPath = "https://www.vipserver.example/miaomutong/UserAgencyPayServlet";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					JSONObject json = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					// Lists the entries whose agentId is the current user's id. It asks for page 1
					// with a page size of 1000, and no later page is requested, so the list holds
					// at most what that one page returns.
					jsonParams.put("agentId", MiaomutongApp.userInfo.getId());
					jsonParams.put("currentpage", 1);
					jsonParams.put("pagesize", 1000);

					json.put("sid", MiaomutongApp.userInfo.getSid());
					json.put("method", "findUserAgencyPayPageList");
					json.put("time", time);
					json.put("params", jsonParams);
					json.put("sign", sign);

					nvps.add(new BasicNameValuePair("message", json.toString()));

					String resultData = HttpClientUtils.executeHttp(strPath,
							nvps);
					if (resultData != null) {
						System.out.println(resultData);
						JSONObject jResult = new JSONObject(resultData);
						if (!"0".equals(jResult.getString("resultCode"))) {
							// Failure uses obtainMessage(-1, text), so obj holds a ready-made
							// error string.
							mHandler.sendMessage(mHandler.obtainMessage(-1, "获取数据失败！"));
						} else {
							// "conent" is read as a string and parsed again to reach "result",
							// which is passed on unparsed as a JSON array string.
							String list = new JSONObject(jResult
									.getString("conent")).getString("result");
							// With isGetCount, the list is decoded into FriendsBean objects,
							// reading dates with this pattern, and the entries whose status is "1"
							// are counted. For statuses "1", "2" and "1" the count is 2.
							if (isGetCount) {
								Gson sGson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd HH:mm:ss")
										.disableHtmlEscaping().create();
								List<FriendsBean> data = sGson
										.fromJson(
												list,
												new TypeToken<List<FriendsBean>>() {
												}.getType());
								int unPay = 0;
								// A null status makes equals throw. The catch then prints the
								// error, and neither 300 nor message 1 is sent.
								for (int i = 0; i < data.size(); i++) {
									if (data.get(i).getStatus().equals("1")) {
										unPay++;
									}
								}
								// The count is stored in the shared static before 300 is sent, so
								// a handler reacting to 300 already sees the new value.
								MiaomutongApp.unPay = unPay;
								mHandler.sendEmptyMessage(300);
							}
							// Message 1 with the raw list is sent in both modes; when counting, it
							// follows the 300 message.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = list;
							mHandler.sendMessage(msg);

						}
					}
				} catch (Exception e) {
					// Errors are only printed here; the handler receives nothing for them.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * 获取VIP商品签名
	 * 
	 * @param mHandler
	 *            主线程Handler
	 * @param operateType
	 *            操作类型
	 * @param type
	 *            类型
	 */
	public void vipAli(final Handler mHandler, final int operateType,
			final String type) {

		final Thread thread = new Thread() {
			@Override
			public void run() {

				String time = HttpClientUtils.getTimeString();
				// The payment-sign calls sign with getVipSign and a fixed key instead of a method
				// name, and their envelopes carry no "method" field, so only the endpoint path
				// selects the operation.
				String sign = HttpClientUtils.getVipSign(time,
						"<ALIPAY_SIGN_KEY>");

				String strPath = "https://www.vipserver.example/miaomutong/AlipayPcVipSign";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					JSONObject json = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("operateType", operateType);
					jsonParams.put("type", type);

					json.put("sid", MiaomutongApp.userInfo.getSid());
					json.put("time", time);
					json.put("params", jsonParams);
					json.put("sign", sign);

					nvps.add(new BasicNameValuePair("message", json.toString()));

					String resultData = HttpClientUtils.executeHttp(strPath,
							nvps);
					if (resultData != null) {
						System.out.println(resultData);
						JSONObject jResult = new JSONObject(resultData);
						// These replies keep "status" at the top level, not under "conent". On
						// "OK" the "content" string goes out as what 999; anything else sends -1.
						if ("OK".equals(jResult.getString("status"))) {
							Message msg = new Message();
							msg.obj = jResult.getString("content");
							msg.what = 999;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Here exceptions are reported as -1 too, so a handler for this call always
					// hears back unless the reply is null.
					mHandler.sendEmptyMessage(-1);
				}
			}
		};
		thread.start();
	}

	/**
	 * 微信VIP
	 * 
	 * @param mHandler
	 *            主线程Handler
	 * @param operateType
	 *            操作类型
	 * @param type
	 *            类型
	 */
	public void vipWx(final Handler mHandler, final int operateType,
			final String type) {

		final Thread thread = new Thread() {
			@Override
			public void run() {

				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getVipSign(time,
						"<WXPAY_SIGN_KEY>");

				// Same envelope as vipAli, but it is sent to a different endpoint with a different
				// signing key.
				String strPath = "https://www.vipserver.example/miaomutong/WxpayPcVipSign";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					JSONObject json = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("operateType", operateType);
					jsonParams.put("type", type);

					json.put("sid", MiaomutongApp.userInfo.getSid());
					json.put("time", time);
					json.put("params", jsonParams);
					json.put("sign", sign);

					nvps.add(new BasicNameValuePair("message", json.toString()));

					String resultData = HttpClientUtils.executeHttp(strPath,
							nvps);
					if (resultData != null) {
						System.out.println(resultData);
						JSONObject jResult = new JSONObject(resultData);
						// On "OK" the "wxpaydate" string goes out as what 998; any other status
						// sends -1.
						if ("OK".equals(jResult.getString("status"))) {
							Message msg = new Message();
							msg.obj = jResult.getString("wxpaydate");
							msg.what = 998;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					// An exception is only printed, and no message reaches the handler, so a
					// caller waiting for 998 or -1 may wait indefinitely.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * 获取Recharge商品签名
	 * 
	 * @param mHandler
	 *            主线程Handler
	 * @param operateType
	 *            操作类型
	 * @param type
	 *            类型
	 * @param price
	 *            金额
	 */
	public void rechargeAli(final Handler mHandler, final int operateType,
			final String type, final double price) {

		final Thread thread = new Thread() {
			@Override
			public void run() {

				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getVipSign(time,
						"<ALIPAY_SIGN_KEY>");

				// Like vipAli with an added "price". It also answers with 999 and the "content"
				// string, so one handler case can serve both calls.
				String strPath = "https://www.vipserver.example/miaomutong/AlipayPcExcessSign";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					JSONObject json = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("operateType", operateType);
					jsonParams.put("type", type);
					jsonParams.put("price", price);

					json.put("sid", MiaomutongApp.userInfo.getSid());
					json.put("time", time);
					json.put("params", jsonParams);
					json.put("sign", sign);

					nvps.add(new BasicNameValuePair("message", json.toString()));

					String resultData = HttpClientUtils.executeHttp(strPath,
							nvps);
					if (resultData != null) {
						System.out.println(resultData);
						JSONObject jResult = new JSONObject(resultData);
						if ("OK".equals(jResult.getString("status"))) {
							Message msg = new Message();
							msg.obj = jResult.getString("content");
							msg.what = 999;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					// Exceptions here send nothing, unlike vipAli, which sends -1.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * 微信充值
	 * 
	 * @param mHandler
	 *            主线程Handler
	 * @param operateType
	 *            操作类型
	 * @param type
	 *            类型
	 * @param price
	 *            金额
	 */
	public void rechargeWx(final Handler mHandler, final int operateType,
			final String type, final double price) {

		final Thread thread = new Thread() {
			@Override
			public void run() {

				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getVipSign(time,
						"<WXPAY_SIGN_KEY>");

				// Like vipWx with an added "price", sent to its own endpoint.
				String strPath = "https://www.vipserver.example/miaomutong/WxpayPcExcessSign";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					JSONObject json = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("operateType", operateType);
					jsonParams.put("type", type);
					jsonParams.put("price", price);
					json.put("sid", MiaomutongApp.userInfo.getSid());
					json.put("time", time);
					json.put("params", jsonParams);
					json.put("sign", sign);

					nvps.add(new BasicNameValuePair("message", json.toString()));

					String resultData = HttpClientUtils.executeHttp(strPath,
							nvps);
					if (resultData != null) {
						System.out.println(resultData);
						JSONObject jResult = new JSONObject(resultData);
						// It replies with 998 and "wxpaydate" like vipWx, and sends -1 for any
						// status other than "OK".
						if ("OK".equals(jResult.getString("status"))) {
							Message msg = new Message();
							msg.obj = jResult.getString("wxpaydate");
							msg.what = 998;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					// An exception is only printed; the handler gets no message.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
}
