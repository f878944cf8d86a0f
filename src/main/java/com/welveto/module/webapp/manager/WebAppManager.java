/*
 * Sends three web-template requests (list templates, fetch the user's current template, choose a
 * template) to a remote servlet, each on a new background thread, and reports results to a
 * caller-supplied Handler using the MSG_ codes. Each request wraps the method name, params,
 * session id, time string and a sign into one JSON message posted as a form field. A resultCode of
 * "0" means success, and the "conent" field carries the payload. The shared instance also owns a
 * progress dialog that is shown on creation and dismissed by closeProgress.
 */
package com.welveto.module.webapp.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.webapp.model.WebAppTemplate;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebAppManager {
	protected static final String tag = WebAppManager.class.getSimpleName();

	/**
	 * These codes go in Message.what. MSG_NETWORK_ERRO is also sent for a non-"0" resultCode and
	 * for parse exceptions, not only for failed connections.
	 */
	public static final int MSG_GET_DATA_SUCCESS = 2;
	public static final int MSG_CHOOSE_TEMPLATE_SUCCESS = 3;
	public static final int MSG_GET_DETAIL_SUCCESS = 4;
	public static final int MSG_NETWORK_ERRO = 1;

	private static WebAppManager instance = null;
	private Context context;
	private ProgressDialog progressDialog;

	/**
	 * Shows a cancelable progress dialog right away, so it appears during the first getInstance
	 * call, on that call's context.
	 */
	private WebAppManager(Context context) {
		this.context = context;
		progressDialog = ProgressDialog.show(context, "提示", "正在配置模版，请稍候.");
		progressDialog.setCancelable(true);
	}

	/**
	 * The context from the first call is the only one kept; later calls return the same instance
	 * and ignore their argument.
	 */
	public static WebAppManager getInstance(Context context) {
		if (instance == null) {
			synchronized (WebAppManager.class) {
				if (instance == null) {
					instance = new WebAppManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Asks for page 1 with pagesize 1000, so one call returns up to 1000 templates. On success obj
	 * is the "result" string inside "conent"; a null response, a non-"0" resultCode or any
	 * exception sends MSG_NETWORK_ERRO instead.
	 */
	public void getWebTemplateList(final Handler mHandler) {
		new Thread() {
			public void run() {
				String timeString = HttpClientUtils.getTimeString();
				// The sign covers the time string and the method name, so both must equal the
				// "time" and "method" values put into message below.
				String sign = HttpClientUtils.getSign(timeString,
						"findWebTemplateList");
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
					paramJson.put("pagesize", 1000);
					paramJson.put("currentpage", 1);

					JSONObject message = new JSONObject();
					message.put("method", "findWebTemplateList");
					message.put("params", paramJson);
					message.put("sid", MiaomutongApp.userInfo.getSid());
					message.put("time", timeString);
					message.put("sign", sign);
					ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// The whole request travels as a single form field named "message" holding the
					// serialized JSON.
					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.webtemplate-host.example/portal/WebTemplateServlet",
							nvps);
					if (result == null) {
						mHandler.sendEmptyMessage(WebAppManager.MSG_NETWORK_ERRO);
					} else {
						LogUtil.i(tag, result);
						JSONObject resultObject = new JSONObject(result);
						if (!resultObject.getString("resultCode").equals("0")) {
							mHandler.sendEmptyMessage(WebAppManager.MSG_NETWORK_ERRO);
						} else {
							// "conent" holds a JSON object encoded as a string, hence this second
							// parse.
							JSONObject array = new JSONObject(resultObject
									.getString("conent"));
							Message msg = mHandler.obtainMessage();
							msg.what = WebAppManager.MSG_GET_DATA_SUCCESS;
							msg.obj = array.getString("result");
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(WebAppManager.MSG_NETWORK_ERRO);
				}
			}
		}.start();
	}

	/**
	 * On resultCode "0", posts MSG_GET_DETAIL_SUCCESS with the parsed "conent" object
	 * re-serialized as obj. A null response or another resultCode sends no message; only
	 * exceptions send MSG_NETWORK_ERRO.
	 */
	public void getSelectedTemplate(final Handler mHandler) {
		new Thread() {
			@Override
			public void run() {
				String timeString = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(timeString,
						"getUserTempLate");
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
					JSONObject message = new JSONObject();
					message.put("method", "getUserTempLate");
					message.put("params", paramJson);
					message.put("sid", MiaomutongApp.userInfo.getSid());
					message.put("time", timeString);
					message.put("sign", sign);
					ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.webtemplate-host.example/portal/WebTemplateUserServlet",
							nvps);
					if (result != null) {
						LogUtil.i(tag, result);
						JSONObject resultObject = new JSONObject(result);
						if (resultObject.getString("resultCode").equals("0")) {
							JSONObject array = new JSONObject(resultObject
									.getString("conent"));
							Message msg = mHandler.obtainMessage();
							msg.what = WebAppManager.MSG_GET_DETAIL_SUCCESS;
							msg.obj = array.toString();
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(WebAppManager.MSG_NETWORK_ERRO);
				}
			}
		}.start();
	}

	/**
	 * Sends the user's id, name and account with the template's url, name and id.
	 */
	public void chooseTemplate(final Handler mHandler,
			final WebAppTemplate template) {
		new Thread() {
			public void run() {
				String timeString = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(timeString,
						"chooseTemplate");
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
					paramJson.put("userInfoName", MiaomutongApp.userInfo
							.getName());
					paramJson.put("userInfoAccount", MiaomutongApp.userInfo
							.getAccount());
					paramJson.put("templateUrl", template.getTemplateUrl());
					paramJson.put("webTemplateName", template.getName());
					paramJson.put("webTemplateId", template.getId());

					JSONObject message = new JSONObject();
					message.put("method", "chooseTemplate");
					message.put("params", paramJson);
					message.put("sid", MiaomutongApp.userInfo.getSid());
					message.put("time", timeString);
					message.put("sign", sign);
					ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("message", message
							.toString()));
					String result = HttpClientUtils.executeHttp(
							"https://www.webtemplate-host.example/portal/WebTemplateUserServlet",
							nvps);
					if (result == null) {
						mHandler.sendEmptyMessage(WebAppManager.MSG_NETWORK_ERRO);
					} else {
						LogUtil.i(tag, result);
						JSONObject resultObject = new JSONObject(result);
						if (!resultObject.getString("resultCode").equals("0")) {
							mHandler.sendEmptyMessage(WebAppManager.MSG_NETWORK_ERRO);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = WebAppManager.MSG_CHOOSE_TEMPLATE_SUCCESS;
							// The chosen template's id is returned in arg1, so the handler can
							// tell which template was applied.
							msg.arg1 = template.getId();
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(WebAppManager.MSG_NETWORK_ERRO);
				}
			}
		}.start();
	}

	/**
	 * Dismisses the dialog only while it is showing, then drops both references; the shared
	 * instance stays, so a later call finds progressDialog null and does nothing.
	 */
	public void closeProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		context = null;
	};
}
