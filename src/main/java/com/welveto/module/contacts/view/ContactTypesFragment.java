/*
 * Loads contact types from the server ten at a time and shows them in a pull-to-load list;
 * clicking a type opens the contacts screen for that type. onCreateView starts a
 * GetContactListDataTask for page 1, and each bottom event from the list starts another task for
 * the current page. getContactsData runs on the worker thread, builds the signed request and
 * parses one page. onPostExecute then appends that page to the shared types list, advances
 * currentpage, and creates or refreshes the adapter. The isnextpage and exception fields are set
 * during the request and read in onPostExecute, instead of travelling with the result.
 */
package com.welveto.module.contacts.view;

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
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.brilevan.common.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welveto.R;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.contacts.model.ContactType;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Lists the contact types page by page; a click opens the contacts of that type. */

public class ContactTypesFragment extends Fragment {

	private static final String tag = ContactTypesFragment.class
			.getSimpleName();

	private View layout;
	private DropDownListView mListView;
	private ImageView backtop;
	private TextView tvCount;
	private ProgressBar progressBar;
	private RelativeLayout loadFailLayout;
	private int id;
	private GetContactListDataTask task, asyncTask;
	/**
	 * Copied from the reply's isnextpage flag; when false, the list is told that it has no more
	 * pages.
	 */
	private boolean isnextpage;
	private int flag;
	/**
	 * Set by getContactsData when the conent key is missing or the network fails, and read in
	 * onPostExecute to choose between the retry panel and just ending the bottom load.
	 */
	private Exception exception;
	/**
	 * The next page to request. It starts at 1 and grows only when a page arrives with a non-null
	 * result, so a failed bottom load asks for the same page again.
	 */
	private int currentpage = 1;
	/**
	 * Backing list held by the adapter; each page is appended to it in place, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<ContactType> types;
	private ContactTypesListAdapter mAdapter;

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private mChildFragmentManager by reflection after detach,
		// so a later getChildFragmentManager call builds a new one. A missing or inaccessible
		// field is rethrown as an unchecked exception.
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
		layout = inflater.inflate(R.layout.contacts_list, container, false);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		loadFailLayout = (RelativeLayout) layout
				.findViewById(R.id.load_fail_layout);
		backtop = (ImageView) layout.findViewById(R.id.backtop);
		backtop.setVisibility(View.INVISIBLE);
		tvCount = (TextView) layout.findViewById(R.id.tv_count);
		tvCount.setVisibility(View.GONE);
		mListView = (DropDownListView) layout.findViewById(R.id.list_view);
		// Paging state is reset each time the view is created, so a recreated view starts again
		// from page 1 with an empty list and no adapter.
		types = new ArrayList<ContactType>();
		mAdapter = null;
		currentpage = 1;
		// The first page starts loading at once; progressBar stays visible until onPostExecute
		// hides it.
		new GetContactListDataTask(id).execute(currentpage);

		// A task instance can execute only once, so every bottom event creates a fresh one for the
		// current page.
		mListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				task = new GetContactListDataTask(id);
				task.execute(currentpage);
			}
		});
		return layout;
	}

	/**
	 * Builds a JSON message holding method, time, sign and params, posts it as the form field
	 * message, and maps conent.list to ContactType objects with Gson. It returns null when conent
	 * is absent or the network fails, and returns the items parsed so far after a JSON error.
	 */
	public ArrayList<ContactType> getContactsData(int currentpage, int id,
			int flag) {
		String time = HttpClientUtils.getTimeString();
		String method = "findContactTypeList";
		// The signature covers only the time string and the method name, so those two must match
		// what is put into map below.
		String sign = HttpClientUtils.getSign(time, method);
		JSONObject param = new JSONObject();
		JSONObject map = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		ArrayList<ContactType> mContacts = new ArrayList<ContactType>();
		JSONObject conent;
		try {
			// When the fragment has a name argument, it is sent as a filter; without arguments,
			// only the paging fields are sent.
			Bundle bundle = getArguments();
			if (bundle != null) {
				param.put("name", bundle.getString("name"));
			}
			param.put("currentpage", currentpage + "");
			param.put("pagesize", 10);
			map.put("method", method);
			map.put("time", time);
			map.put("params", param);
			map.put("sign", sign);
			nvps.add(new BasicNameValuePair("message", map.toString()));
			String responseStr = "";
			String url = "https://www.seedling-market.example/app/ContactTypeServlet";
			responseStr = HttpClientUtils.executeHttp(url, nvps);
			LogUtil.d(tag, "通讯录返回数据：" + responseStr);
			JSONObject jo0 = new JSONObject(responseStr);
			// A reply without conent counts as a failure: exception is set and null is returned,
			// and onPostExecute shows that as a load error.
			if (!jo0.has("conent")) {
				exception = new JSONException("conent");
				return mContacts = null;
			}
			JSONObject json = new JSONObject(responseStr);
			conent = new JSONObject(json.getString("conent"));
			isnextpage = conent.getBoolean("isnextpage");
			// The list value is read as a string and parsed again for Gson; an empty array leaves
			// mContacts empty rather than null.
			JSONArray jsonArray = new JSONArray(conent.getString("list"));
			if (jsonArray.length() != 0) {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(jsonArray.toString())
						.getAsJsonArray();
				for (final JsonElement json2 : array) {

					final ContactType ci = gson.fromJson(json2,
							ContactType.class);
					mContacts.add(ci);

				}
			}

		} catch (JSONException e) {
			// A parse error is only logged, so the non-null partial list goes back and
			// onPostExecute treats it as a successful page.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			// ClientProtocolException is caught before IOException, so it records exception here.
			exception = e;
			e.printStackTrace();
			mContacts = null;
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
			mContacts = null;
		}
		return mContacts;
	}

