/*
 * Reacts to a new message broadcast only while UserCentreFragment.instance is set: it refreshes
 * that fragment, calls onStop and then onResume directly on StartActivity.instance, and, when the
 * screen is under the keyguard, starts AlarmActivity; with no fragment instance the broadcast does
 * nothing.
 */
package com.welveto.module.main.manager;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welveto.module.chat.AlarmActivity;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.vipcenter.view.UserCentreFragment;

/**
 * 新消息提醒的BroadcastReceiver
 */
public class NewMessageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (UserCentreFragment.instance!=null) {
			UserCentreFragment.instance.refresh();
			StartActivity.instance.onStop();
			StartActivity.instance.onResume();
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode() || km.isKeyguardLocked()) {
			Intent test = new Intent(context, AlarmActivity.class);
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			test.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(test);
		 }
		}
	}

}
