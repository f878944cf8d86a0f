/*
 * Search screen that turns typed text into clickable suggestion rows and opens a contacts screen
 * with the trimmed text. The launching intent's flags pick the mode: 100 searches category names
 * and offers one row, anything else searches contacts and offers seven rows by field. The text
 * watcher refills one list shared with the adapter, and the item click handler reads the current
 * text again when launching.
 */
package com.welveto.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.contacts.view.ContactsActivity;
import com.welveto.module.contacts.view.ContactsTypeActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends BaseActivity implements TextWatcher {

	/**
	 * Flag value selecting category search; onTextChanged tests the literal 100, the same value.
	 */
	private static final int REQ_TYPE = 100;
	private int flags = -1;
	private View mLayout;
	private EditText mEditText;
	/**
	 * Backs the adapter directly, so it is changed in place and notifyDataSetChanged is used
	 * instead of a new adapter.
	 */
	private List<String> content = new ArrayList<String>();
	private ListView mListView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.search_imd;
	}

	@Override
	protected void initWidget() {
		//// 接收限制判断要去分类列表还是二级联系人列表界面
		flags = getIntent().getFlags();
		//// 背景
		mLayout = findViewById(R.id.LinearLayout);
		// Tapping the background area closes the screen.
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//// 输入框
		mEditText = (EditText) findViewById(R.id.editText1);
		mEditText.addTextChangedListener(this);
		if (flags == REQ_TYPE) {
			mEditText.setHint("请输入查询的分类名称");
		} else {
			mEditText.setHint("请输入查询联系人的关键字");
		}
		//// 搜索条件列表
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flags == REQ_TYPE) {
					Intent intent = new Intent(SearchContactActivity.this,
							ContactsTypeActivity.class);
					intent.putExtra("name", mEditText.getText().toString()
							.trim());
					startActivity(intent);
				} else {
					String name = mEditText.getText().toString().trim();
					Intent intent = new Intent(SearchContactActivity.this,
							ContactsActivity.class);
					intent.putExtra("name", name);
					// position is the row index, which in contact mode maps to the field: 0 name,
					// 1 unit, 2 address, 3 phone, 4 QQ, 5 sale info, 6 purchase info.
					intent.putExtra("position", position);
					// Forwards the id extra this screen was started with, defaulting to 0.
					intent.putExtra("id", getIntent().getIntExtra("id", 0));
					startActivity(intent);
				}

			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (flags == 100) {
			if (s.length() != 0) {
				content.clear();
				content.add("搜索：包含" + "\"" + s + "\"" + "的分类名称");
				// The adapter is created on the first non-empty text and reused afterwards.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new ArrayAdapter<String>(this,
							R.layout.item_search_imd, content);
					mListView.setAdapter(adapter);
				}
			} else {
				// Empty text empties the list; before any text the adapter is still null and no
				// rows show.
				content.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			if (s.length() != 0) {
				content.clear();
				content.add("搜索：包含" + "\"" + s + "\"" + "的名称");
				content.add("搜索：包含" + "\"" + s + "\"" + "的单位");
				content.add("搜索：包含" + "\"" + s + "\"" + "的地址");
				content.add("搜索：包含" + "\"" + s + "\"" + "的电话号码");
				content.add("搜索：包含" + "\"" + s + "\"" + "的QQ");
				content.add("搜索：包含" + "\"" + s + "\"" + "的出售信息");
				content.add("搜索：包含" + "\"" + s + "\"" + "的求购信息");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new ArrayAdapter<String>(this,
							R.layout.item_search_imd, content);
					mListView.setAdapter(adapter);
				}
			} else {
				content.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back finishes directly and returns false instead of passing the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = false;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
