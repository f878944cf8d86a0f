/*
 * Switches fragments in one container by hiding and showing them, so once a fragment is added it
 * stays in place while another tab is shown. The constructor shows tab 0 before it starts
 * listening to the group. Each check change is mapped to a child index and passed to showTab,
 * which commits a single transaction.
 */
package com.welveto.common.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows fragment i in the container when the i-th radio button of the group is checked; the
 * first fragment is shown at start.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	/**
	 * Starts at -1 so the first showTab(0) is never skipped.
	 */
	private int currentTab = -1;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup group) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		showTab(0);
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Matches by child position, so the i-th child of the group must belong to fragments[i].
		// Children beyond the number of fragments are ignored.
		for (int i = 0; i < group.getChildCount() && i < fragments.size(); i++) {
			if (group.getChildAt(i).getId() == checkedId) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// Choosing the current tab again does nothing, which avoids an empty transaction.
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				// A fragment is added on the first show of its tab.
				if (!fragment.isAdded()) {
					ft.add(containerId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		// commit is asynchronous, and it throws if called after the activity has saved its state.
		ft.commit();
	}
}