	/**
	 * Fetches one page in the background and merges it into the list on the main thread; the
	 * single execute argument is the page number.
	 */
	public class GetContactListDataTask extends
			AsyncTask<Integer, Integer, ArrayList<ContactType>> {

		private int id;

		public GetContactListDataTask(int id) {
			this.id = id;
		}

		@Override
		protected ArrayList<ContactType> doInBackground(Integer... params) {
			return getContactsData(params[0], id, flag);
		}

		@Override
		protected void onPostExecute(ArrayList<ContactType> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			// This branch is empty: with no recorded error, or with an error but a result, the
			// result handling below runs as usual.
			if (exception == null || (exception != null && result != null)) {
			} else if ((exception != null && result == null)
					&& mAdapter == null) {
				loadFailLayout.setVisibility(View.VISIBLE);
				Button retryButton = (Button) loadFailLayout
						.findViewById(R.id.list_retry_button);
				retryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadFailLayout.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						asyncTask = new GetContactListDataTask(id);
						asyncTask.execute(1);
					}
				});

			} else if ((exception != null && result == null)
					&& mAdapter != null) {
				mListView.onBottomComplete();
			}
			if (result != null) {
				mListView.setVisibility(View.VISIBLE);
				types.addAll(result);
				// For example, after page 1 arrives currentpage becomes 2, and the next bottom
				// event requests page 2.
				currentpage++;

				// 注册一个适配器
				if (null == mAdapter) {
					mAdapter = new ContactTypesListAdapter(getActivity(), types);
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(new ItemClickListener());
					mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(
								AbsListView paramAbsListView, int state) {
						}

						@Override
						public void onScroll(AbsListView absListView,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// The back-to-top button appears once the first row has scrolled away,
							// and tapping it jumps to row 0.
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
						}
					});
				} else {
					mAdapter.notifyDataSetChanged();
				}

				if (!isnextpage) {
					mListView.setHasMore(false);
				}
			}
			// Runs on every outcome, so the list leaves its loading state after a failure or after
			// the last page too.
			mListView.onBottomComplete();
		}

	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			ContactType contactType = (ContactType) adapterView
					.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.setClass(getActivity(), ContactsActivity.class);
			// ContactsActivity reads the type id back as the fragment's "id".
			intent.putExtra("id", contactType.getId()); // 传递type id到ContactsActivity
			startActivity(intent);

		}
	}

}
