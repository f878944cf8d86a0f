/*
 * Hosts two tabbed child fragments, a sell list and a need list, that both receive one shared
 * argument bundle. newInstance stores index and flag as this fragment's arguments. onCreateView
 * turns those into the children's "id" (index plus one) and "flag". It then passes both children
 * and the radio group to FragmentTabAdapter, which shows them inside realtabcontent.
 */
package com.welveto.module.product.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.welveto.R;
import com.welveto.common.widget.FragmentTabAdapter;

import java.util.ArrayList;

public class ProductListFragment extends Fragment { 
	private ArrayList<Fragment> fragments;
	private RadioGroup mRadioGroup;
	private LinearLayout mLayout;
	private int sellOrNeed;
	/**
	 * Holds the instance most recently made by newInstance; each call overwrites it.
	 */
	private static  ProductListFragment details;

	public int getSellOrNeed() {
		return sellOrNeed;
	}

	public void setSellOrNeed(int sellOrNeed) {
		this.sellOrNeed = sellOrNeed;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (LinearLayout) inflater.inflate(R.layout.area_tab_list_fragment, null);
		Bundle bundle = new Bundle();
		// getArguments() must be non-null here, which holds when the fragment comes from
		// newInstance; for example, index 0 gives id 1.
		bundle.putInt("id", getArguments().getInt("index")+1);
		bundle.putInt("flag", getArguments().getInt("flag"));
		fragments =  new ArrayList<Fragment>();
		SellProductFragment productActivity = new SellProductFragment();
		productActivity.setArguments(bundle);
		NeedProductListFragment needProductListActivity = new NeedProductListFragment();
		needProductListActivity.setArguments(bundle);
		// List order fixes the tab order: the sell fragment first, the need fragment second.
		fragments.add(productActivity);
		fragments.add(needProductListActivity);
		mRadioGroup = (RadioGroup) mLayout.findViewById(R.id.product_list_tab_radiogroup);
		// The adapter object is not kept in a field.
		new FragmentTabAdapter(getActivity(), fragments,
				R.id.realtabcontent, mRadioGroup);
		return mLayout;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 获取ProductListFragment对象
	 * @param index
	 * @param flag
	 * @return
	 */
	public static ProductListFragment newInstance(int index,int flag) {
		details = new ProductListFragment(); 
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt("flag", flag);
		details.setArguments(args);
		return details;
	}

	/**
	 * 获得当前fragment索引
	 * @return
	 */
	public int getShownIndex() {
		// Returns 0 when no index argument was stored.
		return getArguments().getInt("index", 0);
	}
}
