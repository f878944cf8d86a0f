/*
 * Static helpers for the chat screens that share no state and stand alone. They build a short text
 * summary of an EMMessage from its type, using localized strings from the app's resources. They
 * also report whether an active network is available and whether external storage is mounted. The
 * last one returns the class name of the top activity in the most recent running task. Every
 * method except the storage check needs a Context.
 */
package com.welveto.module.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EasyUtils;
import com.welveto.R;

import java.util.List;

public class CommonUtils {
	/**
	 * 获取消息摘要
	 * */
	public static String getMessageDigest(EMMessage message, Context context) {
		// The digest starts empty, and an unrecognized message type returns "" straight away.
		String digest = "";
		switch (message.getType()) {
		case LOCATION:
			// A received location uses the location_recv string formatted with the sender's id,
			// while a sent one uses only the location_prefix string.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				EasyUtils.getAppResourceString(context, "location_recv");
				digest = getStrng(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());

			} else {
				EasyUtils.getAppResourceString(context, "location_prefix");
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE:
			digest = getStrng(context, R.string.picture);
			break;
		case VOICE:
			digest = getStrng(context, R.string.voice);
			break;
		case VIDEO:
			digest = getStrng(context, R.string.video);
			break;
		case TXT:
			// A text message flagged with the "is_voice_call" attribute gets the voice_call string
			// prepended to its body text; otherwise the digest is the body text alone.
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
			}
			break;
		case FILE:
			digest = getStrng(context, R.string.file);
			break;
		default:
			// An unknown type is reported on stderr and yields an empty digest rather than an
			// exception.
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	static String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * check if network avalable
	 */
	public static boolean isNetWorkConnected(Context context) {
		// A null context, or no active network, gives false; otherwise the result is whether the
		// active network reports itself available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 检测Sdcard是否存在
	 */
	public static boolean isExitsSdcard() {
		// True only when the storage state string equals MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most one task is requested, and the first entry is read whenever the list is not
		// null; a null list gives an empty string.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null)
			return (runningTaskInfos.get(0).topActivity).getClassName();
		else
			return "";
	}
}
