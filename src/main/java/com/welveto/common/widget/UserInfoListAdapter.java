/*
 * Binds a list of UserInfo records to rows that show a name, a rounded distance, a region, a role
 * badge and an icon. getView reuses recycled rows through a ViewHolder kept as the row tag. It
 * finds the icon through a chain of lookups: the adapter's own map keyed by position, then a
 * memory cache by URL, then a file cache by URL, and last a background download. The download task
 * writes its bitmap back into all three stores, so later binds of the same position or URL skip
 * the network. Each icon view's tag holds the position it was last bound to, and the task checks
 * that tag before showing its result.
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
import com.welveto.bean.UserInfo;
import com.welveto.common.ImageFileCache;
import com.welveto.common.ImageMemoryCache;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class UserInfoListAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied; getCount and getView read it live, so a caller's later edits
	 * to the list appear on the next layout pass.
	 */
	private ArrayList<UserInfo> mUserInfoList;
	private RelativeLayout layout;
	private Context context;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	/**
	 * Bitmaps fetched by PicDownLoadAsyncTask, keyed by list position rather than URL; getView
	 * checks this map before either cache.
	 */
	private HashMap<Integer, Bitmap> mBitMaps = new HashMap<Integer,Bitmap>();
	public UserInfoListAdapter(Context context, ArrayList<UserInfo> userInfoList) {
		this.context = context;
		mUserInfoList = userInfoList;
		memoryCache=new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	@Override
	public int getCount() {
		return mUserInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rounds the distance half-up to one decimal for display, e.g. 3.25 becomes 3.3 and 3.24
		// becomes 3.2. The double is converted exactly, so a value with no exact binary form
		// rounds from its true stored value.
		BigDecimal bd = new BigDecimal(Double.valueOf(mUserInfoList.get(position).getDistance())).setScale(1, BigDecimal.ROUND_HALF_UP);
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the holder in its tag.
		if(convertView == null){
			layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.user_list_item, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.icon);
			TextView texttittle = (TextView) layout.findViewById(R.id.tittle);
			TextView textdis = (TextView) layout.findViewById(R.id.product_list_distance);
			TextView textAddr = (TextView) layout.findViewById(R.id.product_list_address);
			holder = new ViewHolder();
			holder.mImageView = imageView;
			holder.mTextTitl = texttittle;
			holder.mTextDis = textdis;
			holder.mTextAddr = textAddr;
			ImageView imageView1 = (ImageView) layout.findViewById(R.id.vip);
			holder.mVip = imageView1;
			layout.setTag(holder);
			
		}else{
			layout = (RelativeLayout) convertView;
			holder = (ViewHolder) layout.getTag();
		}
			// Every field is set again on each call because a recycled row still shows the data of
			// its previous position.
			holder.mTextTitl.setText(mUserInfoList.get(position).getName());
			holder.mTextDis.setText("距离"+bd+"公里");
			holder.mTextAddr.setText(mUserInfoList.get(position).getProAreaName()+mUserInfoList.get(position).getCityAreaName());
			// The default icon is set as the background, so it stays visible behind a null bitmap
			// while the image is missing or still downloading.
			holder.mImageView.setBackgroundResource(R.drawable.default_icon);
			String bitmapUrl = mUserInfoList.get(position).getImageUrl();
			// The position tag must be set before any download starts, because the task compares
			// against it to drop results for rows that have since been rebound.
			holder.mImageView.setTag(position);
			// Role id 2 shows the badge. Any other id hides it with GONE, which also frees its
			// space; both branches are needed because recycled rows keep their last state.
			if(mUserInfoList.get(position).getRoleId() == 2){
				holder.mVip.setVisibility(View.VISIBLE);
			}else{
				holder.mVip.setVisibility(View.GONE);
			}
			if(mBitMaps.containsKey(position)){
				holder.mImageView.setImageBitmap(mBitMaps.get(position));
			}else{
				// The memory-cache result is set even when null, which clears a bitmap left over
				// from the recycled row's previous position.
				Bitmap bitmap=memoryCache.getBitmapFromCache(bitmapUrl);
				holder.mImageView.setImageBitmap(bitmap);
				if(bitmap == null){
					bitmap = fileCache.getImage(bitmapUrl);
					holder.mImageView.setImageBitmap(bitmap);
					if(bitmap == null) 
					{
						// Reached only when both caches miss. The task sets its result on this
						// holder's ImageView when it finishes, if the row still shows this position.
						new PicDownLoadAsyncTask(holder.mImageView,position).execute(bitmapUrl);
					}else
					{
						// A file-cache hit is copied into the memory cache so the next bind of
						// this URL skips the disk read.
						memoryCache.addBitmapToCache(bitmapUrl, bitmap);
					}
				}
			}
		
		return layout;
	}
	
	class PicDownLoadAsyncTask extends AsyncTask<String,Void,Bitmap>{
		private ImageView mImageView;
		private int mPosition;
		private android.graphics.Bitmap bitmap;
		
		public PicDownLoadAsyncTask(ImageView iv,int position){
			this.mImageView= iv;
			this.mPosition = position;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Example: a task starts for position 5, then the row is recycled and rebound to
			// position 12. The tag is now 12, so the result is not shown here, but it has already
			// been stored under 5 for the next bind of that position.
			if(Integer.valueOf(mPosition).equals(mImageView.getTag())){
				mImageView.setImageBitmap(result);
			}
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on a worker thread. It fetches the URL, buffers the whole body, decodes it, and
			// stores the bitmap in the position map, the file cache and the memory cache.
			// Exceptions are printed, not thrown, and the bitmap field is returned as it stands.
			HttpGet httpRequest = new HttpGet(params[0]);
			MiaomutongApp app = new MiaomutongApp();
			HttpClient httpClient=app.getHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				HttpEntity entity = httpResponse.getEntity();
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
				InputStream is = bufferedHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
				mBitMaps.put(mPosition, bitmap);
				fileCache.saveBitmap(bitmap, params[0]);
				memoryCache.addBitmapToCache(params[0], bitmap);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}
	
	/**
	 * Keeps a row's child views so that binding a recycled row needs no findViewById calls.
	 */
	class ViewHolder{
		ImageView mImageView;
		TextView mTextTitl;
		TextView mTextAddr;
		TextView mTextDis;
		TextView mTextSelnum;
		ImageView mVip;
	}

}
