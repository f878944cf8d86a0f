/*
 * Hosts NeedProductGroundingFragment and NeedProductUnGroundingFragment in a FragmentTabHost and
 * switches between them from a RadioGroup. The tabs are registered under the tags "view1" and
 * "view2", and onCheckedChanged selects them by those same tags.
 */
package com.welveto.module.product.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.welveto.R;

/**
 * 产品管理界面
 *
 */
public class NeedProductManageFragment extends Fragment implements
RadioGroup.OnCheckedChangeListener{
	private FragmentTabHost  mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mLayout=(LinearLayout)inflater.inflate(R.layout.product_manage_fragment, null);
		mTabHost = (FragmentTabHost)mLayout.findViewById(R.id.host);
		// The child fragment manager nests the tab fragments inside this fragment rather than the
		// activity.
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("view1").setIndicator("view1"),
				NeedProductGroundingFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("view2").setIndicator("view2"),
				NeedProductUnGroundingFragment.class, null);
		RadioGroup radioGroup = (RadioGroup) mLayout.findViewById(R.id.tab_radiogroup);
		radioGroup.setOnCheckedChangeListener(this);	
		return mLayout;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.user_product_ground:
			mTabHost.setCurrentTabByTag("view1");
			break;
		case R.id.user_product_unground:
			mTabHost.setCurrentTabByTag("view2");
			break;
		default:
			// Any other checked id keeps the current tab and only re-enables its tab view.
			mTabHost.getCurrentTabView().setEnabled(true);
		}
	}
	
}
