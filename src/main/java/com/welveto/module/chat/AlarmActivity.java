/*
 * On creation it scans all chat conversations for unread messages and shows the last message of
 * one of them. The chosen user name is kept in from, which decides where the button goes.
 */
package com.welveto.module.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.welveto.common.UIHelper;
import com.welveto.R;

/**
 * New chat message notice, shown over the lock screen by NewMessageBroadcastReceiver. Shows an
 * unread message; the button opens its conversation (or the conversation list if none is unread).
 */
public class AlarmActivity extends Activity implements View.OnClickListener {

	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the notice appear over the lock screen and turn the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.chat_alarm);
		// Each conversation with unread messages overwrites from and the text, so the last one in
		// the returned order wins.
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
			if (conversation.getUnreadMsgCount() > 0) {
				from = conversation.getUserName();
				((TextView) findViewById(R.id.alarm_text)).setText(from + "："
						+ CommonUtils.getMessageDigest(conversation.getLastMessage(), this));
			}
		}
		findViewById(R.id.alarm_open).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// from stays null when nothing is unread, and then the button opens the conversation list
		// instead.
		if (from != null) {
			UIHelper.showChat(this, from, from, null);
		} else {
			UIHelper.showMessageConsult(this);
		}
		// Closes the notice in both cases, so it does not stay over the lock screen.
		finish();
	}
}
