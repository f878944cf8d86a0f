/*
 * Lists branch names from MiaomutongApp.branchMap and opens SpinnerAndTabActivity in mode 1 with
 * the tapped row's zero-based position. It also declares two callback interfaces that take a
 * position or a selected item.
 */
package com.welveto.module.main.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseListFragment;
import com.welveto.common.widget.MyArrayAdapter;
import com.welveto.module.product.view.SpinnerAndTabActivity;

import java.util.ArrayList;

public class BranchFragment extends BaseListFragment {
	private MyArrayAdapter mAdapter;
	private ArrayList<String> datas;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		datas = new ArrayList<String>();
		// Reads keys 1 through size in order, so row i shows the value for key i + 1; for a map of
		// size 3 the keys read are 1, 2 and 3, and a missing key adds a null row.
		for (int i = 0; i < MiaomutongApp.branchMap.size(); i++) {
			datas.add(MiaomutongApp.branchMap.get(i + 1));
		}
		mAdapter = new MyArrayAdapter(getActivity(), R.layout.branch_list_item, datas);

		ListView mListView = getListView();
		mListView.setAdapter(mAdapter);
		mListView.setFadingEdgeLength(0);
		setListShown(true);
		mListView.setScrollbarFadingEnabled(false);
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Passes the zero-based row, which is one less than the branchMap key it came from.
		SpinnerAndTabActivity.startActivity(getActivity(), 1, position);
	}

	/**
	 * 定义一个接口，相应点击事件的回调
	 */
	public interface onBranchListSelectedListener {
		public void onBranchListSelected(int position);
	}

	public interface TitlesListFragmentCallBack {
		public void onItemSelected(Object item);
	}
}
