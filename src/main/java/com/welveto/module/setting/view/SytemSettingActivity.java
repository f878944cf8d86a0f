/*
 * Hub screen that sends taps to the settings, feedback and about screens, a pop-up page and a
 * customer-service call, and also clears cached data. initView looks up the views and setListener
 * then wires each one. Cache clearing shows a dialog, cleans on a worker thread and dismisses the
 * dialog on the main thread. onCreate also stores the activity in the static instance field.
 */
package com.welveto.module.setting.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welveto.R;
import com.welveto.common.DataCleanManager;
import com.welveto.module.vipcenter.view.VipCentrePopupWindows;

/*
 * 系统设置界面
 * 包括:设置，清除缓存，意见反馈，关于我们，联系客服
 */
public class SytemSettingActivity extends Activity {
    /**
     * Assigned in onCreate and not cleared here, so it keeps pointing at the last created screen
     * even after finish().
     */
    public static SytemSettingActivity instance = null;
    private ImageButton backButton;// 返回按钮
    private LinearLayout systemSting;
    private LinearLayout clearCacheButton;// 清除缓存
    private LinearLayout feedBack;
    private LinearLayout aboutUs;
    private ProgressDialog progress;
    private LinearLayout servePhone;
    private ImageButton setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
        instance = this;
        initView();
        setListener();
    }

    private void initView() {
        backButton = (ImageButton) this.findViewById(R.id.button_back);
        systemSting = (LinearLayout) this.findViewById(R.id.system_setting);
        clearCacheButton = (LinearLayout) this.findViewById(R.id.system_cache_cl);
        feedBack = (LinearLayout) this.findViewById(R.id.system_feedback);
        aboutUs = (LinearLayout) this.findViewById(R.id.system_about_us);
        setting = (ImageButton) this.findViewById(R.id.button_setting);
        servePhone = (LinearLayout) this.findViewById(R.id.serve_phone);
    }

    private void setListener() {
        setting.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SytemSettingActivity.this, VipCentrePopupWindows.class));                
            }
        });
        // 当用户单击清除缓存按钮时, 执行的操作
        clearCacheButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so CleanCacheThread can dismiss it when cleaning
                // ends.
                progress = ProgressDialog.show(SytemSettingActivity.this, "清除缓存", "请稍候...");
                new CleanCacheThread().start();
            }
        });
        // 监听返回按钮的点击事件
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SytemSettingActivity.this.finish();
            }
        });
        systemSting.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SytemSettingActivity.this, SettingActivity.class));
                // Finishing after the start means going back from SettingActivity does not return
                // to this screen.
                SytemSettingActivity.this.finish();
            }
        });

        feedBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SytemSettingActivity.this, FeedBackActivity.class));
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SytemSettingActivity.this, AboutUsActivity.class));
            }
        });
        
        servePhone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String phoneNumber = "010-55550100";
                // ACTION_CALL dials at once with no dialer confirmation. It needs the CALL_PHONE
                // permission, without which startActivity throws a SecurityException.
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
                startActivity(phoneIntent);
            }
        });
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
     * 清除缓存的线程
     */
    class CleanCacheThread extends Thread {
        public void run() {
            super.run();
            try {
                // Waits one second before cleaning, so the dialog stays up at least that long.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clears the internal cache, then files, then the external cache, before reporting on
            // the main thread.
            DataCleanManager.cleanInternalCache(SytemSettingActivity.this);
            DataCleanManager.cleanFiles(SytemSettingActivity.this);
            DataCleanManager.cleanExternalCache(SytemSettingActivity.this);
            runOnUiThread(new Runnable() {
                public void run() {
                    progress.dismiss();
                    Toast.makeText(SytemSettingActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
                }
            });
        };
    }
}
