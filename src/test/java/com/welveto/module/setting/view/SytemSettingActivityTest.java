/*
 * Covers the settings screens: four switches saved to the local SettingBean table with the SMS
 * switch also sent to the server, clearing history and cache, refusing logout when nobody is
 * logged in, the hotline call intent, the about page, and the user protocol reached from
 * registration. It also checks that login sets the push alias to the user id. openSetting is
 * public and used by other tests to reach SettingActivity the way the system menu does.
 */
package com.welveto.module.setting.view;

import static com.welveto.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.account.view.UserRegisterActivity;
import com.welveto.module.setting.model.SettingBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings (switches, cache, history, about, protocol, hotline; logging out: LoginJobTest) and push (alias, switch). */
@RunWith(AppTestRunner.class)
public class SytemSettingActivityTest {

    @Test
    public void switchesAreKeptAndReadBack() throws Exception {
        JsonObject me = TestSupport.registeredUser("13800000021", "123456");
        TestSupport.start();
        TestSupport.logIn("13800000021", "123456");
        // Login sets the push alias to the user's Store id.
        assertEquals(me.get("id").getAsString(), JPushInterface.getAlias()); // pushes are addressed to this user

        SettingActivity setting = openSetting();
        // All four switches start on and are turned off one by one.
        for (int id : new int[] { R.id.setting_push, R.id.setting_phoneMsg, R.id.setting_voice, R.id.setting_shock }) {
            assertTrue(((CheckBox) setting.findViewById(id)).isChecked());
            ((CheckBox) setting.findViewById(id)).setChecked(false);
        }
        // The server update is sent when leaving the screen, so the wait is on its success toast,
        // after which the user row has smsReceiveState 0.
        setting.findViewById(R.id.button_back).performClick(); // the SMS switch goes to the server
        TestSupport.waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, me.get("smsReceiveState").getAsInt());
        // The switches live in one SettingBean row with id 1, read straight from the database
        // helper.
        SettingBean saved = MiaomutongApp.helper.getSettingDao().queryForId(1);
        assertFalse(saved.isPush() || saved.isPhoneMsg() || saved.isVoice() || saved.isShock());

        // A fresh screen reads the switches back from that row.
        setting = openSetting();
        assertFalse(((CheckBox) setting.findViewById(R.id.setting_push)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.setting_shock)).isChecked());
        ((CheckBox) setting.findViewById(R.id.setting_push)).setChecked(true);
        // Checking a switch saves at once, without pressing back.
        assertTrue(MiaomutongApp.helper.getSettingDao().queryForId(1).isPush());
    }

    @Test
    public void clearsCacheAndHistoryAndRefusesToLogOutWhenLoggedOut() throws Exception {
        // The static flag marks the user as logged out before the screens start.
        MiaomutongApp.isLogin = false;
        TestSupport.start();
        SettingActivity setting = openSetting();

        // The static history list is filled directly, so clearing can be checked without a search.
        MiaomutongApp.SearchHistory = new ArrayList<String>(Arrays.asList("香樟", "银杏"));
        setting.findViewById(R.id.clearHistory).performClick();
        assertTrue(MiaomutongApp.SearchHistory.isEmpty());
        assertEquals("历史记录清除成功", ShadowToast.getTextOfLatestToast());

        // A file created in the cache directory must be gone after the cache is cleared; clearing
        // runs asynchronously, hence the wait on its toast.
        File cached = new File(setting.getCacheDir(), "old.png");
        assertTrue(cached.createNewFile());
        setting.findViewById(R.id.clear_cache_button_layout).performClick();
        TestSupport.waitUntil(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        setting.findViewById(R.id.button_quit).performClick();
        assertEquals("您还没有登录!", ShadowToast.getTextOfLatestToast());
        // With no one logged in, the quit button shows a toast and is disabled.
        assertFalse(setting.findViewById(R.id.button_quit).isEnabled());
    }

    @Test
    public void showsAboutUsProtocolAndCallsHotline() {
        TestSupport.start();
        SytemSettingActivity system = Robolectric.buildActivity(SytemSettingActivity.class).setup().get();
        system.findViewById(R.id.serve_phone).performClick();
        Intent call = shadowOf(system).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The hotline button starts ACTION_CALL with a tel: URI, and the about page must show the
        // same number.
        assertEquals("tel:010-55550100", call.getDataString());

        system.findViewById(R.id.system_about_us).performClick();
        Activity about = open(system, AboutUsActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.content)).getText().toString().contains("010-55550100"));

        // The protocol screen is reached from the registration screen, not from settings.
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        register.findViewById(R.id.user_protocol_button).performClick();
        Activity protocol = open(register, UserProtocolActivity.class);
        assertEquals("用户协议", ((TextView) protocol.findViewById(R.id.title)).getText().toString());
    }

    /** SettingActivity as the user centre's system menu opens it. */
    public static SettingActivity openSetting() {
        SytemSettingActivity system = Robolectric.buildActivity(SytemSettingActivity.class).setup().get();
        system.findViewById(R.id.system_setting).performClick();
        // Choosing the setting item finishes the system menu before SettingActivity is opened from
        // the intent it started.
        assertTrue(system.isFinishing());
        return open(system, SettingActivity.class);
    }
}
