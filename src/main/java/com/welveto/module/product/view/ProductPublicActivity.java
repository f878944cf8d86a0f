/*
 * Builds the product category list from MiaomutongApp.branchMap, shows it in a grid, and lets the
 * user highlight one cell. The next button passes the chosen category to ProductPublicSeActivity
 * as a one-based id plus its name. Without a choice, the next button shows a toast instead. The
 * selected position is kept in mLastItme and is shared between the grid click listener and the
 * next button.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.widget.GridViewAdapter;

import java.util.ArrayList;

/**
 * @ClassName: ProductPublicActivity
 * @Description: 发布商品第一步，选择商品分类
 */

public class ProductPublicActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created instance, so other code can reach it
	 * statically.
	 */
	public static ProductPublicActivity instance = null;
	private ImageButton backButton;
	private Button nextButton;
	// 商品分类名称
	private ArrayList<String> datas;
	// 当前选中的分类位置，-1表示未选择
	private int mLastItme = -1;
	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_public_first);
		instance = this;
		initView();
		setListener();
		datas = new ArrayList<String>();
		// The map is read with keys 1 through size, so grid position p shows the name stored under
		// key p+1. For example, a size of 3 reads keys 1, 2 and 3 into positions 0, 1 and 2.
		for (int i = 0; i < MiaomutongApp.branchMap.size(); i++) {
			datas.add(MiaomutongApp.branchMap.get(i + 1));
		}
		GridViewAdapter mAdapter = new GridViewAdapter(ProductPublicActivity.this, datas);
		mAdapter.setViewTextSize(16);
		mGridView.setAdapter(mAdapter);
	}
	/**
	 * initView
	 */
	private void initView() {
		backButton = (ImageButton) findViewById(R.id.button_back);
		nextButton = (Button) findViewById(R.id.next_step_button);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.requestFocus();
	}

	/**
	 * @Title: setListener
	 * @Description: 初始化监听器
	 * @return: void
	 */
	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mLastItme!=-1){
					Intent intent=new Intent();
					// Converts the grid position back to the one-based map key read in onCreate.
					// Selecting position 2 sends branchClassId 3.
					intent.putExtra("branchClassId",(mLastItme+1));
					intent.putExtra("branchClassName",datas.get(mLastItme));
					System.out.println("branchClassId："+mLastItme+"branchClassName"+datas.get(mLastItme));
					intent.setClass(ProductPublicActivity.this,ProductPublicSeActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(ProductPublicActivity.this, "请先选择产品分类", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 15 can never be selected, and tapping the cell that is already selected
				// changes nothing.
				if (position != 15 && mLastItme != position) {
					//改变背景颜色
					if (mLastItme >= 0) {
						view.setBackgroundColor(getResources().getColor(R.color.green));
						// getChildAt counts only visible children, so the adapter position is
						// offset by the first visible position. If the old cell has scrolled out
						// of view, the result is null and its background is left unchanged.
						View lastView = parent.getChildAt(mLastItme - parent.getFirstVisiblePosition());
						if (lastView != null) {
							lastView.setBackgroundColor(getResources().getColor(R.color.white));
						}
					} else {
						view.setBackgroundColor(getResources().getColor(R.color.green));
					}
					mLastItme = position;
				}
			}
		});
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
