/*
 * Shows one image at a time from its own copy of addrs. Tapping advances cyclically, delete
 * removes the current entry and logs its index, and both finish and back report through back().
 */
package com.welveto.module.photograph.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.common.Bimp;
import com.welveto.common.PicDownLoadAsyncTask;

import java.util.ArrayList;

/**
 * 图片预览与删除。传入 addrs（本地路径或网址）和 ID（当前下标）；
 * 返回 200 + delete（依次删除的下标，每个下标对应前一次删除后的列表），全部删除时返回 201。
 */
public class PhotoActivity extends Activity {
	private ArrayList<String> addrs;
	private ArrayList<Integer> delete = new ArrayList<Integer>();
	private int current;
	private ImageView photo;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		// The addrs extra must be present and non-empty. An empty list makes current -1, and
		// show() then fails.
		addrs = new ArrayList<String>(getIntent().getStringArrayListExtra("addrs"));
		// The start index is clamped to the list: ID 7 with 3 addresses gives 2.
		current = Math.min(getIntent().getIntExtra("ID", 0), addrs.size() - 1);
		photo = (ImageView) findViewById(R.id.photo);
		indexText = (TextView) findViewById(R.id.photo_index);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 下一张
				// Wraps around: at 3/3, (2 + 1) % 3 = 0.
				current = (current + 1) % addrs.size();
				show();
			}
		});
		findViewById(R.id.photo_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each index is relative to the list at that moment. For example, [a,b,c] deleting
				// at 1 leaves [a,c], and deleting at 1 again leaves [a], giving delete = [1,1].
				delete.add(current);
				addrs.remove(current);
				if (addrs.isEmpty()) {
					back();
					return;
				}
				// After removing the last entry, the index steps back. Deleting index 2 of 3
				// leaves size 2, so current becomes 1.
				if (current == addrs.size()) {
					current--;
				}
				show();
			}
		});
		findViewById(R.id.photo_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		show();
	}

	private void show() {
		indexText.setText((current + 1) + "/" + addrs.size());
		String path = addrs.get(current);
		// Addresses starting with "http" are downloaded asynchronously. The view is cleared first
		// so the previous image does not linger.
		if (path.startsWith("http")) {
			photo.setImageDrawable(null);
			new PicDownLoadAsyncTask(photo, current).execute(path);
		} else {
			photo.setImageBitmap(Bimp.revitionImageSize(path));
		}
	}

	private void back() {
		if (addrs.isEmpty()) {
			// Once everything is deleted, 201 is returned with no data and the delete list is not
			// sent.
			setResult(201);
		} else {
			setResult(200, new Intent().putIntegerArrayListExtra("delete", delete));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
