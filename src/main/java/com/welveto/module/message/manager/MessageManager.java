/*
 * Sends message-deletion and message-detail requests to the server, each on its own new background
 * thread, and reports the outcome to the caller's Handler. Every method builds the same JSON
 * envelope of method name, time, params, sid and a sign derived from that time and method name. It
 * posts the envelope as the single form field "message" and then reads resultCode and "conent"
 * from the reply. Results arrive as Handler codes: -1 for no reply, a non-"0" resultCode or any
 * exception; 0 when resultCode is "0" but "conent" is absent; 1 on success. The calls share no
 * mutable state, so they can run in any order or at the same time.
 */
package com.welveto.module.message.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welveto.MiaomutongApp;
import com.welveto.common.http.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className：MessageManager 
 * @description: 短信任务管理类
 */
public class MessageManager {
	/**
	 * String values for operateType in the delete requests: "all" deletes everything and "batch"
	 * deletes by the IDs in deleteId.
	 */
	public static final String DELETE_ALL = "all";
	public static final String DELETE_BATCH = "batch";
	public static final String MOBILE = "0";
	public static final String SEND = "1";
	
	/**
	 * 定义内部变量
	 */
	private static MessageManager instance = null;

	/**
	 * 获取实例对象
	 */
	public static MessageManager getInstance() {
		// Returns the stored instance when it is non-null; otherwise it returns a newly built
		// MessageManager.
		return instance == null ? new MessageManager() : instance;
	}

	/**
	 * 删除用户信息的方法
	 */
	public void deleteMessage(final Context context, final Handler mHandler,
			final String operateType, final String deleteId,
			final String receiveId, final Integer[] position) {
		new Thread() {
			public void run() {
				// One timestamp feeds both the sign and the envelope's time field, so the two
				// always describe the same moment.
				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(time, "deleteMessage");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject message = new JSONObject();
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("operateType", operateType);
					paramJson.put("deleteId", deleteId);
					paramJson.put("receiveId", receiveId);

					message.put("method", "deleteMessage");
					message.put("time", time);
					message.put("params", paramJson);
					// If the app's userInfo is not set, the NullPointerException here is caught
					// below and reported as -1.
					message.put("sid", MiaomutongApp.userInfo.getSid());
					message.put("sign", sign);
					// The whole envelope travels as one serialized JSON string under the form key
					// "message".
					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					// 访问信息servlet
					String conent = HttpClientUtils.executeHttp(
							"https://api.service.example/app/MessageServlet", nvps);
					System.out.println(conent);
					if (conent == null) {// 无数据返回
						mHandler.sendEmptyMessage(-1);
					} else {
						JSONObject jsonObject = new JSONObject(conent);
						// getString throws if resultCode is missing, which also lands in the catch
						// block and yields -1.
						if (!jsonObject.getString("resultCode").equals("0")) {// 请求状态不为0
							mHandler.sendEmptyMessage(-1);
						} else {
							if (!jsonObject.has("conent")) {// 没有返回结果
								mHandler.sendEmptyMessage(0);
							} else {// 执行成功
								Message msg = new Message();
								msg.what = 1;
								// The caller's own position array is handed back as msg.obj, so
								// the handler receives exactly the positions it passed in.
								msg.obj = position;
								mHandler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * 删除用户信息task的方法
	 * 
	 * operateType = "all"; 全部删除
	 * 
	 * operateType = "batch";根据ID删除
	 */
	public void deleteMessageTask(final Context context,
			final Handler mHandler, final String operateType,
			final String deleteId, final String userInfoId,
			final String sendType, final Integer[] position) {
		// Same request and reply handling as deleteMessage, but it adds userInfoId and sendType,
		// signs with "deleteMessageTask" and posts to the message task servlet.
		new Thread() {
			public void run() {
				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(time, "deleteMessageTask");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject message = new JSONObject();
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("operateType", operateType);
					paramJson.put("deleteId", deleteId);
					paramJson.put("userInfoId", userInfoId);
					paramJson.put("sendType", sendType);

					message.put("method", "deleteMessageTask");
					message.put("time", time);
					message.put("params", paramJson);
					message.put("sid", MiaomutongApp.userInfo.getSid());
					message.put("sign", sign);
					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					// 访问信息任务servlet
					String conent = HttpClientUtils.executeHttp(
							"https://api.service.example/app/MessageTaskServlet", nvps);
					System.out.println(conent);
					if (conent == null) {// 无数据返回
						mHandler.sendEmptyMessage(-1);
					} else {
						JSONObject jsonObject = new JSONObject(conent);
						if (!jsonObject.getString("resultCode").equals("0")) {// 请求状态不为0
							mHandler.sendEmptyMessage(-1);
						} else {
							if (!jsonObject.has("conent")) {// 没有返回结果
								mHandler.sendEmptyMessage(0);
							} else {// 执行成功
								Message msg = new Message();
								msg.what = 1;
								msg.obj = position;
								mHandler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
	
	/**
	 * 根据短信ID查询短信明细的方法
	 */
	public void findMessageDetail(final Handler mHandler, final int id) {
		new Thread() {
			public void run() {
				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(time, "findMessageDetail");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject message = new JSONObject();
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("id", id);

					message.put("method", "findMessageDetail");
					message.put("time", time);
					message.put("params", paramJson);
					message.put("sid", MiaomutongApp.userInfo.getSid());
					message.put("sign", sign);
					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					// 访问信息servlet
					String conent = HttpClientUtils.executeHttp(
							"https://api.service.example/app/MessageServlet", nvps);
					System.out.println(conent);
					if (conent == null) {// 无数据返回
						mHandler.sendEmptyMessage(-1);
					} else {
						JSONObject jsonObject = new JSONObject(conent);
						if (!jsonObject.getString("resultCode").equals("0")) {// 请求状态不为0
							mHandler.sendEmptyMessage(-1);
						} else {
							if (!jsonObject.has("conent")) {// 没有返回结果
								mHandler.sendEmptyMessage(0);
							} else {// 执行成功
								// getJSONObject throws if "conent" is not a JSON object, which
								// sends -1 through the catch block.
								JSONObject json = jsonObject.getJSONObject("conent");
								if("OK".equals(json.getString("status"))){
									JSONArray array = json.getJSONArray("message");
									Message msg = new Message();
									// Only the first element of conent.message is delivered, as
									// JSON text; an empty array makes get(0) throw, so the caller
									// gets -1.
									msg.obj = array.get(0).toString();
									msg.what = 1;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(-1);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
}
