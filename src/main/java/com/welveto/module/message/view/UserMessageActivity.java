/*
 * Hosts three message tabs (received station messages, sent station messages and mobile messages)
 * in a FragmentTabHost switched by a RadioGroup. A "manage" toggle opens an edit mode that shows
 * mark, delete-selected and delete-all buttons, and these act on the fragment of the current tab.
 * currentIndex records the selected tab, and index maps each tab to its position in the
 * FragmentManager's fragment list; that position depends on the order in which tabs were first
 * opened, because a tab's fragment is only added when it is first shown. isOpenSetting is the
 * shared edit-mode flag, and every tab switch resets it to closed. Both delete actions first ask
 * for confirmation through showDialog.
 */
package com.welveto.module.message.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welveto.R;
import com.welveto.module.main.view.StartActivity;

public class UserMessageActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Set in onCreate to the latest instance.
	 */
	public static UserMessageActivity instance = null;
	private FragmentTabHost mTabHost;
	private TextView setting;
	private LinearLayout settingBtns;
	private TextView mark, deleteById, deleteAll;
	/**
	 * True between open() and close(); it decides whether the setting button enters or leaves edit
	 * mode.
	 */
	private boolean isOpenSetting = false;// 默认为否
	/**
	 * Selected tab: 0 is received, 1 is sent, 2 is mobile, matching the order of the addTab calls.
	 */
	private int currentIndex = 0;

	// 各标签页的 Fragment 在 FragmentManager 中的位置
	private int[] index = new int[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message);
		instance = this;

		// isRead is called only while a StartActivity instance exists.
		if (StartActivity.instance != null) {
			StartActivity.isRead();
		}

		ImageButton buttonBack = (ImageButton) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final FragmentManager manager = getSupportFragmentManager();
		mTabHost = (FragmentTabHost) findViewById(R.id.host);
		// setup must come before addTab; tab fragments are placed into R.id.realtabcontent.
		mTabHost.setup(this, manager, R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("view1").setIndicator("view1"),
				UserStationMsgReseivedFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("view2").setIndicator("view2"),
				UserStationMsgSendFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("view3").setIndicator("view3"),
				UserMobileMsgFragment.class, null);

		RadioGroup radio = (RadioGroup) findViewById(R.id.tab_radiogroup);
		radio.setOnCheckedChangeListener(this);
		setting = (TextView) findViewById(R.id.setting);
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit mode toggles the activity's buttons first, then tells the current tab's
				// fragment, found through index[currentIndex], to enter or leave editing.
				if (!isOpenSetting) {
					open(currentIndex);
					switch (currentIndex) {
					case 0:
						final UserStationMsgReseivedFragment fragmentR = (UserStationMsgReseivedFragment) manager
								.getFragments().get(index[0]);
						fragmentR.getEdit();
						break;
					case 1:
						final UserStationMsgSendFragment fragmentS = (UserStationMsgSendFragment) manager
								.getFragments().get(index[1]);
						fragmentS.getEdit();
						break;
					case 2:
						final UserMobileMsgFragment fragmentM = (UserMobileMsgFragment) manager
								.getFragments().get(index[2]);
						fragmentM.getEdit();
						break;
					default:
						break;
					}
				} else {
					close();
					switch (currentIndex) {
					case 0:
						UserStationMsgReseivedFragment fragmentR = (UserStationMsgReseivedFragment) manager
								.getFragments().get(index[0]);
						fragmentR.closeEdit();
						break;
					case 1:
						UserStationMsgSendFragment fragmentS = (UserStationMsgSendFragment) manager
								.getFragments().get(index[1]);
						fragmentS.closeEdit();
						break;
					case 2:
						UserMobileMsgFragment fragmentM = (UserMobileMsgFragment) manager
								.getFragments().get(index[2]);
						fragmentM.closeEdit();
						break;
					default:
						break;
					}
				}
			}
		});
		settingBtns = (LinearLayout) findViewById(R.id.settingBtns);
		mark = (TextView) findViewById(R.id.mark);
		mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Always targets the received fragment; open() shows this button only while tab 0
				// is current.
				final UserStationMsgReseivedFragment fragmentR = (UserStationMsgReseivedFragment) manager
						.getFragments().get(index[0]);
				fragmentR.mark();
			}
		});
		deleteById = (TextView) findViewById(R.id.deleteById);
		deleteById.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (currentIndex) {
				case 0:
					// The fragment is resolved when the button is pressed, and its deleteById runs
					// only if the dialog's positive button is chosen.
					final UserStationMsgReseivedFragment fragmentR = (UserStationMsgReseivedFragment) manager
							.getFragments().get(index[0]);
					showDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentR.deleteById();
						}
					});
					break;
				case 1:
					final UserStationMsgSendFragment fragmentS = (UserStationMsgSendFragment) manager
							.getFragments().get(index[1]);
					showDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentS.deleteById();
						}
					});
					break;
				case 2:
					final UserMobileMsgFragment fragmentM = (UserMobileMsgFragment) manager
							.getFragments().get(index[2]);
					showDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentM.deleteById();
						}
					});
					break;
				default:
					break;
				}

			}
		});
		deleteAll = (TextView) findViewById(R.id.deleteAll);
		deleteAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (currentIndex) {
				case 0:
					final UserStationMsgReseivedFragment fragmentR = (UserStationMsgReseivedFragment) manager
							.getFragments().get(index[0]);
					showDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentR.deleteAll();
						}
					});
					break;
				case 1:
					final UserStationMsgSendFragment fragmentS = (UserStationMsgSendFragment) manager
							.getFragments().get(index[1]);
					showDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentS.deleteAll();
						}
					});
					break;
				case 2:
					final UserMobileMsgFragment fragmentM = (UserMobileMsgFragment) manager
							.getFragments().get(index[2]);
					showDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentM.deleteAll();
						}
					});
					break;
				default:
					break;
				}

			}
		});
	}

	public void open(int position) {
		// Marking applies only to the received tab, so the button is hidden for positions 1 and 2.
		if (position != 0) {
			mark.setVisibility(View.GONE);
		} else {
			mark.setVisibility(View.VISIBLE);
		}
		isOpenSetting = true;
		setting.setText("取消");
		settingBtns.setVisibility(View.VISIBLE);
	}

	public void close() {
		isOpenSetting = false;
		setting.setText("管理");
		settingBtns.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.station_message_received:
			mTabHost.setCurrentTabByTag("view1");
			currentIndex = 0;
			// The received tab is the initial tab, so its fragment is always first in the list.
			index[0] = 0;
			// Switching tabs leaves edit mode the same way close() does, but does not call the
			// fragment's closeEdit.
			if (isOpenSetting) {
				isOpenSetting = false;
				setting.setText("管理");
				settingBtns.setVisibility(View.GONE);
			}
			
			break;
		case R.id.station_message_send:
			mTabHost.setCurrentTabByTag("view2");
			currentIndex = 1;
			// If the mobile tab is unopened, the sent fragment is second (1); otherwise it becomes
			// third (2), unless it already has a position. Example: opening mobile first gives
			// index[2]=1, then sent gives index[1]=2.
			if (index[2] == 0) {
				index[1] = 1;
			} else if (index[1] == 0) {
				index[1] = 2;
			}
			if (isOpenSetting) {
				isOpenSetting = false;
				setting.setText("管理");
				settingBtns.setVisibility(View.GONE);
			}
			break;
		case R.id.mobile_message_send:
			mTabHost.setCurrentTabByTag("view3");
			currentIndex = 2;
			// Mirrors the sent case: opening sent first gives index[1]=1, then opening mobile
			// gives index[2]=2.
			if (index[1] == 0) {
				index[2] = 1;
			} else if (index[2] == 0) {
				index[2] = 2;
			}
			if (isOpenSetting) {
				isOpenSetting = false;
				setting.setText("管理");
				settingBtns.setVisibility(View.GONE);
			}
			break;
		default:
			// For any other checked id, the current tab view is re-enabled.
			mTabHost.getCurrentTabView().setEnabled(true);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds a confirmation dialog: the positive button runs the given delete listener, and the
	 * negative button only dismisses.
	 */
	private void showDialog(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认是否要删除信息？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
