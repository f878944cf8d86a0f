/*
 * Shows the friend-pay requests fetched by PayManager and opens a detail screen for the tapped
 * entry. initWidget clears the app-wide unread count, asks the user-centre fragment to redraw if
 * one exists, and starts the fetch with the handler as its callback. The handler parses the JSON
 * reply with Gson into data and binds it to the list. onResume fetches again only when the shared
 * isFriendsPay flag is set.
 */
package com.welveto.module.vipcenter.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.module.vipcenter.manager.PayManager;
import com.welveto.module.vipcenter.model.FriendsBean;

import java.io.Serializable;
import java.util.List;

public class FriendsPayListActivity extends BaseActivity{

	/**
	 * Set only by the handler's success case; the click listener indexes it by list position, so
	 * it must be the same list the adapter was built from.
	 */
	private List<FriendsBean> data;
	private ListView list;
	
	@Override
	public int setLayoutResID() {
		return R.layout.activity_friends_pay;
	}

	@Override
	protected void initWidget() {
		//隐藏主界面Tab 代付未读消息
		MiaomutongApp.unPay = 0;
		if (UserCentreFragment.instance != null) {
			UserCentreFragment.instance.refresh();
		}
		PayManager.getInstance().findUserAgencyPayPageList(handler,false);
		list = (ListView) this.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FriendsPayListActivity.this,FriendsPayDetailActivity.class);
				// The cast requires FriendsBean to be Serializable, or a ClassCastException is
				// thrown at the tap.
				intent.putExtra("bean", (Serializable) data.get(position));
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Built with the no-argument constructor while the activity is created, so messages run on the
	 * main looper and can touch the list directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				toast("获取列表失败，请稍后重试。");
				break;
			case 1:
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();
				// msg.obj is turned into a string and parsed as a JSON array; the TypeToken keeps
				// the generic type, so each element becomes a FriendsBean.
				data = gson.fromJson(msg.obj.toString(), new TypeToken<List<FriendsBean>>(){}.getType());
				list.setAdapter(new FriendsPayAdapter(FriendsPayListActivity.this, data));
				
				break;
			}
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if(MiaomutongApp.isFriendsPay) {
			// Cleared before fetching, so one set of the flag elsewhere causes exactly one reload
			// here.
			MiaomutongApp.isFriendsPay=false;
			PayManager.getInstance().findUserAgencyPayPageList(handler,false);
		}
	}
}
