/*
 * Binds Product beans to rows of sell_message_list_item and looks up each row's top image in four
 * places. It checks a per-position bitmap map first, then an ImageMemoryCache keyed by URL, then
 * an ImageFileCache keyed by URL, and finally downloads over HTTP in PicDownLoadAsyncTask. A
 * finished download is stored in all three caches. It is set on the image view only if that view
 * still shows the same position. The data list is static, so every instance reads the list passed
 * to the most recent constructor call.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.ImageFileCache;
import com.welveto.common.ImageMemoryCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class SellMessageAdapter extends BaseAdapter {

	private static ArrayList<Product> data;
	private Context context;
	/**
	 * Downloaded bitmaps keyed by list position; the background task fills it, and getView checks
	 * it before the URL caches.
	 */
	private HashMap<Integer, Bitmap> mBitMaps = new HashMap<Integer, Bitmap>();
	private RelativeLayout layout;
	private ImageMemoryCache memoryCache ;
	private ImageFileCache fileCache;

	public SellMessageAdapter(Context context, ArrayList<Product> data) {
		this.context = context;
		SellMessageAdapter.data = data;
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);

			layout = (RelativeLayout) inflater.inflate(
					R.layout.sell_message_list_item, null);
			ImageView mImageView = (ImageView) layout
					.findViewById(R.id.productIcon);// 图片
			TextView mTextTitl = (TextView) layout.findViewById(R.id.tittle); // 标题
			TextView mTextDis = (TextView) layout
					.findViewById(R.id.product_list_distance);// 地址
			TextView mTextStan = (TextView) layout
					.findViewById(R.id.product_list_standard);// 规格
			TextView mTextSelnum = (TextView) layout.findViewById(R.id.selnum);// 浏览次数
			TextView mTextNewPr = (TextView) layout
					.findViewById(R.id.product_new_price);// 价格
			holder = new ViewHolder();

			holder.mImageView = mImageView;
			holder.mTextTitl = mTextTitl;
			holder.mTextAddr = mTextDis;
			holder.mTextSelnum = mTextSelnum;
			holder.mTextPrice = mTextNewPr;
			holder.mTextStandard = mTextStan;
			layout.setTag(holder);
		} else {
			layout = (RelativeLayout) convertView;
			holder = (ViewHolder) layout.getTag();
		}

		holder.mTextTitl.setText(data.get(position).getName());
		holder.mTextAddr.setText(data.get(position).getAreaName()
				+ data.get(position).getCityAreaName());
		holder.mTextStandard.setText(data.get(position).getStandard());

		String price = data.get(position).getNewPrice();
		// Only the exact string "0" shows 面议; any other value, such as "0.0", gets 元 appended.
		if (price.equals("0")) {
			holder.mTextPrice.setText("面议");
		} else {
			holder.mTextPrice.setText(price + "元");
		}
		// Counts above 100 show as 99+, so 150 gives 99+ while 100 gives 100.
		String number = (data.get(position).getBrowseNum() > 100) ? "99+" : data
				.get(position).getBrowseNum()
				+ "";
		holder.mTextSelnum.setText(number);
		holder.mImageView
				.setBackgroundResource(R.drawable.default_icon);
		// Tagging the image view with its position lets a download that finishes after the row was
		// recycled see the mismatch and leave the image alone.
		holder.mImageView.setTag(position);
		// 图片异步加载
		String bitmapUrl = data.get(position).getImageTop();
		// Each lookup that misses still sets its null result, which clears any image left from the
		// row's previous position. The default background then shows until a later level supplies
		// a bitmap.
		if (mBitMaps.containsKey(position)) {
			holder.mImageView.setImageBitmap(mBitMaps.get(position));
		} else {
			Bitmap diskBitmap;
			Bitmap cacheBitmap = memoryCache.getBitmapFromCache(bitmapUrl);
			holder.mImageView.setImageBitmap(cacheBitmap);
			if(cacheBitmap == null){
				diskBitmap = fileCache.getImage(bitmapUrl);
				holder.mImageView.setImageBitmap(diskBitmap);
				if(diskBitmap == null){
					// A download starts only after the position map, the memory cache and the file
					// cache have all come back empty.
					PicDownLoadAsyncTask task = new PicDownLoadAsyncTask(
							holder.mImageView, position);
					task.execute(bitmapUrl);
				}
			}
		}

		return layout;
	}

	class ViewHolder {
		ImageView mImageView;
		TextView mTextTitl;
		TextView mTextSelnum;
		TextView mTextAddr;
		TextView mTextStandard;
		TextView mTextPrice;
	}

	class PicDownLoadAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView mImageView;
		private int mPosition;
		private Bitmap bitmap;

		public PicDownLoadAsyncTask(ImageView iv, int position) {
			this.mImageView = iv;
			this.mPosition = position;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// A null result from a failed request or decode is ignored. mPosition is boxed so that
			// it compares equal to the Integer stored by setTag.
			if (result != null && Integer.valueOf(mPosition).equals(mImageView.getTag())) {
				mImageView.setImageBitmap(result);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on a background thread and takes its HttpClient from a newly constructed
			// MiaomutongApp object.
			MiaomutongApp mApp = new MiaomutongApp();
			HttpClient httpClient = mApp.getHttpClient();
			HttpGet httpRequest = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				HttpEntity entity = httpResponse.getEntity();
				// BufferedHttpEntity reads the whole response body into memory before it is
				// decoded.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						entity);
				InputStream is = bufHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
				// The caches are filled only when decoding succeeds. After an exception the field
				// is still null, so null is returned.
				if(bitmap != null){
					mBitMaps.put(mPosition, bitmap);
					fileCache.saveBitmap(bitmap, params[0]);
					memoryCache.addBitmapToCache(params[0], bitmap);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}
}
