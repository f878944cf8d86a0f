/*
 * Shows two message lists in one screen and switches between them with a radio group. initWidget
 * binds the tab host to the container, adds the tags "view1" and "view2" for SellMessageFragment
 * and NeedMessageFragment, and registers this activity as the radio listener. onCheckedChanged
 * then maps each radio id to one of those tags.
 */
package com.welveto.module.account.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.RadioGroup;

import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.main.view.SellMessageFragment;
import com.welveto.module.product.view.NeedMessageFragment;

public class BrowseMarkActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private FragmentTabHost mTabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int setLayoutResID() {
		return R.layout.browse_mark_message;
	}

	@Override
	protected void initWidget() {
		mTabHost = (FragmentTabHost) findViewById(R.id.host);
		// setup must run before any addTab call, because the tabs need the fragment manager and
		// the container id set here.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("view1").setIndicator("view1"),SellMessageFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("view2").setIndicator("view2"),NeedMessageFragment.class, null);	
		RadioGroup group = (RadioGroup) this.findViewById(R.id.tab_radiogroup);
		group.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tag strings here must match the ones passed to newTabSpec in initWidget, or
		// setCurrentTabByTag finds no tab.
		switch (checkedId) {
		case R.id.sell_message:
			mTabHost.setCurrentTabByTag("view1");
			break;
		case R.id.need_message:
			mTabHost.setCurrentTabByTag("view2");
			break;
		default:
			// Any other id, such as -1 when the group's check is cleared, keeps the current tab
			// and only re-enables its indicator view.
			mTabHost.getCurrentTabView().setEnabled(true);
			break;
		}
	}
}
