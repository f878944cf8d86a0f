// Stand-in for the Umeng update SDK's UmengUpdateAgent: update(Context) answers "no update"
// (status 1, as UserCentreFragment reads it) at once.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		// The place to ask the stand-in server's VersionServlet (see module/appupdate/UpdateManager)
		// and answer with a newer version; for now there is never one.
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}
}
