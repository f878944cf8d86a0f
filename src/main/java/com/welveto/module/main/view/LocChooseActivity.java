/*
 * Lets the user mark a point on a Baidu map and returns its coordinates to the calling screen.
 * onCreate binds the buttons and installs a map-click handler that keeps at most one marker. It
 * also starts a location client whose listener updates the my-location layer and, on the first fix
 * after each resume, records locResultPoint and centers the map there. The commit button sends
 * back the tapped point, or else the located point, as "latitude" and "longitude" extras with
 * result code 100. The location button recenters the map on the recorded fix.
 */
package com.welveto.module.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.welveto.R;
import com.welveto.base.BaseActivity;

public class LocChooseActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageButton backButton;
	private ImageButton mCommBtn;
	private Button mLocBtn;

	// 定位相关
	private LocationClient mLocClient;
	private MyLocationData locData;
	/**
	 * Set to true in every onResume and cleared by the listener, so only the first fix after
	 * resuming moves the camera.
	 */
	private boolean isFirstLoc;
	private Marker marker;
	/**
	 * Last tapped point; it stays null until the user taps the map.
	 */
	private LatLng choosePoint;
	/**
	 * First fix recorded after a resume; it is null until that fix arrives.
	 */
	private LatLng locResultPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ininView();
		initMap();
		initMapListener();
		SetListener();
	}
	@Override
	public int setLayoutResID() {
		return R.layout.location_activity ;
	}

	private void SetListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCommBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A marker exists only after a map tap, so the toast keeps showing until the user
				// has tapped the map at least once.
				if (marker == null) {
					Toast.makeText(LocChooseActivity.this, "请在地图上标注您的位置！", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent();
					if (choosePoint != null) {
						intent.putExtra("latitude", choosePoint.latitude);
						intent.putExtra("longitude", choosePoint.longitude);
					} else if (locResultPoint != null) {
						intent.putExtra("latitude", locResultPoint.latitude);
						intent.putExtra("longitude", locResultPoint.longitude);
					}
					// The caller reads result code 100 together with the double extras "latitude"
					// and "longitude".
					setResult(100, intent);
					finish();
				}
			}
		});
		mLocBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any fix has arrived, the button does nothing.
				if (locResultPoint == null) {
					return;
				}
				// Jumps straight to zoom 17 centered on the fix, then animates to the same point.
				MapStatus mMapStatus = new MapStatus.Builder().target(locResultPoint).zoom(17).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locResultPoint);
				mBaiduMap.animateMapStatus(u);
			}
		});
	}

	private void ininView() {
		backButton = (ImageButton) findViewById(R.id.button_back);
		mCommBtn = (ImageButton) findViewById(R.id.button_commit);
		mLocBtn = (Button) findViewById(R.id.locButton);
	}

	private void initMap() {

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng ll) {
				// Removing the old marker first makes each tap replace the mark instead of adding
				// another one.
				if (marker != null) {
					marker.remove();
				}
				choosePoint = new LatLng(ll.latitude, ll.longitude);
				BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.choose_position);
				MarkerOptions Markeroption = new MarkerOptions();
				OverlayOptions options = new MarkerOptions().position(choosePoint).icon(bd).zIndex(100);
				marker = (Marker) (mBaiduMap.addOverlay(options));
			}
		});

	}

	private void initMapListener() {
		// 定位初始化
		MyLocationListenner myListener = new MyLocationListenner();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms, and each fix reaches
		// MyLocationListenner.onReceiveLocation.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop while the screen is paused; onResume starts them again if the
		// client is stopped.
		mLocClient.stop();
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		isFirstLoc = true;
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// The listener returns early when mMapView is null, so a fix delivered after destroy is
		// ignored.
		mMapView = null;
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)// 此处设置开发者获取到的方向信息，顺时针0-360
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				// For example, a first fix at 31.2, 121.4 becomes locResultPoint and the camera
				// animates there at zoom 17; later fixes only move the location dot.
				locResultPoint = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(locResultPoint, 17f);
				mBaiduMap.animateMapStatus(u);
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
