/*
 * Reads system memory info through the stored context's ActivityManager and logs available memory
 * in kilobytes along with the low-memory flag. It calls back only when the system reports low
 * memory.
 */
package com.brilevan.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

public class MemoryUtil {
	
	private static final String tag = MemoryUtil.class.getSimpleName();
	private Context context = null;
	public MemoryUtil(Context context) {
		this.context = context;
	}
	public void displayBriefMemory(MemoryCallBack callback) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Shifting right by 10 divides bytes by 1024; for example, 2097152 bytes logs as 2048k.
		LogUtil.d(tag, "系统剩余内存:" +(info.availMem >> 10) + "k");
		LogUtil.d(tag, "系统是否处于低内存运行：" + info.lowMemory);
		if(info.lowMemory) {
			callback.onLowMemory();
		}
	}
	/**
	 * Extends Handler.Callback, so implementers must also provide handleMessage, although
	 * displayBriefMemory calls only onLowMemory.
	 */
	public interface MemoryCallBack extends Handler.Callback {
		void onLowMemory();
	}

}
