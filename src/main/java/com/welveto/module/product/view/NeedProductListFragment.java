/*
 * Shows a paged list of NeedMessage items for one id, fetched 20 per page on a background
 * AsyncTask and appended to a DropDownListView. onCreateView reads the arguments and starts the
 * task for page 1, and each bottom click starts the next page while isnextpage is true.
 * getNeedMessageData runs off the UI thread and sets the shared isnextpage and exception fields,
 * which onPostExecute then reads to choose between the retry layout, the no-data layout, or
 * appending rows and advancing currentpage. The adapter is built on the first non-null result and
 * cleared in onDestroyView.
 */
package com.welveto.module.product.view;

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
import android.widget.ImageView;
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
 * This fragment return list item information of search.
 * 
 */
public class NeedProductListFragment extends Fragment {
	private static final String tag = NeedProductListFragment.class
			.getSimpleName();
	public static NeedProductListFragment instance = null;
	private DropDownListView mListView;
	private ArrayList<NeedMessage> messageList;
	private NeedProductListAdapter mAdapter;
	/**
	 * Written on the worker thread by getNeedMessageData and read on the UI thread by
	 * onPostExecute, the scroll listener and the bottom click; false stops further page loads.
	 */
	private boolean isnextpage;
	private ProgressBar progressBar;

	private int id;
	/**
	 * A value of 1 sends id as branchClassId; any other value, including 0 when no arguments were
	 * given, sends it as areaId.
	 */
	private int spinnerDisplayType;
	private boolean loadfinish = true;
	private int maxpage;
	/**
	 * Next page to request; starts at 1 and advances only when a task returns a non-null list.
	 */
	private int currentpage;
	private String searchKeyWord;
	private View footer;

	private GetNeedMessageDataTask asyncTask;
	/**
	 * Set only when the request throws IOException and cleared at the start of each fetch, so JSON
	 * or protocol failures leave it null.
	 */
	private Exception exception;
	private RelativeLayout loadFailLayout;
	// 加载失败后的重试次数
	private int retryTimes = 0;

	private RelativeLayout noDataLayout;
	private RelativeLayout layout;
	private Button backButton;

