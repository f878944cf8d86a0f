/*
 * Binds a list of Contact records to rows showing the name, "area|company" and an avatar image.
 * getView reuses rows through a ViewHolder kept on the row's tag. It then looks for the avatar in
 * order: a per-position map, the memory cache, the file cache and, last, a PicDownLoadAsyncTask
 * that fetches the URL over HTTP. A successful download fills the map and both caches, so later
 * binds of that row need no network request.
 */
package com.welveto.module.contacts.view;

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

import com.brilevan.common.LogUtil;
import com.brilevan.common.StringUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.ImageFileCache;
import com.welveto.common.ImageMemoryCache;
import com.welveto.module.contacts.model.Contact;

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

public class ContactsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Contact> data;
	private RelativeLayout layout;
	/**
	 * Avatars downloaded by this adapter, keyed by row position rather than by URL; the download
	 * task writes to it from its background thread.
	 */
	private HashMap<Integer, Bitmap> mBitMaps=new HashMap<Integer, Bitmap>();
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	/**
	 * URL of the row most recently bound in getView; every call overwrites it.
	 */
	private String bitmapUrl;
	private static final String tag = ContactsListAdapter.class.getSimpleName();

	public ContactsListAdapter(Context context, ArrayList<Contact> data) {
	    this.context=context;
		this.data = data;
		memoryCache = new ImageMemoryCache(MiaomutongApp.getContext());//实例化有内存的缓存内存
		fileCache = new ImageFileCache();//实例化了文件缓存
	}

	/**
	 * Only the list reference is replaced; notifyDataSetChanged makes the list view call getCount
	 * and getView again for the new contents.
	 */
	public void upgdateListView(ArrayList<Contact> data) {
		this.data = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// child views are looked up once into a ViewHolder; a reused row gets the holder back from
		// its tag.
		if (convertView == null) {
            layout = (RelativeLayout) LayoutInflater.from(context)
                    .inflate(R.layout.contacts_list_item, null);
            		ImageView imageView = (ImageView)layout.findViewById(R.id.contactIcon);
            		TextView texttittle = (TextView)layout.findViewById(R.id.tittle);
            		TextView jobText = (TextView)layout.findViewById(R.id.contact_job);
            holder = new ViewHolder();
            holder.mImageView = imageView;
            holder.mTextTitl = texttittle;
            holder.mJobText = jobText;
            layout.setTag(holder);
        }
		else{
		  layout = (RelativeLayout)convertView;
		  holder = (ViewHolder)layout.getTag();
		}

		holder.mTextTitl.setText(data.get(position).getName());
		holder.mJobText.setText(data.get(position).getAreaName()+"|"+data.get(position).getCompany());
		// Resetting to the default image with no bitmap keeps a reused row from briefly showing
		// the avatar of the contact it last displayed.
		holder.mImageView.setBackgroundResource(R.drawable.default_icon);
		holder.mImageView.setImageDrawable(null);
		// The position tag lets the download task check, when it finishes, that this ImageView
		// still shows the same row.
		holder.mImageView.setTag(position);
		bitmapUrl = data.get(position).getIcon();
		LogUtil.d(tag, "头像地址："+bitmapUrl);
		// Rows with an empty icon URL keep the default image and start no download.
		if(!StringUtils.isEmpty(bitmapUrl)){
			if(mBitMaps.containsKey(position)){
				 Bitmap bitmap= mBitMaps.get(position);
				 holder.mImageView.setImageBitmap(bitmap);
			}else{
					Bitmap bitmap  = memoryCache.getBitmapFromCache(bitmapUrl);
					if(bitmap != null){
						holder.mImageView.setImageBitmap(bitmap);
					}else{
						bitmap = fileCache.getImage(bitmapUrl);
						if(bitmap != null){
					        holder.mImageView.setImageBitmap(bitmap);
				        }else{
				        	// Reached only when all three lookups miss; each such bind starts its
				        	// own task.
				        	new PicDownLoadAsyncTask(holder.mImageView,position).execute(bitmapUrl);
						}
					}
			}
		}
		return layout;
	}


	class ViewHolder {
		ImageView mImageView;
		TextView mTextTitl,mJobText;

	}

	class PicDownLoadAsyncTask extends AsyncTask<String, Void, Bitmap>{
		private ImageView mImageView;
		private int  mPosition;
		private Bitmap bitmap;

		public PicDownLoadAsyncTask(ImageView iv,int position){
			this.mImageView = iv;
			this.mPosition = position;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A view since rebound to another position keeps its current image. For example, a
			// task started for row 3 whose view now shows row 15 drops its result, though
			// doInBackground has already cached the bitmap.
			if (result != null && Integer.valueOf(mPosition).equals(mImageView.getTag())) {
				mImageView.setImageBitmap(result);
			}
		}

		/**
		 * Runs off the UI thread: executes a GET, buffers the whole entity, then decodes it into a
		 * bitmap.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {

			MiaomutongApp app = new MiaomutongApp();
			HttpClient httpClient = app.getHttpClient();
			HttpGet httpRequest = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				HttpEntity entity = httpResponse.getEntity();
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
				InputStream is = bufferedHttpEntity.getContent();
				//转换成bitmap
				bitmap = BitmapFactory.decodeStream(is);
				// A body that fails to decode gives a null bitmap, which is not cached, so the
				// next bind tries the download again.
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
			// Null after a protocol or I/O error or a failed decode; onPostExecute then leaves the
			// default image in place.
			return bitmap;
		}
	}

}
