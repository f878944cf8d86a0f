/*
 * Chat screen for one conversation. onCreate reads the extras and builds the text list and input
 * box. onResume, and each successful send, reload the whole conversation from EMChatManager into
 * plain text lines of sender and message digest. The chat account in toChatUserNumber is the key
 * for both loading and sending.
 */
package com.welveto.module.chat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.welveto.MiaomutongApp;
import com.welveto.R;

/**
 * 咨询聊天: the text messages exchanged with one user, and a box to send more. Extras:
 * toChatUserName (shown as the title), toChatUserNumber (the user's chat account), head (picture).
 * Showing the conversation marks it read.
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	private String toChatUserNumber;
	private ArrayAdapter<String> adapter;
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		toChatUserNumber = getIntent().getStringExtra("toChatUserNumber");
		String name = getIntent().getStringExtra("toChatUserName");
		((TextView) findViewById(R.id.chat_title)).setText(name != null ? name : toChatUserNumber);
		String head = getIntent().getStringExtra("head");
		if (!TextUtils.isEmpty(head)) {
			MiaomutongApp.disPlay(head, (ImageView) findViewById(R.id.chat_head));
		}
		// A plain string adapter, so messages appear as single text lines.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
		mEditText = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up messages that arrived while the screen was hidden.
		showMessages();
	}

	private void showMessages() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUserNumber);
		// Runs on every rebuild, so every message received up to this moment counts as read.
		conversation.resetUnreadMsgCount();
		// Cleared and refilled from the full history, never appended to, so no line appears twice.
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			// Messages this user sent get the chat_me label; received ones show the sender's
			// account.
			String who = message.direct == EMMessage.Direct.SEND ? getString(R.string.chat_me) : message.getFrom();
			adapter.add(who + "：" + CommonUtils.getMessageDigest(message, this));
		}
	}

	@Override
	public void onClick(View v) {
		String text = mEditText.getText().toString().trim();
		// Input that is empty after trimming is not sent.
		if (text.length() == 0) {
			return;
		}
		EMChatManager.getInstance().sendTextMessage(toChatUserNumber, text, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The input is cleared only on success; after a failure the text stays in the box
				// for another try.
				mEditText.setText("");
				showMessages();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Toast.makeText(ChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
