/*
 * Queries every image in MediaStore once in onCreate and groups them by album name into buckets
 * shown as a list. Tapping a bucket sets the bucket field and swaps the list for a grid. The grid
 * reuses the single ImageAdapter, which always reads whichever bucket is current, and back swaps
 * the list in again. Picks from all buckets gather in one selected list, capped by max.
 */
package com.welveto.module.photograph.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.widget.ImageBucket;
import com.welveto.common.widget.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 从本机相册选择图片：先列出相册，点开一个相册后勾选图片（连同已有图片最多4张），
 * 点“完成”返回 String[] 类型的 data（所选图片路径）。
 */
public class NativePicActivity extends Activity {
	/**
	 * Buckets appear in the order in which each album's newest image comes from the
	 * date-descending query.
	 */
	private ArrayList<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/** 正在显示的相册，null 表示显示相册列表 */
	private ImageBucket bucket;
	/**
	 * Holds paths from every bucket in the order they were picked. This list, not
	 * ImageItem.isSelected, is what the finish button returns.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private int max;
	private ListView bucketList;
	private GridView imageGrid;
	private Button finishButton;
	private ImageAdapter imageAdapter = new ImageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.native_pic);
		// For example, currentImageSize 1 gives max 3. At 4 or more, max is 0 or less and every
		// pick is refused with a toast.
		max = 4 - MiaomutongApp.currentImageSize;
		bucketList = (ListView) findViewById(R.id.bucket_list);
		imageGrid = (GridView) findViewById(R.id.image_grid);
		finishButton = (Button) findViewById(R.id.button_finish);
		loadBuckets();

		ArrayList<String> names = new ArrayList<String>();
		for (ImageBucket b : buckets) {
			// count is the number of images grouped under that album name.
			names.add(b.bucketName + "（" + b.count + "）");
		}
		bucketList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bucket = buckets.get(position);
				// Setting the adapter again makes the grid reload from the newly chosen bucket.
				imageGrid.setAdapter(imageAdapter);
				bucketList.setVisibility(View.GONE);
				imageGrid.setVisibility(View.VISIBLE);
			}
		});
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				// Deselecting removes the item by path. For example, with max 3 and three already
				// picked, a fourth tap shows the toast and returns before isSelected flips, so the
				// cell stays unselected.
				if (item.isSelected) {
					selected.remove(item.imagePath);
				} else if (selected.size() >= max) {
					Toast.makeText(NativePicActivity.this, "最多选择" + max + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					selected.add(item.imagePath);
				}
				item.isSelected = !item.isSelected;
				imageAdapter.notifyDataSetChanged();
				// For example, this shows "完成(2/3)". Until the first pick, the button keeps its
				// layout text.
				finishButton.setText("完成(" + selected.size() + "/" + max + ")");
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button sets a result. Leaving with back from the bucket list finishes
				// without setResult, so the caller sees the default RESULT_CANCELED.
				setResult(RESULT_OK, new Intent().putExtra("data",
						selected.toArray(new String[selected.size()])));
				finish();
			}
		});
	}

	/** 按相册名分组读取本机图片，新图在前 */
	private void loadBuckets() {
		// Columns are read by index below: 0 is the id, 1 the path, 2 the album name. This
		// projection order must stay in step with those reads.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves buckets empty, so the list shows nothing.
		if (cursor == null) {
			return;
		}
		// A LinkedHashMap keeps each bucket at the position where its first, newest image was met.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		while (cursor.moveToNext()) {
			// A null album name is a valid map key, so all such images share one bucket whose
			// label reads "null（n）".
			String name = cursor.getString(2);
			ImageBucket b = map.get(name);
			if (b == null) {
				b = new ImageBucket();
				b.bucketName = name;
				b.imageList = new ArrayList<ImageItem>();
				map.put(name, b);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			b.imageList.add(item);
			b.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}

	@Override
	public void onBackPressed() {
		// Selections survive the return to the list, so picks from another bucket add to the same
		// list.
		if (bucket != null) {// 回到相册列表
			bucket = null;
			imageGrid.setVisibility(View.GONE);
			bucketList.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero while no bucket is chosen, so the grid is empty until one is picked.
			return bucket == null ? 0 : bucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(NativePicActivity.this);
				// Cell height is 100dp in pixels. For example, density 2.0 gives 200px.
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (100 * getResources().getDisplayMetrics().density)));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The padding of 6 raw pixels lets the green background show as a border around a
				// selected image.
				view.setPadding(6, 6, 6, 6);
			}
			ImageItem item = bucket.imageList.get(position);
			// The micro thumbnail is loaded synchronously for each bound cell. The string id from
			// the _ID column is parsed to a long.
			view.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
					Long.parseLong(item.imageId), MediaStore.Images.Thumbnails.MICRO_KIND, null));
			// A color of 0 is fully transparent, which clears the green from a recycled cell.
			view.setBackgroundColor(item.isSelected ? getResources().getColor(R.color.green) : 0);
			return view;
		}
	}
}
