// Stand-in for the Easemob chat SDK's EMChatOptions: how EMChatManager notifies a new message.
package com.easemob.chat;

public class EMChatOptions {
	OnMessageNotifyListener notifyListener;
	OnNotificationClickListener clickListener;
	boolean sound = true;
	boolean vibrate = true;

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		clickListener = listener;
	}

	public void setNoticeBySound(boolean sound) {
		this.sound = sound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
}
