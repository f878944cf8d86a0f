/*
 * Shows a map screen that gets one location fix, sends it to a server to fetch nearby users, and
 * puts a marker on the map for each user returned. The location listener stores the coordinates in
 * lon and lat and in MiaomutongApp, centers the map, then starts MyThread, which builds the
 * request from those fields, posts it and parses the reply off the main thread. Parsed points
 * reach MyHandler on the main thread, which adds the markers. Tapping a marker opens an info
 * window, and clicking that window starts UserListDetailActivity. Each marker's position key
 * indexes mUserInfoList, which is filled during parsing.
 */
package com.welveto.module.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilevan.common.LogUtil;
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
import com.welveto.base.BaseActivity;
import com.welveto.bean.UserInfo;
import com.welveto.common.DateUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyUserMapFragment extends BaseActivity {

	private Drawable marker;
	private LocationClient mLocClient;
	/**
	 * Set in initWidget to the running screen.
	 */
	public static NearbyUserMapFragment instance;
	private BaiduMap mBaiduMap;
    /**
     * True until the first accepted fix, which centers and zooms the map once.
     */
    private boolean isFirstLoc = true;
	private static final String tag = NearbyUserMapFragment.class.getSimpleName();
	/**
	 * The handler's case 1 matches this code; the two must stay equal.
	 */
	private static final int GET_USER_NEARBY_SUCCESS = 1;
	
	public MapView mMapView;
    private MyHandler mHandler ;
    /**
     * Rebuilt by initRequestData for each request and read right after by the same worker thread.
     */
    private ArrayList<NameValuePair> nvps;
	// 当前经纬度
	private double lon, lat;
	/**
	 * Filled by parseJson in reply order; a marker's "position" extra is an index into this list.
	 */
	private ArrayList<UserInfo> mUserInfoList = new ArrayList<UserInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initWidget() {
		instance = this;
		// Created here on the main thread, so handleMessage runs there and may touch map overlays;
		// it must exist before any location callback starts MyThread.
		mHandler=new MyHandler();
				
		
		initMap();

	}

	// 解析返回地图商家实体类数据
	public List<LatLng> parseJson(String data) throws JSONException {
		JSONObject mJsonObject = new JSONObject(data);
		// Reads conent as text and parses it as an array; a missing key throws JSONException,
		// which the caller catches.
		JSONArray jsonArray = new JSONArray(mJsonObject.getString("conent"));
		List<LatLng> pts = new ArrayList<LatLng>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			UserInfo mInfo = new UserInfo();
			mInfo.setAddress(jsonObject.getString("address"));
			mInfo.setDistance(jsonObject.getString("distance"));
			mInfo.setId(jsonObject.getInt("id"));
			mInfo.setMapLat(jsonObject.getString("mapLat"));
			mInfo.setMapLong(jsonObject.getString("mapLong"));
			mInfo.setImageUrl(jsonObject.getString("imageUrl"));
			mInfo.setName(jsonObject.getString("name"));
			mInfo.setCreateDate(jsonObject.getString("createDate"));
			mInfo.setUrl(jsonObject.getString("url"));
			mInfo.setMainBusiness(jsonObject.getString("mainBusiness"));
			
			// pts gets this user's point in the same iteration, so the point's index in pts is
			// also the marker's position key.
			mUserInfoList.add(mInfo);
			// 得到经纬度的值
			double maplat = Double.valueOf(jsonObject.getString("mapLat"));
			double maplong = Double.valueOf(jsonObject.getString("mapLong"));
			LatLng pt = new LatLng(maplat, maplong);
			pts.add(pt);
		}
		return pts;

	}

	
	
	class MyThread extends Thread {

		@Override
		public void run() {
			super.run();
			// 获取请求时间
			String timeString = HttpClientUtils.getTimeString();

			// The sign is computed over this method name, and initRequestData sends the same name,
			// so all three must agree.
			String method = "getUserInfoNearByParam";
			String sign = HttpClientUtils.getSign(timeString, method);
			try {
				// 初始化地图请求参数
				initRequestData(timeString, sign);
				// Blocking network call, which is why it runs on this worker thread and not the
				// main thread.
				String result = HttpClientUtils.executeHttp("https://service.example/app/UserInfoServlet", nvps);
				if (result != null) {
					LogUtil.d(tag, "NearbyUserMapFragment.获取商家地图：" + result);
					
					// 当前城市（坐标显示点）有无地图商家的判断
					JSONObject mJsonObject = new JSONObject(result);
					// Parsed here only to test for an empty array; when it is empty, no message is
					// sent and the map keeps its current markers.
					JSONArray jsonArray = new JSONArray(mJsonObject.getString("conent"));
					
					if(jsonArray.length()!=0){	
						List<LatLng> pts = parseJson(result);
						Message message = mHandler.obtainMessage();
						message.what = GET_USER_NEARBY_SUCCESS;
						message.obj = pts;
						mHandler.sendMessage(message);
					}
															
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	// 回送请求数据
	private void initRequestData(String timeString, String sign) throws JSONException {

		// With lon 120.1 and lat 30.2, the message field becomes
		// {"method":"getUserInfoNearByParam","time":t,"params":{"mapLong":120.1,"mapLat":30.2},"sign":s}.
		JSONObject paramJson = new JSONObject();
		paramJson.put("mapLong", lon);
		paramJson.put("mapLat", lat);

		// 加入请求时间戳与序列号等请求参数
		nvps = new ArrayList<NameValuePair>();
		JSONObject message = new JSONObject();		
		message.put("method", "getUserInfoNearByParam");
		message.put("time", timeString);		
		message.put("params", paramJson);
		message.put("sign", sign);
		 // 构造请求参数 
		nvps.add(new BasicNameValuePair("message", message.toString()));

	}
	
	
	
	private void initMap(){		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		marker = getResources().getDrawable(R.drawable.ic_balloon);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
		// On API 23 and above initMap does not start locating, so initMapLocation must be called
		// separately before any markers load.
		if(Build.VERSION.SDK_INT < 23){
			initMapLocation();
		}
		
	}
	
	public void initMapLocation(){
		// 定位初始化
        MyLocationListenner	myListener = new MyLocationListenner();
		mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this.getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // 10000 ms between requests, but the listener stops the client after the first accepted
        // fix, so repeats happen only while fixes are rejected.
        option.setScanSpan(10000);// 设置发起定位请求的间隔
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

        mLocClient.setLocOption(option);
        mLocClient.start();
		
	}

	

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Only GPS, network and offline fixes pass; other types return before the client is
			// stopped, so it keeps retrying at the scan interval.
			int locType = location.getLocType();
			if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
					&& locType != BDLocation.TypeOffLineLocation)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// lon and lat must be set before MyThread starts, because initRequestData reads them
			// from the worker thread.
			lon = location.getLongitude();
			MiaomutongApp.lon=location.getLongitude();
			lat = location.getLatitude();
			MiaomutongApp.lat=location.getLatitude();
			MiaomutongApp.address=location.getAddrStr();
			MiaomutongApp.province=location.getProvince();
			MiaomutongApp.city=location.getCity();
			System.out.println("坐标："+lon+";"+lat+"地址："+MiaomutongApp.address);
			System.out.println("当前城市："+MiaomutongApp.province+" - "+MiaomutongApp.city);
			// 加载首页时判断当前城市是否有地图商家
			new MyThread().start();	
			mBaiduMap.setMyLocationData(locData);			
			
			// The first accepted fix sets zoom 12 centered on the device, then animates to the
			// same point.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				
				 MapStatus mMapStatus = new MapStatus.Builder()
			                .target(ll)
			                .zoom(12)
			                .build();			            
			     //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化			            
			     MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);			                
			    //改变地图状态			
			    mBaiduMap.setMapStatus(mMapStatusUpdate);
			    
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// Releases the client after one accepted fix; onDestroy checks for this null before
			// stopping it.
			mLocClient.stop();
            mLocClient = null;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	

	/**
	 * 地图商家覆盖物
	 *
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		private BitmapDescriptor bitmap;
		/**
		 * Null until the first marker tap, so a map click hides nothing before then.
		 */
		private InfoWindow mInfoWindow;
		
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Same value as GET_USER_NEARBY_SUCCESS.
			case 1:
				
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_balloon);
				LogUtil.d(tag, "msg.obj:"+msg.obj);
				// The only sender, MyThread, posts a List<LatLng>, so this unchecked cast holds.
				List<LatLng> pts = (List<LatLng>) msg.obj;	
				
			int length= pts.size();
			for (int i = 0; i < length; i++) {			
				Bundle bundle = new Bundle();
	            // The index i ties the marker to the user at the same index in mUserInfoList.
	            bundle.putInt("position", i);//就把它当成一个ID值
				OverlayOptions option = new MarkerOptions().position(pts.get(i))
						.icon(bitmap).extraInfo(bundle);
				mBaiduMap.addOverlay(option);
				
				//events listener
				mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
		            /**
		             * 地图单击事件回调函数
		             * 
		             * @param point
		             *            点击的地理坐标
		             */
		            public void onMapClick(LatLng point) {
		            	//隐藏信息窗体
		            	if(mInfoWindow!=null){
		            		// Hides the open info window when the user taps empty map.
		            		mBaiduMap.hideInfoWindow();
		            	}
		               
		            }

		            @Override
		            public boolean onMapPoiClick(MapPoi mapPoi) {
		                return false;
		            }
		        });
				
			}
			mBaiduMap.setOnMarkerClickListener(markerClickListener);
				
			break;
			default:
				
				break;
			}
}
		
		BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
			private InfoWindow.OnInfoWindowClickListener listener;

			@SuppressLint("InflateParams")
			public boolean onMarkerClick(final Marker marker) {

				// 地图缩放至居中
				LatLng llInfo = marker.getPosition();
				// Only the target is set, so the map recenters on the marker and keeps the current
				// zoom.
				MapStatus mMapStatus = new MapStatus.Builder().target(llInfo)
						.build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				// 改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				
				LayoutInflater inflater = LayoutInflater
						.from(NearbyUserMapFragment.this);
				// Inflated with no parent because it is only turned into a bitmap for the info
				// window.
				LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.user_map_popupwindows, null);
				
				TextView textName = (TextView) layout
						.findViewById(R.id.user_name_text);
				TextView textResTime = (TextView) layout
						.findViewById(R.id.user_regist_time_text);

				Bundle bundle = (Bundle) marker.getExtraInfo();
				int position = bundle.getInt("position");
				// Looks up the tapped user by the index stored on the marker when it was added.
				final UserInfo info = mUserInfoList.get(position);
				System.out.println("地图实体类测试：\n"+info.toString());
				
				String name = info.getName();
				info.getId();
				String createDate = info.getCreateDate();
				String date = DateUtil.simplifyDate(createDate);

				textName.setText(name);
				textResTime.setText(date);
				

				// 点击弹出信息窗口跳转到商家信息详情界面
				listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {

						String address = info.getAddress();
						String imageUrl = info.getImageUrl();

						Intent intent = new Intent();
						intent.setClass(NearbyUserMapFragment.this, UserListDetailActivity.class);
						intent.putExtra("id", info.getId());// 用户ID
						intent.putExtra("name", info.getName());
						intent.putExtra("date", info.getCreateDate());
						intent.putExtra("address", address);
						intent.putExtra("imageUrl", imageUrl);
						intent.putExtra("mainBusiness", info.getMainBusiness());
						intent.putExtra("url", info.getUrl());
						startActivity(intent);
					}
				};
				
				BitmapDescriptor desc = BitmapDescriptorFactory.fromView(layout);
				// A y offset of 0 places the window at the marker's position; the listener handles
				// clicks on it.
				mInfoWindow = new InfoWindow(desc, llInfo, 0, listener);

				mBaiduMap.showInfoWindow(mInfoWindow);

				// Returning true marks the tap as handled.
				return true;
			}
		};
		
		
	}
	
	/**
	 * 地图生命周期管理
	 */
	public void onPause() {
		super.onPause();

		// The map view must receive the host's pause and resume so that it can stop and restart
		// its rendering.
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位（首次定位后客户端已被释放）
		if (mLocClient != null) {
			mLocClient.stop();
		}
		
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Clearing this makes the location listener ignore any fix that arrives after destruction.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public int setLayoutResID() {
		// This layout must contain bmapView, which initMap looks up.
		return R.layout.nearby_map;
	}

}
