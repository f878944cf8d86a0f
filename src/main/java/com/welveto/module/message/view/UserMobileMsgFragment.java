/*
 * Shows the current user's messages in a list, fetched in the background by a loader that posts a
 * signed request and maps the JSON reply to MessageTask objects. The loader stores the parsed list
 * in the static messageList, and the click handlers, delete methods and Handler all index it by
 * list position. Tapping a row opens SmsSendEffectActivity with that message's id, and a long
 * press shows a popup whose content view deletes that one message. Each delete passes the
 * fragment's Handler and the affected positions to MessageManager. On what == 1, the Handler
 * removes those entries and redraws the adapter.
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
import android.view.ViewGroup.LayoutParams;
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

public class UserMobileMsgFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<MessageTask>>, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	public static final String tag = UserMobileMsgFragment.class
			.getSimpleName();
	private MessageListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Static so the static loader can write it. onLoadFinished hands this same list to the
	 * adapter, so ListView positions index straight into it.
	 */
	private static ArrayList<MessageTask> messageList;
	private ProgressDialog progressDialog;
	private PopupWindow mPop;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = getListView();
		// Shows ListFragment's progress indicator until onLoadFinished reveals the list.
		setListShown(false);
		// With id 0, initLoader reuses an existing loader, so onCreateLoader runs only when none
		// exists yet.
		getLoaderManager().initLoader(0, null, this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public Loader<ArrayList<MessageTask>> onCreateLoader(int id, Bundle args) {
		return new AppListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<MessageTask>> loader,
			ArrayList<MessageTask> data) {
		// When data is null no adapter is set, but the list is still revealed below so the
		// progress indicator does not stay up.
		if (data != null) {
			mAdapter = new MessageListAdapter(getActivity(), data);
			mListView.setAdapter(mAdapter);
		}
		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

	}

	@Override
	public void onLoaderReset(Loader<ArrayList<MessageTask>> loader) {

	}

	// 获取消息列表
	public static class AppListLoader extends
			AsyncTaskLoader<ArrayList<MessageTask>> {
		private String data;

		public AppListLoader(Context context) {
			super(context);
		}

		@Override
		public ArrayList<MessageTask> loadInBackground() {
			// MiaomutongApp.userInfo must already be set, because both the id here and the sid in
			// initRequestData are read from it.
			Integer userId = MiaomutongApp.userInfo.getId();
			String timeString = HttpClientUtils.getTimeString();
			// The sign is built from the same time string that goes into the request, so both must
			// come from this one call.
			String sign = HttpClientUtils.getSign(timeString, "getMessageByMap");
			try {
				List<NameValuePair> nvps = initRequestData(timeString, sign,
						userId);
				String result = HttpClientUtils
						.executeHttp("https://server.example/app/MessageTaskServlet",
								nvps);
				LogUtil.d(tag, result);
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// The "conent" field holds the array as a string, so it is parsed a second
					// time as a JSONArray.
					String conent = obj.getString("conent");
					JSONArray jsonArray = new JSONArray(conent);
					// If any step fails, messageList keeps its previous value, which is returned
					// below and is null before the first successful load.
					messageList = parseJsonArray(jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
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
		 * http请求参数初始化
		 * @param timeString
		 * @param sign
		 * @param userId
		 */
		private List<NameValuePair> initRequestData(String timeString,
				String sign, int userId) throws JSONException {
			// Builds
			// message={"sid":…,"method":"getMessageByMap","time":t,"params":{"userInfoId":id,"sendType":0},"sign":s},
			// which is sent as one form field named "message".
			JSONObject paramJson = new JSONObject();
			paramJson.put("userInfoId", userId);
			paramJson.put("sendType", 0);

			JSONObject message = new JSONObject();
			message.put("sid", MiaomutongApp.userInfo.getSid());
			message.put("method", "getMessageByMap");
			message.put("time", timeString);
			message.put("params", paramJson);
			message.put("sign", sign);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("message", message.toString()));
			return nvps;
		}

		@Override
		public void deliverResult(ArrayList<MessageTask> data) {
			super.deliverResult(data);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			if (data != null) {
				deliverResult(messageList);
			}
			// Runs on every start, so each return to the started state fetches the list again.
			forceLoad();
		}
	}

	/**
	 * 解析gson
	 * @param jsonArray
	 */
	public static ArrayList<MessageTask> parseJsonArray(JSONArray jsonArray) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		// Round-trips the org.json array through its text into a Gson tree, so each element can be
		// mapped onto MessageTask by field name.
		JsonArray Jarray = parser.parse(jsonArray.toString()).getAsJsonArray();
		ArrayList<MessageTask> messageList = new ArrayList<MessageTask>();
		for (JsonElement jsonElement : Jarray) {
			MessageTask message = gson.fromJson(jsonElement, MessageTask.class);
			messageList.add(message);
		}
		return messageList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Relies on the adapter showing messageList in the same order, since the row position is
		// used as the list index.
		intent.putExtra("id", messageList.get(position).getId());
		intent.setClass(getActivity(), SmsSendEffectActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A new popup is built for every long press. Returning true consumes the event, so
		// onItemClick does not also fire.
		initPopWindow(position);
		mPop.showAtLocation(view, Gravity.CENTER, 0, 0);
		return true;
	}

	@SuppressLint("InflateParams")
	private void initPopWindow(final int position) {
		// msg and position are captured for the delete listener below.
		final MessageTask msg = messageList.get(position);
		View view = getActivity().getLayoutInflater().inflate(R.layout.pop_objitemtab, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.pop_objtab_Guide);
		View line = view.findViewById(R.id.cutline);
		// Hides the title and divider, leaving the content view as the only action, which is
		// delete.
		tvTitle.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		TextView tvContent = (TextView) view.findViewById(R.id.pop_objtab_Overview);
		tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a "batch" delete with a single id and a one-element position array, which
				// the Handler reads back as msg.obj.
				MessageManager.getInstance().deleteMessageTask(getActivity(), handler, "batch", msg.getId() + "",
						MiaomutongApp.userInfo.getId() + "", "0", new Integer[] { position });
				mPop.dismiss();
			}
		});
		mPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The background drawable, together with focusable and outside-touchable, lets touches
		// outside the content and the back key dismiss the popup.
		mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_home_focus_tv_bg));
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.update();
	}

	/**
	 * 编辑模式开关
	 */
	public void getEdit() {
		if (mAdapter != null)
			mAdapter.setEditOpen(true);
	}

	public void closeEdit() {
		if (mAdapter != null)
			mAdapter.setEditOpen(false);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog from deleteById or deleteAll is dismissed first, whatever the
			// result.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case 1: // 删除成功
				// Collects the objects before calling removeAll, because removing by index would
				// shift later positions. For keys {1,3}, removing index 1 first would move the old
				// index 3 to 2.
				List<MessageTask> temps = new ArrayList<MessageTask>();
				Integer[] keys = (Integer[]) msg.obj;
				for (int i = 0; i < keys.length; i++) {
					temps.add(messageList.get(keys[i]));
				}
				messageList.removeAll(temps);
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// The adapter holds the same list, so after closing edit mode a redraw shows the
				// shortened list.
				mAdapter.clearList();
				mAdapter.setEditOpen(false);
				mAdapter.notifyDataSetChanged();
				break;
			case 0:// 删除失败
			case -1:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	public void deleteById() {
		if (mAdapter != null) {
			// Keys of the adapter's delete map are list positions, and they are sent along so the
			// Handler can remove those rows on success.
			Integer[] keys = mAdapter.getDeleteList().keySet().toArray(new Integer[mAdapter.getDeleteList().size()]);
			if (keys.length > 0) {
				progressDialog = ProgressDialog.show(getActivity(), "提示", "正在删除，请稍后。。。");
				String ids = null;
				// Joins the server ids with "#". For example, ids 12, 15 and 20 give "12#15#20".
				for (int i = 0; i < keys.length; i++) {
					MessageTask msg = messageList.get(keys[i]);
					if (i == 0) {
						ids = msg.getId() + "";
					} else {
						ids = ids + "#" + msg.getId();
					}
				}
				MessageManager.getInstance().deleteMessageTask(getActivity(), handler, "batch", ids,
						MiaomutongApp.userInfo.getId() + "", "0", keys);
				// Runs right after the request is sent, without waiting for the Handler's result.
				if (UserMessageActivity.instance != null)
					UserMessageActivity.instance.close();
			} else {
				Toast.makeText(getActivity(), "没有选中消息", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "没有消息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 全部删除
	 */
	public void deleteAll() {
		if (mAdapter != null) {
			String ids = null;
			// Fills keys with every position from 0 to size-1, so on success the Handler removes
			// the whole list.
			Integer[] keys = new Integer[messageList.size()];
			if (keys.length > 0) {
				progressDialog = ProgressDialog.show(getActivity(), "提示", "正在删除，请稍后。。。");
				for (int i = 0; i < messageList.size(); i++) {
					MessageTask msg = messageList.get(i);
					keys[i] = i;
					if (i == 0) {
						ids = msg.getId() + "";
					} else {
						ids = ids + "#" + msg.getId();
					}
				}
				MessageManager.getInstance().deleteMessageTask(getActivity(), handler, "all", ids,
						MiaomutongApp.userInfo.getId() + "", "0", keys);
				if (UserMessageActivity.instance != null)
					UserMessageActivity.instance.close();
			} else {
				Toast.makeText(getActivity(), "没有选中消息", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "没有消息", Toast.LENGTH_SHORT).show();
		}
	}
}
