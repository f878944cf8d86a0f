/*
 * Each time the screen resumes, it rebuilds one text row per conversation from EMChatManager.
 * conversations keeps the same order as the rows, so a tap maps back to its user.
 */
package com.welveto.module.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.welveto.common.UIHelper;
import com.welveto.R;

import java.util.List;

/**
 * 咨询消息: the chat conversations of the logged-in user, each with its unread count and last
 * message; a tap opens the conversation in ChatActivity.
 */
public class MessageConsultActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Same order as the adapter rows, which lets onItemClick use the row position as an index.
	 */
	private List<EMConversation> conversations;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_message_consult);
		ListView listView = (ListView) findViewById(R.id.consult_list);
		// consult_empty shows while the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.consult_empty));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so unread counts cleared in ChatActivity are gone on return.
		conversations = EMChatManager.getInstance().getAllConversations();
		adapter.clear();
		for (EMConversation conversation : conversations) {
			String line = conversation.getUserName();
			if (conversation.getUnreadMsgCount() > 0) {
				// For example, a user with 3 unread messages gets the row "name (3)".
				line += " (" + conversation.getUnreadMsgCount() + ")";
			}
			EMMessage last = conversation.getLastMessage();
			// A conversation may have no last message, and then its row holds only the name line.
			if (last != null) {
				line += "\n" + CommonUtils.getMessageDigest(last, this);
			}
			adapter.add(line);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String user = conversations.get(position).getUserName();
		UIHelper.showChat(this, user, user, null);
	}
}
