// Stand-in for the Easemob chat SDK's EMChat: init(Context) hands the application context to the
// in-process chat (EMChatManager) so it can send its new-message broadcast and notification.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().appContext = context.getApplicationContext();
	}

	/** The stand-in delivers at once, so there is nothing to hold back until the app is ready. */
	public void setAppInited() {
	}
}
