/*
 * Shows the user's sent station messages in a list that loads off the UI thread, and lets the user
 * open or delete them. onActivityCreated starts a loader. AppListLoader posts a signed
 * getMessageByMap request for sendType 1 and parses the returned "conent" array with Gson into
 * MessageTask objects, which it keeps in the static messageList. The adapter, the click handlers
 * and both delete paths use list positions as indices into that shared list. Deletions go through
 * MessageManager, which reports back through handler; on success the deleted rows are removed from
 * messageList and the adapter is redrawn.
 */
package com.welveto.module.message.view;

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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevan.common.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.MessageTask;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.MessageListAdapter;
import com.welveto.module.message.manager.MessageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStationMsgSendFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<MessageTask>>,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	public static final String tag = UserStationMsgSendFragment.class.getSimpleName();

	private MessageListAdapter mAdapter;
	/**
	 * Static, so the last loaded list outlives a single fragment instance and is shared by the
	 * loader and the handlers. It stays null until a load returns a non-empty array.
	 */
	private static ArrayList<MessageTask> messageList;
	private ListView mListView;
	private ProgressDialog progressDialog;
	private PopupWindow mPop;
	private static String data;
	private static int userId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = getListView();
		// Hides the list behind the progress indicator until onLoadFinished shows it.
		setListShown(false);
		// Loader id 0 with no arguments. initLoader reuses an existing loader with this id instead
		// of creating a new one.
		getLoaderManager().initLoader(0, null, this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public Loader<ArrayList<MessageTask>> onCreateLoader(int id, Bundle args) {
		return new AppListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(
			Loader<ArrayList<MessageTask>> loader,
			ArrayList<MessageTask> data) {
		// A null result leaves any earlier adapter in place, but the list is still shown below.
		if (data != null) {
			mAdapter = new MessageListAdapter(
					getActivity(), data);
			mListView.setAdapter(mAdapter);
		}

		// Animates the list in only while the fragment is resumed; otherwise it appears at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<MessageTask>> loader) {
	}

	/**
	 * Static, so it holds no reference to the fragment. It writes its result to the outer class's
	 * static fields instead.
	 */
	public static class AppListLoader extends
			AsyncTaskLoader<ArrayList<MessageTask>> {

		public AppListLoader(Context context) {
			super(context);
		}

		/**
		 * This is where the bulk of our work is done. This function is called
		 * in a background thread and should generate a new set of data to be
		 * published by the loader.
		 */
		@Override
		public ArrayList<MessageTask> loadInBackground() {
			// Takes the id of the logged-in user from the app-wide user info and also stores it in
			// the static userId field.
			userId = MiaomutongApp.userInfo.getId();
			String timeString = HttpClientUtils.getTimeString();
			// The sign is computed from the same timestamp that goes into the request's "time"
			// field, so both must come from this one timeString.
			String sign = HttpClientUtils.getSign(timeString, "getMessageByMap");
			try {
				JSONObject json = null;
				List<NameValuePair> nvps = initRequestData(timeString, sign,
						userId);
				String result = HttpClientUtils.executeHttp(
						"https://www.app.example/app/MessageTaskServlet", nvps);
				LogUtil.d(tag, result);
				json = new JSONObject(result);
				// The reply carries the message array as a JSON string under "conent", so that
				// string is parsed a second time into an array.
				String conent = json.getString("conent");
				JSONArray jsonArray = new JSONArray(conent);
				// An empty array leaves messageList unchanged, so a previously loaded list is
				// returned again.
				if (jsonArray.length() != 0) {
					messageList = parseJson(jsonArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return messageList;
		}


		/**
		 * Called when there is new data to deliver to the client. The super
		 * class will take care of delivering it.
		 */
		@Override
		public void deliverResult(ArrayList<MessageTask> data) {
			super.deliverResult(data);
		}

		/**
		 * Handles a request to start the Loader.
		 */
		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// Tests the static data field rather than messageList. forceLoad below then starts a
			// fresh background load in every case.
			if (data != null) {
				deliverResult(messageList);
			}
			forceLoad();
		}
	
		/**
		 * Wraps the call in one form field named "message" whose value is a JSON object with sid,
		 * method, time, sign and params, where params holds userInfoId and sendType 1.
		 */
		private List<NameValuePair> initRequestData(String timeString,
				String sign, int userId) throws JSONException {
			JSONObject paramJson = new JSONObject();
			JSONObject message = new JSONObject();
			paramJson.put("userInfoId", userId);
			paramJson.put("sendType", 1);
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "getMessageByMap");
			message.put("time", timeString);
			message.put("params", paramJson);
			message.put("sign", sign);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}
	}

	/**
	 * Re-parses the org.json array text into a Gson tree and maps each element to a MessageTask,
	 * keeping the order. For example, an array of three objects gives a list of three tasks.
	 */
	public static ArrayList<MessageTask> parseJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<MessageTask> messageList = new ArrayList<MessageTask>();
		for (JsonElement jsonElement : Jarray) {
			MessageTask message = gson.fromJson(jsonElement, MessageTask.class);
			messageList.add(message);
		}
		return messageList;
	}
	
	/**
	 * Receives the outcome of MessageManager.deleteMessageTask. When what is 1, obj holds the
	 * deleted positions; 0 and -1 both show a failure toast. Any open progress dialog is closed
	 * first in every case.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog=null;
			}
			switch (msg.what) {
			case 1:
				// Gathers the objects first and removes them afterwards, because removing by index
				// one at a time would shift later positions. For example, keys {1,3} remove the
				// second and fourth entries.
				List<MessageTask> temps = new ArrayList<MessageTask>();
				Integer[] keys=(Integer[]) msg.obj;
				for(int i=0;i<keys.length;i++){
					temps.add(messageList.get(keys[i]));
				}
				messageList.removeAll(temps);
				Toast.makeText(getActivity(), "删除成功",Toast.LENGTH_SHORT).show();
				// Clears the adapter's selection and leaves edit mode before redrawing.
				mAdapter.clearList();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				break;
			case 0:
				Toast.makeText(getActivity(), "删除失败",Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getActivity(), "删除失败",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// The clicked position indexes messageList directly; this matches the rows because the
		// adapter was built from the loaded list.
		intent.putExtra("id", messageList.get(position).getId());
		intent.putExtra("type", messageList.get(position).getSendType());
		intent.setClass(getActivity(), MesageSendEffectActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire.
		initPopWindow(position);
		mPop.showAtLocation(view, Gravity.CENTER, 0, 0);
		return true;
	}

	/**
	 * Builds a full-screen popup with its title and divider hidden and one clickable text.
	 * Clicking that text sends a "batch" delete for the single message at position, with that
	 * position as the only key for handler.
	 */
	@SuppressLint("InflateParams")
	private void initPopWindow(final int position) {
		final MessageTask msg=messageList.get(position);
		View view=getActivity().getLayoutInflater().inflate(R.layout.pop_objitemtab,null);
		TextView tvTitle=(TextView)view.findViewById(R.id.pop_objtab_Guide);
		tvTitle.setVisibility(View.GONE);
		View line=(View)view.findViewById(R.id.cutline);
		line.setVisibility(View.GONE);
		TextView tvContent=(TextView)view.findViewById(R.id.pop_objtab_Overview);
		tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageManager.getInstance().deleteMessageTask(getActivity(), handler, "batch",msg.getId()+"",MiaomutongApp.userInfo.getId()+"", "1",new Integer[]{position});
				mPop.dismiss();
			}
		});
		mPop=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_home_focus_tv_bg));
		// Focusable and outside-touchable, so a tap outside the content can dismiss the popup.
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.update();
	}
	
	public void getEdit() {
		if(mAdapter!=null){
			mAdapter.setEditOpen(true);
		}
	}
	
	public void closeEdit() {
		if(mAdapter!=null){
			mAdapter.setEditOpen(false);
		}
	}
	
	/**
	 * Deletes the messages checked in the adapter's delete map, whose keys are list positions. The
	 * ids are joined with '#': positions {0,2} with ids 15 and 40 give "15#40". The keys go along
	 * with the request so handler can remove the same rows.
	 */
	public void deleteById() {
		if (mAdapter!= null) {
			Integer[] keys=mAdapter.getDeleteList().keySet().toArray(new Integer[mAdapter.getDeleteList().size()]);
			String ids = null;
			if(keys.length>0)
			{
				progressDialog=ProgressDialog.show(getActivity(), "提示","正在删除，请稍后。。。");
				for (int i=0;i<keys.length;i++) {
					MessageTask msg=messageList.get(keys[i]);
					if(i==0){
						ids = msg.getId()+"";
					}else{
						ids = ids+"#"+msg.getId();
					}
				}
				MessageManager.getInstance().deleteMessageTask(getActivity(), handler, "batch",ids,MiaomutongApp.userInfo.getId()+"", "1",keys);
				// Calls close on the static UserMessageActivity instance, but only when one
				// exists.
				if(UserMessageActivity.instance!=null){
					UserMessageActivity.instance.close();
				}
			}else{
				// The adapter exists but no row is checked.
				Toast.makeText(getActivity(), "没有选中消息",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有消息",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Works like deleteById but selects every row: the keys are 0 to size-1 and the request uses
	 * "all" mode, so on success handler empties messageList.
	 */
	public void deleteAll() {
		if (mAdapter!= null) {
			String ids=null;
			Integer[] keys=new Integer[messageList.size()];
			if(keys.length>0){
				progressDialog=ProgressDialog.show(getActivity(), "提示","正在删除，请稍后。。。");
				for (int i=0;i<messageList.size();i++) {
					MessageTask msg=messageList.get(i);
					keys[i]=i;
					if(i==0){
						ids=msg.getId()+"";
					}else{
						ids=ids+"#"+msg.getId();
					}
				}
				MessageManager.getInstance().deleteMessageTask(getActivity(), handler, "all",ids,MiaomutongApp.userInfo.getId()+"", "1",keys);
				if(UserMessageActivity.instance!=null){
					UserMessageActivity.instance.close();
				}
			}else{
				Toast.makeText(getActivity(), "没有选中消息",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有消息",Toast.LENGTH_SHORT).show();
		}
		
	}

}
