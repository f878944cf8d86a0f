/*
 * Reads the two search fields and hands them to PurchaseActivity: initWidget binds the fields and
 * the back and search buttons, and onClick starts the list before closing this page.
 */
package com.welveto.module.main.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welveto.R;
import com.welveto.base.BaseActivity;

/**
 * 搜索工程采购：以 flags 9 和 name、keyWord 重新打开采购列表
 */
public class PurchaseSearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText name, keyWord;

	@Override
	public int setLayoutResID() {
		return R.layout.purchase_search;
	}

	@Override
	protected void initWidget() {
		name = (EditText) findViewById(R.id.name);
		keyWord = (EditText) findViewById(R.id.keyWord);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search) {
			Intent intent = new Intent(this, PurchaseActivity.class);
			intent.setFlags(9);
			intent.putExtra("name", name.getText().toString().trim());
			intent.putExtra("keyWord", keyWord.getText().toString().trim());
			startActivity(intent);
		}
		// Every click ends here. Search first starts the list with the trimmed texts, and an empty
		// field sends an empty string. The back button only closes, so this page is never left
		// under the results.
		finish();
	}
}