	private ImageView backtop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(tag, "求购搜索结果页面");
		layout = (RelativeLayout) inflater.inflate(
				R.layout.need_product_fragment, null);
		loadFailLayout = (RelativeLayout) layout
				.findViewById(R.id.load_fail_layout);
		noDataLayout = (RelativeLayout) layout
				.findViewById(R.id.no_data_fragment);
		backButton = (Button) noDataLayout.findViewById(R.id.list_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		backtop = (ImageView) layout.findViewById(R.id.backtop);
		backtop.setVisibility(View.INVISIBLE);
		mListView = (DropDownListView) layout.findViewById(R.id.need_list_view);
		// Paging state is reset on each view creation, so a recreated view starts again from page
		// 1 with an empty list.
		maxpage = 0;
		isnextpage = false;
		currentpage = 1;
		messageList = new ArrayList<NeedMessage>();

		footer = getActivity().getLayoutInflater().inflate(
				R.layout.refresh_footer, null);

		// Must run before the first task so that id and spinnerDisplayType are set for the
		// request.
		getFragmentParams();
		asyncTask = new GetNeedMessageDataTask(id);
		asyncTask.execute(currentpage);

		// 点击刷新按钮执行任务
		mListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isnextpage) { // 如果还有下一页
					// A new task is created each time because an AsyncTask instance can be
					// executed only once.
					asyncTask = new GetNeedMessageDataTask(id);
					asyncTask.execute(currentpage);
				}
			}
		});

		return layout;
	}

	// 获取fragment传递的参数
	private void getFragmentParams() {
		Bundle bundle = getArguments();
		// Without arguments, id and spinnerDisplayType keep their default of 0.
		if (bundle != null) {
			id = bundle.getInt("id");
			spinnerDisplayType = bundle.getInt("spinnerDisplayType");
		}
	}

	public class GetNeedMessageDataTask extends
			AsyncTask<Integer, Integer, ArrayList<NeedMessage>> {

		private int id;

		public GetNeedMessageDataTask(int id) {
			this.id = id;
		}
		@Override
		protected ArrayList<NeedMessage> doInBackground(Integer... params) {
			LogUtil.d(tag, "获取请求数据");
			// Runs on a background thread; params[0] is the page number passed to execute.
			return getNeedMessageData(params[0], id);
		}

		@Override
		protected void onPostExecute(ArrayList<NeedMessage> result) {
			LogUtil.d(tag, "处理请求结果");
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);

			// The retry layout appears only when the first load (no adapter yet) failed with
			// IOException, and only while retryTimes is 0 to 3, so four times; after that, a
			// further failure falls to the no-data branch because currentpage is still 1.
			if (exception != null && result == null && mAdapter == null
					&& retryTimes <= 3) {
				// 加载失败布局，加载重试按钮
				loadFailLayout.setVisibility(View.VISIBLE);
				Button retryButton = (Button) loadFailLayout
						.findViewById(R.id.list_retry_button);
				retryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadFailLayout.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						asyncTask = new GetNeedMessageDataTask(id);
						// Page 1 is requested because this branch needs mAdapter to be null, so no
						// page has loaded yet.
						asyncTask.execute(1);
					}
				});
				retryTimes++;
			}
			// 如果第一次请求失败，
			else if (currentpage == 1 && result == null && mAdapter == null) {
				// Also reached for an empty or unparsable first page, where exception is null.
				noDataLayout.setVisibility(View.VISIBLE);
			} else if (exception != null && result == null && mAdapter != null) {
				// A later page that failed with IOException leaves the current list and
				// currentpage unchanged, so the next bottom click asks for the same page.
				mListView.onBottomComplete();
			}

			if (result != null) {
				mListView.setVisibility(View.VISIBLE);
				currentpage++;
				if (mAdapter == null) {
					// The adapter wraps messageList itself, so later addAll plus
					// notifyDataSetChanged shows the new rows.
					messageList.addAll(result);
					mAdapter = new NeedProductListAdapter(getActivity(), messageList);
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
							// The back-to-top button shows once the first row has scrolled off the
							// screen.
							if (firstVisibleItem > 0) {
								backtop.setVisibility(View.VISIBLE);
								backtop.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mListView.setSelection(0);
									}
								});
							} else {
								backtop.setVisibility(View.INVISIBLE);
							}
							if (!isnextpage) {
								progressBar.setVisibility(View.INVISIBLE);
								mListView.setHasMore(false);
							}
						}
					});

				} else {
					messageList.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
				// For example, a page of 15 rows sets isnextpage false, so the list reports that
				// there is nothing more to load.
				if (!isnextpage) {
					mListView.setHasMore(false);
				}
			}
			// Ends the bottom-loading state after every outcome, success or failure.
			mListView.onBottomComplete();
		}
	}

	// 获取搜索数据结果
	public ArrayList<NeedMessage> getNeedMessageData(int currentpage, int id) {
		LogUtil.d(tag, "开始请求数据");
		// This local hides the field and stays null unless rows are parsed, so onPostExecute
		// treats an empty page like a missing result.
		ArrayList<NeedMessage> messageList = null;
		// Cleared so an IOException from an earlier request does not steer this result.
		exception = null;
		String timeString = HttpClientUtils.getTimeString();
		// The same timeString is used for the sign and sent as "time" in the message.
		String sign = HttpClientUtils.getSign(timeString,
				"getPagePurchaseByMap");
		JSONObject paramJson = new JSONObject();
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			JSONObject map = new JSONObject();

			if (spinnerDisplayType == 1) {
				paramJson.put("branchClassId", id);
			} else {
				paramJson.put("areaId", id);
			}
			paramJson.put("availableStatus", 1);
			paramJson.put("orderName", "update_date");
			paramJson.put("currentpage", currentpage);
			// The page size of 20 matches the length check below that detects the last page.
			paramJson.put("pagesize", 20);

			map.put("method", "getPagePurchaseByMap");
			map.put("time", timeString);
			map.put("params", paramJson);
			map.put("sign", sign);
			String message = map.toString();

			nvps.add(new BasicNameValuePair("message", message));
			String result = HttpClientUtils.executeHttp(
					"https://www.shop.example/app/ProductPurchaseServlet", nvps);

			LogUtil.d(tag, "求购信息返回：" + result);
			JSONObject jsonObject = new JSONObject(result);
			// A response without "conent" ends paging and returns null.
			if (!jsonObject.has("conent")) {
				isnextpage = false;
				return messageList;
			}

			JSONObject resultJson = new JSONObject(result);
			String conentStr = resultJson.getString("conent");
			if (!StringUtils.isBlank(conentStr)) {
				JSONObject josnObject = new JSONObject(conentStr);
				isnextpage = josnObject.getBoolean("isnextpage");

				String resultStr = josnObject.getString("result");
				if (!StringUtils.isBlank(resultStr)) {
					JSONArray jsonArray = new JSONArray(resultStr);
					// A short page marks the last page even if the server's isnextpage is true;
					// for example, 12 rows means no next page.
					if (jsonArray.length() < 20) {
						isnextpage = false;
					}
					if (jsonArray.length() > 0)
						messageList = JsonUtil.parseNeedMessageArrJson(jsonArray);
				}
			}
		} catch (JSONException e) {
			// JSON and protocol errors fall through and return whatever messageList holds, usually
			// null, with exception still null, so the UI offers no retry for them.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Only this path sets exception, which is what enables the retry layout and the
			// later-page failure branch.
			exception = e;
			e.printStackTrace();
			return null;
		}
		return messageList;
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = new Intent();
			// position is used directly as an index into messageList, the same list the adapter
			// shows.
			intent.putExtra("messageInfo", messageList.get(position));
			intent.setClass(getActivity(), NeedMessageDetaiActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling keeps a running request from posting into a destroyed view, and clearing
		// mAdapter makes a recreated view build a new adapter from its first result.
		if (asyncTask != null)
			asyncTask.cancel(true);
		mAdapter = null;
		super.onDestroyView();
	}
}
