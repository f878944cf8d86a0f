/*
 * Shows a paged list of purchase requests fetched from the server, filtered by either a search
 * keyword or an area id taken from the fragment arguments. onCreateView resets the paging state
 * and starts a GetNeedMessageDataTask for page 1, and the list's bottom listener starts another
 * task for the next page while more pages remain. Each task runs getNeedMessageData off the main
 * thread, which posts a signed JSON request and sets the shared isnextpage and exception fields.
 * onPostExecute then picks the failure, empty or list view and appends the rows. onDestroyView
 * cancels the running task and drops the adapter, so a recreated view starts again from a first
 * load.
 */
package com.welveto.module.main.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.R;
import com.welveto.bean.NeedMessage;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.NeedProductListAdapter;
import com.welveto.module.product.view.NeedMessageDetaiActivity;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNeedProductResultFragment extends Fragment {

	/**
	 * Log tag for the server responses logged by getNeedMessageData.
	 */
	private static final String tag = SearchNeedProductResultFragment.class
			.getSimpleName();
	private FrameLayout layout;
	private ProgressBar progressBar;
	private DropDownListView mListView;
	/** listview适配器对象 */
	private NeedProductListAdapter mAdapter;
	/** 保存从服务器获取的信息 **/
	private ArrayList<NeedMessage> messageList;
	/** 异步获取数据时的异常 */
	private Exception exception;
	/** 传入的类型标记 */
	private int flag;
	/** 地区id */
	private int id;

	/** 当前页数 */
	private int currentpage;
	/** 最大页面数 */
	private int maxpage;
	/** 是否有下一页信息 */
	private boolean isnextpage;

	/** 返回按钮 */
	private Button backButton;

	/** 用于检测当前子线程是否执行完毕的标记 */
	private boolean loadfinish = true;

	/** 下拉刷新页尾 */
	private View footer;
	/** 异步请求对象 */
	private GetNeedMessageDataTask asyncTask;
	/** 重试次数 */
	private int retryTimes = 0;
	/** 加载失败页面 */
	private RelativeLayout loadFailLayout;

	/** 没有搜索到结果布局 */
	private RelativeLayout searchResultNullLayout;

	/** 搜索关键词 */
	private String searchKeyWord;

	/**
	 * After the normal detach, clears the support Fragment's private mChildFragmentManager field
	 * through reflection; if the field is missing or cannot be written, the error is rethrown
	 * unchecked, so detach fails instead of carrying on.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every call rebuilds the view and resets paging to page 1 with an empty messageList, so a
	 * recreated view never reuses rows from an earlier one.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (FrameLayout) inflater.inflate(
				R.layout.search_need_product_fragment, null);
		loadFailLayout = (RelativeLayout) layout
				.findViewById(R.id.load_fail_layout);
		searchResultNullLayout = (RelativeLayout) layout
				.findViewById(R.id.search_result_null_layout);
		// The back button sits inside the empty-result layout and at first just closes the host
		// activity; onScroll later rebinds it to scroll the list back to the top.
		backButton = (Button) searchResultNullLayout
				.findViewById(R.id.product_list_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		mListView = (DropDownListView) layout.findViewById(R.id.need_list_view);
		maxpage = 0;
		isnextpage = false;
		currentpage = 1;
		messageList = new ArrayList<NeedMessage>();
		// 下拉刷新底部
		footer = this.getActivity().getLayoutInflater()
				.inflate(R.layout.refresh_footer, null);

		// Arguments must be read before the first task is built, because they decide between the
		// keyword and area-id constructors.
		getFragmentParams();
		// 获取数据
		if (searchKeyWord != null) {
			asyncTask = new GetNeedMessageDataTask(searchKeyWord);
		} else {
			asyncTask = new GetNeedMessageDataTask(id);
		}
		// currentpage is 1 here; onPostExecute increments it after each non-null page, so the next
		// bottom load asks for page 2.
		asyncTask.execute(currentpage);
		// 下拉
		mListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// isnextpage is written by the background fetch, so until a page reports more
				// results the bottom listener starts no new task.
				if (isnextpage) {
					if (searchKeyWord != null) {
						asyncTask = new GetNeedMessageDataTask(searchKeyWord);
						asyncTask.execute(currentpage);
					} else {
						asyncTask = new GetNeedMessageDataTask(id);
						asyncTask.execute(currentpage);
					}

				}

			}
		});

		return layout;
	}

	/**
	 * 获取Activity传递过来的参数
	 */
	private void getFragmentParams() {
		// With no arguments the fields keep their defaults, so id stays 0 and searchKeyWord stays
		// null; Bundle.getInt also yields 0 for a missing key.
		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getInt("id");
			flag = bundle.getInt("flag");
			searchKeyWord = bundle.getString("searchKeyWord");
		}
	}

	/**
	 * 分页获取求购信息<br>
	 * <p>
	 * 接收服务器返回信息
	 * </p> 1.是否有下一页 2.结果集合
	 * 
	 * @param currentpage
	 *            当前页
	 * @param searchKeyWord
	 *            搜索关键词
	 * @return 求购信息集合
	 */
	public ArrayList<NeedMessage> getNeedMessageData(int currentpage,
			String searchKeyWord) {
		// Stays null unless a non-empty result array is parsed, so null is returned for a missing
		// "conent" key, blank content, a blank or empty result array, and any exception.
		ArrayList<NeedMessage> messageList = null;
		// Cleared on each call so onPostExecute sees only this fetch's error; only IOException
		// sets it, while JSON and protocol errors leave it null and so read as an empty result.
		exception = null;
		// The sign is computed from this timestamp and the method name, and both travel in the
		// same request as "time" and "sign".
		String timeString = HttpClientUtils.getTimeString();
		String sign = HttpClientUtils.getSign(timeString,
				"getPagePurchaseByMap");
		JSONObject paramJson = new JSONObject();
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject map = new JSONObject();
			// A negative id leaves areaId out of the query, so the search is not limited to an
			// area.
			if (id >= 0) {
				paramJson.put("areaId", id);
			}
			paramJson.put("content", searchKeyWord);
			paramJson.put("availableStatus", 1);
			paramJson.put("orderName", "update_date");
			paramJson.put("currentpage", currentpage);
			paramJson.put("pagesize", 20);
			map.put("method", "getPagePurchaseByMap");
			map.put("time", timeString);
			map.put("params", paramJson);
			map.put("sign", sign);
			String message = map.toString();
			nvps.add(new BasicNameValuePair("message", message));
			String result = HttpClientUtils.executeHttp(
					"https://www.shop.example/service/ProductPurchaseServlet",
					nvps);
			LogUtil.d(tag, "求购信息返回：" + result);

			JSONObject jsonObject = new JSONObject(result);

			// Without a "conent" key the response is treated as the last, empty page.
			if (!jsonObject.has("conent")) {
				isnextpage = false;
				return messageList;
			}

			JSONObject resultJson = new JSONObject(result);

			String conentStr = resultJson.getString("conent");

			if (!StringUtils.isBlank(conentStr)) {
				JSONObject josnObject = new JSONObject(conentStr);
				// The server's flag is read first and may be overridden below by a short page.
				isnextpage = josnObject.getBoolean("isnextpage");
				String resultStr = josnObject.getString("result");
				if (!StringUtils.isBlank(resultStr)) {
					JSONArray jsonArray = new JSONArray(resultStr);

					// A short page ends paging even if the server reported more: with pagesize 20,
					// a page of 15 rows sets isnextpage to false.
					if (jsonArray.length() < 20) {
						isnextpage = false;
					}

					if (jsonArray.length() > 0) { // 不为空给集合赋值
						messageList = JsonUtil
								.parseNeedMessageArrJson(jsonArray);
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
			return null;
		}
		return messageList;
	}

	/**
	 * 异步加载数据
	 */
	public class GetNeedMessageDataTask extends
			AsyncTask<Integer, Integer, ArrayList<NeedMessage>> {
		private int id;
		private String searchKeyWord;

		public GetNeedMessageDataTask(int id) {
			this.id = id;
		}

		public GetNeedMessageDataTask(String searchKeyWord) {
			this.searchKeyWord = searchKeyWord;
		}

		/**
		 * 耗时操作放在这里执行
		 */
		@Override
		protected ArrayList<NeedMessage> doInBackground(Integer... params) {
			// Runs off the main thread; params[0] is the page number passed to execute.
			return getNeedMessageData(params[0], searchKeyWord);
		}

		/**
		 * 执行结果在此进行处理
		 */
		@Override
		protected void onPostExecute(ArrayList<NeedMessage> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			// 界面刷新操作
			// 加载失败提示
			if (exception != null && result == null && mAdapter == null
					&& retryTimes <= 3) {
				// Reached only for a failed first load that had an IOException; since retryTimes
				// counts from 0 and the test is <= 3, up to four failures get the retry prompt,
				// and a fifth falls through to the empty-result branch.
				loadFailLayout.setVisibility(View.VISIBLE);

				Button retryButton = (Button) loadFailLayout
						.findViewById(R.id.list_retry_button);
				retryButton
						.setOnClickListener(new RelativeLayout.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadFailLayout.setVisibility(View.INVISIBLE);
								// 显示加载进度
								progressBar.setVisibility(View.VISIBLE);
								// The retry rebuilds the task with the same keyword or id as the
								// failed one and always asks for page 1, which is still
								// currentpage because no page has loaded yet.
								asyncTask = GetNeedMessageDataTask.this.searchKeyWord != null
										? new GetNeedMessageDataTask(GetNeedMessageDataTask.this.searchKeyWord)
										: new GetNeedMessageDataTask(GetNeedMessageDataTask.this.id);
								asyncTask.execute(1);
							}
						});
				// 重试次数自增
				retryTimes++;
			} else if (currentpage == 1 && result == null && mAdapter == null) {

				// 没有搜索结果提示
				searchResultNullLayout.setVisibility(View.VISIBLE);

			} else if (exception != null && result == null && mAdapter != null) {

				// 加载更多失败，结束底部加载状态
				mListView.onBottomComplete();
			}

			// 加载到正确数据
			if (result != null) {
				// 显示列表
				mListView.setVisibility(View.VISIBLE);
				// Advanced only on a non-null page, so a failed bottom load is requested again at
				// the same page number.
				currentpage++;
				// A null adapter marks the first successful page; onDestroyView resets it to null
				// so a new view builds a new adapter over the fresh messageList.
				if (mAdapter == null) { // 第一次获取数据

					messageList.addAll(result);
					mAdapter = new NeedProductListAdapter(getActivity(),
							messageList);
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(new ItemClickListener());
					mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							// 监听当前滑动到的item
							if (firstVisibleItem > 0) {
								// Once the list is scrolled past its first row, the same button is
								// rebound to jump back to the top, replacing its finish-activity
								// handler.
								backButton.setVisibility(View.VISIBLE);
								backButton
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// 让ListView滑到第一条
												mListView.setSelection(0);
											}
										});
							} else {
								// 消除按钮
								backButton.setVisibility(View.INVISIBLE);
							}

							// 如果没有下一页就将数据加载显示消除
							if (isnextpage == false) {
								// 消除底部刷新view
								progressBar.setVisibility(View.INVISIBLE);
								mListView.setHasMore(false);
							}
						}

					});
				} else {
					messageList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
				// 如果没有下一页就不应该再有点击事件
				if (!isnextpage) {
					// Tells the list that no further bottom loads are available.
					mListView.setHasMore(false);
				}
			}
			// Ends the list's bottom-loading state on every outcome, success or failure.
			mListView.onBottomComplete();
		}

	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// position indexes messageList directly, the same list the adapter was built on.
			intent.putExtra("messageInfo",
					(Serializable) SearchNeedProductResultFragment.this.messageList
							.get(position));
			intent.setClass(getActivity(), NeedMessageDetaiActivity.class);
			startActivity(intent);

		}
	}

	@Override
	public void onDestroyView() {
		if (asyncTask != null) {
			// Passing true also interrupts a fetch that is still running in the background.
			asyncTask.cancel(true);
		}
		mAdapter = null;
		super.onDestroyView();
	}
}
