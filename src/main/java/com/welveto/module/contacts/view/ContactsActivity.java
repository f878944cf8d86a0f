/*
 * Hosts ContactsFragment under a title, either for one contact type or for a search result.
 * initWidget reads the intent extras id, name and position. It builds the title from the field
 * label and the search words, copies the extras into the fragment's arguments, and places the
 * fragment in R.id.inject. The search button passes the same type id on to SearchContactActivity.
 */
package com.welveto.module.contacts.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.search.SearchContactActivity;

//通讯信息页面，显示通讯录列表
public class ContactsActivity extends BaseActivity {

	private TextView title;
	private ContactsFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initWidget looks views up by id, so it needs the content view in place; it is called
		// only after super.onCreate.
		initWidget();
	}

	@Override
	protected void initWidget() {
		title = (TextView) findViewById(R.id.title);

		ImageButton search = (ImageButton) findViewById(R.id.button_search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsActivity.this,
						SearchContactActivity.class);
				// The type id of this activity's intent goes on to the search screen.
				intent.setFlags(101);
				intent.putExtra("id", getIntent().getIntExtra("id", 0));
				startActivity(intent);
			}
		});
		
		String words=getIntent().getStringExtra("name");
		// position picks which field the search words were matched against; it is -1 when the
		// extra is absent.
		int position=getIntent().getIntExtra("position", -1);
		String msg=null;
		// Positions 0 to 6 map to a field label for the title; any other value leaves msg null,
		// and a title built with words would then start with the text null.
		switch (position) {
		case 0:
			msg="名称";
			break;
		case 1:
			msg="单位";
			break;
		case 2:
			msg="地址";
			break;
		case 3:
			msg="联系方式" ;
			break;
		case 4:
			msg="QQ";
			break;
		case 5:
			msg="出售信息";
			break;
		case 6:
			msg="求购信息";
			break;
		default:
			break;
		}
		if (words!=null) {
			title.setText(msg+"包含\""+words+"\"搜索结果");
		}
		else {
			title.setText("绿园通讯录");
			}

		fragment = new ContactsFragment();

		Bundle bundle = new Bundle();
		// The type id arrives as the extra "id", set by ContactTypesFragment.
		bundle.putInt("id", getIntent().getIntExtra("id", 0));
		// The words and position are stored only together, so ContactsFragment finds either both
		// or neither; without them, its getInt gives 0 and its getString gives null, and no filter
		// is added.
		if (words!=null&&position!=-1) {
			bundle.putString("name", words);
			bundle.putInt("position", position);
		}
		fragment.setArguments(bundle);

		startFragmentAdd(fragment, R.id.inject);
	}

	/**
	 * The fragment class name serves as both tag and back-stack name. If a fragment with that tag
	 * exists, back-stack entries of that name are popped inclusively before the replace.
	 * commitAllowingStateLoss avoids an exception when the state is already saved.
	 */
	private void startFragmentAdd(Fragment from_fragment, int resID) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		Fragment to_fragment = fragmentManager.findFragmentByTag(from_fragment
				.getClass().getName());
		if (to_fragment != null) {
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				FragmentManager.BackStackEntry bse = fragmentManager
						.getBackStackEntryAt(i);
				if (from_fragment.getClass().getName().equals(bse.getName())) {
					fragmentManager.popBackStack(bse.getName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		}
		fragmentTransaction.addToBackStack(from_fragment.getClass().getName());
		fragmentTransaction.replace(resID, from_fragment,
				from_fragment.getClass().getName()).commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity directly instead of popping the back-stack entry that
		// startFragmentAdd added.
		finish();
	}

	@Override
	public int setLayoutResID() {
		return R.layout.contacts;
	}
}
