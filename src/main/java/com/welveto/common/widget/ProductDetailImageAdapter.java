/*
 * Shows one large image per string in imageList, passing each string with its image view to
 * MiaomutongApp.disPlay for loading. Every call to getView inflates a new row and ignores
 * convertView, and the row's progress layout is hidden straight away. Counts and positions come
 * straight from imageList, and getItem returns the position rather than the string.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welveto.MiaomutongApp;
import com.welveto.R;

import java.util.ArrayList;

public class ProductDetailImageAdapter extends BaseAdapter{

	private static final int SLEEPE_TIME = 100;

	private static final int DOWNLOAD_BUFFER_SIZE = 1024;
	private Context context;
	LayoutInflater mInflater;
	private ArrayList<String> imageList;
	/**
	 * These fields hold only the views of the row drawn most recently; each getView call
	 * overwrites them.
	 */
	private ImageView imageView;
	private RelativeLayout progressBar;
	
	public ProductDetailImageAdapter(Context context, ArrayList<String> imageList) {
		this.context = context;
		this.imageList = imageList;
		mInflater = (LayoutInflater) context.getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return imageList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout  relativeLayout =(RelativeLayout)mInflater.inflate(
	            R.layout.product_detai_big_image, null);
		progressBar = (RelativeLayout)relativeLayout.findViewById(R.id.progressbar_layout);
		progressBar.setVisibility(View.INVISIBLE);
		imageView = (ImageView) relativeLayout.findViewById(R.id.iv_big_image);
		// The padding is in pixels: 40 on the left and right, 60 below and none on top.
		imageView.setPadding(40, 0, 40, 60);
		// The string at this position is passed unchanged; how it is loaded and shown is left to
		// disPlay.
		MiaomutongApp.disPlay(imageList.get(position), imageView);
		return relativeLayout;
	}


}
