/*
 * Shows one product's details: name, description, a formatted price, standard, area, and a column
 * of detail images that each load through their own PicDownLoadAsyncTask. The product comes from a
 * static field on ProductDetailActivity, not from the intent. The header icon is downloaded on a
 * background GetIconThread, decoded into the shared bitmap field and passed to the UI through a
 * message to MyHandler, which puts it on iconView. The call button dials the bound mobile when it
 * is set and the product mobile otherwise.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.PicDownLoadAsyncTask;
import com.welveto.common.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProductDetailIntroActivity extends Activity {

	private static final String tag = "ProductDetailIntroActivity";
	
	private MyHandler mHandler;
	private Bitmap bitmap;
	/**
	 * Message.what value that MyHandler treats as "bitmap is ready".
	 */
	private static final int MSG_GET_DATA_SUCCEE = 1;
	
	private Product product;
	private Button callButton;
	private ImageButton backButton;
	private TextView titleText;
	private TextView remarkText;
	private TextView priceText;
	private TextView standardText;
	private TextView distanceText;
	private ImageView iconView;
	private LinearLayout introLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_introduce);
		// Must exist before initView starts the icon thread, which posts to it; created in
		// onCreate, it binds to the main thread's looper.
		mHandler = new MyHandler();
		initView();
		setListener();
	}

	private void initView() {
		// ProductDetailActivity must have set its static product before this screen starts, or the
		// next lines fail.
		product = ProductDetailActivity.product;
		// Starting the thread before the views are looked up still works: its result is handled on
		// the main looper, which cannot run it until onCreate returns and iconView is assigned.
		new GetIconThread().start();
		Log.i(tag, product.toString());

		backButton = (ImageButton) findViewById(R.id.button_back);
		remarkText = (TextView) findViewById(R.id.product_remark);
		callButton = (Button) findViewById(R.id.button_call);
		titleText = (TextView) findViewById(R.id.tittle);
		iconView = (ImageView) findViewById(R.id.productIcon);
		priceText = (TextView) findViewById(R.id.product_new_price);
		standardText = (TextView) findViewById(R.id.product_list_standard);
		distanceText = (TextView) findViewById(R.id.product_list_distance);
		introLayout = (LinearLayout) findViewById(R.id.product_intro_layout);
		
		TextView moneyText = (TextView) findViewById(R.id.monety);
			
		titleText.setText(product.getName());
		remarkText.setText(product.getDescription());

		 // Numeric prices are reparsed: "12.50" goes through the decimal branch as 12.5 and shows
		 // as "12.5" plus the unit, and a value of 0 shows a text label. Non-numeric text is shown
		 // as it is, with the unit appended. A real number that matches neither branch leaves
		 // priceText unchanged.
		 if (Utils.isRealNumber(product.getNewPrice())) {
	            if (Utils.isDecimal(product.getNewPrice())) {
	                double price = Double.parseDouble(product.getNewPrice());
	                if (price==0) {
	                	priceText.setText("面议");
	                }
	                else
	                	priceText.setText(price+"元");
	            }
	            else if (Utils.isWholeNumber(product.getNewPrice())) {
	                int price = Integer.parseInt(product.getNewPrice());
	                if (price==0) {
	                	priceText.setText("面议");
	                }
	                else
	                	priceText.setText(price+"元");
	            }
	        }
	        else  {
	        	priceText.setText(product.getNewPrice()+"元");
	        }
		
		standardText.setText(product.getStandard());
		distanceText.setText(product.getAreaName() + product.getCityAreaName());

		// Adds one ImageView per detail path, in list order. The view and its index go to
		// PicDownLoadAsyncTask, which fills the view later.
		int num = product.getDetailImagePath().size();
		
		for (int i = 0; i < num; i++) {
			ImageView mView = new ImageView(this);
			mView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The top margin of 5 is in pixels, because setMargins takes raw pixel values.
			params.setMargins(0, 5, 0, 0);
			mView.setLayoutParams(params);
			new PicDownLoadAsyncTask(mView, i).execute(product
					.getDetailImagePath().get(i));
			introLayout.addView(mView);
		}

	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber1 = product.getMobile();
				String phoneNumber2 = product.getBindMobile();
				// An empty bind mobile falls back to the product's own mobile. ACTION_CALL places
				// the call without a dialer step.
				if (phoneNumber2.equals("")) {
					Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + phoneNumber1));
					startActivity(phoneIntent);
				} else {
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL", Uri.parse("tel:"
									+ phoneNumber2));
					startActivity(phoneIntent);
				}
			}
		});
	}

	/**
	 * 获取图片信息
	 */
	
	private void setUserIcon() {
		// Runs on GetIconThread. With no icon URL it returns without a message, so iconView keeps
		// its layout image.
		if (product.getIcon() == null) {
			return;
		}
		HttpGet httpRequest = new HttpGet(product.getIcon());
		HttpClient httpclient = null;
		httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			// Buffers the whole response body in memory before BitmapFactory decodes it.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
					entity);
			InputStream content = bufferedHttpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(content);
			// Only a successful decode sends a message. Network and decode failures are just
			// printed.
			if (bitmap != null) {
				mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCEE);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class GetIconThread extends Thread {
		@Override
		public void run() {
			super.run();
			setUserIcon();
		}
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_DATA_SUCCEE:
				// Reads the bitmap field that the background thread wrote before it sent the
				// message.
				iconView.setImageBitmap(bitmap);
			default:
				break;
			}
		}
	}
}
