/*
 * Loads the contacts of one type, twenty per page and optionally filtered on one search field,
 * into a pull-to-load list with a total count. Clicking a row opens ContactDetailActivity with
 * that Contact. onCreateView starts page 1, and bottom events start later pages. getContactsData
 * posts the signed findContact request on a worker thread, and onPostExecute appends each page to
 * contactsList and moves currentpage on. The type id and search terms come from the fragment
 * arguments, and maxContact, isnextpage and exception are shared fields set during the request.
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
import com.welveto.module.contacts.model.Contact;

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

//显示所属品类的所有通讯信息
public class ContactsFragment extends Fragment {

	private static final String tag = ContactsFragment.class.getSimpleName();

	private DropDownListView mListView;
	private ImageView backtop;
	private TextView tvCount;
	private ProgressBar progressBar;
	private RelativeLayout loadFailLayout;
	private int id;
	private GetContactListDataTask task, asyncTask;
	private boolean isnextpage;
	private int flag;
	/**
	 * Recorded when conent is missing or the network fails; together with a null result, it
	 * decides between the retry panel and only ending the bottom load.
	 */
	private Exception exception;
	private int currentpage = 1;
	private ArrayList<Contact> contactsList;
	private ContactsListAdapter mAdapter;
	/**
	 * Server total from totalcount, shown after each page; it stays 0 until the first page
	 * arrives.
	 */
	private int maxContact=0;

	@Override
	public void onDetach() {
		super.onDetach();
		// Resets the private child fragment manager by reflection as the type list does; a missing
		// or inaccessible field is rethrown unchecked.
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
		View layout = inflater.inflate(R.layout.contacts_list, container, false);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		loadFailLayout = (RelativeLayout) layout.findViewById(R.id.load_fail_layout);
		backtop = (ImageView) layout.findViewById(R.id.backtop);
		backtop.setVisibility(View.INVISIBLE);
		// Unlike the type list, tvCount stays visible here and is filled with the total in
		// onPostExecute.
		tvCount = (TextView) layout.findViewById(R.id.tv_count);
		mListView = (DropDownListView) layout.findViewById(R.id.list_view);
		contactsList = new ArrayList<Contact>();
		mAdapter = null;
		currentpage = 1;
		// The type sent to the server is read from the arguments inside getContactsData.
		new GetContactListDataTask(id).execute(currentpage);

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
	 * Returns the parsed page on success, null when conent is missing or the network fails, or the
	 * items parsed so far after a JSON error.
	 */
	public ArrayList<Contact> getContactsData(int currentpage, int id,
			int flag) {
		String time = HttpClientUtils.getTimeString();
		String method = "findContact";
		String sign = HttpClientUtils.getSign(time, method);
		JSONObject param = new JSONObject();
		JSONObject map = new JSONObject();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		ArrayList<Contact> mContacts = new ArrayList<Contact>();
		JSONObject conent;
		try {
			// Arguments are required here, because the type id is read from them unconditionally.
			Bundle bundle=getArguments();
			param.put("type", bundle.getInt("id"));
			String words=	bundle.getString("name");
			// position reads as 0 when it was not stored, but words is then null too, so no filter
			// field is added.
			int position=bundle.getInt("position");
			if (words!=null&&position!=-1) {
				// Exactly one search field is set, keyed by position; for example, position 2
				// sends the words as address.
				switch (position) {
				case 0:
					param.put("name", words);
				break;
				case 1:
					param.put("company", words);
					break;
				case 2:
					param.put("address", words);
				break;
				case 3:
					param.put("contactway", words);
					break;
				case 4:
					param.put("qq", words);
					break;
				case 5:
					param.put("description", words);
					break;
				case 6:
					param.put("purchase", words);
					break;
				default:
					break;
				}
			}
			param.put("currentpage", currentpage + "");
			// Pages here hold 20 contacts, against 10 for the type list.
			param.put("pagesize", 20);
			map.put("method", method);
			map.put("time", time);
			map.put("params", param);
			map.put("sign", sign);
			nvps.add(new BasicNameValuePair("message", map.toString()));
			String responseStr = "";
			System.out.println(nvps.toString());
			String url = "https://www.seedling-market.example/app/ContactServlet";
			responseStr = HttpClientUtils.executeHttp(url, nvps);
			LogUtil.d(tag, "通讯录返回数据：" + responseStr);
			JSONObject jo0 = new JSONObject(responseStr);
			if (!jo0.has("conent")) {
				exception = new JSONException("conent");
				return mContacts = null;
			}
			JSONObject json = new JSONObject(responseStr);
			conent = new JSONObject(json.getString("conent"));
			// totalcount is read before isnextpage and result, so a reply without it throws
			// JSONException and yields an empty, non-null page.
			maxContact=conent.getInt("totalcount");
			isnextpage = conent.getBoolean("isnextpage");

			// Contacts arrive under result, not under list as in the type reply.
			JSONArray jsonArray = new JSONArray(conent.getString("result"));
			if (jsonArray.length() != 0) {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(jsonArray.toString()).getAsJsonArray();
				for (final JsonElement json2 : array) {

					final Contact ci = gson.fromJson(json2, Contact.class);
					mContacts.add(ci);

				}
			}

		} catch (JSONException e) {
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

	public class GetContactListDataTask extends
			AsyncTask<Integer, Integer, ArrayList<Contact>> {

		private int id;

		public GetContactListDataTask(int id) {
			this.id = id;
		}

		@Override
		protected ArrayList<Contact> doInBackground(Integer... params) {
			return getContactsData(params[0], id, flag);
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			if (exception == null || (exception != null && result != null)) {
			} else if (exception != null && result == null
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
				contactsList.addAll(result);
				// For example, once pages 1 and 2 have arrived currentpage is 3, and the next
				// bottom event requests page 3.
				currentpage++;

				// 注册一个适配器
				if (null == mAdapter) {
					mAdapter = new ContactsListAdapter(getActivity(),
							contactsList);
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
				// An empty page also stops further loading, even when isnextpage was true.
				if (result.size()==0) {
					mListView.setHasMore(false);
					mListView.onBottomComplete();
				}
				// The count shows the server total, not the number of rows loaded so far.
				tvCount.setText("共"+maxContact+"位联系人");
			}
			mListView.onBottomComplete();
		}

	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Intent intent = new Intent();
			// The contact is taken from contactsList by the raw click position and cast to
			// Serializable, so Contact must implement it or the cast fails.
			intent.putExtra("ContactInfo", (Serializable) contactsList.get(position));
			intent.setClass(getActivity(), ContactDetailActivity.class);
			startActivity(intent);

		}
	}

}
