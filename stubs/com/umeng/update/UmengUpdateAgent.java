// Stand-in for the Umeng update SDK's UmengUpdateAgent: update(Context) asks the app's own version
// service (UpdateManager → VersionServlet) instead of Umeng's. A newer version is offered in a dialog
// whose button opens its download address (status 0); otherwise the answer is "no update" (status 1).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welveto.module.appupdate.UpdateManager;

public class UmengUpdateAgent {
	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		UpdateManager.getInstance().getVersionInfo(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				boolean newer = msg.what == UpdateManager.MSG_NEED_UPDATE;
				if (newer) {
					final String address = (String) msg.obj;
					new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(address)
							.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
								}
							}).setNegativeButton("以后再说", null).show();
				}
				if (listener != null) {
					listener.onUpdateReturned(newer ? STATUS_UPDATE : STATUS_NO_UPDATE, newer ? new UpdateResponse() : null);
				}
			}
		});
	}
}
