/*
 * Feeds a Gallery a repeating banner of pictures, each of which opens a page chosen by its type
 * when tapped. picUrlArray, contents and types are parallel arrays indexed by the same picture
 * number.
 */
package com.welveto.common.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brilevan.common.ClickUtils;
import com.welveto.MiaomutongApp;
import com.welveto.module.contacts.view.ContactsTypeActivity;
import com.welveto.module.main.view.AdvActivity;

/**
 * 广告条适配器
 */
public class ImageAdapter1 extends BaseAdapter {
	private String[] picUrlArray = null;
    private String[] types;
    private String[] contents;
	private Context context;

	/**
	 * 构造函数
	 */
	public ImageAdapter1(Context context, String[] picUrlArray, String[] contents, String[] types) {
		this.context = context;
		this.picUrlArray = picUrlArray;
        this.types = types;
        this.contents = contents;
	}

	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE items lets the Gallery keep scrolling; getView maps each
		// position back onto the picture array.
		return Integer.MAX_VALUE;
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
		ImageView imageView = new ImageView(context);
		imageView.setPadding(0, 0, 0, 0);
		android.view.ViewGroup.LayoutParams params = new Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Positions past the last picture wrap with a modulo, so with 3 pictures position 7 shows
		// picture 1; picUrlArray must be non-empty for this step.
		if (position>picUrlArray.length-1) {
			position= position % picUrlArray.length;
		}
		
		MiaomutongApp.disPlay(picUrlArray[position], imageView);
        final int index = position;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!ClickUtils.isFastDoubleClick()) {
            		// Unless ClickUtils reports a fast repeated click, type "3" opens
            		// ContactsTypeActivity and any other type opens AdvActivity, with the
            		// picture's content as the url extra along with its type.
            		if(!"3".equals(types[index])) {
            		    Intent intent = new Intent(context, AdvActivity.class);
            		    intent.putExtra("url", contents[index]);
            		    intent.putExtra("type", types[index]);
                        context.startActivity(intent);
            		} else {
            			context.startActivity(new Intent(context, ContactsTypeActivity.class));
            		}
            	}
            }
        });
		return imageView;
	}
}
