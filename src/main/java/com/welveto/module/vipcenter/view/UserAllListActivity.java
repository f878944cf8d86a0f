/*
 * Shows a paged, scrollable list of member merchants fetched from a remote servlet. onCreate
 * requests page 1 through GetProductListDataTask, and the list's bottom listener requests
 * currentpage each time the user reaches the end. The background step calls getUserListData, which
 * posts a signed JSON message and parses one page. onPostExecute then runs on the main thread: it
 * filters that page, appends it to userList, advances currentpage and updates the adapter and
 * has-more flag. Fields isnextpage, exception and mUserList are written on the worker thread and
 * read after it finishes, while MyHandler carries the parse-failure toast back to the main thread.
 */
package com.welveto.module.vipcenter.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.bean.UserList;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.UserListAdapter;
import com.welveto.module.search.SearchImdActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有商家列表
 */
public class UserAllListActivity extends BaseActivity {
	/**
	 * Message code posted by getUserListData when the response cannot be parsed; MyHandler turns
	 * it into a toast.
	 */
	private static final int MSG_GET_NULL = 1;
	/**
	 * Set in onCreate so UserInfoDetailPopupWindows can finish this screen when returning home.
	 */
	public static UserAllListActivity instance = null;
	private static final String tag = UserAllListActivity.class.getSimpleName();
	private DropDownListView mListView;
	/**
	 * Backing list of the adapter, holding only entries that passed the filter in onPostExecute,
	 * accumulated across pages.
	 */
	private ArrayList<UserList> userList;
	private String searchKeyword = null;
	private ProgressBar progressBar;
	private RelativeLayout loadFailLayout;
	private GetProductListDataTask asyncTask;
	/**
	 * Written from the response's isnextpage flag on the worker thread and read in onPostExecute
	 * to allow or stop further bottom loading.
	 */
	private boolean isnextpage;
	/**
	 * Holds the last IOException from a request; onPostExecute uses it to tell a network failure
	 * apart from other null results.
	 */
	private Exception exception;
	private UserListAdapter adapter;
	private MyHandler mHandler;
	/**
	 * Page most recently parsed by getUserListData, which returns it to the task.
	 */
	private ArrayList<UserList> mUserList = new ArrayList<UserList>();
	/**
	 * Next page to request; starts at 1 and is increased once for each non-null result.
	 */
	private int currentpage = 1;
	/**返回顶部按钮*/
	private ImageView backTop;
	/** 设置 */
	private ImageButton setting;
	private ImageButton mImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Created with no Looper argument on the main thread, so messages sent from the worker
		// thread are handled on the UI thread.
		mHandler = new MyHandler();
		// initView must run before setListener, which attaches listeners to buttons looked up
		// here.
		initView();
		setListener();
		userList = new ArrayList<UserList>();
		// First page load, with no name filter.
		new GetProductListDataTask(null).execute(currentpage);
		mListView.setOnBottomListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An AsyncTask can execute only once, so every bottom reach creates a fresh task
				// for the current page.
				asyncTask = new GetProductListDataTask(null);
				asyncTask.execute(currentpage);
			}
		});
	}
	@Override
	public int setLayoutResID() {
		return R.layout.user_list;
	}
	private void setListener() {
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the popup without extras, so its url is null and its share button only
				// shows a message.
				startActivity(new Intent(UserAllListActivity.this,
						UserInfoDetailPopupWindows.class));
			}
		});
		
		mImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		loadFailLayout = (RelativeLayout) findViewById(R.id.load_fail_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mListView = (DropDownListView) findViewById(R.id.list_view);
		backTop = (ImageView) findViewById(R.id.backtop);
		setting = (ImageButton) findViewById(R.id.product_setting);
		mImageButton = (ImageButton) findViewById(R.id.button_back);
		
		// The search field is looked up inside the search_bar view, and tapping it opens the
		// search screen.
		Button btnSearch = (Button) this.findViewById(R.id.search_bar)
				.findViewById(R.id.editText1);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserAllListActivity.this,
						SearchImdActivity.class));
			}
		});

	}

	/**
	 * Runs on the task's worker thread. Builds the params object (name only when non-null, area 0,
	 * the page number, 20 per page), wraps it with the method name, the time string and the sign
	 * derived from both, and posts it as the single form field message. Returns null when the
	 * response is null or on a protocol or IO error; only an IO error is stored in exception.
	 */
	public ArrayList<UserList> getUserListData(String name, int currentpage) {
		// 拼装请求URL
		String timeString = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(timeString, "getListMemberInfo");
		JSONObject map = new JSONObject();
		JSONObject messageJson = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		try {
			if (name != null)
				map.put("name", name);
			map.put("proAreaId", 0);
			map.put("currentpage", currentpage);
			map.put("pagesize", 20);

			messageJson.put("method", "getListMemberInfo");
			messageJson.put("time", timeString);
			messageJson.put("params", map);
			messageJson.put("sign", sign);

			nvps.add(new BasicNameValuePair("message", messageJson.toString()));
			String result = HttpClientUtils.executeHttp(
					"https://www.nursery-market.example/app/UserInfoServlet", nvps);
			if (result == null) {
				return null;
			}
			LogUtil.d(tag, "获取所有商家返回结果:" + result);
			// The page data is a JSON string under conent, and its result is another JSON string
			// of entries, so each level is parsed again from a string.
			JSONObject json = new JSONObject(result);
			JSONObject conentJson = new JSONObject(
					json.getString("conent"));
			isnextpage = conentJson
					.getBoolean("isnextpage");
			JSONArray array = new JSONArray(
					conentJson.getString("result"));
			mUserList = JsonUtil.allUserListJson(array);
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_GET_NULL);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
			return null;
		}
		return mUserList;
	}

	public class GetProductListDataTask extends
			AsyncTask<Integer, Integer, ArrayList<UserList>> {
		private String name;

		public GetProductListDataTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<UserList> doInBackground(Integer... params) {
			// params[0] is the page number passed to execute.
			return getUserListData(name, params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<UserList> result) {
			super.onPostExecute(result);
			// Hidden on every completion; the retry path shows it again.
			progressBar.setVisibility(View.INVISIBLE);

			// Filtering example: an entry with image x.jpeg, a name and an address is kept, while
			// one with x.png or an empty name is dropped.
			List<UserList> temp = new ArrayList<UserList>();

			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					UserList entity = (UserList) result.get(i);
					if ((entity.getImageUrl().endsWith(".jpg") || entity
							.getImageUrl().endsWith(".jpeg"))
							&& (entity.getName().length() > 0)
							&& (entity.getAddress().length() > 0)) {
						temp.add(entity);
					}
				}
			}

			// The failure layout appears only for a network error before any page has been shown;
			// once an adapter exists, an error just ends the bottom-loading state.
			if (exception != null && result == null && adapter == null) {
				loadFailLayout.setVisibility(View.VISIBLE);
				Button retryButton = (Button) loadFailLayout
						.findViewById(R.id.list_retry_button);
				retryButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadFailLayout.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						// Retry repeats the same page, because currentpage is only advanced on a
						// non-null result.
						asyncTask = new GetProductListDataTask(searchKeyword);
						asyncTask.execute(currentpage);
					}
				});
			} else if (exception != null && result == null && adapter != null) {
				mListView.onBottomComplete();
			}

			// currentpage advances even when every entry was filtered out; page 1 with 3 kept
			// entries adds 3 rows and sets currentpage to 2.
			if (result != null) {
				mListView.setVisibility(View.VISIBLE);
				userList.addAll(temp);
				currentpage++;

				if (adapter == null) {
					// The adapter wraps userList itself, so later calls to addAll plus
					// notifyDataSetChanged are enough to show new pages.
					adapter = new UserListAdapter(UserAllListActivity.this,
							userList);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mListView.setOnItemClickListener(new ItemClickListener());
					mListView.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// The back-to-top button appears once the first visible row is past
							// index 0 and, when tapped, jumps back to row 0.
							if (firstVisibleItem > 0) {
								backTop.setVisibility(View.VISIBLE);
								backTop.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mListView.setSelection(0);
									}
								});
							} else {
								backTop.setVisibility(View.INVISIBLE);
							}
						}
					});
				} else {
					adapter.notifyDataSetChanged();
				}
				// Allows or stops further bottom loading according to the server's isnextpage
				// flag.
				if (!isnextpage) {
					mListView.setHasMore(false);
				} else {
					mListView.setHasMore(true);
				}
			}
			// Ends the loading state whether or not the page succeeded.
			mListView.onBottomComplete();
		}
	}

	/**
	 * 监听item点击时事件 跳转至明细界面
	 */
	private final class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			Intent intent = new Intent();
			// position indexes userList directly, the same list the adapter shows.
			String address = userList.get(position).getAddress();
			String imageUrl = userList.get(position).getImageUrl();
				intent.setClass(UserAllListActivity.this, UserListDetailActivity.class);
				intent.putExtra("id", userList.get(position).getId());
				intent.putExtra("name", userList.get(position).getName());
				intent.putExtra("date", userList.get(position).getCreateDate());
				intent.putExtra("address", address);
				intent.putExtra("imageUrl", imageUrl);
				intent.putExtra("mainBusiness",
						userList.get(position).getMainBusiness());
				intent.putExtra("url", userList.get(position).getUrl());
				startActivity(intent);
		}
	}
	/**
	 * Receives messages sent from getUserListData's worker thread; only MSG_GET_NULL does
	 * anything.
	 */
	class MyHandler extends Handler{

		public MyHandler () {
			
		}
		public MyHandler (Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_GET_NULL:
				toast("没有这个商家!");
				break;

			default:
				break;
			}
		}
	}
}
