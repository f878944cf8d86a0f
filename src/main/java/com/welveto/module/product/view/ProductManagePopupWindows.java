/*
 * Maps each of the three menu buttons to its target page and closes the menu.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welveto.R;

/**
 * 个人中心“管理产品”菜单：发布产品、产品管理、求购管理
 */
public class ProductManagePopupWindows extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_manage_popupwindow);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:// 发布产品
			startActivity(new Intent(this, ProductPublicActivity.class));
			break;
		case R.id.button2:// 产品管理
			startActivity(new Intent(this, ProductManageActivity.class));
			break;
		case R.id.button3:// 求购管理
			startActivity(new Intent(this, NeedMessageManagerActivity.class));
			break;
		default:
			break;
		}
		// Every click closes the menu, whether or not it opened a page, so the menu never stays
		// under its target.
		finish();
	}

	/**
	 * Has the public void (View) signature that a layout onClick attribute needs.
	 */
	public void close(View v) {
		finish();
	}
}
