/*
 * Lists the current user's purchase requests that have available status 1, loads them through an
 * AsyncTaskLoader, and offers batch refresh and delete to the hosting manager activity. The
 * loader's background call writes the parsed list into the static messageList, and onLoadFinished
 * wraps that list in the adapter. The adapter's delete-map keys are positions in that same list.
 * Refresh joins the selected ids with '#' and passes them to ProductManager along with this
 * fragment's handler. Delete starts one DeleteProductThread per item. The handler dismisses the
 * progress dialog and, on success, clears the adapter, leaves edit mode and closes the manager
 * activity.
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

public class NeedProductGroundingFragment extends ListFragment implements
LoaderManager.LoaderCallbacks<ArrayList<NeedMessage>> {

	public static final String tag = NeedProductGroundingFragment.class.getSimpleName();
	
	private NeedProductListAdapter mAdapter;
	/**
	 * Static so the static AppListLoader can fill it, and shared by every instance of this
	 * fragment.
	 */
	private static ArrayList<NeedMessage> messageList;
	private ListView mListView;
	private ProgressDialog progressDialog;
	/**
	 * The row last opened, kept so onActivityResult knows which entry to remove.
	 */
	private int position;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			switch (msg.what) {
				// Any code other than 900, -1 or -2 counts as delete success, including the 0 sent
				// by the last delete thread.
				default:
					mAdapter.clearList();
					mAdapter.setEditOpen(false);
					mAdapter.notifyDataSetChanged();
					NeedMessageManagerActivity.instance.close();
					Toast.makeText(getActivity(), "删除成功",0 ).show();
					break;
				case 900: //刷新返回成功
					
					mAdapter.clearList();
					mAdapter.setEditOpen(false);
					mAdapter.notifyDataSetChanged();
					NeedMessageManagerActivity.instance.close();
					// msg.obj holds the refreshed count; zero shows the once-per-day limit notice
					// instead of a count.
					if(Integer.parseInt(msg.obj.toString()) > 0)
						Toast.makeText(getActivity(), "成功刷新" + msg.obj + "个求购信息", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(), "今日已经刷新，非VIP客户每日只能刷新一次，本次刷新0个产品", Toast.LENGTH_SHORT).show();
					break;
				case -1://刷新返回失败
					Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
					break;
				case -2://删除返回失败
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
					// After a failed delete the list is reloaded from the server, because entries
					// were already removed locally.
					getLoaderManager().restartLoader(0, null, NeedProductGroundingFragment.this);
					break;
			}
		};
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = getListView();
		setListShown(false);
		getLoaderManager().initLoader(0, null, this); //创建加载器
	}

	@Override
	public Loader<ArrayList<NeedMessage>> onCreateLoader(int id, Bundle args) {
		return new AppListLoader(getActivity());
	}
	
	@Override
	public void onLoadFinished(Loader<ArrayList<NeedMessage>> loader,
			ArrayList<NeedMessage> data) {
		if (data != null) {
			mAdapter = new NeedProductListAdapter(getActivity(), data);
			mListView.setAdapter(mAdapter);
			// A null result, which comes from a network error, leaves the adapter and list as they
			// were.
			messageList = data;
		}
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<NeedMessage>> loader) {

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		this.position = position;
		Intent intent = new Intent();
		intent.putExtra("availablestuts", 1); //上架产品作为参数，放入
		intent.putExtra("message", messageList.get(position));
		intent.setClass(getActivity(), MessageManageTranActivity.class);
		startActivityForResult(intent, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 from the manage screen removes the opened row locally without reloading.
		if (resultCode == 20) {
			messageList.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}
	
	/**
	 * 打开编辑
	 */
	public void getEdit(){
		if(mAdapter != null){
			mAdapter.setEditOpen(true);
		}
	}
	
	/**
	 * 关闭编辑
	 */
	public void closeEdit(){
		if(mAdapter != null){
			mAdapter.setEditOpen(false);
		}
	}
	
	/**
	 * 根据ID刷新
	 */
	public void refreshById(){
		if(mAdapter != null){
			// The keys are list positions of checked rows, and they are looked up in messageList
			// below.
			Integer[] keys = mAdapter.getDeleteList().keySet().toArray(new Integer[mAdapter.getDeleteList().size()]);
			String ids = "";
			if(keys.length>0){
				progressDialog = ProgressDialog.show(getActivity(), "提示", "正在刷新，请稍后。。。");
				for(int i = 0; i<keys.length; i++){
					NeedMessage need = messageList.get(keys[i]);
					// For example, checked rows with ids 12 and 34 give "12#34", with no leading
					// '#'.
					if(i == 0)
						ids = need.getId()+"";
					else
						ids = ids + "#" + need.getId();
				}
				ProductManager.getInstance().refreshNeed(getActivity(), handler, "batch", ids);
			}else{
				Toast.makeText(getActivity(), "您没有选中任何的求购信息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 刷新所有
	 */
	public void refreshAll(){
		if(mAdapter != null){
			String ids = "";
			if(messageList.size()>0){
				progressDialog = ProgressDialog.show(getActivity(), "提示", "正在刷新，请稍后。。。");
				for(int i=0; i<messageList.size(); i++){
					NeedMessage need = messageList.get(i);
					if(i == 0)// 第一个循环拼接字符串中不需要加 #
						ids = need.getId()+"";
					else 
						ids = ids + "#" + need.getId();
				}
				ProductManager.getInstance().refreshNeed(getActivity(), handler, "batch", ids);
			}else{
				Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 根据checkbox删除
	 */
	public void deleteById(){
		if(mAdapter != null){
			Integer[] keys = mAdapter.getDeleteList().keySet().toArray(new Integer[mAdapter.getDeleteList().size()]);
			ArrayList<NeedMessage> temp = new ArrayList<NeedMessage>();
			if(keys.length>0){
				progressDialog = ProgressDialog.show(getActivity(), "提示", "正在删除，请稍后。。。");
				// Only the final thread gets isLast true. The threads already hold their ids, so
				// removing the rows right away is fine.
				for(int i = 0; i<keys.length; i++){
					NeedMessage need = messageList.get(keys[i]);
					new DeleteProductThread(need.getId(), i==keys.length-1).start();
					temp.add(need);
				}
				// Removal goes by object instead of by index, because removing by index would
				// shift the positions of later checked rows.
				messageList.removeAll(temp);
			}else{
				Toast.makeText(getActivity(), "您没有选中任何的求购信息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 删除所有数据
	 */
	public void deleteAll(){
		if(mAdapter != null){
			if(messageList.size() > 0){
				progressDialog = ProgressDialog.show(getActivity(), "提示", "正在删除，请稍后。。。");
				for(int i=0; i<messageList.size(); i++){
					NeedMessage need = messageList.get(i);
					// isLast is true only for the final index, and it is checked before clear()
					// empties the list.
					new DeleteProductThread(need.getId(), i == (messageList.size()-1)).start();
				}
				messageList.clear();
			}else{
				Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有求购信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static class AppListLoader extends AsyncTaskLoader<ArrayList<NeedMessage>> {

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
			// Every start fetches again from the server, whatever was delivered before.
			forceLoad();
		}

		@Override
		public ArrayList<NeedMessage> loadInBackground() {
			int userId = MiaomutongApp.userInfo.getId();

			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "getListPurchaseByMap");

			try {
				List<NameValuePair> nvps = initRequestData(timeString, sign, userId);
				String path = "https://www.shop.example/app/ProductPurchaseServlet";
				String result = HttpClientUtils.executeHttp(path, nvps);
				if (result != null) {
					LogUtil.d(tag, result);
					JSONObject jsonObj = new JSONObject(result);
					String conent = jsonObj.getString("conent");
					JSONArray jsonArray = new JSONArray(conent);
					// An empty server array leaves messageList unchanged, so the previous entries
					// are returned.
					if (jsonArray.length() == 0) {
						System.out.println("jsonArray == null");
					} else {
						messageList = JsonUtil.parseNeedMessageArrJson(jsonArray);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			return messageList;
		}

		/**
		 * 初始化请求的数据
		 */
		private List<NameValuePair> initRequestData(String timeString,
				String sign, int userId) throws JSONException {
			JSONObject paramJson = new JSONObject();
			JSONObject message = new JSONObject();
			paramJson.put("userInfoId", userId);
			// Asks only for status 1 entries, the same status this fragment passes as
			// "availablestuts" when a row is opened.
			paramJson.put("availableStatus", 1);
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "getListPurchaseByMap");
			message.put("time", timeString);
			message.put("params", paramJson);
			message.put("sign", sign);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}

	}
	
	class DeleteProductThread extends Thread{
		private int id;
		/**
		 * Only the last thread reports success, so the handler clears the list and closes the
		 * activity once per batch.
		 */
		private boolean isLast;
		
		public DeleteProductThread(int id,boolean isLast){
			this.id = id;
			this.isLast = isLast;
		}

		@Override
		public void run() {
			super.run();
			String timeString = HttpClientUtils.getTimeString();
			String sign = HttpClientUtils.getSign(timeString, "delete");
			try {
				JSONObject paramJson = new JSONObject();
				paramJson.put("id", id);
				JSONObject message = new JSONObject();
				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "delete");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String path = "https://www.shop.example/app/ProductPurchaseServlet";
				String result = HttpClientUtils.executeHttp(path, nvps);
				
				System.out.println(result + "\n isLast?" + isLast);
				// A null reply or a resultCode other than "0" sends -2 from any thread, not just
				// the last one, so the reload can run more than once.
				if(result == null || !"0".equals(new JSONObject(result).getString("resultCode"))){
					handler.sendEmptyMessage(-2);
				}else if(isLast){
					handler.sendEmptyMessage(0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// On exceptions only the last thread reports failure.
				if(isLast){
					handler.sendEmptyMessage(-2);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if(isLast){
					handler.sendEmptyMessage(-2);
				}
			}
		}
		
	}
	
}
