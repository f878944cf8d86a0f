/*
 * Downloads one image on a background thread and shows it in an ImageView. The constructor binds
 * the target view and a position. execute must be given the URL as its first argument;
 * doInBackground fetches and decodes the image, and onPostExecute then sets the bitmap on the UI
 * thread.
 */
package com.welveto.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PicDownLoadAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private Bitmap bitmap;
	private ImageView mImageView;
	/**
	 * Each task has its own map, so it holds at most the one bitmap stored under mPosition.
	 */
	private HashMap<Integer, Bitmap> mBitMaps = new HashMap<Integer, Bitmap>();
	private int mPosition;

	public PicDownLoadAsyncTask(ImageView iv, int position) {
		this.mImageView = iv;
		this.mPosition = position;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		mImageView.setImageBitmap(result);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpGet httpRequest = new HttpGet(params[0]);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufferedHttpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(is);
			mBitMaps.put(mPosition, bitmap);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the request fails or the stream cannot be decoded, the bitmap stays null, and
		// onPostExecute then clears the view's image.
		return bitmap;
	}

}
