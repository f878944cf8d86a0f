/*
 * Shows one seller's position on a Baidu map, using coordinates, name, id and creation time from
 * the fragment arguments. When both coordinates are present, onCreateView centres the map there,
 * adds a balloon marker and installs click listeners. Clicking the marker opens an info window
 * with the name and simplified date, and clicking the window opens ProductListActivity for that
 * user; a map click hides the window. The file also holds a nearby-users path, in which MyThread
 * builds a request with initRequestData, parseJson turns the reply into points, and MyHandler adds
 * a marker for each. It also holds a location path, in which initMapListener starts a
 * LocationClient whose listener recentres the map on the first fix after each resume.
 */
package com.welveto.module.main.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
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
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.UserInfo;
import com.welveto.common.DateUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.product.view.ProductListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerMapFragment extends Fragment {
	
	private static final String tag = SellerMapFragment.class.getSimpleName(); 
	private static final int GET_USER_NEARBY_SUCCESS = 1;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * parseJson appends to this list on every call and never clears it.
	 */
	private ArrayList<UserInfo> mUserInfoList =  new ArrayList<UserInfo>();
	/**
	 * initRequestData rebuilds this field, and MyThread sends it right after in the same thread.
	 */
	private ArrayList<NameValuePair> nvps;
	private BitmapDescriptor bitmap;
	private Drawable marker;
	private OverlayOptions option;
	private InfoWindow mInfoWindow;
	private LocationClient mLocClient;
	/**
	 * Set true in onResume when the map exists and cleared by the first location fix, so only one
	 * recentre happens per resume.
	 */
	private boolean isFirstLoc;

private MyHandler mHandler;
	private String maplatStr;
	private String maplongStr;
	private String userName;
	private int userId;
	private String userCreateTime;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.nearby_map, null);
		// The arguments must carry mapLat and mapLong as strings; a null value would throw at the
		// equals check below.
		Bundle bundle = getArguments();
		maplatStr = bundle.getString("mapLat");
		maplongStr = bundle.getString("mapLong");
		userName = bundle.getString("userName");
		userId = bundle.getInt("userId");
		userCreateTime = bundle.getString("userCreateTime");
		
		// If either coordinate is empty, only a toast appears: initMap is skipped, mBaiduMap stays
		// null and no listeners are set.
		if(maplatStr.equals("")||maplongStr.equals("")){
			Toast.makeText(getActivity(), "该商家没有地图信息！", Toast.LENGTH_LONG).show();
		}else{

		// initMap must run first because it assigns mBaiduMap, which the marker and listener calls
		// below use.
		initMap(view);
		
		//初始化全局 bitmap 信息
		bitmap = BitmapDescriptorFactory
		        .fromResource(R.drawable.ic_balloon);
		// Double.valueOf throws NumberFormatException if a coordinate string is not numeric.
		option = new MarkerOptions()
		    .position(new LatLng(Double.valueOf(maplatStr), Double.valueOf(maplongStr)))
		    .icon(bitmap);
		
		//在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		mBaiduMap.setOnMapClickListener(new MyMapOnclickListener());
		mBaiduMap.setOnMarkerClickListener(new MyMarkerClickListener());
		}
		mHandler = new MyHandler();
		
		return view;
	}
	/**
	 * Each element of the "conent" array becomes a UserInfo appended to mUserInfoList and a LatLng
	 * in the returned list, in the same order; two elements give two points and grow the list by
	 * two. A missing key throws JSONException.
	 */
	public List<LatLng> parseJson(String data) throws JSONException {
		JSONArray jsonArray = new JSONArray(new JSONObject(data).getString("conent"));

		JSONObject jsonObject = null;

		List<LatLng> pts = new ArrayList<LatLng>();
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i);
			UserInfo mInfo = new UserInfo();
			mInfo.setAddress(jsonObject.getString("address"));
			mInfo.setDistance(jsonObject.getString("distance"));
			mInfo.setId(jsonObject.getInt("id"));
			mInfo.setMapLat(jsonObject.getString("mapLat"));
			mInfo.setMapLong(jsonObject.getString("mapLong"));
			mInfo.setImageUrl(jsonObject.getString("imageUrl"));
			mInfo.setName(jsonObject.getString("name"));
			mInfo.setCreateDate(jsonObject.getString("createDate"));
			mUserInfoList.add(mInfo);
			double maplat = Double.valueOf(jsonObject
					.getString("mapLat"));
			double maplong = Double.valueOf(jsonObject
					.getString("mapLong"));
			LatLng pt = new LatLng(maplat, maplong);
			pts.add(pt);

		}

		return pts;
	}
	
	private void initRequestData(String timeStr, String sign)
			throws JSONException {
		// Uses the logged-in user's own stored coordinates, not the seller's from the arguments.
		String mapLat = String.valueOf(MiaomutongApp.userInfo.getMapLat());
		String mapLong = String.valueOf(MiaomutongApp.userInfo.getMapLong());
		nvps = new ArrayList<NameValuePair>();
		JSONObject paramJson = new JSONObject();
		paramJson.put("mapLong", mapLong);
		paramJson.put("mapLat", mapLat);

		JSONObject message = new JSONObject();
		// The caller computes the sign for "getUserInfoNearByParam", so this method name must
		// match it.
		message.put("method", "getUserInfoNearByParam");
		message.put("time", timeStr);
		message.put("params", paramJson);
		message.put("sign", sign);
		nvps.add(new BasicNameValuePair("message", message.toString()));
	}

	
	private void initMap(View view) {
		mMapView = (MapView) view.findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();
		// Centres the map on the seller at zoom 12, the same level the location listener uses.
		LatLng cenpt = new LatLng(Double.valueOf(maplatStr), Double.valueOf(maplongStr)); 
		//定义地图状态  
		MapStatus mMapStatus = new MapStatus.Builder()  
		.target(cenpt)  
		.zoom(12)  
		.build();  
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus); 
		mBaiduMap.setMapStatus(mMapStatusUpdate);  
		marker = getResources().getDrawable(R.drawable.ic_balloon);
		// Bounds are set to the drawable's intrinsic size so it draws at its natural dimensions.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
	}

	private void initMapListener() {

		MyLocationListenner myListener = new MyLocationListenner();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll requests Baidu's own lat/long system, which the map's location layer expects.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix about every 1000 ms; each one goes to onReceiveLocation.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map is paused only when a location client exists.
		if (mLocClient != null) {
			mLocClient.stop();
			mMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
			// Re-arms recentring so the next fix after resuming moves the camera again.
			isFirstLoc = true;
		}
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// 销毁时同时销毁地图控件
		if (mBaiduMap != null && mMapView != null) {
			// mMapView is nulled after destruction, so later location callbacks return early at
			// their null check.
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();

	}

	class MyHandler extends Handler {

		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_USER_NEARBY_SUCCESS:
				// Adds one balloon marker for each received point, then installs the listeners,
				// since the create path skips them when coordinates are missing.
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_balloon);
				// The worker thread puts a List<LatLng> in msg.obj for this code.
				List<LatLng> pts = (List<LatLng>) msg.obj;
				for (LatLng latLng : pts) {
					OverlayOptions option = new MarkerOptions()
							.position(latLng)
							.icon(bitmap);
					mBaiduMap.addOverlay(option);
				}
				mBaiduMap.setOnMapClickListener(new MyMapOnclickListener());
				mBaiduMap.setOnMarkerClickListener(new MyMarkerClickListener());

				break;
			default:
				break;
			}
		}

	};

	// 定位SDK监听函数
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Drops fixes that arrive after onDestroy has cleared the map view.
			if (location == null || mMapView == null)
				return;

			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);

			// Only the first fix moves the camera; later fixes update just the location dot.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				//定义地图状态  
				MapStatus mMapStatus = new MapStatus.Builder()  
				.target(ll)  
				.zoom(12)  
				.build();  
				//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
				mBaiduMap.setMapStatus(mMapStatusUpdate);  

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	private class MyMapOnclickListener implements BaiduMap.OnMapClickListener{

		@Override
		public void onMapClick(LatLng arg0) {

			// The window is hidden only if a marker click has created one before.
			if (mInfoWindow != null) {
				mBaiduMap.hideInfoWindow();
			}

		}

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			// Returning false leaves point-of-interest taps unhandled.
			return false;
		}
		
	}
	private class MyMarkerClickListener implements BaiduMap.OnMarkerClickListener{
		private InfoWindow.OnInfoWindowClickListener listener;
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Each marker shows the same seller name and date from the arguments, at the clicked
			// marker's position.
			LatLng llInfo = marker.getPosition();
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.user_map_popupwindows, null);
			TextView textName = (TextView)layout.findViewById(R.id.user_name_text);
			TextView textResTime = (TextView) layout.findViewById(R.id.user_regist_time_text);
			
				textName.setText(userName);
			
				// The raw creation-time string is shortened by DateUtil before display.
				String date = DateUtil.simplifyDate(userCreateTime);
				textResTime.setText(date);
			listener = new InfoWindow.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick() {
					// This bundle is empty, so putExtras adds nothing; the three putExtra calls
					// carry the data.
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
			// A y offset of 0 anchors the window directly at the marker position.
			mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), llInfo, 0, listener);
			mBaiduMap.showInfoWindow(mInfoWindow);
			// Returning true marks the click as handled.
			return true;
		}
		
	}

	class MyThread extends Thread {

		@Override
		public void run() {
			super.run();
			String timeStr = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeStr,
					"getUserInfoNearByParam");
			try {
				initRequestData(timeStr, sign);
				String result = HttpClientUtils.executeHttp(
						"https://www.shop.example/app/UserInfoServlet", nvps);
				// A null reply is dropped with nothing sent to the handler.
				if (result != null) {
					// The array is parsed here only to test for emptiness; parseJson parses the
					// whole reply again.
					JSONArray jsonArray = new JSONArray(new JSONObject(result)
							.getString("conent"));
					if (jsonArray.length() != 0) {
						List<LatLng> pts = parseJson(result);
						// obtainMessage takes a message from the pool already targeted at
						// mHandler, so sending it runs the handler on the main thread.
						Message message = mHandler.obtainMessage();
						message.what = GET_USER_NEARBY_SUCCESS;
						message.obj = pts;
						mHandler.sendMessage(message);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
}
