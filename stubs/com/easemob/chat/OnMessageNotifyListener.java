// Stand-in for the Easemob chat SDK's OnMessageNotifyListener: gives the texts and icon of the
// notification the in-process chat posts for a new message.
package com.easemob.chat;

public interface OnMessageNotifyListener {
	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
