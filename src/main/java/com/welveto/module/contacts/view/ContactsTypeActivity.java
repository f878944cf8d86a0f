/*
 * Sets the title and a search button, then places a ContactTypesFragment in R.id.inject, passing
 * the "name" extra on as an argument when there is one.
 */
package com.welveto.module.contacts.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.search.SearchContactActivity;

/**
 * 绿园通讯录：联系人分类列表（ContactTypesFragment），或按名称（extra "name"）搜索分类的结果
 */
public class ContactsTypeActivity extends BaseActivity {

	/** SearchContactActivity 以此 flags 搜索分类 */
	private static final int REQ_TYPE = 100;

	@Override
	public int setLayoutResID() {
		return R.layout.contacts;
	}

	@Override
	protected void initWidget() {
		String name = getIntent().getStringExtra("name");
		TextView title = (TextView) findViewById(R.id.title);
		// With a name, the title reads as the categories containing it; without one, it is the
		// full directory title.
		title.setText(name != null ? "包含\"" + name + "\"的分类" : "绿园通讯录");

		ImageButton search = (ImageButton) findViewById(R.id.button_search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsTypeActivity.this, SearchContactActivity.class);
				// The value travels as the Intent's flags rather than as an extra.
				intent.setFlags(REQ_TYPE);
				startActivity(intent);
			}
		});

		ContactTypesFragment fragment = new ContactTypesFragment();
		// Arguments are set only when a name is given, so otherwise getArguments() in the fragment
		// is null.
		if (name != null) {
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			fragment.setArguments(bundle);
		}
		// replace rather than add, so running this again still leaves one fragment in the
		// container.
		getSupportFragmentManager().beginTransaction().replace(R.id.inject, fragment).commit();
	}
}
