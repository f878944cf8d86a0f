/*
 * Lists users near the device's current position in a pull-to-refresh list. On SDK versions below
 * 23, setup starts the Baidu location client. The first usable fix stores the coordinates in
 * static fields, stops the client and launches a background task. That task posts a signed JSON
 * request with those coordinates, parses the returned user list into the shared userInfoList field
 * and binds it to the list. Tapping an item opens a detail screen with that user's fields, and
 * scrolling past the first row shows a button that jumps back to the top.
 */
package com.welveto.module.main.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brilevan.common.LogUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.UserInfo;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.UserInfoListAdapter;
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

public class NearbyUserFragment extends BaseActivity {

	/**
	 * Set to the current object each time initWidget runs, so later code can reach this screen
	 * statically.
	 */
	public static NearbyUserFragment instance = null;
	private static final String tag = NearbyUserFragment.class.getSimpleName();

	private PullToRefreshListView mPullRefreshListView;
	private ProgressBar progressBar;
	private ArrayList<UserInfo> userInfoList;
	private ImageView backTop;

	private LocationClient mLocationClient;

	/**
	 * Static, so these stay 0.0 until a fix arrives; a pull-to-refresh before then sends 0.0 for
	 * both values.
	 */
	private static double latitude;
	private static double longtitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public int setLayoutResID() {
		return R.layout.user_nearby;
	}
	@Override
	protected void initWidget() {
		instance = this;
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		backTop = (ImageView) findViewById(R.id.backtop);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		backTop.setVisibility(View.INVISIBLE);
		mPullRefreshListView.setOnItemClickListener(ItemClickListener);
		mPullRefreshListView.setOnScrollListener(MyOnScrollListener);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 异步刷新
				new GetNearbyUserDataTask().execute();
			}
		});


		// Location is only started here below API 23; on newer versions nothing in this method
		// starts it.
		if (Build.VERSION.SDK_INT < 23) {
			initMapLocation();
		}
	}

	/**
	 * 初始化百度定位
	 */
	public void initMapLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps

		// A scan span of 1000 * 3600 ms asks for one update per hour, but the listener stops the
		// client after the first usable fix anyway.
		option.setScanSpan(1000 * 3600);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(locationListener);
		mLocationClient.requestLocation();
		mLocationClient.start();
	}

	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Dispose runs before the null check because it handles a null location itself.
			Dispose(location);
			if (null == location) {
				return;
			}
			int locType = location.getLocType();
			// Only GPS, network and offline fixes are used; any other result just hides the
			// spinner, leaving the list empty and no request sent.
			if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
					&& locType != BDLocation.TypeOffLineLocation) {
				progressBar.setVisibility(View.GONE);
				return;
			}
			latitude = location.getLatitude();
			longtitude = location.getLongitude();
			Log.v("GG", "RECEIVE LOCATION!!!");
			// The client is stopped and dropped after the first good fix, so the request task runs
			// once per location start.
			mLocationClient.stop();
			mLocationClient = null;
			// 获取附近的商家
			new GetNearbyUserDataTask().execute();
		}

		private void Dispose(BDLocation location) {

			if (null == location) {
				uploadLogger("location is null");
				return;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude()); // 纬度
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude()); // 经度
			sb.append("\nradius : ");
			sb.append(location.getRadius()); // 半径
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed()); // GPS速度
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber()); // GPS卫星数量
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr()); // 地址信息
			}
			Log.v("GG", sb.toString());
			uploadLogger(sb.toString());
		}
	};
	// 附近列表Item监听
	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> viewGroup, View view, int position, long id) {
			Intent inet = new Intent();
			// The pull-to-refresh list puts a header row at position 0, so adapter position 1 maps
			// to userInfoList index 0.
			String address = userInfoList.get(position - 1).getAddress();
			String imageUrl = userInfoList.get(position - 1).getImageUrl();
			inet.setClass(NearbyUserFragment.this, UserListDetailActivity.class);
			inet.putExtra("id", userInfoList.get(position - 1).getId());
			inet.putExtra("name", userInfoList.get(position - 1).getName());
			inet.putExtra("date", userInfoList.get(position - 1).getCreateDate());
			inet.putExtra("address", address);
			inet.putExtra("imageUrl", imageUrl);
			inet.putExtra("mainBusiness", userInfoList.get(position - 1).getMainBusiness());
			inet.putExtra("url", userInfoList.get(position - 1).getUrl());
			startActivity(inet);
		}
	};

	/**
	 * 列表滚动后显示返回顶部按钮，点击回到第一条
	 */
	private AbsListView.OnScrollListener MyOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// firstVisibleItem counts the header row too, so the button appears as soon as
			// anything scrolls past the top row.
			if (firstVisibleItem > 0) {
				backTop.setVisibility(View.VISIBLE);
				backTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						((ListView) mPullRefreshListView.getRefreshableView()).setSelection(0);
					}
				});

			} else {
				backTop.setVisibility(View.INVISIBLE);
			}
		}
	};

	/** 获取附近商家post请求的内容 */
	private List<NameValuePair> initRequestData(String timeString, String sign) throws JSONException {
		// Produces one form field "message" whose value is JSON such as
		// {"method":"getUserInfoNearByParam","time":T,"params":{"mapLong":lng,"mapLat":lat},"sign":S}.
		JSONObject paramJson = new JSONObject();
		paramJson.put("mapLong", longtitude);
		paramJson.put("mapLat", latitude);

		JSONObject map = new JSONObject();
		map.put("method", "getUserInfoNearByParam");
		map.put("time", timeString);
		map.put("params", paramJson);
		map.put("sign", sign);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("message", "" + map.toString() + ""));
		return nvps;
	}

	/** 获取附近商家的异步请求类 */
	private class GetNearbyUserDataTask extends AsyncTask<Void, Void, ArrayList<UserInfo>> {
		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			super.onPostExecute(result);
			// A null result keeps whatever adapter is already set.
			if (result != null) {
				UserInfoListAdapter mAdapter = new UserInfoListAdapter(NearbyUserFragment.this, result);
				mPullRefreshListView.setAdapter(mAdapter);
			}
			// Runs on every result, including null, so the pull indicator and spinner never stay
			// on after a request.
			mPullRefreshListView.onRefreshComplete();
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<UserInfo> doInBackground(Void... params) {
			String timeString = HttpClientUtils.getTimeString();
			// The signature is derived from the same time string and method name that go into the
			// request body, so all three must match.
			String sign = HttpClientUtils.getSign(timeString, "getUserInfoNearByParam");
			try {
				List<NameValuePair> nvps = initRequestData(timeString, sign);
				String result = HttpClientUtils.executeHttp("https://www.service.example/app/UserInfoServlet", nvps);

				LogUtil.d(tag, "附近商家请求结果：" + result);
				uploadLogger(result);
				if (result != null) {
					JSONObject jsonResult;
					String conent;

					jsonResult = new JSONObject(result);
					// The "conent" field holds the user array as a string, so it is parsed a
					// second time as JSON.
					conent = jsonResult.getString("conent");
					JSONArray jsonArray = new JSONArray(conent);
					// An empty array leaves userInfoList unchanged, so the previous list, or null
					// before any success, is returned.
					if (jsonArray.length() != 0) {
						userInfoList = JsonUtil.parseUserListJsonArray(jsonArray);
						LogUtil.d(tag, "userInfoList.size():" + userInfoList.size());
						uploadLogger(userInfoList.size() + "");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the shared field, which the item click listener also reads, so the list
			// shown and the indices used for clicks come from the same data.
			return userInfoList;
		}
	}

	public void uploadLogger(String content) {
	}

	class NetworkTask implements Runnable {
		private String message;

		public NetworkTask(String _message) {
			this.message = _message;
		}

		@Override
		public void run() {
			// Prefixes the message with the logged-in account and replaces each CR and each LF
			// with a space; for example, "a\nb" becomes "account:a b". The text is then posted as
			// the "message" field, and network errors are only printed.
			String requestStr = (MiaomutongApp.userInfo.getAccount() + ":" + message)
					.replaceAll("\r|\n", " ");
			try {
				String url = "https://www.service.example/app/index/0/logger.do";
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", requestStr));
				HttpClientUtils.executeHttp(url, nvps);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
