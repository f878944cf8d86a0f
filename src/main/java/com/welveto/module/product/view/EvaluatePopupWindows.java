/*
 * Handles two menu actions. Search opens SearchImdActivity and closes the menu. Home finishes
 * every tracked detail and list page through their static instance fields, switches the main
 * screen to its home tab, and then closes the menu.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welveto.R;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.search.SearchImdActivity;

/**
 * 评价、求购详情页右上角菜单：搜索、回到首页
 */
public class EvaluatePopupWindows extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_popupwindow);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:// 搜索
			startActivity(new Intent(this, SearchImdActivity.class));
			finish();
			break;
		case R.id.button2:// 回到首页
			// Each instance is null-checked because any of these pages may not be open. A page
			// missing from this list stays on the stack above the main screen.
			if (ProductEvaluateActivity.instance != null) {
				ProductEvaluateActivity.instance.finish();
			}
			if (MessageEvaluateActivity.instance != null) {
				MessageEvaluateActivity.instance.finish();
			}
			if (ProductDetailActivity.instance != null) {
				ProductDetailActivity.instance.finish();
			}
			if (NeedMessageDetaiActivity.instance != null) {
				NeedMessageDetaiActivity.instance.finish();
			}
			if (SpinnerAndTabActivity.instance != null) {
				SpinnerAndTabActivity.instance.finish();
			}
			if (NewProductsActivity.instance != null) {
				NewProductsActivity.instance.finish();
			}
			if (StartActivity.instance != null) {
				// returnThePoint checks the home radio button, and StartActivity's listener then
				// switches the tab.
				StartActivity.instance.returnThePoint();
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Has the public void (View) signature that a layout onClick attribute needs.
	 */
	public void close(View v) {
		finish();
	}
}
