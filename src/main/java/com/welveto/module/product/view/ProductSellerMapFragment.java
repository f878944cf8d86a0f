/*
 * Shows one seller's position on a Baidu map and pins an info window with the seller's name and
 * simplified registration date; tapping the window opens ProductListActivity for that user.
 * onCreateView must read the arguments first, because initMap and showInfoWindows both parse the
 * mapLat and mapLong strings it stores. When either coordinate string is empty, the map is not set
 * up, no marker is added and a toast is shown instead. Resume and destroy reach the MapView only
 * after initMap has assigned it.
 */
package com.welveto.module.product.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.welveto.R;
import com.welveto.common.DateUtil;

public class ProductSellerMapFragment extends Fragment {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor bitmap;
	private Drawable marker;
	private OverlayOptions option;
	private LocationClient mLocClient;
	private LatLng cenpt;
	private String maplatStr, maplongStr;
	private InfoWindow mInfoWindow;
	private int userId;
	private String userCreateTime, userName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nearby_map, null);
		Bundle bundle = getArguments();
		maplatStr = bundle.getString("mapLat");
		maplongStr = bundle.getString("mapLong");
		userName = bundle.getString("userName");
		userId = bundle.getInt("userId");
		userCreateTime = bundle.getString("userCreateTime");
		// If either coordinate is empty, initMap is skipped and mMapView and mBaiduMap stay null;
		// showInfoWindows then takes its own empty-string branch and never touches the map.
		if (maplatStr.equals("") || maplongStr.equals("")) {
			Toast.makeText(getActivity(), "该商家没有地图信息！", Toast.LENGTH_SHORT).show();
		} else {
			initMap(view);
			// The balloon marker is placed at the same point initMap used as the camera centre, so
			// it appears in the middle of the first view.
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_balloon);
			option = new MarkerOptions().position(
					new LatLng(Double.valueOf(maplatStr), Double
							.valueOf(maplongStr))).icon(bitmap);
			mBaiduMap.addOverlay(option);
		}
		// Called in both branches, because it checks the coordinates again itself and only shows
		// the window when both strings are non-empty.
		showInfoWindows();
		return view;
	}

	/**
	 * Binds the map view, centres the camera on the seller's coordinates at zoom level 12, and
	 * gives the balloon drawable bounds equal to its intrinsic size. It must run before anything
	 * uses mBaiduMap.
	 */
	private void initMap(View view) {
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		cenpt = new LatLng(Double.valueOf(maplatStr), Double
				.valueOf(maplongStr));
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(12)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		marker = getResources().getDrawable(R.drawable.ic_balloon);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
				.getIntrinsicHeight());
	}

	/**
	 * Inflates the popup layout, fills in the name and date, turns the layout into a bitmap with
	 * BitmapDescriptorFactory.fromView and anchors it at the seller's point with a y offset of 0.
	 * The text is set before fromView because the bitmap is a snapshot of the layout at that
	 * moment.
	 */
	private void showInfoWindows() {
		LatLng ll = null;
		if (maplatStr.length() != 0 && maplongStr.length() != 0) {
			ll = new LatLng((double) Double.valueOf(maplatStr),
					(double) Double.valueOf(maplongStr));
		}
		TextView textName, textResTime;

		LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(
				getActivity().getBaseContext()).inflate(
				R.layout.user_map_popupwindows, null);
		textName = (TextView) buttonLayout.findViewById(R.id.user_name_text);
		textResTime = (TextView) buttonLayout
				.findViewById(R.id.user_regist_time_text);

		textName.setText(userName);
		String date = DateUtil.simplifyDate(userCreateTime);
		textResTime.setText(date);

		// 为弹出的InfoWindow添加点击事件
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				// The Bundle passed to putExtras is empty, so the new screen receives only the
				// three putExtra values.
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.putExtra("userName", userName);
				intent.putExtra("userId", userId);
				intent.putExtra("userCreateTime", userCreateTime);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ProductListActivity.class);
				startActivity(intent);
			}
		};
		if (ll != null) {
			BitmapDescriptor locationTip = BitmapDescriptorFactory
					.fromView(buttonLayout);
			// 显示infowindow
			mInfoWindow = new InfoWindow(locationTip, ll, 0, listener);
			mBaiduMap.showInfoWindow(mInfoWindow);
		} else {
			Toast.makeText(getActivity(), "商家未标注坐标。", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mLocClient != null) {
			mLocClient.stop();
			mMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// Both references are checked because empty coordinates leave them null. mMapView is
		// cleared after onDestroy so that onResume's null check skips it.
		if (mBaiduMap != null && mMapView != null) {
			// 关闭定位图层
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

}
