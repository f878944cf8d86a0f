/*
 * Shows the current user's purchase requests that have availableStatus 0 and lets the user open,
 * delete or refresh them. An AsyncTaskLoader posts a signed "getListPurchaseByMap" request and
 * hands the parsed list to onLoadFinished, which builds the adapter and keeps the list for later
 * lookups. Delete runs one background request per id, and refresh sends the selected ids as one
 * '#'-joined string to ProductManager. Both paths show progressDialog and report back through the
 * handler, which dismisses the dialog and acts on msg.what. The adapter's selection keys are
 * treated as row positions in messageList.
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

import com.welveto.MiaomutongApp;
import com.welveto.bean.NeedMessage;
import com.welveto.common.JsonUtil;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.NeedProductListAdapter;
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

public class NeedProductUnGroundingFragment extends ListFragment
implements
LoaderManager.LoaderCallbacks<ArrayList<NeedMessage>> {

	/**
	 * Stays null until the first load returns a non-null list; every edit, delete and refresh
	 * method treats null as "nothing loaded" and shows a toast instead.
	 */
	private NeedProductListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Row index of the last clicked item, kept so onActivityResult knows which row to drop.
	 */
	private int position;
	/**
	 * The list handed to the adapter in onLoadFinished; clicked positions and the adapter's
	 * selected positions are looked up here.
	 */
	private ArrayList<NeedMessage> messageList;
	/**
	 * Shared by the delete and refresh paths; the handler dismisses whatever dialog is showing
	 * before it handles any message.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView = getListView();

		// Keeps the list hidden until onLoadFinished shows it again.
		setListShown(false);

		// Loader id 0; the delete-failure branch of the handler restarts this same id to reload
		// from the server.
		getLoaderManager().initLoader(0, null, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView
	 * , android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		this.position = position;
		Intent intent = new Intent();
		// Status 0 matches the availableStatus 0 this fragment's loader requests.
		intent.putExtra("availablestuts", 0);
		intent.putExtra("message", messageList.get(position));
		intent.setClass(getActivity(), MessageManageTranActivity.class);
		// Request code 100, though onActivityResult checks only the result code.
		startActivityForResult(intent, 100);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 removes the row that was opened; for example, opening row 3 and returning
		// 20 removes index 3 and redraws.
		if (resultCode == 20) {
			messageList.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public Loader<ArrayList<NeedMessage>> onCreateLoader(int id, Bundle args) {
		return new AppListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<NeedMessage>> loader,
			ArrayList<NeedMessage> data) {

		// A null result keeps the previous adapter and list, but the list is still shown below.
		if (data != null) {
			mAdapter = new NeedProductListAdapter(getActivity(), data);
			mListView.setAdapter(mAdapter);
			messageList = data;
		}

		// Animates only when the fragment is resumed; otherwise it shows the list without
		// animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	@Override
	public void onLoaderReset(Loader<ArrayList<NeedMessage>> loader) {
	}

	/**
	 * Reads "index" from the arguments and falls back to 0; getArguments() must not be null.
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	/**
	 * 采购信息列表
	 * 
	 */
	public static class AppListLoader extends
			AsyncTaskLoader<ArrayList<NeedMessage>> {
		/**
		 * Kept across loads: when the server returns an empty array or a request throws,
		 * loadInBackground returns the previous list, or null if none was loaded yet.
		 */
		private ArrayList<NeedMessage> messageList;
		private String data;

		public AppListLoader(Context context) {
			super(context);
		}

		@Override
		public void deliverResult(ArrayList<NeedMessage> data) {
			super.deliverResult(data);

		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();

			if (data != null) {
				deliverResult(messageList);
			}

			// Starts a new request on every start, so returning to the fragment always fetches
			// fresh data.
			forceLoad();
		}

		@Override
		public ArrayList<NeedMessage> loadInBackground() {

			int id = MiaomutongApp.userInfo.getId();

			String time = HttpClientUtils.getTimeString();
			// The sign is derived from the same time string that goes into the envelope, together
			// with the method name.
			String sign = HttpClientUtils.getSign(time, "getListPurchaseByMap");
			try {
				List<NameValuePair> nvps = initRequestData(time, sign, id);
				String result = HttpClientUtils.executeHttp(
						"https://www.vendor.example/app/ProductPurchaseServlet", nvps);
				JSONObject resultJson = new JSONObject(result);

				// The "conent" field holds the array as a JSON string, so it is parsed a second
				// time.
				String conent = resultJson.getString("conent");
				JSONArray jsonArray = new JSONArray(conent);
				// An empty array leaves messageList unchanged.
				if (jsonArray.length() == 0) {
					System.out.println("jsonArray == null");
				} else {
					messageList = JsonUtil.parseNeedMessageArrJson(jsonArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Exceptions are only logged, so control always reaches this return.
			return messageList;
		}

		/**
		 * 初始化请求需要的json数据
		 * 
		 * @param time
		 * @param sign
		 * @param id
		 * @return
		 * @throws JSONException
		 */
		private List<NameValuePair> initRequestData(String time, String sign,
				int id) throws JSONException {
			// Envelope layout shared with the delete thread: sid, method, time, params and sign,
			// sent as one form field named "message".
			JSONObject params = new JSONObject();
			params.put("userInfoId", id);
			params.put("availableStatus", 0);
			JSONObject message = new JSONObject();
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "getListPurchaseByMap");
			message.put("time", time);
			message.put("params", params);
			message.put("sign", sign);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}

	/**
	 * 编辑管理
	 * 
	 */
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
	 * 删除所有选中的
	 */
	public void deleteById() {
		if (mAdapter == null) {
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// Keys of the adapter's delete map are row positions in messageList.
		Integer[] indexs = mAdapter.getDeleteList().keySet()
				.toArray(new Integer[mAdapter.getDeleteList().size()]);
		ArrayList<NeedMessage> temp = new ArrayList<NeedMessage>();
		if (indexs.length > 0) {
			progressDialog = ProgressDialog.show(getActivity(), "提示",
					"正在删除，请稍后。。。");
		} else {
			Toast.makeText(getActivity(), "您没有选中任何的求购信息",
					Toast.LENGTH_SHORT).show();
			return;
		}
		for (int i = 0; i < indexs.length; i++) {
			NeedMessage need = messageList.get(indexs[i]);
			int id = need.getId();
			// Only the last thread may send the success message 0. A bad server reply sends -2
			// from any thread, so several failure toasts can appear.
			boolean isLast = false;
			if (i == indexs.length - 1) {
				isLast = true;
			}
			new DeleteProductThread(id, isLast).start();
			temp.add(need);
		}
		// Selected items leave the local list at once, without waiting for the server replies.
		messageList.removeAll(temp);
	}

	/**
	 * 删除全部
	 */
	public void deleteAll() {
		if (mAdapter == null) {
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
			return;
		}
		if (messageList.size() > 0) {
			progressDialog = ProgressDialog.show(getActivity(), "提示",
					"正在删除，请稍后。。。");
		} else {
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
			return;
		}
		for (int i = 0; i < messageList.size(); i++) {
			NeedMessage need = messageList.get(i);
			int id = need.getId();
			boolean isLast = false;
			if (i == messageList.size() - 1) {
				isLast = true;
			}
			new DeleteProductThread(id, isLast).start();

		}
		// Cleared right after the threads start; a -2 reply triggers a reload that shows what the
		// server still holds.
		messageList.clear();
	}

	/**
	 * Sends one "delete" request for a single id and reports the outcome to the handler.
	 */
	class DeleteProductThread extends Thread {
		private int id;
		private boolean isLast;

		public DeleteProductThread(int id, boolean isLast) {
			super();
			this.id = id;
			this.isLast = isLast;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			super.run();
			String time = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(time, "delete");
			JSONObject params = null;
			try {
				params = new JSONObject();
				params.put("id", id);
				JSONObject message = new JSONObject();
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "delete");
				message.put("time", time);
				message.put("params", params);
				message.put("sign", sign);
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://www.vendor.example/app/ProductPurchaseServlet", nvps);
				System.out.println(result + "\n isLast?" + isLast);
				// A null reply or a resultCode other than "0" sends -2 whatever isLast is.
				// Exceptions report only from the last thread.
				if (result == null || !"0".equals(new JSONObject(result).getString("resultCode"))) {
					handler.sendEmptyMessage(-2);
				} else if (isLast) {
					handler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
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

	/**
	 * 刷新
	 * 
	 */
	public void refreshById() {
		if (mAdapter == null) {
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
			return;
		}
		Integer[] indexs = mAdapter.getDeleteList().keySet()
				.toArray(new Integer[mAdapter.getDeleteList().size()]);
		if (indexs.length > 0) {
			progressDialog = ProgressDialog.show(getActivity(), "提示",
					"正在刷新，请稍后。。。");
		} else {
			Toast.makeText(getActivity(), "您没有选中任何的求购信息",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Ids are joined with '#'; for example, selected ids 12, 7 and 30 give "12#7#30".
		String ids = "";
		for (int i = 0; i < indexs.length; i++) {
			NeedMessage need = messageList.get(indexs[i]);
			if (i == 0) {
				ids = need.getId() + "";
			} else {
				ids += "#" + need.getId();
			}
		}
		// The handler is passed along, so the refresh outcome comes back through the same switch.
		ProductManager.getInstance().refreshNeed(getActivity(), handler,
				"batch", ids);
	}

	/**
	 * 刷新全部
	 */
	public void refreshAll() {
		if (mAdapter == null) {
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
			return;
		}
		String ids = "";
		if (messageList.size() > 0) {
			progressDialog = ProgressDialog.show(getActivity(), "提示",
					"正在刷新，请稍后。。。");
		} else {
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
			return;
		}
		for (int i = 0; i < messageList.size(); i++) {
			NeedMessage need = messageList.get(i);
			if (i == 0) {
				ids = need.getId() + "";
			} else {
				ids += "#" + need.getId();
			}
		}
		ProductManager.getInstance().refreshNeed(getActivity(), handler,
				"batch", ids);
	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the fragment, and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			// Refresh result: msg.obj must parse as an int count. A count above 0 gives the
			// success toast, and 0 or less gives the once-a-day limit notice.
			case 900:
				mAdapter.clearList();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				NeedMessageManagerActivity.instance.close();
				if (Integer.parseInt(msg.obj.toString()) > 0) {
					Toast.makeText(getActivity(),
							"成功刷新" + msg.obj + "个求购信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(),
							"今日已经刷新，非VIP客户每日只能刷新一次，本次刷新0个产品",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
				break;
			// A delete failed, so the loader is restarted to bring the list back in line with the
			// server.
			case -2:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				getLoaderManager().restartLoader(0, null, NeedProductUnGroundingFragment.this);
				break;
			// Covers the 0 sent by the last delete thread; it resets the selection and closes edit
			// mode.
			default:
				mAdapter.clearList();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				NeedMessageManagerActivity.instance.close();
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
