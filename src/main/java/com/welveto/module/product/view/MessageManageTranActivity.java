/*
 * Shows a small action menu for one purchase request and carries out the action the user picks.
 * onCreate reads the message and its listing status from the launching intent, labels the first
 * button to match that status and creates mHandler before any click can start work. Listing
 * changes and deletes run on background threads that post a signed JSON envelope to the purchase
 * servlet and report back with a what code. The refresh button hands mHandler to ProductManager.
 * MyHandler runs on the main thread, dismisses the shared progress dialog, shows a toast and, on
 * success, sets result 20 and finishes.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.NeedMessage;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.product.manager.ProductManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购信息管理
 */
public class MessageManageTranActivity extends Activity implements View.OnClickListener
{


	/**
	 * Created at the end of onCreate on the main thread, so the worker threads' sendEmptyMessage
	 * calls are handled there and may touch views.
	 */
	private MyHandler mHandler;
	/**
	 * The listing-status codes are 2 and 3, which keeps them apart from 0 and 1 (sent by the
	 * delete thread) and from 900 and -1 (handled as refresh outcomes).
	 */
	private static final int UPDATE_AVAILAVLESTUTS_SUCCESS = 2;
	private static final int UPDATE_AVAILAVLESTUTS_FAILED = 3;
	private int messageId;
	/**
	 * A single dialog field is shared by all operations, so starting a second one replaces the
	 * reference and only the latest dialog is dismissed by the handler.
	 */
	private ProgressDialog progress;
	/**
	 * 1 means the message is currently listed; any other value, including the default 0 when the
	 * extra is absent, is treated as not listed.
	 */
	private int availablestuts;
	/**
	 * Holds the message read in onCreate and is passed unchanged to the edit screen.
	 */
	public static NeedMessage message;
	/**
	 * The value "0" blocks re-listing; equals is called on it directly, so the message must supply
	 * a non-null value.
	 */
	private String availableStatusAdmin;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_popupwindow);
		Button mButton1 = (Button) this.findViewById(R.id.button1);
		Button mButton2 = (Button) this.findViewById(R.id.button2);
		Button mButton3 = (Button) this.findViewById(R.id.button3);
		Button mButton4 = (Button) this.findViewById(R.id.button4);
		Button mButton5 = (Button) findViewById(R.id.button5);
	
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
		mButton5.setOnClickListener(this);

		// The "message" extra must be present, because its getters are called on it immediately.
		message = (NeedMessage) getIntent().getSerializableExtra("message");
		availableStatusAdmin = message.getAvailableStatusAdmin();
		messageId = message.getId();	
		availablestuts = getIntent().getIntExtra("availablestuts", 0);
		if (availablestuts == 1)
		{
			mButton1.setText("下架商品");
		}
		else
		{
			mButton1.setText("上架商品");
		}
		
		mHandler = new MyHandler();

	}


	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
		
		case R.id.button1:
			// The request flips the status: listed (1) sends 0 and anything else sends 1, unless
			// the admin flag is "0", which only shows a toast and sends nothing.
			if (availablestuts == 1)
			{
				progress = ProgressDialog.show(MessageManageTranActivity.this, "产品下架", "正在下架求购信息,请稍候...");
				new UpdateAvailableThread(messageId, 0).start();
			}
			else
			{
				if (availableStatusAdmin.equals("0"))
				{
					Toast.makeText(MessageManageTranActivity.this, "管理员已经下架，您不能上架这条信息！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					progress = ProgressDialog.show(MessageManageTranActivity.this, "产品上架", "正在上架求购信息,请稍候...");
					new UpdateAvailableThread(messageId, 1).start();
				}
			}
			break;
		case R.id.button2:
			
			// Passes both the id and the whole message to the edit screen, then finishes so this
			// menu is not left behind it.
			Intent intent = new Intent();
			intent.putExtra("id", messageId);
			intent.putExtra("message", message);
			intent.setClass(this, NeedMessageEditActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.button3:
			progress = ProgressDialog.show(MessageManageTranActivity.this, "删除产品", "正在删除,请稍候...");
			new DeleteProductThread(messageId).start();
			break;
		case R.id.button4:
			finish();
			break;
		case R.id.button5:
			progress = ProgressDialog.show(MessageManageTranActivity.this, "刷新产品", "正在刷新,请稍候...");
			// The id is turned into a string by concatenation. MyHandler's 900 and -1 cases show
			// the refresh toasts and close this menu.
			ProductManager.getInstance().refreshNeed(MessageManageTranActivity.this, mHandler, "batch", messageId + "");
			break;
		case R.id.empty:
			finish();
			break;
		default:
			break;
		}
	}

	// 改变上下架状态
	class UpdateAvailableThread extends Thread
	{
		/**
		 * The message id and the requested status, 0 or 1, copied from onClick.
		 */
		private int id;
		private int available;


		public UpdateAvailableThread(int id, int available)
		{
			this.id = id;
			this.available = available;
		}


		@Override
		public void run()
		{
			super.run();
			// 获取时间
			String timeString = HttpClientUtils.getTimeString();
			// 获取签名
			String sign = HttpClientUtils.getSign(timeString, "updateAvailable");
			// Any failure path sends UPDATE_AVAILAVLESTUTS_FAILED: a null result, a non-"0"
			// resultCode, a missing resultCode (getString throws JSONException) or a network
			// error. Only "0" counts as success.
			try
			{
				// post请求的参数
				List<NameValuePair> nvps = initRequestData(timeString, sign);
				// 请求接口，返回请求结果
				String result = HttpClientUtils.executeHttp("https://www.server.example/app/ProductPurchaseServlet", nvps);

				// 解析json代码
				if (result != null)
				{
					JSONObject jobj = new JSONObject(result);
					// 保存服务器返回的resultCode
					String resultCode = jobj.getString("resultCode");
					if (resultCode.equals("0"))
					{
						mHandler.sendEmptyMessage(UPDATE_AVAILAVLESTUTS_SUCCESS);
					}
					else
					{
						mHandler.sendEmptyMessage(UPDATE_AVAILAVLESTUTS_FAILED);
					}
				}
				else
				{
					mHandler.sendEmptyMessage(UPDATE_AVAILAVLESTUTS_FAILED);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(UPDATE_AVAILAVLESTUTS_FAILED);
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(UPDATE_AVAILAVLESTUTS_FAILED);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(UPDATE_AVAILAVLESTUTS_FAILED);
			}
		}


		/**
		 * Wraps params {id, availableStatus} with the session sid, the method name, the time and
		 * the sign in one JSON object, sent as the single form field "message". The sign was
		 * computed from the same time string and method name.
		 */
		private List<NameValuePair> initRequestData(String timeString, String sign) throws JSONException
		{
			JSONObject paramJson = new JSONObject();
			paramJson.put("id", id);
			paramJson.put("availableStatus", available);

			JSONObject message = new JSONObject();
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "updateAvailable");
			message.put("time", timeString);
			message.put("params", paramJson);
			message.put("sign", sign);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}

	// 删除某一条的线程
	class DeleteProductThread extends Thread
	{

		/**
		 * Id of the message to delete.
		 */
		private int id;


		public DeleteProductThread(int id)
		{
			this.id = id;
		}


		@Override
		public void run()
		{
			super.run();
			// 获取时间
			String timeString = HttpClientUtils.getTimeString();
			// 获取签名
			String sign = HttpClientUtils.getSign(timeString, "delete");
			// 调用接口，请求参数：用户登录的时候返回的sid
			// post请求的参数
			JSONObject paramJson = new JSONObject();
			// Uses the same envelope as the status update, with method "delete". It sends what 0
			// on resultCode "0", and 1 for every other code, for a null result and for any caught
			// exception.
			try
			{

				paramJson.put("id", id);

				JSONObject message = new JSONObject();
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "delete");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);

				// postparams集合
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));

				// 请求接口，返回请求结果
				String result = HttpClientUtils.executeHttp("https://www.server.example/app/ProductPurchaseServlet", nvps);
				// A null result is reported as a failure before any JSON parsing is tried.
				if (result == null)
				{
					mHandler.sendEmptyMessage(1);
					return;
				}

				// 保存服务器返回的resultCode
				String resultCode = new JSONObject(result).getString("resultCode");
				// 删除成功
				if (resultCode.equals("0"))
				{
					mHandler.sendEmptyMessage(0);
				}
				// 否则提示删除失败
				else
				{
					mHandler.sendEmptyMessage(1);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}

		}
	}

	/**
	 * The no-argument constructor is used in onCreate, so the handler is bound to the main
	 * thread's looper.
	 */
	class MyHandler extends Handler
	{

		public MyHandler()
		{
		}


		public MyHandler(Looper L)
		{
			super(L);
		}


		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// The dialog is dismissed before the switch, so it also closes for codes with no case.
			if (progress != null && progress.isShowing())
				progress.dismiss();
			// 此处可以更新UI
			switch (msg.what)
			{
			case 0:
				Toast.makeText(MessageManageTranActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// setResult(20) precedes finish so the caller receives 20 after a delete or a
				// status change; the refresh cases finish without setting a result.
				setResult(20);
				finish();
				break;
			case 1:
				Toast.makeText(MessageManageTranActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(MessageManageTranActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 900:
				Toast.makeText(MessageManageTranActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case UPDATE_AVAILAVLESTUTS_SUCCESS:
				// availablestuts still holds the status from before the request, so 1 here means
				// the item has just been delisted.
				if (availablestuts == 1)
				{
					Toast.makeText(MessageManageTranActivity.this, "商品已下架", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MessageManageTranActivity.this, "商品已上架", Toast.LENGTH_SHORT).show();
				}
				setResult(20);
				finish();
				break;
			// A failed status change keeps the menu open, so the user can tap again.
			case UPDATE_AVAILAVLESTUTS_FAILED:
				Toast.makeText(MessageManageTranActivity.this, "网络出现问题，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	}


	@Override
	protected void onStart()
	{
		
		super.onStart();
	}


	@Override
	protected void onStop()
	{
		
		super.onStop();
	}

	
}
