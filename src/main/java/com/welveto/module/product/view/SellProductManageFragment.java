/*
 * Hosts two child fragments in a FragmentTabHost, GroundingFragment under the tag view1 and
 * UnGroundingFragment under view2, and switches between them from a RadioGroup instead of the tab
 * indicators. The host is set up with the child fragment manager, so the tab fragments are owned
 * by this fragment.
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

public class SellProductManageFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {
	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mLayout = (LinearLayout) inflater.inflate(
				R.layout.product_manage_fragment, null);
		mTabHost = (FragmentTabHost) mLayout.findViewById(R.id.host);
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("view1").setIndicator("view1"),
				GroundingFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("view2").setIndicator("view2"),
				UnGroundingFragment.class, null);

		RadioGroup rg = (RadioGroup) mLayout
				.findViewById(R.id.tab_radiogroup);
		rg.setOnCheckedChangeListener(this);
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
			// Any other radio id leaves the current tab in place and only enables its tab view.
			mTabHost.getCurrentTabView().setEnabled(true);
			break;
		}
	}

}
