/*
 * Lists the top-level region names from the local city table, minus the last three, and opens
 * SpinnerAndTabActivity in mode 2 with the tapped row's index. The list is built once in
 * onActivityCreated, before the adapter is attached.
 */
package com.welveto.module.main.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseListFragment;
import com.welveto.bean.CityBean;
import com.welveto.common.widget.MyArrayAdapter;
import com.welveto.module.product.view.SpinnerAndTabActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AreaFragment extends BaseListFragment {
	private ArrayList<String> proString;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getAreaData();
		MyArrayAdapter mAdapter = new MyArrayAdapter(getActivity(),
				R.layout.branch_list_item, proString);
		ListView mListView = getListView();
		mListView.setAdapter(mAdapter);
		mListView.setFadingEdgeLength(0);
		setListShown(true);
		mListView.setScrollbarFadingEnabled(false);

	}

	/**
	 * 获取区域名称
	 */
	private void getAreaData() {
		List<CityBean> citys = null;
		try {
			// Rows whose parentId equals 0 are the top-level regions.
			citys = MiaomutongApp.helper.getCityDao().queryForEq("parentId", 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		proString = new ArrayList<String>();
		for (int i = 0; i < citys.size(); i++) {
			// Filters again on the string form "0", so only rows whose getParentId returns exactly
			// "0" are kept.
			if (citys.get(i).getParentId().equals("0")) {
				String proName = citys.get(i).getName();
				proString.add(proName);
			}
		}
		// 去掉最后三个区域
		for (int i = 0; i < 3; i++) {
			proString.remove(proString.size() - 1);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes the trimmed list, so row 0 is the first kept region.
		SpinnerAndTabActivity.startActivity(getActivity(), 2, position);
	}
}
