/*
 * Sends product-related requests to the app server and reports each outcome to a Handler supplied
 * by the caller. refreshProduct and refreshNeed each build a JSON envelope of method, time,
 * params, sid and sign on a new thread. They post it synchronously as the form field "message",
 * then send what 900 with the server's successNumber, or an empty -1. uploadImage posts a
 * multipart form through AsyncHttpClient, and its callbacks send what 900 with the returned URL,
 * or -1. All three read the session id from MiaomutongApp.userInfo, so that must be set before
 * they are called.
 */
package com.welveto.module.product.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.welveto.MiaomutongApp;
import com.welveto.common.http.HttpClientUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManager {
    
    public static final String  ALL = "all";
    public static final String  PRO_TOP = "PRODUCTTOP";
    public static final String  BATCH="batch";
    public static final String  MESSAGE="MESSAGE";
    public static final String  PRO="PRODUCTDETAIL";

    /**
     * getInstance returns this when it is non-null and otherwise a fresh object; since the class
     * keeps no per-instance state, any returned object behaves the same.
     */
    private static ProductManager instance = null;

    public static ProductManager getInstance() {
        return instance == null ? new ProductManager() : instance;
    }

    /**
     * Runs on its own thread because HttpClientUtils.executeHttp is called synchronously here; the
     * method returns at once and the result arrives later through mHandler.
     */
    public void refreshProduct(final Context context, final Handler mHandler, final String operateType,
            final String operateId) {

        new Thread() {
            @Override
            public void run() {
                String time = HttpClientUtils.getTimeString();
                // The same time string and method name passed to getSign are written into the
                // envelope beside the signature.
                String sign = HttpClientUtils.getSign(time, "updateProductTime");

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                JSONObject messageJson = null;
                JSONObject paramJson = new JSONObject();
                String result = null;
                try {
                    messageJson = new JSONObject();
                    paramJson.put("operateType", operateType);
                    paramJson.put("operateId", operateId);
                    paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
                    messageJson.put("method", "updateProductTime");
                    messageJson.put("time", time);
                    messageJson.put("params", paramJson);
                    messageJson.put("sid", MiaomutongApp.userInfo.getSid());
                    messageJson.put("sign", sign);

                    nvps.add(new BasicNameValuePair("message", messageJson.toString()));
                    result = HttpClientUtils
                            .executeHttp("https://www.app-server.example/api/ProductServlet", nvps);
                    System.out.println(result);
                    // A null body, a resultCode other than "0", or a body lacking the "conent" key
                    // all produce the same empty message -1, so the receiver can't tell them
                    // apart.
                    if (result == null) {
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        JSONObject resultObject = new JSONObject(result);
                        if (!resultObject.getString("resultCode").equals("0")) {
                            mHandler.sendEmptyMessage(-1);
                        } else {
                            if (resultObject.has("conent")) {
                                // The "conent" value is a JSON string that is parsed a second
                                // time; successNumber is boxed into msg.obj as an Integer.
                                JSONObject jsonObject = new JSONObject(resultObject.getString("conent"));
                                int successNumber = jsonObject.getInt("successNumber");
                                Message msg = new Message();
                                msg.what = 900;
                                msg.obj = successNumber;
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(-1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();
    }

    /**
     * Same flow and handler protocol as refreshProduct, but signed and named as
     * updateProductPurchase and posted to the purchase servlet.
     */
    public void refreshNeed(final Context context, final Handler mHandler, final String operateType,
            final String operateId) {

        new Thread() {
            @Override
            public void run() {
                String time = HttpClientUtils.getTimeString();
                String sign = HttpClientUtils.getSign(time, "updateProductPurchase");

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                JSONObject messageJson = null;
                JSONObject paramJson = new JSONObject();
                String result = null;
                try {
                    messageJson = new JSONObject();
                    paramJson.put("operateType", operateType);
                    paramJson.put("operateId", operateId);
                    paramJson.put("userInfoId", MiaomutongApp.userInfo.getId());
                    messageJson.put("method", "updateProductPurchase");
                    messageJson.put("time", time);
                    messageJson.put("params", paramJson);
                    messageJson.put("sid", MiaomutongApp.userInfo.getSid());
                    messageJson.put("sign", sign);

                    nvps.add(new BasicNameValuePair("message", messageJson.toString()));
                    result = HttpClientUtils.executeHttp(
                            "https://www.app-server.example/api/ProductPurchaseServlet", nvps);
                    System.out.println(result);
                    if (result == null) {
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        JSONObject resultObject = new JSONObject(result);
                        if (!resultObject.getString("resultCode").equals("0")) {
                            mHandler.sendEmptyMessage(-1);
                        } else {
                            if (resultObject.has("conent")) {
                                JSONObject jsonObject = new JSONObject(resultObject.getString("conent"));
                                int successNumber = jsonObject.getInt("successNumber");
                                Message msg = new Message();
                                msg.what = 900;
                                msg.obj = successNumber;
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(-1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();
    }

    /**
     * The purpose string is both a form field and the input to getSign, with dateTime carrying the
     * signed time; AsyncHttpClient returns at once and the callbacks report later.
     */
    public void uploadImage(final String purpose, final File file, final Handler mHandler) {

        Log.v("GG", "拍照后的长度：" + MiaomutongApp.currentImageSize);
        RequestParams params = new RequestParams();
        String time = HttpClientUtils.getTimeString();
        String sign = HttpClientUtils.getSign(time, purpose);
        try {
            params.put("purpose", purpose);
            params.put("sign", sign);
            params.put("dateTime", time);
            params.put("dir", "image");
            params.put("sid", MiaomutongApp.userInfo.getSid());
            try {
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A file that can't be opened ends the method before any request is sent, and the
                // handler is not notified.
                return;
            }
        } catch (Exception e) {
            // Any other exception while filling the form is printed, and the post below still goes
            // ahead with the fields set so far.
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(30000);
        client.post("https://www.app-server.example/api/FileUpLoadServlet", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        System.out.println(responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            Message msg = new Message();
                            msg.what = 900;
                            Bundle bundle = new Bundle();
                            bundle.putString("file", file.getAbsolutePath());
                            msg.setData(bundle);
                            msg.obj = jsonObject.getString("url");
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        // Request failures reach the handler as the empty message -1, the same
                        // code the other two methods use.
                        mHandler.sendEmptyMessage(-1);
                    }
                });
    }
}
