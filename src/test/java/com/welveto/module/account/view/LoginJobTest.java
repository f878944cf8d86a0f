package com.welveto.module.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Store;

import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.setting.view.SettingActivity;
import com.welveto.module.setting.view.SytemSettingActivity;

import java.sql.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A3: log in from the user centre, log in again by the saved sid when the app starts again, log out. */
@RunWith(AppTestRunner.class)
public class LoginJobTest {
    private static final String PHONE = "13912340010";

    @Test
    public void logsInThenBySavedSidThenLogsOut() {
        TestSupport.registeredUser(PHONE, "secret1");
        MiaomutongApp.isLogin = false;
        Activity centre = openCentre();
        centre.findViewById(R.id.user_center_personal_info).performClick(); // not logged in: the login screen
        UserLoginActivity login = Screens.open(centre, UserLoginActivity.class);
        logIn(login, PHONE, "secret1");
        TestSupport.waitUntil(() -> MiaomutongApp.isLogin && login.isFinishing());
        assertEquals(PHONE, ((TextView) centre.findViewById(R.id.user_mobile)).getText().toString());
        String sid = MiaomutongApp.userInfo.getSid();

        // the app starts again and logs in by the sid saved at login
        MiaomutongApp.isLogin = false;
        Activity centre2 = openCentre();
        TestSupport.waitUntil(() -> MiaomutongApp.isLogin
                && PHONE.equals(((TextView) centre2.findViewById(R.id.user_mobile)).getText().toString()));
        assertEquals(sid, MiaomutongApp.userInfo.getSid());

        // log out: user centre → system settings → settings → log out
        centre2.findViewById(R.id.user_center_setting_layout).performClick();
        SytemSettingActivity system = Screens.open(centre2, SytemSettingActivity.class);
        system.findViewById(R.id.system_setting).performClick();
        SettingActivity setting = Screens.open(system, SettingActivity.class);
        setting.findViewById(R.id.button_quit).performClick();
        TestSupport.waitUntil(setting::isFinishing);
        assertFalse(MiaomutongApp.isLogin);
        assertNull(Store.userBySid(sid));
        assertEquals(View.VISIBLE, centre2.findViewById(R.id.stub_login_first).getVisibility());

        // no saved sid now: starting again stays logged out
        openCentre();
        TestSupport.settle();
        assertFalse(MiaomutongApp.isLogin);
        assertEquals("", MiaomutongApp.getSid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void refusesEmptyPasswordWrongPasswordAndUnknownAccount() {
        TestSupport.registeredUser(PHONE, "secret1");
        MiaomutongApp.isLogin = false;
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        logIn(login, PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn(login, PHONE, "wrong1");
        TestSupport.waitUntil(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "13912340011", "secret1");
        TestSupport.waitUntil(() -> "账号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MiaomutongApp.isLogin);
    }

    /** Starts the app, waits for its city table and shows its user centre tab. */
    public static Activity openCentre() {
        StartActivity start = TestSupport.start();
        TestSupport.waitUntil(() -> {
            try {
                return MiaomutongApp.helper.getCityDao().countOf() > 0;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
        ((RadioButton) start.findViewById(R.id.main_tab_user)).setChecked(true);
        return start.getCurrentActivity();
    }

    private static void logIn(UserLoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }
}
