/*
 * Shows a back button and two tab fragments, handing the fragment list, container and radio group
 * to FragmentTabAdapter.
 */
package com.welveto.module.product.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.widget.FragmentTabAdapter;

import java.util.ArrayList;

/**
 * 最新信息：最新产品 / 最新求购 两个标签页
 */
public class NewProductsActivity extends BaseActivity {
	/**
	 * Set in initWidget and never cleared here. EvaluatePopupWindows finishes this page through
	 * it.
	 */
	public static NewProductsActivity instance = null;

	@Override
	public int setLayoutResID() {
		return R.layout.new_products_activity;
	}

	@Override
	protected void initWidget() {
		instance = this;
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new ProductNewListFragment());
		fragments.add(new ProductNeedNewListFragment());
		// The fragments are handed over in list order. The adapter object is not stored, so this
		// page never uses it again.
		new FragmentTabAdapter(this, fragments, R.id.realtabcontent,
				(RadioGroup) findViewById(R.id.tab_radiogroup));
	}
}
