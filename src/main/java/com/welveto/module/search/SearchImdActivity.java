/*
 * Shows the main search overlay: typing builds four suggestion rows from the text, and tapping one
 * records the keyword in the shared search history and opens SearchResultActivity. The row index
 * travels as the Intent's flags, and SearchResultActivity picks its result fragment from those
 * flags, so the row order here must match that mapping. A "keyWord" extra prefills the box, and an
 * "id" extra is passed on.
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

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.history.HistoryUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchImdActivity extends BaseActivity implements TextWatcher {

	private static final String TAG = SearchImdActivity.class.getSimpleName();
	private View mLayout;
	private EditText mEditText;
	/**
	 * Backing list of the adapter, cleared and refilled in place on each text change.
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
		//// 背景
		mLayout = findViewById(R.id.LinearLayout);
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//// 搜索条件列表
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(SearchImdActivity.this,
						SearchResultActivity.class);
				// The row index 0 to 3 becomes the flags; for example the third row sends 2, which
				// SearchResultActivity maps to SearchNeedProductResultFragment.
				intent.setFlags(position);
				intent.putExtra("keyWord", mEditText.getText().toString().trim());
				// The trimmed keyword is added and saved only when it is not already in
				// SearchHistory, so repeated searches add no duplicates.
				if (!MiaomutongApp.SearchHistory.contains(mEditText.getText()
						.toString().trim())) {
					MiaomutongApp.SearchHistory.add(mEditText.getText()
							.toString().trim());
					HistoryUtil.saveHistory();
				}
				// Forwards the incoming "id", or -1 when absent; SearchResultActivity adds one to
				// it.
				intent.putExtra("id", getIntent().getIntExtra("id", -1));
				startActivity(intent);
			}
		});
		//// 输入框
		mEditText = (EditText) findViewById(R.id.editText1);
		mEditText.addTextChangedListener(this);
		// The listener is attached before setText, so a prefilled keyword runs onTextChanged and
		// shows the rows at once.
		mEditText.setText(getIntent().getStringExtra("keyWord"));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The four rows are in the order the flags mapping expects: seller, sell, buy, and seller
		// registered by phone number.
		if (s.length() != 0) {
			content.clear();
			content.add("搜索：包含" + "\"" + s + "\"" + "的商家");
			content.add("搜索：包含" + "\"" + s + "\"" + "的出售信息");
			content.add("搜索：包含" + "\"" + s + "\"" + "的求购信息");
			content.add("搜索：包含" + "\"" + s + "\"" + "的手机号注册商家");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ArrayAdapter<>(this,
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

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back closes the screen and returns false instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = false;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
