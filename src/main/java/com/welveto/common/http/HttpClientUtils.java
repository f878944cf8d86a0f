/*
 * Sends form or multipart POST requests through the HttpClient taken from a newly constructed
 * MiaomutongApp, setting 90-second connect and read timeouts on every call. The response body
 * comes back as one string with its line breaks removed. The class also builds request signatures:
 * getTimeString gives a yyyyMMddHHmmss stamp, getSign hashes method name, stamp and salt with MD5,
 * and getVipSign hashes a stamp followed by an earlier sign.
 */
package com.welveto.common.http;

import com.brilevan.common.CyptoUtils;
import com.welveto.MiaomutongApp;

import internal.org.apache.http.entity.mime.MultipartEntity;
import internal.org.apache.http.entity.mime.content.FileBody;
import internal.org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientUtils {
	public static final String UTF_8 = "UTF-8";

	public HttpClientUtils() {

	}

	public static String uploadHttp(String uploadUrl, List<NameValuePair> nvps)
			throws ClientProtocolException, IOException {
		String s = null;
		HttpPost post = new HttpPost(uploadUrl);
		MiaomutongApp app = new MiaomutongApp();
		HttpClient client = app.getHttpClient();
		// The method returns null when there is no client and an empty string on any non-200
		// status, so callers must handle both.
		if (client == null) {
			return s;
		}

		// The timeouts are in milliseconds and are written into the client's own params, so they
		// persist for later requests on the same client.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 90000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 90000);

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, UTF_8);
		post.setEntity(entity);
		System.out.println(post.getURI().getPath().toString());
		HttpResponse response = client.execute(post);
		int stateCode = response.getStatusLine().getStatusCode();
		StringBuffer sb = new StringBuffer();
		if (stateCode == HttpStatus.SC_OK) {
			HttpEntity result = response.getEntity();
			if (result != null) {
				InputStream is = result.getContent();
				// InputStreamReader uses the platform default charset, and readLine drops line
				// terminators, so a multi-line body comes back joined into one line.
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				String tempLine;
				while ((tempLine = br.readLine()) != null) {
					sb.append(tempLine);
				}
			}
		}
		s = sb.toString();
		return s;
	}

	public static String uploadHttpNormal(String uploadUrl,
			Map<String, File> fileMap, String message)
			throws ClientProtocolException, IOException {
		String s = null;
		HttpPost post = new HttpPost(uploadUrl);
		MiaomutongApp app = new MiaomutongApp();
		HttpClient client = app.getHttpClient();
		if (client == null) {
			return s;
		}

		HttpConnectionParams.setConnectionTimeout(client.getParams(), 90000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 90000);

		// The text always goes into a part named "message". Each file is added under its map key,
		// and entries with a null key are skipped.
		MultipartEntity entity = new MultipartEntity();
		StringBody messageBodys=new StringBody(message,Charset.forName("UTF-8"));
		entity.addPart("message", messageBodys);
		if (fileMap != null && !fileMap.isEmpty()) {
			for (String key : fileMap.keySet()) {
				FileBody fileBody = new FileBody(fileMap.get(key));
				if (key != null) {
					entity.addPart(key, fileBody);
				}

			}
		}
		post.setEntity(entity);
		System.out.println(post.getURI().getPath().toString());
		HttpResponse response = client.execute(post);
		int stateCode = response.getStatusLine().getStatusCode();
		StringBuffer sb = new StringBuffer();
		if (stateCode == HttpStatus.SC_OK) {
			HttpEntity result = response.getEntity();
			if (result != null) {
				InputStream is = result.getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				String tempLine;
				while ((tempLine = br.readLine()) != null) {
					sb.append(tempLine);
				}
			}
		}
		s = sb.toString();
		return s;
	}

	public static String executeHttp(String url, List<NameValuePair> nvps)
			throws ClientProtocolException, IOException {

		String s = null;
		MiaomutongApp app = new MiaomutongApp();
		HttpClient httpClient = app.getHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				90000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 90000);
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, UTF_8);

		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		HttpResponse response = httpClient.execute(post);
		int stateCode = response.getStatusLine().getStatusCode();
		StringBuffer sb = new StringBuffer();
		// Here a non-200 status returns null, whereas the upload methods return an empty string.
		if (stateCode == HttpStatus.SC_OK) {
			HttpEntity result = response.getEntity();
			if (result != null) {
				InputStream is = result.getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				String tempLine;
				while ((tempLine = br.readLine()) != null) {
					sb.append(tempLine);
				}
			}
			// abort() is reached only on a 200 response, after the body has been fully read.
			post.abort();
			s = sb.toString();
		}

		return s;
	}

	// 签名：方法名 + 时间 + 密钥 的MD5
	public static String getSign(String timeString, String methodName) {
		StringBuffer sb = new StringBuffer();
		// The order is method name, then time string, then salt, with no separators. For example,
		// method m at time t gives Md5 of m + t + salt.
		sb.append(methodName + timeString + "YOUR_SIGN_SALT");
		String sign = CyptoUtils.Md5(sb.toString());
		return sign;
	}

	public static String getVipSign(String timeString, String sign) {
		StringBuffer sb = new StringBuffer();
		// The time string comes first, then the given sign, with no separator.
		sb.append(timeString + sign);
		String s = CyptoUtils.Md5(sb.toString());
		return s;
	}

	// 当前时间
	public static String getTimeString() {
		// Fourteen digits from year down to seconds, in the device's default time zone. A new
		// formatter on each call avoids sharing a SimpleDateFormat across threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeString = sdf.format(Calendar.getInstance().getTime());
		return timeString;
	}
}
