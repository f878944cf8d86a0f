/*
 * Shows two child activities as switchable tabs inside one screen: a LocalActivityManager starts
 * each child, and each child's window view is placed in its own container. The RadioGroup callback
 * keeps exactly one container visible, and each lifecycle callback is forwarded to the manager so
 * the children follow this activity's state. A search button opens the search screen. Pressing
 * Back twice within two seconds sends the user to the home screen instead of closing the activity.
 */
package com.welveto.module.main.view;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.brilevan.common.widget.tabactivity.DialogUtils;
import com.welveto.R;
import com.welveto.module.search.SearchImdActivity;

public class NearbyActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Owns the embedded child activities; it must get create, resume, pause and destroy in the
	 * same order as this activity.
	 */
	private LocalActivityManager manager = null;
	private RadioGroup mRadioGroup;
	private LinearLayout tabLeft;
	private LinearLayout tabRight;
	private View searchBar;
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; 0 means no press has
	 * been recorded yet.
	 */
	private long exitTime = 0;// 双击退出应用使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_user);

		// With singleMode set to true, the manager keeps at most one child resumed at a time.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	/**
	 * 屏幕上侦听部件的初始化
	 */
	protected void initWidget() {
		initView();
		Bundle home = new Bundle();
		home.putBoolean("user", true);
		// The id string keys each child inside the manager, so the two tabs need different ids.
		tabLeft.addView(getView("A", new Intent(this, NearbyUserFragment.class)), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tabRight.addView(getView("B", new Intent(this, NearbyUserMapFragment.class)), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mRadioGroup = (RadioGroup) findViewById(R.id.tab_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	private void initView() {
		searchBar = findViewById(R.id.search_bar);
		tabLeft = (LinearLayout) findViewById(R.id.tabLeft);
		tabRight = (LinearLayout) findViewById(R.id.tabRight);
		// The left tab starts visible and the right one hidden, matching the first radio option.
		tabLeft.setVisibility(View.VISIBLE);
		tabRight.setVisibility(View.GONE);
		Button button = (Button) searchBar.findViewById(R.id.editText1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(NearbyActivity.this, SearchImdActivity.class));
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) {
		// The two containers are swapped by visibility alone, so both children stay alive and keep
		// their state across tab switches.
		switch (checkedId) {
		case R.id.nearseller:
			tabLeft.setVisibility(View.VISIBLE);
			tabRight.setVisibility(View.GONE);
			break;
		case R.id.marker:
			tabLeft.setVisibility(View.GONE);
			tabRight.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("static-access")
	private View getView(String id, Intent intent) {
		// Starts, or reuses, the child registered under this id and returns its decor view, which
		// the caller adds to a tab container.
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * the systems keyboard keydown events, will be invoked by the system to
	 * every time when the keyboard event has been down
	 * 
	 * @param keyCode
	 *            the value in event.getKeyCode()
	 * @param event
	 *            description of key events
	 * @return return true if this event was consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			// Because exitTime starts at 0, the first press always shows the hint; a second press,
			// for example 1500 ms later, goes home instead.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				DialogUtils.showToast(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				// 回到桌面
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				// Starting the home intent moves the app to the background rather than finishing
				// this activity.
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mHomeIntent);
			}
			// Returning true consumes the Back press, so the default finish never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
