/*
 * Shows a paged list of products matching a search keyword, optionally limited to an area id, both
 * read from the fragment arguments. onCreateView starts a GetProductListDataTask for page 1 only
 * when a keyword is present, and the list's bottom listener starts another for currentpage on each
 * bottom event. The task runs getProductData off the main thread, which posts a signed JSON
 * request, sets isnextpage and returns the parsed products or null. onPostExecute then shows the
 * empty-result layout for a null first page, or appends the rows and advances currentpage.
 */
package com.welveto.module.main.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.ProductListAdapter;
import com.welveto.module.product.view.ProductDetailActivity;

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

public class SearchSellProductResultFragment extends Fragment {
	private static final String tag = SearchSellProductResultFragment.class
			.getSimpleName();
	private FrameLayout layout;
	private ProgressBar progressBar;
	/** 搜索关键词 */
	private String searchKeyWord;
	/** 服务器返回值的 */
	private ArrayList<Product> productList;
	/** 项目列表 */
	private DropDownListView mListView;
	/** listview适配器对象 */
	private ProductListAdapter mAdapter;
	/** 列表异步加载 */
	private GetProductListDataTask asyncTask;
	/** 当前页数--默认从第一页开始查询 */
	private int currentpage = 1;
	/** 地区的id */
	private int id;
	/** 是否有下一页信息 */
	private boolean isnextpage;
	/** 返回按钮 */
	private Button backButton;
	/** 加载失败页面 */
	private RelativeLayout loadFailLayout;

	/** 没有搜索到结果布局 */
	private RelativeLayout searchResultNullLayout;

	/**
	 * Clears the support Fragment's private mChildFragmentManager field through reflection after
	 * detaching; a missing or unwritable field is rethrown as an unchecked exception.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (FrameLayout) inflater.inflate(
				R.layout.search_sell_product_fragment, null);

		// Arguments are read first because the keyword decides whether any load starts below.
		getFragmentParams();
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		loadFailLayout = (RelativeLayout) layout
				.findViewById(R.id.load_fail_layout);
		searchResultNullLayout = (RelativeLayout) layout
				.findViewById(R.id.search_result_null_layout);
		backButton = (Button) searchResultNullLayout
				.findViewById(R.id.product_list_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mListView = (DropDownListView) layout.findViewById(R.id.list_view);

		productList = new ArrayList<Product>();
		mAdapter = null;
		currentpage = 1;
		// Without a keyword no request is made, neither here nor from the bottom listener.
		if (searchKeyWord != null) {
			asyncTask = new GetProductListDataTask(searchKeyWord, id);
			asyncTask.execute(currentpage);
		}

		mListView.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No isnextpage check here; each bottom event requests currentpage, which
				// onPostExecute advances only after a page loads.
				if (searchKeyWord != null) {
					asyncTask = new GetProductListDataTask(searchKeyWord, id);
					asyncTask.execute(currentpage);
				}
			}
		});
		mListView.setOnItemClickListener(new ItemClickListener());
		return layout;
	}

	/**
	 * 获取Activity传递过来的参数
	 */
	private void getFragmentParams() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getInt("id");
			searchKeyWord = bundle.getString("searchKeyWord");
		}
	}

	/**
	 * 获取产品数据
	 */
	public ArrayList<Product> getProductData(int currentpage,
			String searchKeyWord, int id) {
		// Every failure path returns null: a missing "conent" key, an empty result array, and any
		// JSON, protocol or I/O exception, so callers cannot tell an error from no results.
		System.out.println("执行搜索");
		String timeString = HttpClientUtils.getTimeString();// 获取当前时间
		String sign = HttpClientUtils
				.getSign(timeString, "getPageListByParam");// 得到校验码
		JSONObject param = new JSONObject();
		JSONObject map = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();// 声明NameValuePair列表集合
		ArrayList<Product> mProducts = new ArrayList<Product>();
		try {
			// A negative id omits areaId from the query.
			if (id >= 0) {
				param.put("areaId", id);
			}
			param.put("currentpage", currentpage);
			// Pages hold 10 products; a short page does not clear isnextpage, which is taken only
			// from the server's flag.
			param.put("pagesize", 10);
			param.put("search", searchKeyWord);
			map.put("method", "getPageListByParam");
			map.put("time", timeString);
			map.put("params", param);
			map.put("sign", sign);
			nvps.add(new BasicNameValuePair("message", map.toString()));
			System.out.println(nvps.toString());
			String result = HttpClientUtils.executeHttp(
					"https://www.shop.example/service/ProductServlet", nvps);
			System.out.println("结果呢" + result);

			JSONObject testjson = new JSONObject(result);
			if (!testjson.has("conent")) {
				return null;
			}
			LogUtil.d(tag, "SpinnerSearchResultActivity.result：" + result);
			JSONObject resultJson = new JSONObject(result);
			JSONObject conentJson = new JSONObject(
					resultJson.getString("conent"));
			// 判断是否有下一页
			isnextpage = conentJson.getBoolean("isnextpage");
			JSONArray jsonArray = new JSONArray(conentJson.getString("result"));
			// An empty page returns null, which on page 1 brings up the empty-result layout.
			if (jsonArray.length() == 0) {
				LogUtil.d(tag, "SpinnerSearchResultActivity.jsonArray == null");
				return null;
			}
			mProducts = JsonUtil.parseProductJson(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return mProducts;
	}

	/**
	 * 异步加载数据
	 */
	public class GetProductListDataTask extends
			AsyncTask<Integer, Integer, ArrayList<Product>> {
		private String searchKeyWord;
		private int id;

		public GetProductListDataTask(String searchKeyWord, int id) {
			this.searchKeyWord = searchKeyWord;
			this.id = id;
		}

		@Override
		protected ArrayList<Product> doInBackground(Integer... params) {
			// Runs off the main thread with the page number passed to execute and the keyword and
			// id captured in the constructor.
			return getProductData(params[0], searchKeyWord, id);
		}

		@Override
		protected void onPostExecute(ArrayList<Product> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// Only a null first page counts as no results; a null later page just ends the
			// bottom-loading state and leaves currentpage unchanged, so the next bottom event
			// requests the same page again.
			if (currentpage == 1 && result == null) { // 如果是第一次加载并且加载数据为空
				mListView.setVisibility(View.GONE);
				searchResultNullLayout.setVisibility(View.VISIBLE);
			}
			if (result != null) {
				mListView.setVisibility(View.VISIBLE);
				productList.addAll(result);
				// After the first page this makes currentpage 2, which the next bottom load
				// requests.
				currentpage++;
				if (mAdapter == null) { // 第一次获取数据
					// 初始化ListView的适配器
					mAdapter = new ProductListAdapter(getActivity(),
							productList);
					mListView.setAdapter(mAdapter);
					// ,项目列表点击事件
					mListView.setOnItemClickListener(new ItemClickListener());
				} else {
					// Later pages are already added to productList above, so the adapter only
					// needs to be told that its list has changed.
					mAdapter.notifyDataSetChanged();
				}
				// 如果没有下一页就不应该再有点击事件
				if (!isnextpage) {
					// Stops further bottom loads once the server reports no next page.
					mListView.setHasMore(false);
				}
			}
			mListView.onBottomComplete();
		}
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// position indexes productList directly, the same list the adapter was built on.
			intent.putExtra("productInfo", (Serializable) productList
					.get(position));
			intent.setClass(SearchSellProductResultFragment.this.getActivity(),
					ProductDetailActivity.class);
			startActivity(intent);
		}
	}

}
