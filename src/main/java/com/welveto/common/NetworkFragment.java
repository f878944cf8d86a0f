/*
 * Dialog fragment showing a single message with an OK button that only closes it. The text travels
 * in the arguments Bundle, so it survives the fragment being recreated.
 */
package com.welveto.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 网络提示对话框
 */
public class NetworkFragment extends DialogFragment {

	/**
	 * Create it this way, not with the bare constructor: onCreateDialog reads "msg" from
	 * getArguments(), which would otherwise be null.
	 */
	public static NetworkFragment newInstance(String msg) {
		NetworkFragment fragment = new NetworkFragment();
		Bundle args = new Bundle();
		args.putString("msg", msg);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("msg"))
				.setPositiveButton("确定", null)
				.create();
	}
}
