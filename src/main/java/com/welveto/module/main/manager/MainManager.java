/*
 * Keeps splash-picture data in SharedPreferences and runs server requests on background threads
 * for a single shared instance. Each request method starts a new Thread, wraps a params object in
 * an envelope carrying sid, method, time and sign, and posts it as one form field through
 * HttpClientUtils.executeHttp. Results go back to the caller's Handler as message codes, so
 * callers get them asynchronously. The request methods read the app's userInfo for the id and sid,
 * so it must be set first.
 */
package com.welveto.module.main.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.welveto.MiaomutongApp;
import com.welveto.common.ApiClient;
import com.welveto.common.BitmapUtil;
import com.welveto.common.http.HttpClientUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainManager {
	protected static final String tag = MainManager.class.getSimpleName();
	/**
	 * Lazily created shared instance, assigned once by getInstance.
	 */
	private static MainManager instance = null;
	private Context context;
	private static final String SPLASH_PICTURE_NAME = "splashPicture";
	public static final int MSG_DOWNLOAD_SPLASH_SUCCESS = 1;

	private MainManager(Context context) {
		this.context = context;
	}

	/**
	 * Uses double-checked locking; only the context passed on the first call is stored, and later
	 * calls' contexts are ignored.
	 */
	public static MainManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MainManager.class) {
				if (instance == null) {
					instance = new MainManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取启动页图片名称
	 * @return
	 */
	public String getSplashPictureName() {
		// The prefs file and the key share the same name; returns "defaultname" when no name has
		// been saved yet.
		SharedPreferences preferences = context.getSharedPreferences(SPLASH_PICTURE_NAME, Context.MODE_PRIVATE);
		String SplashPictureName = preferences.getString(SPLASH_PICTURE_NAME, "defaultname");
		return SplashPictureName;
	}
	
	/**
	 * 保存从服务器获取的启动页图片名称
	 * @param splashPictureName
	 */
	public void setSplashPictureName(String splashPictureName) {
		SharedPreferences preferences = context.getSharedPreferences(SPLASH_PICTURE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SPLASH_PICTURE_NAME, splashPictureName);
		// commit writes synchronously on the calling thread and blocks until the write finishes.
		editor.commit();
	}
	
	/**
	 * 获取启动页图片地址并保存
	 */
	public void downloadSplashPicture(final Handler handler) {
		// Runs on a new thread, so the caller returns at once.
		new Thread() {
			@Override
			public void run() {
				String url = ApiClient.downloadSplashPicture();
				// Stores the fetched URL under "url" in the "count" prefs, where getUrl reads it
				// back.
				saveUrl(url);
				System.out.println("获取图片地址为：" + url);
			}
		}.start();
	}
	
	/**
	 * 根据网络地址获取图片并保存
	 * @param url
	 */
	private void getSplashImage(String url){
		// Reads the response into a BufferedHttpEntity so the whole body is in memory before
		// decoding. If decoding fails, bitmap is null and nothing is written. Protocol and IO
		// errors are printed and swallowed.
		HttpGet httpRequest = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
			InputStream is = bufHttpEntity.getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap!=null) {
				BitmapUtil.saveBitmapToFile(bitmap, "/data/data/com.welveto/cache/SplashImage.png");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveUrl(String url) {
		// The "count" prefs file holds the URL that downloadSplashPicture saves.
		SharedPreferences sp = context.getSharedPreferences("count", Context.MODE_PRIVATE);
		sp.edit().putString("url", url).commit();
	}
	
	public String getUrl() {
		// Returns null if no URL has been saved.
		return context.getSharedPreferences("count", Context.MODE_PRIVATE).getString("url", null);
	}
	
	/**
	 * Fetches one page of purchase listings, with pageSize fixed at 20. A null response sends
	 * 1201. A response without the text "conent" sends 1202. Otherwise 1200 is sent with the
	 * top-level "conent" object as msg.obj.
	 */
	public void findProjectPurchasePageList(final Context context,final Handler mHandler,final String orderWay,final String name,final String keyWord,final int provinceId,final int currentPage){
		new Thread(){
			
			@Override
			public void run() {
				// The sign is computed from this same time and method name, and both values are
				// put into the envelope, so the three must stay in step.
				String time = HttpClientUtils.getTimeString();
				String sign = HttpClientUtils.getSign(time, "findProjectPurchasePageList");
				String url = "https://www.app-server.example/app/ProjectPurchaseServlet";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				JSONObject item = null;
				JSONObject param = new JSONObject();
				try {
					item = new JSONObject();
					// The sid is sent twice, once inside params and again in the outer envelope.
					param.put("id", MiaomutongApp.userInfo.getId());
					param.put("orderWay", orderWay);
					param.put("provinceId", provinceId);
					param.put("currentPage", currentPage);
					param.put("name", name);
					param.put("keyWord", keyWord);
					param.put("pageSize", 20);
					param.put("sid", MiaomutongApp.userInfo.getSid());
					item.put("sid", MiaomutongApp.userInfo.getSid());
					item.put("method", "findProjectPurchasePageList");
					item.put("time", time);
					item.put("params", param);
					item.put("sign", sign);
					// The whole envelope is serialized into a single form field named "message".
					nvps.add(new BasicNameValuePair("message", item.toString()));
					String result = HttpClientUtils.executeHttp(url, nvps);
					if (result==null) {
						mHandler.sendEmptyMessage(1201);
					}else {
						System.out.println(result);
						// This is a plain substring test on the raw text, so "conent" appearing
						// anywhere, even inside a value, passes it. If the text then has no
						// top-level "conent" object, getJSONObject throws and no message is sent.
						if (!result.contains("conent")) {
							mHandler.sendEmptyMessage(1202);
						}else {
							JSONObject json = new JSONObject(result);
							Message msg = new Message();
							msg.what = 1200;
							msg.obj = json.getJSONObject("conent");
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	  /**
	   * Fetches one purchase's detail for the current user. It works like the list request, except
	   * that a response missing "conent" sends 1201, the same code as a null response.
	   */
	  public void findProjectPurchaseDetail(final Context context,final Handler mHandler,final int purchaseId){
        new Thread(){
            public void run() {
                String time = HttpClientUtils.getTimeString();
                String sign = HttpClientUtils.getSign(time, "findProjectPurchaseDetail");
                String url = "https://www.app-server.example/app/ProjectPurchaseDetailServlet";
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // item starts as null and is assigned inside the try.
                JSONObject item = null;
                JSONObject param = new JSONObject();
                try {
                    item = new JSONObject();
                    param.put("purchaseId", purchaseId);
                    param.put("userId", MiaomutongApp.userInfo.getId());
                    item.put("sid", MiaomutongApp.userInfo.getSid());
                    item.put("method", "findProjectPurchaseDetail");
                    item.put("time", time);
                    item.put("params", param);
                    item.put("sign", sign);
                    nvps.add(new BasicNameValuePair("message", item
                            .toString()));
                    // Blocking network call, made here on the worker thread.
                    String result = HttpClientUtils.executeHttp(url, nvps);

                    if (result == null) {
                        mHandler.sendEmptyMessage(1201);
                    } else {
                        System.out.println(result);
                        if (!result.contains("conent")) {
                            mHandler.sendEmptyMessage(1201);
                        }else{
                            JSONObject json = new JSONObject(result);
                            Message msg = new Message();
                            msg.what = 1200;
                            msg.obj = json.getJSONObject("conent");
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }
	
	/**
	 * Sends an "insert" for this purchase id as productId, with type fixed at 1. Any non-null
	 * response sends 1200, whatever its content; only a null response sends 1201.
	 */
	public void addCollect(final Context context,final Handler mHandler,final int purchaseId){
        new Thread(){
            @Override
            public void run() {
                String time = HttpClientUtils.getTimeString();
                // The method string used for the sign must match the "method" put into the
                // envelope below.
                String sign = HttpClientUtils.getSign(time, "insert");
                String url = "https://www.app-server.example/app/ProductCollectServlet";
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                try {
                    JSONObject param = new JSONObject();
                    param.put("userInfoId", MiaomutongApp.userInfo.getId());
                    param.put("productId", purchaseId);
                    param.put("type", 1);
                    JSONObject item = new JSONObject();
                    item.put("sid", MiaomutongApp.userInfo.getSid());
                    item.put("method", "insert");
                    item.put("params", param);
                    item.put("time", time);
                    item.put("sign", sign);
                    nvps.add(new BasicNameValuePair("message", item
                            .toString()));
                    // The response body is only printed and not parsed.
                    String result = HttpClientUtils.executeHttp(url, nvps);
                    if (result == null) {
                        mHandler.sendEmptyMessage(1201);
                    } else {
                        System.out.println(result);
                        mHandler.sendEmptyMessage(1200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * The same request as addCollect, but with method "deleteByParam" and the same params. Any
     * non-null response sends 1200.
     */
    public void deleteCollect(final Context context,final Handler mHandler,final int purchaseId){
        new Thread(){
            @Override
            public void run() {
                String time = HttpClientUtils.getTimeString();
                // The sign uses "deleteByParam", which matches the envelope's method field.
                String sign = HttpClientUtils.getSign(time, "deleteByParam");
                String url = "https://www.app-server.example/app/ProductCollectServlet";
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                try {
                    JSONObject param = new JSONObject();
                    param.put("userInfoId", MiaomutongApp.userInfo.getId());
                    param.put("productId", purchaseId);
                    param.put("type", 1);
                    JSONObject item = new JSONObject();
                    item.put("sid", MiaomutongApp.userInfo.getSid());
                    item.put("method", "deleteByParam");
                    item.put("params", param);
                    item.put("time", time);
                    item.put("sign", sign);
                    nvps.add(new BasicNameValuePair("message", item
                            .toString()));
                    // A null result sends 1201, and anything else is printed and treated as
                    // success.
                    String result = HttpClientUtils.executeHttp(url, nvps);
                    if(result==null){
                        mHandler.sendEmptyMessage(1201);
                    }else{
                        System.out.println(result);
                        mHandler.sendEmptyMessage(1200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }
	
	
}
