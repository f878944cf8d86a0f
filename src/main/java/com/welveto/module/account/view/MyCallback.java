/*
 * Handler callback contract that adds onSuccess and onError hooks.
 */
package com.welveto.module.account.view;

import android.os.Handler;
import android.os.Message;

public interface MyCallback extends Handler.Callback{
	public void onSuccess();
	public void onError();

	boolean handleMessage(Message message);
}
