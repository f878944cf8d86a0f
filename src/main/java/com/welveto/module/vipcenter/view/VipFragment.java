/*
 * Fragment that only inflates the pay_vip layout without attaching it to the container, and adds
 * no behavior of its own.
 */
package com.welveto.module.vipcenter.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welveto.R;

public class VipFragment extends Fragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pay_vip, container, false);
	}
}
