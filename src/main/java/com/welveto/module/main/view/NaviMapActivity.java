/*
 * Hosts ProductSellerMapFragment and passes it the intent's extras unchanged as its arguments.
 */
package com.welveto.module.main.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.welveto.R;
import com.welveto.module.product.view.ProductSellerMapFragment;

/**
 * 商家在地图上的位置；extras: mapLat, mapLong, userName, userCreateTime, userId
 */
public class NaviMapActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_map);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle args = getIntent().getExtras();
		// With no extras there are no coordinates to show, so it shows a toast and closes.
		if (args == null) {
			Toast.makeText(this, "商家未标注坐标.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Only on first creation. After a recreate the fragment manager restores the fragment
		// itself, and adding it again would stack a second map.
		if (savedInstanceState == null) {
			Fragment fragment = new ProductSellerMapFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.map_content, fragment).commit();
		}
	}
}
