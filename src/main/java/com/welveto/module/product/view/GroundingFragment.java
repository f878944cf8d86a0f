/*
 * Lists the current user's listed products (availableStatus 1) and runs batch refresh and delete
 * actions on them. AppListLoader posts a signed "getProductByUserInfoIdAndStatus" request off the
 * main thread, and parseJson turns the "conent" array into Product objects. onLoadFinished binds
 * that list to ProductListAdapter. The static productList, the loader's own field and
 * productListData all end up holding that same list object. Menu actions turn the adapter's
 * selected positions into product ids. Refreshes go through ProductManager and deletes through one
 * DeleteProductThread per product; both report back as messages to the single handler, which
 * dismisses the shared progressDialog and resets edit mode.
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

public class GroundingFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<Product>> {

	private final static String tag = GroundingFragment.class.getSimpleName();

	// This is the Adapter being used to display the list's data.
	private ProductListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Static, so every instance and the static parseJson share it; row clicks and the batch
	 * actions index into it by adapter position.
	 */
	private static ArrayList<Product> productList;
	/**
	 * Row of the last click, kept so onActivityResult knows which row to remove.
	 */
	private int position;
	/**
	 * Same list object as productList once a load finishes, so removing from it also shrinks
	 * productList.
	 */
	private ArrayList<Product> productListData;
	private ProgressDialog progressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The progress indicator stays up until onLoadFinished; loader id 0 reconnects to an
		// existing loader, for example after a configuration change.
		mListView = getListView();
		// Start out with a progress indicator.
		setListShown(false);
		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<ArrayList<Product>> onCreateLoader(int arg0, Bundle arg1) {
		return new AppListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Product>> arg0,
			ArrayList<Product> data) {
		// A null result, from a failed first load, leaves the list without an adapter but still
		// replaces the progress indicator.
		if (data != null) {
			mAdapter = new ProductListAdapter(getActivity(), data);
			mListView.setAdapter(mAdapter);
			productListData = data;
		}

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Product>> arg0) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Stored before starting the editor; the returned activity result carries no position of
		// its own.
		this.position = position;
		Intent intent = new Intent();
		intent.setFlags(1);
		intent.putExtra("product", productList.get(position));
		intent.putExtra("availablestuts", 1);
		intent.setClass(getActivity(), ProductManageTranActivity.class);
		// Request code 100 is passed, but onActivityResult checks only the result code.
		startActivityForResult(intent, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 drops the clicked row locally without reloading from the server.
		if (resultCode == 20) {
			productListData.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	/**
	 * A custom Loader that loads the user's listed products.
	 */
	public static class AppListLoader extends
			AsyncTaskLoader<ArrayList<Product>> {

		private String data;
		private ArrayList<Product> productList;

		public AppListLoader(Context context) {
			super(context);
		}

		/**
		 * This is where the bulk of our work is done. This function is called
		 * in a background thread and should generate a new set of data to be
		 * published by the loader.
		 */
		@Override
		public ArrayList<Product> loadInBackground() {

			// Reads the logged-in user from the application's static userInfo; this runs on the
			// loader's background thread.
			int userId = MiaomutongApp.userInfo.getId();
			String time = HttpClientUtils.getTimeString();

			// The signature is built from the timestamp and the method name, and both are sent
			// again in the message envelope by initRequestData.
			String sign = HttpClientUtils.getSign(time,
					"getProductByUserInfoIdAndStatus");

			try {

				List<NameValuePair> nvps = initRequestData(time, sign, userId);
				String result = HttpClientUtils.executeHttp(
						"https://shop.example/app/ProductServlet", nvps);
				if (result != null) {
					LogUtil.d(tag, "上架的产品管理：" + result);
					JSONObject object = new JSONObject(result);
					// The reply carries the product array as a JSON string under "conent", so it
					// is parsed a second time.
					String conent = object.getString("conent");
					JSONArray jsonArray = new JSONArray(conent);
					// An empty array leaves productList as it was, so the previous list, or null
					// on a first load, is what gets returned.
					if (jsonArray.length() == 0) {
						System.out.println("jsonArray == null");
					} else {
						productList = parseJson(jsonArray);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Exceptions are only printed, so a failed request also returns the earlier list or
			// null.
			return productList;
		}

		private List<NameValuePair> initRequestData(String time, String sign,
				int userId) throws JSONException {
			// The envelope holds sid, method, time, params and sign, and is sent as one form field
			// named "message"; DeleteProductThread builds the same shape.
			JSONObject paramJson = new JSONObject();

			paramJson.put("userInfoId", userId);
			paramJson.put("availableStatus", 1);

			JSONObject message = new JSONObject();
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "getProductByUserInfoIdAndStatus");
			message.put("time", time);
			message.put("params", paramJson);
			message.put("sign", sign);

			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}

		/**
		 * Called when there is new data to deliver to the client.
		 */
		@Override
		public void deliverResult(ArrayList<Product> data) {
			super.deliverResult(data);
		}

		/**
		 * Handles a request to start the Loader.
		 */
		@Override
		protected void onStartLoading() {
			super.onStartLoading();

			// The cached list is delivered at once only when data is non-null; either way the next
			// line starts a fresh network fetch.
			if (data != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverResult(productList);
			}

			// Called on every start, so each return to the screen reloads from the server.
			forceLoad();
		}

	}

	/**
	 * Converts each element with Gson into a Product, for example an array of three objects gives
	 * a list of three, in array order.
	 */
	public static ArrayList<Product> parseJson(JSONArray jsonArray) {

		Gson gson = new Gson();
		JsonParser parser = new JsonParser();

		// Assigns the outer static field, so the new list also replaces the one the fragment's
		// actions index into.
		productList = new ArrayList<Product>();

		// Re-serialises the org.json array so Gson's parser can walk it.
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		Product product = null;
		for (JsonElement jsonElement : Jarray) {
			product = gson.fromJson(jsonElement, Product.class);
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

	public void refreshById() {

		if (mAdapter != null) {
			// The adapter's delete-list keys are used as positions into productList.
			Integer[] productsPositon = mAdapter.getDeleteList().keySet()
					.toArray(new Integer[mAdapter.getDeleteList().size()]);
			String ids = "";
			if (productsPositon.length > 0) {
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在刷新，请稍后。。。");

				// Joins ids with "#": for selected positions holding ids 7 and 9 this gives "7#9".
				for (int i = 0; i < productsPositon.length; i++) {
					Product product = productList.get(productsPositon[i]);
					if (i == (0)) {
						ids = product.getId() + "";
					} else {
						ids += "#" + product.getId();
					}
				}
				// Results come back to the handler, which closes the progress dialog.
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

	public void refreshAll() {
		if (mAdapter != null) {
			// Refreshes every loaded product, using the same "#" joining as refreshById.
			if (productList.size() > 0) {
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在刷新，请稍后。。。");
				String ids = "";
				for (int i = 0; i < productList.size(); i++) {
					Product product = productList.get(i);
					if (i == (0)) {
						ids = product.getId() + "";
					} else {
						ids += "#" + product.getId();
					}
				}
				ProductManager.getInstance().refreshProduct(getActivity(),
						handler, "batch", ids);
			} else {
				Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
		}
	}

	public void deleteById() {

		if (mAdapter != null) {
			Integer[] productsPositon = mAdapter.getDeleteList().keySet()
					.toArray(new Integer[mAdapter.getDeleteList().size()]);
			ArrayList<Product> temp = new ArrayList<Product>();

			if (productsPositon.length > 0) {
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在删除，请稍后。。。");
				
				// One thread per selected product; only the one started last is flagged isLast.
				for (int i = 0; i < productsPositon.length; i++) {
					Product product = productList.get(productsPositon[i]);
					new DeleteProductThread(product.getId(), i == productsPositon.length - 1)
							.start();
					temp.add(product);
				}
				// Rows are removed locally as soon as the threads start, without waiting for the
				// server replies.
				productList.removeAll(temp);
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
			if (productList.size() > 0) {
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在删除，请稍后。。。");
				for (int i =0;i<productList.size();i++) {		
					Product product = productList.get(i);

					// The isLast flag goes to the thread for the final index, so a run with all
					// successes ends with one success message.
					new DeleteProductThread(product.getId(), (i == productList.size() - 1)).start();
				}
				
				// Empties the shared list right away; the adapter is refreshed when the handler
				// gets a message.
				productList.clear();
			} else {
				Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first closes whichever progress dialog the last batch action opened.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// -1 means refresh failure, -2 delete failure, 900 refresh success, and any other
			// value, such as the 0 sent by the last delete thread, delete success.
			case -1:
				Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				// Reloads from the server so the list matches what was actually deleted after the
				// local removal.
				getLoaderManager().restartLoader(0, null, GroundingFragment.this);
				break;
			case 900:
				mAdapter.clearList();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();

				ProductManageActivity.instance.close();
				// msg.obj is read as the refreshed count; 0 or less shows the daily-limit message.
				if (Integer.parseInt(msg.obj.toString())>0) {
					Toast.makeText(
							getActivity(), "本次刷新" + msg.obj + "个商品信息",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(
							getActivity(), "今日已经刷新，非VIP客户每日只能刷新一次，本次刷新0个产品",
							Toast.LENGTH_SHORT).show();
				}
				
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

	class DeleteProductThread extends Thread {
		private int id;
		private boolean isLast;

		public DeleteProductThread(int id, boolean isLast) {
			this.id = id;
			this.isLast = isLast;
		}

		@Override
		public void run() {
			super.run();
			String time = HttpClientUtils.getTimeString();

			String sign = HttpClientUtils.getSign(time, "delete");

			try {
				JSONObject paramJson = new JSONObject();
				paramJson.put("id", id);
				JSONObject message = new JSONObject();
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "delete");
				message.put("time", time);
				message.put("params", paramJson);
				message.put("sign", sign);
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://shop.example/app/ProductServlet", nvps);
				System.out.println(result+"\n isLast?"+isLast);
				// Success requires resultCode "0"; a null reply or any other code posts -2 from
				// whichever thread sees it, not only the last.
				if (result == null || !"0".equals(new JSONObject(result).getString("resultCode"))) {
					handler.sendEmptyMessage(-2);
				} else if (isLast) {

					handler.sendEmptyMessage(0);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A network failure reports -2 only from the last thread; a JSONException is only
				// printed and posts nothing.
				if (isLast) {
					handler.sendEmptyMessage(-2);
				}
			}
		}
	}
}
