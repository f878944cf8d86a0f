/*
 * Binds UserList records to rows that show a name, a region, a creation date, a role badge and an
 * icon. getView reuses recycled rows through a ViewHolder kept as the row tag. It passes icon
 * loading to the shared Universal Image Loader instance, using the options built below.
 * upgdateListView swaps in a new list and asks the list view to bind again. The nested download
 * task fetches one URL and stores the result in the position map and both caches.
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
import com.welveto.bean.UserList;
import com.welveto.common.ImageFileCache;
import com.welveto.common.ImageMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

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

public class UserListAdapter extends BaseAdapter {

	private ArrayList<UserList> data;
	private RelativeLayout layout;
	/**
	 * Holds the badge view of the row inflated most recently; binding reads the badge from each
	 * row's own holder instead.
	 */
	private ImageView vipView;
	private Context context;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	private HashMap<Integer, Bitmap> mBitMaps = new HashMap<Integer, Bitmap>();
	/**
	 * URL of the row bound most recently, overwritten on each getView call.
	 */
	private String bitmapUrl;
	/**
	 * getInstance returns a process-wide singleton. It must be configured with init before
	 * displayImage is called, or the library throws.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_icon)// 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_icon)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_icon) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory()// 设置下载的图片是否缓存在内存中
			.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
			.build();

	public UserListAdapter(Context context, ArrayList<UserList> userList) {
		data = userList;
		this.context = context;
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	/**
	 * Replaces the list reference rather than copying the list; notifyDataSetChanged makes the
	 * list view read getCount again and call getView again for the visible rows.
	 */
	public void upgdateListView(ArrayList<UserList> list) {
		data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Only a freshly inflated row looks up its child views; a recycled row gets them from the
		// holder in its tag.
		if (convertView == null) {
			layout = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.all_user_list_item, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.user_icon2);
			TextView texttittle = (TextView) layout.findViewById(R.id.tittle);
			TextView textdis = (TextView) layout
					.findViewById(R.id.user_list_address);
			TextView textstan = (TextView) layout
					.findViewById(R.id.user_list_main);
			vipView = (ImageView) layout.findViewById(R.id.user_vip_view);
			// INVISIBLE lasts only until the role check below, which sets VISIBLE or GONE on every
			// bind.
			vipView.setVisibility(View.INVISIBLE);

			holder = new ViewHolder();
			holder.mImageView = imageView;
			holder.mTextTitl = texttittle;
			holder.mTextDis = textdis;
			holder.mTextStan = textstan;
			holder.vipView = vipView;

			layout.setTag(holder);

		} else {
			layout = (RelativeLayout) convertView;
			holder = (ViewHolder) layout.getTag();

		}
		// Role id 2 shows the badge, and any other id hides it and frees its space. Both cases
		// must be set because a recycled row keeps its last visibility.
		if (data.get(position).getRoleId() == 2) {
			holder.vipView.setVisibility(View.VISIBLE);
		} else {
			holder.vipView.setVisibility(View.GONE);
		}

		holder.mTextTitl.setText(data.get(position).getName());
		holder.mTextDis.setText(data.get(position).getProAreaName()
				+ data.get(position).getCityAreaName());
		// The creation date is shown exactly as the record returns it, with no formatting.
		holder.mTextStan.setText(data.get(position).getCreateDate());

		bitmapUrl = data.get(position).getImageUrl();

		// Wrapping the view lets the loader track which request belongs to it, so when a recycled
		// row gets a new URL, its earlier pending load does not overwrite the new image. The false
		// argument turns off measuring the view's actual size.
		ImageAware imageAware = new ImageViewAware(holder.mImageView, false);

		// With a null or empty URL, the loader shows the empty-URI image from the options and
		// makes no network request.
		imageLoader.displayImage(bitmapUrl, imageAware, options);

		return layout;
	}

	class PicDownLoadAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView mImageView;
		private int mPosition;
		private android.graphics.Bitmap bitmap;

		public PicDownLoadAsyncTask(ImageView iv, int position) {
			this.mImageView = iv;
			this.mPosition = position;
		}

		/**
		 * Shows any non-null result on the view it was given, with no check that the view still
		 * shows the same position.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				mImageView.setImageBitmap(result);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			MiaomutongApp app = new MiaomutongApp();
			HttpClient httpClient = app.getHttpClient();
			HttpGet httpRequest = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				HttpEntity entity = httpResponse.getEntity();
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
						entity);
				InputStream is = bufferedHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
				if (bitmap != null) {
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

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView mImageView;
		TextView mTextTitl;
		TextView mTextDis;
		TextView mTextStan;

		ImageView vipView;
	}

}
