/*
 * Supplies Gallery cells that each show one product image from a list of paths. getView builds a
 * new ImageView on every call with a default background drawable. It rewrites the path through
 * ProductImgUtil using the 2x prefix format and hands the result to MiaomutongApp.disPlay.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.http.ProductImgUtil;

import java.util.ArrayList;

/**
 * 图片浏览适配器
 */
public class ImageAdapter extends BaseAdapter {
	private static final String TAG = "ImageAdapter";
	private static final int DOWNLOAD_BUFFER_SIZE = 1024;
	private static final int SLEEPE_TIME = 100;
	private ArrayList<String> mImagesPath;
	private Context context;

	/**
	 * 构造函数
	 */
	public ImageAdapter(Context context, ArrayList<String> mImagesPath) {
		this.context = context;
		this.mImagesPath = mImagesPath;
	}

	@Override
	public int getCount() {
		return mImagesPath.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position itself rather than the path, so callers read paths from the
		// list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.detail_default_icon));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The layout params are Gallery.LayoutParams, so each cell fills the Gallery in both
        // directions.
        imageView.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.FILL_PARENT,
                Gallery.LayoutParams.FILL_PARENT));
        String img = ProductImgUtil.setImgWithPrefix(mImagesPath.get(position), ProductImgUtil.FormatImgPrefix.FormatImgPrefix_2x);
        MiaomutongApp.disPlay(img, imageView);

		return imageView;
	}

}
