/*
 * Product management screen with two tabs, GroundingFragment under tag view1 and
 * UnGroundingFragment under view2, switched by a radio group that also records currentIndex. A
 * toggle opens or closes a bar of action buttons. Each action looks up the fragment for the
 * current tab tag, casts it according to currentIndex, and calls the matching method: edit mode,
 * refresh one, refresh all, delete one or delete all. Delete actions ask for confirmation first.
 * Refresh-all reaches the fragment only for users whose role id is 2; everyone else gets a toast.
 */
package com.welveto.module.product.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;

/**
 * 我的产品管理
 */
public class ProductManageActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private FragmentTabHost mTabHost;
	private LinearLayout settingBtns; // 设置按钮父类
	private TextView setting; // 管理
	private TextView refreshById; // 单个刷新
	private TextView refreshAll; // 全部刷新
	private TextView deleteById; // 删除
	private TextView deleteAll; // 全部删除
	/**
	 * Static reference to the latest created instance, set in onCreate.
	 */
	public static ProductManageActivity instance = null;
	/**
	 * Chooses which fragment class each action casts to, so it must follow the tab the radio group
	 * selected: 0 for view1, 1 for view2.
	 */
	private int currentIndex = 0; // 当前选中头部的Index
	/**
	 * Tracks whether the action bar is shown; only open() and close() change it.
	 */
	private boolean isOpenSetting = false; // 选择是否打开管理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_manage);
		instance = this;
		((TextView) findViewById(R.id.title)).setText("产品管理");
		ImageButton backButton = (ImageButton) findViewById(R.id.button_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductManageActivity.this.finish();
			}
		});

		mTabHost = (FragmentTabHost) findViewById(R.id.host);
		// setup must run before addTab, since it supplies the fragment manager and the container
		// the tabs load into.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// These tags are what onCheckedChanged selects and what getCurrentTabTag returns for the
		// fragment lookups.
		mTabHost.addTab(mTabHost.newTabSpec("view1").setIndicator("view1"), GroundingFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("view2").setIndicator("view2"), UnGroundingFragment.class, null);
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.tab_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		// The listener is registered before this point, so checking the second button also runs
		// onCheckedChanged, which sets currentIndex to 1.
		if (getIntent().getFlags() == 1) {
			RadioButton radio = (RadioButton) mRadioGroup.getChildAt(1);
			radio.setChecked(true);
			mTabHost.setCurrentTab(1);
		}

		settingBtns = (LinearLayout) findViewById(R.id.settingBtns);

		setting = (TextView) findViewById(R.id.setting);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closed bar: open it and put the current fragment into edit mode; open bar: close
				// it and leave edit mode.
				if (isOpenSetting == false) {
					open();
					switch (currentIndex) {
					case 0:
						GroundingFragment fragmentG = (GroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentG.getEdit();
						break;
					case 1:
						UnGroundingFragment fragmentU = (UnGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentU.getEdit();
					default:
						break;
					}
				} else {
					close();
					switch (currentIndex) {
					case 0:
						GroundingFragment fragmentG = (GroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentG.closeEdit();
						break;
					case 1:
						UnGroundingFragment fragmentU = (UnGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentU.closeEdit();
					default:
						break;
					}
				}
			}
		});

		refreshById = (TextView) findViewById(R.id.refreshById);
		refreshById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (currentIndex) {
				case 0:
					GroundingFragment fragmentG = (GroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					fragmentG.refreshById();
					break;
				case 1:
					UnGroundingFragment fragmentU = (UnGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					fragmentU.refreshById();
				default:
					break;
				}

			}
		});

		refreshAll = (TextView) findViewById(R.id.refreshAll);
		// The role is read once, at creation, so the choice of refresh-all behaviour is fixed for
		// this activity's lifetime.
		if (MiaomutongApp.userInfo.getRoleId() == 2) {
			refreshAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (currentIndex) {
					case 0:
						GroundingFragment fragmentG = (GroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentG.refreshAll();
						break;
					case 1:
						UnGroundingFragment fragmentU = (UnGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentU.refreshAll();
					default:
						break;
					}

				}
			});
		} else {
			refreshAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(ProductManageActivity.this, "VIP客户方可一键刷新所有产品", Toast.LENGTH_SHORT).show();
				}
			});
		}

		deleteById = (TextView) findViewById(R.id.deleteById);
		deleteById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (currentIndex) {
				case 0:

					final GroundingFragment fragmentG = (GroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					// The fragment is captured before the dialog appears, so confirming acts on
					// the tab that was current when delete was tapped.
					showDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentG.deleteById();
						}
					});
					break;
				case 1:
					final UnGroundingFragment fragmentU = (UnGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					showDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentU.deleteById();
						}
					});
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
					final GroundingFragment fragmentG = (GroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					showDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentG.deleteAll();
						}
					});
					break;
				case 1:
					final UnGroundingFragment fragmentU = (UnGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					showDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentU.deleteAll();
						}
					});
				default:
					break;
				}
			}
		});

	}

	/**
	 * Shows the action bar and relabels the toggle so the next tap runs close().
	 */
	public void open() {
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
		// Maps each radio id to its tab tag and index; any other id only re-enables the current
		// tab's view.
		switch (checkedId) {
		case R.id.user_product_ground:
			mTabHost.setCurrentTabByTag("view1");
			currentIndex = 0;
			break;
		case R.id.user_product_unground:
			mTabHost.setCurrentTabByTag("view2");
			currentIndex = 1;
			break;

		default:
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
	 * Confirmation dialog: the positive button runs the given listener and the negative button
	 * only dismisses.
	 */
	private void showDialog(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认是否要删除信息？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", new Dialog());
		builder.create().show();
	}

	/**
	 * Negative-button listener that only dismisses the dialog.
	 */
	class Dialog implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
