/*
 * Shows a spinner of either branch names or city names, chosen by the display type in the intent,
 * and swaps a list fragment into R.id.details for the selected entry. startActivity packs the
 * display type and starting index into the intent. initWidget reads them back, fills the spinner,
 * selects the index and attaches the listener, which passes each selection to showDetails. In area
 * mode a search button is also shown, and it sends the selected position as id.
 */
package com.welveto.module.product.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.search.SearchImdActivity;

import java.util.ArrayList;

public class SpinnerAndTabActivity extends BaseActivity{

	private int spinnerDisplayType = 0;
	private int spinnerIndex = 0;
	private int areaId = 0;
	private static final String KEY_DISPLAY_TYPE = "spinner_display_type";
	private static final String KEY_SPINNER_INDEX = "spinner_index";
	public static final int DISPLAY_TYPE_BRANCH = 1;
	public static final int DISPLAY_TYPE_AREA = 2;
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static SpinnerAndTabActivity instance = null;

	public static void startActivity(Activity context, int displayType,
			int spinnerIndex) {
		Intent intent = new Intent();
		intent.setClass(context, SpinnerAndTabActivity.class);
		intent.putExtra(KEY_DISPLAY_TYPE, displayType);
		intent.putExtra(KEY_SPINNER_INDEX, spinnerIndex);
		context.startActivity(intent);
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public int setLayoutResID() {
		return R.layout.search_branch_result_list;
	}

	@Override
	protected void initWidget() {
		Intent intent = getIntent();

		// Both default to 0, and any display type other than DISPLAY_TYPE_BRANCH takes the city
		// path.
		spinnerIndex = intent.getIntExtra(KEY_SPINNER_INDEX, 0);
		spinnerDisplayType = intent.getIntExtra(KEY_DISPLAY_TYPE, 0);

		Spinner mSpinner = (Spinner) findViewById(R.id.spinner1);
		ArrayList<String> spinnerData = new ArrayList<String>();

		if (DISPLAY_TYPE_BRANCH == spinnerDisplayType) {
			// Entries are read with indexes 1 through size, so spinner position p shows the entry
			// at p + 1; with three branches, indexes 1, 2 and 3 are read.
			for (int i = 0; i < MiaomutongApp.branchMap.size(); i++) {
				spinnerData.add(MiaomutongApp.branchMap.get(i + 1));
			}
		} else {
			ImageButton searchButton = (ImageButton) findViewById(R.id.button_search);
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(SpinnerAndTabActivity.this,
							SearchImdActivity.class).putExtra("id", areaId));
				}
			});
			for (int i = 0; i < MiaomutongApp.cityList.size(); i++) {
				spinnerData.add(MiaomutongApp.cityList.get(i + 1));
			}
		}

		ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.product_list_title_expandadble_list_group_layout,
				spinnerData);
		mSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mSpinnerAdapter);

		mSpinner.setSelection(spinnerIndex);
		mSpinner.setOnItemSelectedListener(MyOnItemSelectedListener);
	}

	public AdapterView.OnItemSelectedListener MyOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// areaId keeps the raw 0-based spinner position, not the 1-based index used in
			// initWidget, and this is the value the search button sends.
			areaId = position;
			showDetails(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	public void showDetails(int mIndex) {
		BranchTabListFragment details;
		// Each branch casts whatever is in R.id.details to its own fragment type, so the container
		// is expected to hold only the type that matches the current mode.
		if (DISPLAY_TYPE_AREA == spinnerDisplayType) {
			spinnerIndex = mIndex;

			AreaTabListFragment details1 = (AreaTabListFragment) getSupportFragmentManager().findFragmentById(
					R.id.details);
			// The replace is skipped when the fragment already shows this index, so reporting the
			// same position again does not rebuild it.
			if (details1 == null || details1.getShownIndex() != mIndex) {
				details1 = AreaTabListFragment.newInstance(
						DISPLAY_TYPE_AREA, spinnerIndex);

				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.details, details1);
				ft.commit();
			}
		} else {
			spinnerIndex = mIndex;

			details = (BranchTabListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.details);
			if (details == null || details.getShownIndex() != mIndex) {
				// Unlike the area branch, this passes the activity's own display type through,
				// which here is any value other than DISPLAY_TYPE_AREA.
				details = BranchTabListFragment.newInstance(
						spinnerDisplayType, spinnerIndex);

				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.details, details);
				ft.commit();
			}
		}

	}

}
