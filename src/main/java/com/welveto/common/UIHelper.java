/*
 * Navigation and notification helpers for the UI. Most static methods build an explicit Intent for
 * one screen and start it from the given Context. One method broadcasts a new-message count, and
 * another shows a crash dialog whose two buttons both end by exiting the app through AppManager.
 * No state is shared between calls. Only the chat launcher passes extras, so the receiving screen
 * must read them under the same keys.
 */
package com.welveto.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brilevan.common.AppManager;
import com.welveto.R;
import com.welveto.module.account.view.BrowseMarkActivity;
import com.welveto.module.account.view.UserAmountActicity;
import com.welveto.module.account.view.UserInfoActivity;
import com.welveto.module.account.view.UserRegisterActivity;
import com.welveto.module.account.view.UserResetPasswordActivity;
import com.welveto.module.account.view.contact.UserResetBindActivity;
import com.welveto.module.chat.ChatActivity;
import com.welveto.module.chat.MessageConsultActivity;
import com.welveto.module.message.view.SpreadActivity;
import com.welveto.module.message.view.UserMessageActivity;
import com.welveto.module.product.view.ProductManagePopupWindows;
import com.welveto.module.product.view.NeedinfoActivity;
import com.welveto.module.product.view.UserCollectActivity;
import com.welveto.module.setting.view.SytemSettingActivity;
import com.welveto.module.vipcenter.view.AccountRechargeActicity;
import com.welveto.module.vipcenter.view.TelphoneRechargeActivity;
import com.welveto.module.vipcenter.view.UserAllListActivity;
import com.welveto.module.vipcenter.view.UserScoreActicity;
import com.welveto.module.vipcenter.view.VipMemberActivity;

public class UIHelper {

	/**
	 * Unlike the others this is an instance method, so callers need a UIHelper object. The same
	 * string is both the action and the extra key: receivers register for the action
	 * "newMessageCount" and read the int under that key.
	 */
	public void sendBroadCast(Context context, int newMessageCount) {
		Intent intent = new Intent("newMessageCount");
		intent.putExtra("newMessageCount", newMessageCount);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送App异常崩溃报告
	 * 
	 * @param cont
	 * @param crashReport
	 */
	public static void sendAppCrashReport(final Context cont,
			final String crashReport) {
		// The dialog needs a Context that can host a window, normally an Activity. Both buttons
		// dismiss it and then exit the app.
		AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_error);
		builder.setMessage(R.string.app_error_message);
		builder.setPositiveButton(R.string.submit_report,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 发送异常报告
						dialog.dismiss();
						// ACTION_SEND with the message/rfc822 type asks for an email app, and the
						// crash report text becomes the mail body.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL,
								new String[] { "crash-report@mail.example" });
						i.putExtra(Intent.EXTRA_SUBJECT, "苗讯通Android客户端 - 错误报告");
						i.putExtra(Intent.EXTRA_TEXT, crashReport);
						// The chooser lets the user pick the mail app. AppExit runs as soon as
						// startActivity returns and does not wait for the mail to be sent.
						cont.startActivity(Intent.createChooser(i, "发送错误报告"));
						// 退出
						AppManager.getInstance().AppExit(cont);
					}
				});
		// The negative button, labelled with R.string.sure, skips the report and goes straight to
		// exit.
		builder.setNegativeButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 退出
						dialog.dismiss();
						AppManager.getInstance().AppExit(cont);
					}
				});
		builder.show();
	}

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is set here or in the launchers below, so the Context should be an
	 * Activity. Starting from an application Context is rejected on most Android versions.
	 */
	public static void showRegist(Context context) {
		Intent intent = new Intent(context, UserRegisterActivity.class);
		context.startActivity(intent);
	}

	public static void showVipMember(Context context) {
		Intent intent = new Intent(context, VipMemberActivity.class);
		context.startActivity(intent);
	}

	public static void showAccountRecharge(Context context) {
		Intent intent = new Intent(context, AccountRechargeActicity.class);
		context.startActivity(intent);
	}

	public static void showTelphoneRecharge(Context context) {
		Intent intent = new Intent(context, TelphoneRechargeActivity.class);
				
		context.startActivity(intent);
	}

	/**
	 * The display name, account number and head value travel under the keys toChatUserName,
	 * toChatUserNumber and head. Renaming a key here needs the same change wherever ChatActivity
	 * reads it.
	 */
	public static void showChat(Activity activity, String username,
			String account,String head) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("toChatUserName", username);
		intent.putExtra("toChatUserNumber", account);
		intent.putExtra("head", head);
		activity.startActivity(intent);
	}

	public static void showUserAmount(Context context) {
		Intent intent = new Intent(context, UserAmountActicity.class);
		context.startActivity(intent);
	}
	
	public static void showUserScore(Context context) {
		Intent intent = new Intent(context, UserScoreActicity.class);
		context.startActivity(intent);
	}

	public static void showBrowseMark(Context context) {
		Intent intent = new Intent(context, BrowseMarkActivity.class);
		context.startActivity(intent);
	}

	public static void showUserCollect(Context context) {
		Intent intent = new Intent(context, UserCollectActivity.class);
		context.startActivity(intent);
	}

	public static void showMessageConsult(Context context) {
		Intent intent = new Intent(context, MessageConsultActivity.class);
		context.startActivity(intent);
		
	}

	public static void showUserMessage(Context context) {
		Intent intent = new Intent(context, UserMessageActivity.class);
		context.startActivity(intent);
	}

	/**
	 * ProductManagePopupWindows is launched through an explicit Intent, just like the activity
	 * classes.
	 */
	public static void showProductManage(Context context) {
		Intent intent = new Intent(context, ProductManagePopupWindows.class);
		context.startActivity(intent);
	}

	public static void showPublishNeed(Context context) {
		Intent intent = new Intent(context, NeedinfoActivity.class);
		context.startActivity(intent);
	}

	public static void showUserResetBind(Context context) {
		Intent intent = new Intent(context, UserResetBindActivity.class);
		context.startActivity(intent);
	}

	public static void showUserInfo(Context context) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		context.startActivity(intent);		
	}

	public static void showSystemSetting(Context context) {
		Intent intent = new Intent(context, SytemSettingActivity.class);
		context.startActivity(intent);		
	}

	public static void showUserResetPassword(Context context) {
		Intent intent = new Intent(context, UserResetPasswordActivity.class);
		context.startActivity(intent);		
	}

	public static void showSpread(Context context) {
		Intent intent = new Intent(context, SpreadActivity.class);
		context.startActivity(intent);
	}

	public static void showUserList(Context context) {
		Intent intent = new Intent(context, UserAllListActivity.class);
		context.startActivity(intent);
		
	}

}
