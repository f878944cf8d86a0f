/*
 * Shows a paged list of sellers found by a keyword, phone account or province id taken from the
 * fragment arguments. onCreateView reads the arguments and starts a GetUserListTask for page 1,
 * and starts another each time the list reaches its bottom. The task calls getUserListData off the
 * main thread, and onPostExecute appends the returned page to the shared userList and advances
 * currentpage. Network and parse failures reach MyHandler and are shown as toasts on the main
 * thread, and a tapped row opens a detail screen with that seller's fields.
 */
package com.welveto.module.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.R;
import com.welveto.bean.UserList;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.UserListAdapter;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSellerFragment extends Fragment {

	private DropDownListView mListView;
	private UserListAdapter mAdapter;
	private String searchKeyWord;
	private GetUserListTask asyncTask;
	/**
	 * Next page to request. It starts at 1 and only moves forward after a page arrives, so a
	 * failed load is retried with the same number on the next bottom scroll.
	 */
	private int currentpage = 1;
	/**
	 * When true, the keyword is sent as the account filter instead of the name filter.
	 */
	private boolean isPhoneSearch = false;
	/**
	 * Backing list shared with the adapter and the item click listener; pages are appended to it,
	 * never replaced.
	 */
	private ArrayList<UserList> userList;
	private int id;  //省id
	private FrameLayout layout;
	private ProgressBar progressBar;
	private RelativeLayout loadFailLayout;
	private RelativeLayout searchResultNullLayout;
	/**
	 * Set from each response by getUserListData and read in onPostExecute to stop further paging.
	 */
	private boolean isnextpage;
	private MyHandler mHandler;
	
	/**
	 * Negative what codes that getUserListData posts to MyHandler, one for each kind of failure.
	 */
	private static final int MSG_GET_CLIENT_EXCETION = -3;
	private static final int MSG_GET_TIMEOUT = -2;
	private static final int MSG_GET_NULL = -1;
	private static final String tag = SearchSellerFragment.class.getSimpleName();
	
	@Override
    public void onDetach() {
        super.onDetach();
        // 使用反射当Fragment被置为detached时将mChildFragmentManager置null
        try {
            // Clears the support Fragment's private child manager field by reflection; if that
            // field is absent, detaching throws a RuntimeException.
            Field childFragmentManagerField = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created here on the main thread, so messages posted from the background task are handled
		// where toasts can be shown.
		mHandler = new MyHandler();
		layout = (FrameLayout) inflater.inflate(R.layout.search_seller_result,null);
		getFragmentParams();
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		loadFailLayout = (RelativeLayout) layout.findViewById(R.id.load_fail_layout);
		searchResultNullLayout = (RelativeLayout) layout.findViewById(R.id.search_result_null_layout);
		Button backButton = (Button) searchResultNullLayout.findViewById(R.id.product_list_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mListView = (DropDownListView) layout.findViewById(R.id.list_view);
		// Resetting the list, adapter and page counter means a recreated view starts again from
		// page 1.
		userList = new ArrayList<UserList>();
		mAdapter = null;
		currentpage = 1;
		
		// A keyword search takes precedence; with no keyword, the task is built from the province
		// id only.
		if (searchKeyWord != null) {
			asyncTask = new GetUserListTask(searchKeyWord);
			asyncTask.execute(currentpage);
		} else {
			new GetUserListTask(id).execute(currentpage);
		}
		// Each time the bottom is reached, this requests currentpage, which onPostExecute has
		// already moved past the last loaded page.
		mListView.setOnBottomListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (searchKeyWord != null) {
					asyncTask = new GetUserListTask(searchKeyWord);
					asyncTask.execute(currentpage);
				} else {
					new GetUserListTask(id).execute(currentpage);
				}
			}
		});
		mListView.setOnItemClickListener(new ItemClickListener());
		return layout;
	}

	private void getFragmentParams(){
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Bundle.getInt yields 0 for a missing key, so without an id the request still carries
			// proAreaId 0.
			id = bundle.getInt("id");
			searchKeyWord = bundle.getString("searchKeyWord");
			isPhoneSearch = bundle.getBoolean("account");
		}
	}

	public java.util.ArrayList<UserList> getUserListData(String name,String account,int currentpage){
		String time = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(time, "getListMemberInfo");
		JSONObject paramJson = new JSONObject();
		JSONObject message = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		String url = "";
		try {
			if (name != null) {
				paramJson.put("name", name);
			}
			if (account != null) {
				paramJson.put("account", account);
			}
			// Uses the fragment's id field, and only a negative value leaves proAreaId out. For
			// example, with id 5 and page 2 the params hold proAreaId 5, currentpage 2 and
			// pagesize 20.
			if (id >= 0) {
				paramJson.put("proAreaId", id);
			}
			paramJson.put("currentpage", currentpage);
			paramJson.put("pagesize", 20);
			message.put("method", "getListMemberInfo");
			message.put("time", time);
			message.put("params", paramJson);
			
			message.put("sign", sign);
			nvps.add(new BasicNameValuePair("message", message.toString()));
			System.out.println(nvps.toString());
			url = "https://www.app.example/service/UserInfoServlet";
			
			String result = HttpClientUtils.executeHttp(url, nvps);
			LogUtil.d(tag, "获取所有商家返回结果-----------.result：" + result);
			
			if (null != result) {
			// The content arrives as a JSON string nested inside the outer object, and its result
			// array as another string, so each is parsed again.
			JSONObject resultJson = new JSONObject(result);
			JSONObject conentJson = new JSONObject(resultJson.getString("conent"));
			isnextpage = conentJson.getBoolean("isnextpage");
			JSONArray jsonArray = new JSONArray(conentJson.getString("result"));
			return JsonUtil.allUserListJson(jsonArray);
			}
			
		} catch (JSONException e) {
			// Each failure posts its code to MyHandler and returns null, which onPostExecute
			// treats as no new page.
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_GET_NULL);
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_GET_CLIENT_EXCETION);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_GET_TIMEOUT);
			return null;
		}
		// 没有返回结果时不能返回已加载的列表，否则会被重复追加
		return null;
	}

	public class GetUserListTask extends AsyncTask<Integer, Integer, java.util.ArrayList<UserList>> {
		private String searchKeyWord ; 
		private int id;
		public GetUserListTask(int id){
			this.id = id;
		}
		public GetUserListTask(String searchKeyWord) {
			super();
			this.searchKeyWord = searchKeyWord;
		}

		@Override
		protected java.util.ArrayList<UserList> doInBackground(Integer... params) {
			java.util.ArrayList<UserList> userListTemp;
			// Phone search sends the keyword as account, otherwise as name; when the task was
			// built from an id only, both are null.
			if (isPhoneSearch) {
				userListTemp = getUserListData(null, searchKeyWord, params[0]);
			} else {
				userListTemp = getUserListData(searchKeyWord, null, params[0]);
			}
			return userListTemp;
		}

		@Override
		protected void onPostExecute(java.util.ArrayList<UserList> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// An empty first page replaces the list with the no-result view, while a null on later
			// pages leaves the loaded rows shown.
			if (currentpage == 1 && result == null) {
				mListView.setVisibility(View.GONE);
				searchResultNullLayout.setVisibility(View.VISIBLE);
			}
			if (result != null ) {
				mListView.setVisibility(View.VISIBLE);
				userList.addAll(result);
				// For example, if page 1 arrives with 20 rows, userList holds 20 and currentpage
				// becomes 2 for the next bottom request.
				currentpage += 1;
				// The adapter is created on the first successful page and afterwards only
				// notified, since it wraps the same userList.
				if (mAdapter == null) {
					mAdapter = new UserListAdapter(getActivity(), userList);
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(new ItemClickListener());
				} else {
					mAdapter.notifyDataSetChanged();
				}
				if(!isnextpage){
					mListView.setHasMore(false);
				}
			}
			// Always called, on success or failure, so the list's bottom loading state is
			// released.
			mListView.onBottomComplete();
			
		}

	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {

			Intent intent = new Intent();
			// Position indexes userList directly; the address joins the province, city and street
			// parts with no separator.
			String address = userList.get(position).getProAreaName()+userList.get(position).getCityAreaName()+ userList.get(position).getAddress();
			String imageUrl = userList.get(position).getImageUrl();
			intent.setClass(getActivity(), UserListDetailActivity.class);
			intent.putExtra("id", userList.get(position).getId());
			intent.putExtra("name", userList.get(position).getName());
			intent.putExtra("date", userList.get(position).getCreateDate());
			intent.putExtra("address", address);
			intent.putExtra("imageUrl", imageUrl);
			intent.putExtra("mainBusiness", userList.get(position).getMainBusiness());
			intent.putExtra("url", userList.get(position).getUrl());
			startActivity(intent);
		}

	}
	class MyHandler extends Handler {
		public MyHandler() {
		};

		public MyHandler(Looper L) {
			super(L);
		};

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages can arrive after the fragment is detached, when there is no activity to
			// show a toast in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_GET_TIMEOUT:
				Toast.makeText(getActivity(), "请求异常，请稍后再试.", Toast.LENGTH_SHORT).show();
				break;
			case MSG_GET_CLIENT_EXCETION:
				Toast.makeText(getActivity(), "请求异常，请稍后再试.", Toast.LENGTH_SHORT).show();
				break;
			case MSG_GET_NULL:
				Toast.makeText(getActivity(), "没有找到该商家.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
