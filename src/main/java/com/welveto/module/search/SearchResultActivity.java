/*
 * Shows results for a search keyword by hosting one result fragment picked from the launching
 * Intent's flags. onCreate reads "keyWord", saves the global search history, shows the keyword in
 * quotes, builds a Bundle with "searchKeyWord" and an id one above the incoming "id", and places
 * the fragment into realtabcontent through startFragmentAdd. Flags 0 and 3 both use
 * SearchSellerFragment, with 3 also setting "account" true; 1 and 2 use the sell and need product
 * result fragments.
 */
package com.welveto.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilevan.common.LogUtil;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.ConfigCache;
import com.welveto.module.main.view.SearchNeedProductResultFragment;
import com.welveto.module.main.view.SearchSellProductResultFragment;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String tag = SearchResultActivity.class
			.getSimpleName();
	private ImageButton mButton;
	private String searchKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(tag, "搜索结果页面");
		super.onCreate(savedInstanceState);
		mButton = (ImageButton) findViewById(R.id.button_back);
		mButton.setOnClickListener(this);
		Intent intent = getIntent();
		// When there is no Intent, searchKeyword stays null.
		if (intent != null) {
			searchKeyword = intent.getStringExtra("keyWord");
		}
		recordHistory();
		TextView mTextView = (TextView) findViewById(R.id.search_keyword_text);
		mTextView.setText("\"" + searchKeyword + "\"");

		int flag = getIntent().getFlags();
		Bundle bundle = new Bundle();
		bundle.putString("searchKeyWord", searchKeyword);
		// For example, no "id" extra gives -1 + 1 = 0, and an id of 4 gives 5.
		bundle.putInt("id", (getIntent().getIntExtra("id", -1) + 1));
		if (flag == 3) {
			bundle.putBoolean("account", true);
		}

		// Flags outside 0 to 3 add no fragment, so only the header is shown.
		switch (flag) {
		case 0: {
			Fragment fragment = new SearchSellerFragment();
			fragment.setArguments(bundle);
			startFragmentAdd(fragment, R.id.realtabcontent);
		}
			break;
		case 1: {
			Fragment fragment = new SearchSellProductResultFragment();
			fragment.setArguments(bundle);
			startFragmentAdd(fragment, R.id.realtabcontent);
		}
			break;
		case 2: {
			LogUtil.d(tag, "打开求购搜索");
			Fragment fragment = new SearchNeedProductResultFragment();
			fragment.setArguments(bundle);
			startFragmentAdd(fragment, R.id.realtabcontent);
		}
			break;
		case 3: {
			Fragment fragment = new SearchSellerFragment();
			fragment.setArguments(bundle);
			startFragmentAdd(fragment, R.id.realtabcontent);
		}
		}

	}

	/**
	 * Writes SearchHistory as its toString text under the key "searchistory"; nothing is written
	 * when the list is null.
	 */
	private void recordHistory() {
		ConfigCache cache = new ConfigCache();
		if (MiaomutongApp.SearchHistory != null) { // 保存搜索过程中的历史记录
			cache.setUrlCache(MiaomutongApp.SearchHistory.toString(),
					"searchistory");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}

	@Override
	public int setLayoutResID() {
		return R.layout.search_result_list;
	}

	/**
	 * 启动FragmentAdd
	 */
	private void startFragmentAdd(Fragment fragment, int res) {
		// Fragments are tagged and named by class name; when one of the same class is already
		// present, back stack entries with that name are popped inclusively before the new one
		// replaces the container content.
		LogUtil.d(tag, "启动页面");
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// 推出现在的fragment
			Fragment to_fragment = fragmentManager
					.findFragmentByTag(fragment.getClass().getName());
			if (to_fragment != null) {
				for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
					FragmentManager.BackStackEntry temp = fragmentManager
							.getBackStackEntryAt(i);
					if (fragment.getClass().getName().equals(temp.getName())) {
						fragmentManager.popBackStack(temp.getName(),
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}
			}
			// Naming the entry by class name lets a later call find and pop it by the same name.
			fragmentTransaction.addToBackStack(fragment.getClass().getName());
			// 替换现在的fragment
			fragmentTransaction.replace(res, fragment,
					fragment.getClass().getName()).commitAllowingStateLoss();
		} catch (Exception e) {
			LogUtil.e(tag, "启动页面：" + e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the ACTION_DOWN of Back closes the screen and returns true, consuming the event;
		// other key events go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			result = true;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
