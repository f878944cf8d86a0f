/*
 * Shows the current user's products fetched with availableStatus 0 in a list, and lets the user
 * refresh or delete some or all of them. An AsyncTaskLoader posts a signed request on a background
 * thread and turns the "conent" array into Product objects; onLoadFinished then builds a new
 * adapter and keeps the list in productListData. Batch refresh hands "#"-joined ids to
 * ProductManager, and delete starts one DeleteProductThread per product. All of these report back
 * through the shared handler, which dismisses the progress dialog and updates the UI. Row
 * positions picked in the adapter's delete list index into productListData, so the two must stay
 * in step.
 */
package com.welveto.module.product.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welveto.MiaomutongApp;
import com.welveto.bean.Product;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.ProductListAdapter;
import com.welveto.module.product.manager.ProductManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnGroundingFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<Product>> {

	public static final String tag = UnGroundingFragment.class.getSimpleName();
	private ListView mListView;
	private ProductListAdapter mAdapter;
	private ProgressDialog progressDialog;

	/**
	 * Results come back here from ProductManager and the delete threads. The handler is created on
	 * the fragment's thread, so its UI work runs there. The progress dialog is dismissed before
	 * the switch, whatever the outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Codes -1 and 900 come from the refresh path and -2 from deletes; 0, and any other
			// code, falls to the default branch, the delete-success case.
			switch (msg.what) {
			case -1:
				Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				// After a failed delete the list is reloaded from the server, because deleteById
				// and deleteAll already removed the rows locally.
				getLoaderManager().restartLoader(0, null, UnGroundingFragment.this);
				break;
			case 900:
				mAdapter.clearList();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				ProductManageActivity.instance.close();
				// msg.obj carries the refreshed count as text: "3" shows a count toast, while "0"
				// or a negative number shows the once-a-day notice.
				if (Integer.parseInt(msg.obj.toString()) > 0)
					Toast.makeText(getActivity(), "本次刷新" + msg.obj + "个商品信息",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getActivity(),
							"今日已经刷新，非VIP客户每日只能刷新一次，本次刷新0个产品",
							Toast.LENGTH_SHORT).show();
				break;
			default:
				mAdapter.clearList();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				ProductManageActivity.instance.close();
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = getListView();
		setListShown(false);
		// Loader id 0 is used here and in the restart after a failed delete, so a restart replaces
		// this same loader.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Row last opened by onListItemClick, so onActivityResult knows which entry to drop.
	 */
	private int position;
	/**
	 * Same list object the adapter was built with, so removing from it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<Product> productListData;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		this.position = position;

		Intent intent = new Intent();
		intent.setFlags(1);
		intent.putExtra("product", productListData.get(position));
		intent.putExtra("availablestuts", 0);
		intent.setClass(getActivity(), ProductManageTranActivity.class);
		// Request code 100 is not checked on return; onActivityResult acts only on result code 20.
		startActivityForResult(intent, 100);

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 20 removes the remembered row locally, with no reload from the server.
		if (resultCode == 20) {
			productListData.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	}

	public Loader<ArrayList<Product>> onCreateLoader(int id, Bundle args) {

		return new AppListLoader(getActivity());
	}

	public void onLoadFinished(Loader<ArrayList<Product>> loader,
			ArrayList<Product> data) {

		// A null result leaves the previous adapter and productListData in place. Any non-null
		// list replaces both, which also resets edit mode and delete selections.
		if (data != null) {
			mAdapter = new ProductListAdapter(getActivity(), data);
			mListView.setAdapter(mAdapter);
			productListData = data;
		}
		// The animated reveal is used only while the fragment is resumed; otherwise the list
		// appears without animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	public void onLoaderReset(Loader<ArrayList<Product>> loader) {
	}

	public int getShownIndex() {
		// Defaults to 0 when the arguments lack an "index" entry.
		return getArguments().getInt("index", 0);
	}

	/**
	 * Static, so it holds no fragment reference; it reads the user id and session from
	 * MiaomutongApp.userInfo.
	 */
	public static class AppListLoader extends
			AsyncTaskLoader<ArrayList<Product>> {

		/**
		 * Returned by loadInBackground. An empty array or any caught exception leaves it
		 * unchanged, so a failed reload returns the last good list, or null before the first
		 * success.
		 */
		private ArrayList<Product> productList;
		private String data;

		public AppListLoader(Context context) {
			super(context);

		}

		@Override
		public void deliverResult(ArrayList<Product> data) {
			super.deliverResult(data);
		}

		/**
		 * 在loadInBackground()前执行
		 */
		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			if (data != null) {
				// 如果有缓存数据,则直接deliver result
				deliverResult(productList);
			}
			// 第一次加载数据,或者是数据发生了改变
			forceLoad();
		}

		/**
		 * Runs on the loader's worker thread. It signs the method name with a fresh time string
		 * and posts one "message" parameter.
		 */
		@Override
		public ArrayList<Product> loadInBackground() {
			int userId = MiaomutongApp.userInfo.getId();
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString,
					"getProductByUserInfoIdAndStatus");
			try {
				List<NameValuePair> nvps = initRequestData(timeString, sign,
						userId);
				String result = HttpClientUtils.executeHttp(
						"https://www.shop.example/app/ProductServlet", nvps);
				// 解析数据
				LogUtil.d(tag, "下架产品管理：" + result);
				JSONObject jsonObject = new JSONObject(result);
				String conent = jsonObject.getString("conent");
				JSONArray jsonArray = new JSONArray(conent);
				// An empty array only logs and returns the earlier list.
				if (jsonArray.length() == 0) {
					System.out.println("jsonArray == null");
				} else {
					productList = parseJson(jsonArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return productList;
		}

		/**
		 * Builds the envelope with sid, method, time, params and sign. The same time string and
		 * method name go into the signature, so they must match.
		 */
		private List<NameValuePair> initRequestData(String timeString,
				String sign, int userId) throws JSONException {
			// 创建子项
			JSONObject paramJson = new JSONObject();
			paramJson.put("userInfoId", userId);
			paramJson.put("availableStatus", 0);

			JSONObject message = new JSONObject();
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "getProductByUserInfoIdAndStatus");
			message.put("time", timeString);
			message.put("params", paramJson);
			message.put("sign", sign);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}

	/**
	 * The org.json array is turned back into text and parsed again with Gson, so each element maps
	 * to Product by Gson field matching.
	 */
	public static ArrayList<Product> parseJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();

		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<Product> productList = new ArrayList<Product>();
		for (JsonElement jsonElement : Jarray) {
			Product product = gson.fromJson(jsonElement, Product.class);
			productList.add(product);
		}
		return productList;
	}

	public void getEdit() {
		if (mAdapter != null) {
			mAdapter.setEditOpen(true);
		}
	}

	public void closeEdit() {
		if (mAdapter != null) {
			mAdapter.setEditOpen(false);
		}
	}

	/**
	 * Takes the keys of the adapter's delete list as row positions. For example, with keys {0, 2}
	 * and product ids 15 and 42, ids becomes "15#42".
	 */
	public void refreshById() {
		if (mAdapter != null) {
			Integer[] keys = mAdapter.getDeleteList().keySet()
					.toArray(new Integer[mAdapter.getDeleteList().size()]);
			String ids = "";
			if (keys.length > 0) {
				// 启动进度条加载
				progressDialog = ProgressDialog
						.show(getActivity(), "提示", "正在刷新，请稍后。。。");
				// The first id is written bare and each later one gets a "#" prefix, so there is
				// no leading or trailing separator.
				for (int i = 0; i < keys.length; i++) {
					Product product = productListData.get(keys[i]);
					if (i == 0)
						ids = product.getId() + "";
					else
						ids = ids + "#" + product.getId();
				}
				ProductManager.getInstance().refreshProduct(getActivity(),
						handler, "batch", ids);
			} else {
				Toast.makeText(getActivity(), "您没有选中任何商品", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as refreshById, but it joins every product currently in productListData, in list order.
	 */
	public void refreshAll() {
		if (mAdapter != null) {
			String ids = "";
			if (productListData.size() > 0) {
				// 启动进度条加载
				progressDialog = ProgressDialog
						.show(getActivity(), "提示", "正在刷新，请稍后。。。");
				for (int i = 0; i < productListData.size(); i++) {
					Product product = productListData.get(i);
					if (i == 0)
						ids = product.getId() + "";
					else
						ids = ids + "#" + product.getId();
				}
				ProductManager.getInstance().refreshProduct(getActivity(),
						handler, "batch", ids);
			} else {
				Toast.makeText(getActivity(), "您没有选中任何商品", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts one thread per selected row. The flag marks the last key in array order, not the last
	 * thread to finish.
	 */
	public void deleteById() {
		if (mAdapter != null) {
			Integer[] keys = mAdapter.getDeleteList().keySet()
					.toArray(new Integer[mAdapter.getDeleteList().size()]);
			ArrayList<Product> temp = new ArrayList<Product>();
			if (keys.length > 0) {
				// 启动进度条加载
				progressDialog = ProgressDialog
						.show(getActivity(), "提示", "正在删除，请稍后。。。");
				for (int i = 0; i < keys.length; i++) {
					Product product = productListData.get(keys[i]);
					new DeleteProductThread(product.getId(), i == keys.length - 1)
							.start();
					temp.add(product);
				}
				// Rows are removed before any server reply; a -2 reply then reloads the whole
				// list.
				productListData.removeAll(temp);
			} else {
				Toast.makeText(getActivity(), "您没有选中任何商品", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
		}
	}

	public void deleteAll() {
		if (mAdapter != null) {
			if (productListData.size() > 0) {
				// 启动进度条加载
				progressDialog = ProgressDialog
						.show(getActivity(), "提示", "正在删除，请稍后。。。");
				for (int i = 0; i < productListData.size(); i++) {
					Product product = productListData.get(i);
					int productId = product.getId();
					// isLast is read before clear() runs, while the list still has its full size.
					boolean isLast = i == productListData.size() - 1;
					new DeleteProductThread(productId, isLast).start();
				}
				// Clears the same list the adapter shows, but only the handler's
				// notifyDataSetChanged refreshes the view.
				productListData.clear();
			} else {
				Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inner (non-static) thread so it can post to the fragment's handler.
	 */
	class DeleteProductThread extends Thread {

		private int id;
		private boolean isLast;// 是否是最后一个id

		public DeleteProductThread(int id, boolean isLast) {
			super();
			this.id = id;
			this.isLast = isLast;
		}

		@Override
		public void run() {
			super.run();

			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "delete");
			try {
				// 创建子项
				JSONObject paramJson = new JSONObject();
				paramJson.put("id", id);

				JSONObject message = new JSONObject();
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "delete");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);

				// 定义键值对
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();

				nvps.add(new BasicNameValuePair("message", message.toString()));

				String result = HttpClientUtils.executeHttp(
						"https://www.shop.example/app/ProductServlet", nvps);
				System.out.println(result + "\n isLast?" + isLast);

				// A null reply or a resultCode other than "0" sends -2 from any thread. Success
				// sends 0 only from the thread flagged last.
				if (result == null || !"0".equals(new JSONObject(result).getString("resultCode"))) {
					handler.sendEmptyMessage(-2);
				} else if (isLast) {
					handler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Exceptions report -2 only from the last thread; the others just print the trace.
				if (isLast) {
					handler.sendEmptyMessage(-2);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (isLast) {
					handler.sendEmptyMessage(-2);
				}
			}

		}

	}

}
