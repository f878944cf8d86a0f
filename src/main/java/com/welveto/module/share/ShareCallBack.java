/*
 * Turns the share SDK's three result callbacks into toasts. onError, onCancel and onComplete each
 * post a code (-1, 0 or 1) to an inner Handler, and handleMessage picks the toast for that code.
 * After a completed share, it also asks ScoreManager to record the share. Both constructors keep
 * the context, which every toast uses.
 */
package com.welveto.module.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brilevan.common.LogUtil;
import com.brilevan.component.http.INetCallBack;
import com.welveto.module.score.MemberShipScore;
import com.welveto.module.score.ScoreManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareCallBack implements PlatformActionListener {

	public static final String tag = ShareCallBack.class.getSimpleName();
	private Context context;
	private JSONObject paramJson;

	private INetCallBack callback;
	private int msgId;

	public ShareCallBack(Context context) {
		this.context = context;
	}

	public ShareCallBack(Context context, JSONObject paramJson,
			int msgId, int activityType) {
		this.context = context;
		this.paramJson = paramJson;
		this.msgId = msgId;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		LogUtil.d(tag, "onCancel");
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		LogUtil.d(tag, "onComplete");
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		LogUtil.d(tag, "onError");
		handler.sendEmptyMessage(-1);
	}

	/**
	 * Created with no Looper argument, so the Handler is bound to the looper of the thread that
	 * builds this ShareCallBack. The listener methods only post a code, so the toasts and the
	 * score call run on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The codes are -1 from onError, 0 from onCancel and 1 from onComplete. Any other code
			// shows nothing.
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "分享出错拉，亲~", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(context, "没关系，下次再分享~", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				// Only a completed share calls ScoreManager. Cancel and error show a toast and
				// nothing else.
				// MemberShipScore's handler is null until that screen has been opened; this one then takes the answer.
				ScoreManager.getInstance().insertSignOrShare(MemberShipScore.mHandler != null ? MemberShipScore.mHandler : this, 3, false);
			default:
				break;
			}
		}
		
	};
}
