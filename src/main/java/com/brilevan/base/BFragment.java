/*
 * Base fragment that logs each lifecycle callback under a shared tag. On detach it uses reflection
 * to set the support Fragment's private mChildFragmentManager field to null, so a later re-attach
 * starts without the old child manager.
 */
package com.brilevan.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilevan.common.LogUtil;

import java.lang.reflect.Field;

public class BFragment extends Fragment {
	private static final String  tag = "LifeCycle";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(tag, getClass().getSimpleName() + "---------onCreat ");
	}
	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d(tag, getClass().getSimpleName() + "---------onStart ");
	}
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(tag, getClass().getSimpleName() + "---------onResume ");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.d(tag, getClass().getSimpleName() + "---------onStop ");
	}
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d(tag, getClass().getSimpleName() + "---------onPause ");
	}
	
	@Override
	public void onDetach() {
        super.onDetach();
        // 清除子FragmentManager，避免分离后再次附加时状态异常
        try {
            // Looks the field up by name on Fragment.class. If the support library has no field of
            // that name, the NoSuchFieldException is rethrown unchecked and onDetach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            // Needed because the field is private; without it, set throws IllegalAccessException.
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(tag, getClass().getSimpleName() + "---------onDestroy ");
	}
	
	
	
	
	
	
	
	
	
}
