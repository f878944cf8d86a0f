/*
 * Lists the products for one branch class or area id in a load-more list, fetching ten products
 * per page through a signed HTTP request on an AsyncTask. onCreateView reads the arguments and
 * starts page 1, and each bottom-reached callback starts another task for currentpage.
 * getProductData runs off the main thread and writes the shared fields isnextpage and exception.
 * onPostExecute reads those fields to choose between the failure view, the empty view and
 * appending the results. The adapter is created on the first successful page, and later pages only
 * notify it.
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

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.ProductListAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellProductFragment extends Fragment {

	private static final String tag = SellProductFragment.class
			.getSimpleName();
	private ProgressBar progressBar;
	/**
	 * id is a branch class id when spinnerDisplayType is 1 and an area id otherwise; both stay 0
	 * when no arguments are given.
	 */
	private int id, spinnerDisplayType;
	/**
	 * Next page to request, starting at 1; it advances only in onPostExecute, after a non-null
	 * result.
	 */
	private int currentpage = 1;
	private ArrayList<Product> productList;
	private DropDownListView mListView;
	private ProductListAdapter mAdapter;
	private GetProductListDataTask asyncTask;
	/**
	 * Copied from the response's isnextpage flag; once it is false, setHasMore(false) ends
	 * load-more.
	 */
	private boolean isnextpage;
	private RelativeLayout loadFailLayout, noDataLayout;
	private ImageView backtop;
	private int flag;
	private RelativeLayout layout;
	/**
	 * Holds the IOException from getProductData so that onPostExecute can tell a network failure
	 * apart from a response with no content.
	 */
	private Exception exception;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(
				R.layout.sell_product_fragment, null);
		// 取得参数
		getFragmentParams();
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		loadFailLayout = (RelativeLayout) layout
				.findViewById(R.id.load_fail_layout);
		noDataLayout = (RelativeLayout) layout
				.findViewById(R.id.no_data_fragment);
		Button backButton = (Button) noDataLayout
				.findViewById(R.id.list_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		backtop = (ImageView) layout.findViewById(R.id.backtop);
		backtop.setVisibility(View.INVISIBLE);
		mListView = (DropDownListView) layout.findViewById(R.id.list_view);
		// 产品
		productList = new ArrayList<Product>();
		// A null adapter means no page has loaded yet; onPostExecute uses this to pick which
		// layout to show and whether to create the adapter.
		mAdapter = null;
		currentpage = 1;
		new GetProductListDataTask(id).execute(currentpage);
		// 为load.more加载监听
		mListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				asyncTask = new GetProductListDataTask(id);
				asyncTask.execute(currentpage);
			}
		});
		return layout;
	}

	private void getFragmentParams() {
		Bundle bundle = getArguments();

		if (bundle != null) {
			id = bundle.getInt("id");
			spinnerDisplayType = bundle.getInt("spinnerDisplayType");

		}
	}

	/**
	 * Loads the page number passed to execute for the id captured in the constructor; the retry
	 * button reuses this same id.
	 */
	public class GetProductListDataTask extends
			AsyncTask<Integer, Integer, ArrayList<Product>> {
		private int id;

		public GetProductListDataTask(int id) {
			this.id = id;
		}

		@Override
		protected ArrayList<Product> doInBackground(Integer... params) {
			return getProductData(params[0], id);
		}

		@Override
		protected void onPostExecute(ArrayList<Product> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			// Network failure before anything is shown: the retry view appears, and its button
			// restarts loading from page 1.
			if (exception != null && result == null && mAdapter == null) {
				loadFailLayout.setVisibility(View.VISIBLE);
				Button retryButton = (Button) loadFailLayout
						.findViewById(R.id.list_retry_button);
				retryButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadFailLayout.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						asyncTask = new GetProductListDataTask(id);
						asyncTask.execute(1);
					}
				});
			} else if (currentpage == 1 && result == null && mAdapter == null) {
				// Reached when page 1 returns null without a recorded IOException, that is, the
				// response had no conent key or a protocol error occurred.
				noDataLayout.setVisibility(View.VISIBLE);

			} else if (exception != null && result == null && mAdapter != null) {
				// A later page failed on the network while items are already listed; the list
				// keeps its items and the footer's loading state is ended.
				mListView.onBottomComplete();
			}
			// An empty list still counts as success, so nothing is added but currentpage still
			// advances. For example, after pages 1 and 2 each return 10 products, the list holds
			// 20 and currentpage is 3.
			if (result != null) {
				mListView.setVisibility(View.VISIBLE);
				// 将获取的数据加入现有List(productList)中
				productList.addAll(result);
				currentpage++;
				if (mAdapter == null) {
					mAdapter = new ProductListAdapter(getActivity(),
							productList);
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(new ItemClickListener());
					mListView
							.setOnScrollListener(new AbsListView.OnScrollListener() {

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {

									// The back-to-top button appears once the first visible row is
									// past row 0, and tapping it selects position 0.
									if (firstVisibleItem > 0) {
										backtop.setVisibility(View.VISIBLE);
										backtop.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												mListView.setSelection(0);
											}
										});
									} else {
										backtop.setVisibility(View.INVISIBLE);
									}
								}
							});
				} else {
					mAdapter.notifyDataSetChanged();
				}
				// Reached only after a non-null result, so isnextpage holds this page's flag.
				if (isnextpage == false) {
					mListView.setHasMore(false);
				}
			}
			mListView.onBottomComplete();
		}
	}

	/**
	 * Builds a JSON message with the method getPageListByParam, a timestamp, its sign and params
	 * (branchClassId or areaId, currentpage and a pagesize of 10). It posts this as the single
	 * form field message and parses conent.result into products. It returns null when the response
	 * has no conent key or on ClientProtocolException or IOException, and only the IOException is
	 * stored. A JSONException, a null response or an empty result array all return the empty list.
	 */
	public ArrayList<Product> getProductData(int currentpage, int id) {
		String timeString = HttpClientUtils.getTimeString();
		// The same timeString goes into the sign and into the time field, so both must come from
		// this single call.
		String sign = HttpClientUtils.getSign(timeString, "getPageListByParam");
		JSONObject param = new JSONObject();
		JSONObject map = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		ArrayList<Product> mProducts = new ArrayList<Product>();
		try {
			if (spinnerDisplayType == 1) {
				param.put("branchClassId", id);
			} else {
				param.put("areaId", id);
			}
			param.put("currentpage", currentpage);
			param.put("pagesize", 10);
			map.put("method", "getPageListByParam");
			map.put("time", timeString);
			map.put("params", param);
			map.put("sign", sign);
			nvps.add(new BasicNameValuePair("message", map.toString()));
			String result = HttpClientUtils.executeHttp(
					"https://www.shop.example/app/ProductServlet", nvps);
			if (result != null) {
				if (new JSONObject(result).has("conent")) {
					LogUtil.d(tag, result);
					JSONObject resultJson = new JSONObject(result);
					JSONObject conentJson = new JSONObject(resultJson
							.getString("conent"));
					isnextpage = conentJson.getBoolean("isnextpage");
					JSONArray jsonArray = new JSONArray(conentJson
							.getString("result"));
					if (jsonArray.length() != 0) {
						mProducts = JsonUtil.parseProductJson(jsonArray);
					}
				} else {
					return null;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
			return null;
		}
		return mProducts;
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * position is used directly as an index into productList, which is the list the adapter
		 * was built from.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("productInfo", (Serializable) productList
					.get(position));
			intent.setClass(getActivity(), ProductDetailActivity.class);
			startActivity(intent);
		}
	}
}
