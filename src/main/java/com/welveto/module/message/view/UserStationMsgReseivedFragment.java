/*
 * Shows the current user's received in-app messages in a list and lets the user open them, mark
 * them read or delete them. A background loader posts a findMessage request, parses the returned
 * JSON array into Message objects and stores them in the static messageList. Clicks, the popup and
 * the batch actions all use list positions as indexes into that list. Read changes update the
 * Message in place, lower the app-wide unread counter and tell the server on another thread.
 * Deletions go through MessageManager, whose outcome reaches the handler as a what code.
 */
package com.welveto.module.message.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.welveto.bean.Message;
import com.welveto.common.ApiClient;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.common.widget.MessageReceivedListAdapter;
import com.welveto.module.message.manager.MessageManager;
import com.welveto.module.vipcenter.view.UserCentreFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStationMsgReseivedFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<Message>>,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	public static final String tag = UserStationMsgReseivedFragment.class.getSimpleName();
	private MessageReceivedListAdapter mAdapter;
	private ListView mListView;
	private static String data;
	private PopupWindow mPop;
	private ProgressDialog progressDialog;
	/**
	 * Shared by the loader, the handler and every click action. List positions and the adapter's
	 * selection keys index into it, so it must match what the adapter shows.
	 */
	private static ArrayList<Message> messageList;
	
	/**
	 * Runs on the thread that created the fragment. It handles what 1000 after marking, 1 after a
	 * successful delete with the positions in obj, and -1 or 0 after a failed delete. An open
	 * progress dialog is dismissed first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch(msg.what){
			case 1000:
				Toast.makeText(getActivity(), "标记成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Collects the Message objects before removing any. Removing by index one at a
				// time would shift later positions; for example, keys {1,3} in a five-item list
				// pick the items at 1 and 3, then removeAll drops both.
				List<Message> temps = new ArrayList<Message>();
				Integer[] keys = (Integer[]) msg.obj;
				for(int i = 0 ; i < keys.length ; i++){
					temps.add(messageList.get(keys[i]));
				}
				messageList.removeAll(temps);
				
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// Clears the adapter's selection and leaves edit mode so the old positions no
				// longer mark rows.
				mAdapter.clearList();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				break;
			case -1:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				break;
			case 0:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mListView = getListView();
		// Keeps the list hidden behind the progress indicator until onLoadFinished shows it.
		setListShown(false);
		// Starts or reconnects loader 0; its result arrives in onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	// ------------------------------------------------------------------
	// AppsLoader
	// ------------------------------------------------------------------
	@Override
	public Loader<ArrayList<Message>> onCreateLoader(int id, Bundle args) {
		return new AppListLoader(getActivity());
	}
	
	/**
	 * Redraws rows on return, for example from a detail screen, so read-status changes made in
	 * onItemClick appear.
	 */
	public void onResume(){
		super.onResume();
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Message>> loader,
			ArrayList<Message> data) {
		// A null result keeps the current adapter. Otherwise a new adapter wraps the loaded list,
		// which is the messageList object itself because loadInBackground returns it.
		if(data != null){
			mAdapter = new MessageReceivedListAdapter(getActivity(), data);
			mListView.setAdapter(mAdapter);
		}
		
		// Animates the list in only while the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Message>> loader) {
	}

	// ------------------------------------------------------------------
	// AppListLoader
	// -----------------------------------------------------------------
	public static class AppListLoader extends
			AsyncTaskLoader<ArrayList<Message>> {
		public AppListLoader(Context context) {
			super(context);
		}

		@Override
		public void deliverResult(ArrayList<Message> data) {
			super.deliverResult(data);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			if (data != null) {
				deliverResult(messageList);
			}
			// forceLoad runs on every start, so the list is fetched again each time the loader
			// starts.
			forceLoad();
		}

		@Override
		public ArrayList<Message> loadInBackground() {
			// Needs a logged-in user: userInfo supplies the receiver id and the session id.
			int userId = MiaomutongApp.userInfo.getId();
			
			String timeString = HttpClientUtils.getTimeString();
			// The signature uses the same timestamp that is sent in the request, plus the method
			// name.
			String sign = HttpClientUtils.getSign(timeString, "findMessage");
			try {
				JSONObject paramJson = new JSONObject();
				JSONObject message = new JSONObject();
				// Asks for page 1 with page size 1000, so one request returns up to 1000 messages
				// of sendType 1 for this receiver.
				paramJson.put("currentpage", 1);
				paramJson.put("pagesize", 1000);
				paramJson.put("receiveId", userId);
				paramJson.put("sendType", 1);

				message.put("sid", MiaomutongApp.userInfo.getSid());
				message.put("method", "findMessage");
				message.put("time", timeString);
				message.put("params", paramJson);
				message.put("sign", sign);

				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The whole envelope is sent as a single form field named message.
				nvps.add(new BasicNameValuePair("message", message.toString()));
				String result = HttpClientUtils.executeHttp(
						"https://www.msgservice.example/app/MessageServlet", nvps);

				LogUtil.d(tag, result);
				// The expected response is an object whose conent member holds an object whose
				// result is a string containing the JSON array of messages.
				JSONObject json = new JSONObject(result);
				JSONObject jsonObject3 = (JSONObject) json.get("conent");
				String conent = jsonObject3.getString("result");
				JSONArray jsonArray = new JSONArray(conent);

				// An empty array leaves messageList unchanged, so the earlier list is returned.
				if (jsonArray.length() != 0) {
					messageList  = parseJson(jsonArray);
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
	}

	/**
	 * Turns the org.json array into text, parses it again with Gson and maps each element to a
	 * Message in server order. It returns a new list and does not touch the static field.
	 */
	public static ArrayList<Message> parseJson(JSONArray jsonArray) {
		Gson gson = new Gson();
		ArrayList<Message> messageList = new ArrayList<Message>();

		JsonParser parser = new JsonParser();
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();

		for (JsonElement jsonElement : Jarray) {
			Message message = gson.fromJson(jsonElement, Message.class);
			messageList.add(message);
		}
		return messageList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The extras carry the fields the detail screens read; sendTime is filled from the receive
		// time.
		Intent intent = new Intent();
		intent.putExtra("content", messageList.get(position).getContent());
		intent.putExtra("userInfoName", messageList.get(position).getUserInfoName());
		intent.putExtra("sendTime", messageList.get(position).getReceiveTime());
		intent.putExtra("type", messageList.get(position).getSendType());
		intent.putExtra("id", messageList.get(position).getId());

		final int taskid = messageList.get(position).getId();
		final int taskMessageId = messageList.get(position).getTaskMessageId();
		
		// sendType 3 opens the rich text screen; any other value opens the plain message screen.
		if (messageList.get(position).getSendType().equals("3")){
			intent.setClass(getActivity(), RichTextDetailActivity.class);
		}else {
			intent.setClass(getActivity(), LookStationMsg.class);			
		}
		
		startActivity(intent);
		
		// Only a message that is still unread (lookStatus 0) triggers the server read update,
		// lowers the unread count and refreshes the user centre if it exists.
		if (messageList.get(position).getLookStatus().equals("0")) {
			setMsgHasLook(taskid) ;
			messageList.get(position).setLookStatus("1");

			MiaomutongApp.unReadAppMessageNum--;
			if (UserCentreFragment.instance != null)
				UserCentreFragment.instance.refresh();
		}
		
		// Starts after the local status has been set to 1, so the thread's own check usually skips
		// its second read update.
		new LookCountThread(taskid, taskMessageId, position).start();
			
	}
	
	/**
	 * Reports a view of the task message and, if the message at position is still unread when the
	 * thread runs, marks it read on the server.
	 */
	class LookCountThread extends Thread{
		private int position ;
		private int taskid;
		private int taskMessageId;
		
		/**
		 * This constructor leaves taskMessageId and position at 0.
		 */
		public LookCountThread(int taskid){
			this.taskid = taskid;
		}
		
		public LookCountThread(int taskid, int taskMessageId, int position){
			this.taskid = taskid;
			this.taskMessageId = taskMessageId;
			this.position = position;
		}
		
		@Override
		public void run() {
			ApiClient.setMsgLook(this.taskMessageId);
			
			// Reads the shared list from this thread, so position must still be valid when it
			// runs.
			if(messageList.get(position).getLookStatus().equals("0")){
				ApiClient.setMsgHasLook(this.taskid);
			}
			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		
		// Builds the popup again on every long press so its handlers capture this row. Returning
		// true keeps a click from firing as well.
		initPopWindow(position);
		
		mPop.showAtLocation(view, Gravity.CENTER, 0, 0);
		return 	true ;
	}
	
	
	/**
	 * Sends the read update off the main thread; its result is not checked.
	 */
	private void setMsgHasLook(final int taskid) {
		new Thread() {
			@Override
			public void run() {
				ApiClient.setMsgHasLook(taskid);
			}
		}.start();
	}
	
	@SuppressLint("InflateParams") 
	private void initPopWindow(final int position){
		final Message msg = messageList.get(position);
		View popupview = getActivity().getLayoutInflater().inflate(R.layout.pop_objitemtab,null);
		TextView tvTitle = (TextView) popupview.findViewById(R.id.pop_objtab_Guide);
		TextView tvContent = (TextView) popupview.findViewById(R.id.pop_objtab_Overview);
		
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same read handling as onItemClick, without opening a detail screen, and the row
				// is redrawn at once.
				if (msg.getLookStatus().equals("0")) {
					setMsgHasLook(msg.getId());
					messageList.get(position).setLookStatus("1");
					MiaomutongApp.unReadAppMessageNum--;
					if (UserCentreFragment.instance != null)
						UserCentreFragment.instance.refresh();
					mAdapter.notifyDataSetChanged();
				}
				new LookCountThread(msg.getId(), msg.getTaskMessageId(), position).start();
				mPop.dismiss();
			}
		});
		
		tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes this one message as a batch of one. Passing its position lets handler
				// case 1 remove that row.
				MessageManager.getInstance().deleteMessage(getActivity(), handler, "batch", ""+msg.getId(), ""+msg.getReceiveId(), new Integer[]{position});
				mPop.dismiss();
			}
		});
		
		// A full-screen popup; focusable and outside-touchable, so a touch outside dismisses it.
		mPop = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_home_focus_tv_bg));
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.update();
	}
	
	/**
	 * Does nothing until the first load has created the adapter.
	 */
	public void getEdit() {
		if(mAdapter !=  null){
			mAdapter.setEditOpen(true);
		}
	}
	
	public void closeEdit() {
		if(mAdapter != null){
			mAdapter.setEditOpen(false);
		}
	}
	
	public void deleteById() {
		String ids = null;
		if(mAdapter != null){
			// The selected positions are the keys of the adapter's delete map.
			Integer[] keys = mAdapter.getDeleteList().keySet().toArray(new Integer[mAdapter.getDeleteList().size()]);
			if(keys.length > 0){
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在删除，请稍后。。。");
				// Joins the ids with #; for example, ids 12, 15 and 20 give 12#15#20.
				for(int i = 0 ; i < keys.length ; i++ ){
					Message msg = messageList.get(keys[i]);
					if(i == 0){
						ids = msg.getId()+"";
					}else{
						ids += "#"+msg.getId();
					}
				}
				MessageManager.getInstance().deleteMessage(getActivity(), handler, "batch", ids, ""+MiaomutongApp.userInfo.getId(), keys);
				if(UserMessageActivity.instance != null){
					UserMessageActivity.instance.close();
				}
				
				// Subtracts one per selected message, whether or not it was unread.
				MiaomutongApp.unReadAppMessageNum = MiaomutongApp.unReadAppMessageNum - keys.length;
				if (UserCentreFragment.instance != null)
					UserCentreFragment.instance.refresh();
			}else{
				Toast.makeText(getActivity(), "没有选中消息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有消息", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void deleteAll() {
		
		String ids = null;
		if(mAdapter != null){
			// Every position from 0 to size-1 becomes a key, so handler case 1 clears the whole
			// list on success.
			Integer[] keys = new Integer[messageList.size()];
			if(keys.length > 0){
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在删除，请稍后。。。");
				for(int i = 0 ; i < messageList.size() ; i++ ){
					Message msg = messageList.get(i);
					keys[i] = i;
					if(i == 0){
						ids = msg.getId()+"";
					}else{
						ids += "#"+msg.getId();
					}
				}
				MessageManager.getInstance().deleteMessage(getActivity(), handler, "all", ids, ""+MiaomutongApp.userInfo.getId(), keys);
				if(UserMessageActivity.instance != null){
					UserMessageActivity.instance.close();
				}
				// The unread count is set to 0 before the server reply arrives.
				MiaomutongApp.unReadAppMessageNum = 0;
				if (UserCentreFragment.instance != null)
					UserCentreFragment.instance.refresh();
				
			}else{
				Toast.makeText(getActivity(), "没有选中消息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有消息", Toast.LENGTH_SHORT).show();
		}
	
	}

	public void mark() {
		if(mAdapter != null){
			Integer[] keys = mAdapter.getDeleteList().keySet().toArray(new Integer[mAdapter.getDeleteList().size()]);
			if(keys.length > 0){
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在标记已读，请稍后。。。");
				for(int i = 0 ; i < keys.length ; i++ ){
					Message msg = messageList.get(keys[i]);
					// Only unread messages change status and the count, but every selected message
					// gets a LookCountThread.
					if (msg.getLookStatus().equals("0")) {
						setMsgHasLook(msg.getId());
						messageList.get(keys[i]).setLookStatus("1");
						MiaomutongApp.unReadAppMessageNum--;
					}
					new LookCountThread(msg.getId(), msg.getTaskMessageId(), keys[i]).start();
				}
				mAdapter.notifyDataSetChanged();
				if(UserMessageActivity.instance != null){
					UserMessageActivity.instance.close();
				}
				if (UserCentreFragment.instance != null)
					UserCentreFragment.instance.refresh();
				
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				
				// The success toast goes through the handler, which also closes the progress
				// dialog shown above.
				handler.sendEmptyMessage(1000);
			}else{
				Toast.makeText(getActivity(), "没有选中消息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有消息", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
}
