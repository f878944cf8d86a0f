/*
 * Hosts two tabs of the user's purchase requests in a FragmentTabHost: tag "view1" holds
 * NeedProductGroundingFragment and "view2" holds NeedProductUnGroundingFragment, and a RadioGroup
 * switches between them. The bottom buttons toggle an edit mode and forward refresh and delete
 * actions to whichever fragment is current. onCheckedChanged always changes currentIndex and the
 * tab host's current tag together, and every handler relies on that pairing when it casts the
 * fragment found by the current tag. Deletes go through a confirmation dialog first.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;

public class NeedMessageManagerActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private FragmentTabHost mTabHost;


	// tab 按钮 index,用于区分不同的fragment
	private int currentIndex = 0;
	private TextView deleteById, setting, refreshAll, refreshById, deleteAll;
	// 编辑状态是否打开
	private boolean isOpenSetting = false;
	// 批量删除，刷新 编辑按钮布局
	private LinearLayout settingBtns;

	/**
	 * Set to the latest created instance in onCreate and never cleared here.
	 */
	public static NeedMessageManagerActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_manage);
		instance = this;
		((TextView) findViewById(R.id.title)).setText("求购信息管理");
		ImageButton backButton = (ImageButton) findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NeedMessageManagerActivity.this.finish();
			}
		});
		mTabHost = (FragmentTabHost) findViewById(R.id.host);
		// setup must come before addTab; the tab fragments are placed into realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		mTabHost.addTab(mTabHost.newTabSpec("view1")
				.setIndicator("view1"), NeedProductGroundingFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("view2")
				.setIndicator("view2"), NeedProductUnGroundingFragment.class, null);
		

		// radio按钮选择监听器
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.tab_radiogroup);
		// This activity is the listener, and onCheckedChanged keeps the tab and currentIndex in
		// step.
		mRadioGroup.setOnCheckedChangeListener(this);

		settingBtns = (LinearLayout) findViewById(R.id.settingBtns);

		// 底部管理按钮 ,删除，更新，编辑
		setting = (TextView) findViewById(R.id.setting);
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the closed state a tap opens edit mode and asks the current fragment to start
				// editing; in the open state it reverses both, so the same button alternates.
				if (!isOpenSetting) {
					open();
					switch (currentIndex) {
					case 0:
						// The cast holds only because currentIndex 0 is always set together with
						// tag "view1": the lookup uses the tag, while the cast is chosen by the
						// index.
						NeedProductGroundingFragment fragmentG = (NeedProductGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentG.getEdit();
						break;
					case 1:
						NeedProductUnGroundingFragment fragmentU = (NeedProductUnGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentU.getEdit();
						break;
					}
				} else {
					close();
					switch (currentIndex) {
					case 0:
						NeedProductGroundingFragment fragmentG = (NeedProductGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentG.closeEdit();
						break;
					case 1:
						NeedProductUnGroundingFragment fragmentU = (NeedProductUnGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentU.closeEdit();
						break;
					}
				}
			}
		});
		
		//单个更新
		refreshById = (TextView) findViewById(R.id.refreshById);
		refreshById.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (currentIndex) {
				case 0:
					NeedProductGroundingFragment fragmentG = (NeedProductGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					fragmentG.refreshById();
					break;
				case 1:
					NeedProductUnGroundingFragment fragmentU = (NeedProductUnGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					fragmentU.refreshById();
					break;
				}
			}
		});
		//全部更新
		refreshAll = (TextView) findViewById(R.id.refreshAll);
		// The role is checked once here, so the chosen listener stays for the activity's lifetime;
		// role 2 gets the real refresh-all, all others only get a toast.
		if(MiaomutongApp.userInfo.getRoleId()==2){//VIP用户一键全部刷新功能
			refreshAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (currentIndex) {
					case 0:
						NeedProductGroundingFragment fragmentG = (NeedProductGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentG.refreshAll();
						break;
					case 1:
						NeedProductUnGroundingFragment fragmentU = (NeedProductUnGroundingFragment) getSupportFragmentManager()
								.findFragmentByTag(mTabHost.getCurrentTabTag());
						fragmentU.refreshAll();
						break;
					}
				}
			});
		}else{
			refreshAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(NeedMessageManagerActivity.this, "VIP客户方可一键刷新所有产品", Toast.LENGTH_SHORT).show();
				}
			});
		}

		// 批量删除
		deleteById = (TextView) findViewById(R.id.deleteById);
		deleteById.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (currentIndex) {
				case 0:
					// The fragment is captured before the dialog opens, so confirming acts on the
					// tab that was current at the time of the tap.
					final NeedProductGroundingFragment fragmentG = (NeedProductGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					showDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentG.deleteById();
						}
					});
					break;
				case 1:
					final NeedProductUnGroundingFragment fragmentU = (NeedProductUnGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					showDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentU.deleteById();
						}
					});
					break;
				}
			}
		});
		
		//全部删除
		deleteAll = (TextView) findViewById(R.id.deleteAll);
		deleteAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (currentIndex) {
				case 0:
					final NeedProductGroundingFragment fragmentG = (NeedProductGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					showDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentG.deleteAll();
						}
					});
					break;
				case 1:
					final NeedProductUnGroundingFragment fragmentU = (NeedProductUnGroundingFragment) getSupportFragmentManager()
							.findFragmentByTag(mTabHost.getCurrentTabTag());
					showDialog(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fragmentU.deleteAll();
						}
					});
					break;
				}
			}
		});
	}

	/**
	 * Shows the batch buttons and relabels the toggle so that the next tap closes edit mode.
	 */
	public void open() {
		isOpenSetting = true;
		setting.setText("取消");
		settingBtns.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the batch buttons and restores the toggle's label; it does not call closeEdit on the
	 * fragment, because the toggle handler does that itself.
	 */
	public void close() {
		isOpenSetting = false;
		setting.setText("管理");
		settingBtns.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id selects a tab by tag and sets the matching index.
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
			// Any other checked id leaves the tab and the index unchanged and only re-enables the
			// current tab view.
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
	
	//对话框
	
	private void showDialog(DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确认是否要删除信息？");
		builder.setTitle("提示");
		
		// The positive button runs the caller's action; the negative one only dismisses, so
		// cancelling leaves the data untouched.
		builder.setPositiveButton("确定",listener);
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
