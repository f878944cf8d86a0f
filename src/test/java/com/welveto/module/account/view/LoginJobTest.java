package com.welveto.module.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import backend.StandInServer;
import backend.Store;

import cn.jpush.android.api.JPushInterface;

import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.setting.view.SettingActivity;
import com.welveto.module.setting.view.SytemSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** log in from the user centre, log in again by the saved sid when the app starts again, log out. */
@RunWith(AppTestRunner.class)
public class LoginJobTest {
    /**
     * The account's phone, registered afresh with a known password by each test.
     */
    private static final String PHONE = "13912340010";

    @Test
    public void logsInThenBySavedSidThenLogsOut() {
        TestSupport.registeredUser(PHONE, "secret1");
        // The flag outlives earlier tests in the same process, so it is cleared to get the
        // logged-out path.
        MiaomutongApp.isLogin = false;
        Activity centre = TestSupport.centre();
        // While logged out, this click opens the login screen instead of the personal info.
        centre.findViewById(R.id.user_center_personal_info).performClick(); // not logged in: the login screen
        UserLoginActivity login = Screens.open(centre, UserLoginActivity.class);
        TestSupport.submitLogIn(login, PHONE, "secret1");
        // Login finishes on a worker thread, so the test polls until the flag is set and the login
        // screen has closed.
        TestSupport.waitUntil(() -> MiaomutongApp.isLogin && login.isFinishing());
        assertEquals(PHONE, Screens.text(centre, R.id.user_mobile));
        String sid = MiaomutongApp.userInfo.getSid();
        assertFalse(StandInServer.reachedInPlain("UserInfoServlet")); // the password and the sid go over TLS

        // the app starts again and logs in by the sid saved at login
        MiaomutongApp.isLogin = false;
        Activity centre2 = TestSupport.centre();
        TestSupport.waitUntil(() -> MiaomutongApp.isLogin
                && PHONE.equals(Screens.text(centre2, R.id.user_mobile)));
        // The same sid comes back, so the re-login reused the saved session instead of opening a
        // new one.
        assertEquals(sid, MiaomutongApp.userInfo.getSid());

        // log out: user centre → system settings → settings → log out
        centre2.findViewById(R.id.user_center_setting_layout).performClick();
        SytemSettingActivity system = Screens.open(centre2, SytemSettingActivity.class);
        system.findViewById(R.id.system_setting).performClick();
        SettingActivity setting = Screens.open(system, SettingActivity.class);
        setting.findViewById(R.id.button_quit).performClick();
        TestSupport.waitUntil(setting::isFinishing);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(MiaomutongApp.isLogin);
        assertEquals("99999999", JPushInterface.getAlias()); // no more pushes
        // Logout also ended the session on the server side.
        assertNull(Store.userBySid(sid));
        assertEquals(View.VISIBLE, centre2.findViewById(R.id.stub_login_first).getVisibility());

        // no saved sid now: starting again stays logged out
        TestSupport.centre();
        // Lets any pending work run, so a re-login started late would show up in the assertions
        // below.
        TestSupport.settle();
        assertFalse(MiaomutongApp.isLogin);
        // Logout cleared the sid the app had stored.
        assertEquals("", MiaomutongApp.getSid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void refusesEmptyPasswordWrongPasswordAndUnknownAccount() {
        TestSupport.registeredUser(PHONE, "secret1");
        MiaomutongApp.isLogin = false;
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // An empty password is refused without a request, so its toast is checked at once. The two
        // cases below need a server reply and are polled instead.
        TestSupport.submitLogIn(login, PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        TestSupport.submitLogIn(login, PHONE, "wrong1");
        TestSupport.waitUntil(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // A phone number with no account, against the correct password.
        TestSupport.submitLogIn(login, "13912340011", "secret1");
        TestSupport.waitUntil(() -> "账号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MiaomutongApp.isLogin);
    }
}
