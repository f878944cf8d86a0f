/*
 * Covers both ways to set a new password by SMS code: forgotten, from the logged-out user centre,
 * and changed, from the logged-in one. Both paths use the same two screens: phone and code on
 * UserResetPasswordActivity, then the password twice on UserResetPasswordSeActivity. Both end on
 * the login screen, where the old password must be refused and the new one accepted. Codes are
 * read from StandInServer.lastSmsCode for the typed phone, and a third test triggers each refusal,
 * local and from the server.
 */
package com.welveto.module.account.view;

import static com.welveto.module.account.view.RegisterJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import backend.StandInServer;

import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** forgotten password (logged out) and changed password (logged in), each by SMS code; then only the new one logs in. */
@RunWith(AppTestRunner.class)
public class PasswordJobTest {
    private static final String PHONE = "13912340020";

    @Test
    public void setsForgottenPassword() {
        TestSupport.registeredUser(PHONE, "oldpass1");
        MiaomutongApp.isLogin = false;
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.go_reset_password).performClick();
        UserResetPasswordActivity first = Screens.open(centre, UserResetPasswordActivity.class);
        newPassword(first, "newpass1");
        assertEquals("密码设置成功,请重新登录!", ShadowToast.getTextOfLatestToast());
        checkOnlyNewPasswordLogsIn(first);
    }

    @Test
    public void changesPasswordWhileLoggedIn() {
        TestSupport.registeredUser(PHONE, "oldpass1");
        TestSupport.logIn(PHONE, "oldpass1");
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_center_reset_password).performClick();
        // The screen is built from the captured intent so that its flags, expected to be 1, reach
        // it; it then shows the 修改密码 title.
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(1, intent.getFlags());
        UserResetPasswordActivity first = Robolectric.buildActivity(UserResetPasswordActivity.class, intent).setup().get();
        assertEquals("修改密码", Screens.text(first, R.id.title_bar_title));
        newPassword(first, "newpass1");
        TestSupport.waitUntil(() -> !MiaomutongApp.isLogin); // logged out, to log in again
        // The saved sid is cleared as well.
        assertEquals("", MiaomutongApp.getSid(first));
        checkOnlyNewPasswordLogsIn(first);
    }

    @Test
    public void refusesEmptyCodeWrongCodeUnknownPhoneAndUnequalPasswords() {
        TestSupport.registeredUser(PHONE, "oldpass1");
        UserResetPasswordActivity first = Robolectric.buildActivity(UserResetPasswordActivity.class).setup().get();
        text(first, R.id.phone, PHONE);
        first.findViewById(R.id.next_step_button).performClick();
        // With no code the screen refuses at once; the wrong code and the unknown phone below are
        // refused by the server, so their toasts are waited for.
        assertEquals("激活码不正确。", ShadowToast.getTextOfLatestToast());
        sendCode(first, "1234567"); // not the code sent
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        text(first, R.id.phone, "13912340021");
        sendCode(first, null);
        TestSupport.waitUntil(() -> "该号码未注册".equals(ShadowToast.getTextOfLatestToast()));
        // None of the refusals may move on to the second screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        // The second screen is built directly with phone and code extras, because only its own
        // check for unequal passwords is under test here.
        Intent intent = new Intent(first, UserResetPasswordSeActivity.class).putExtra("phone", PHONE).putExtra("code", "1");
        UserResetPasswordSeActivity second = Robolectric.buildActivity(UserResetPasswordSeActivity.class, intent).setup().get();
        text(second, R.id.password1, "newpass1");
        text(second, R.id.password2, "newpass2");
        second.findViewById(R.id.reset_password).performClick();
        assertEquals("请确定两次输入的密码相同", ShadowToast.getTextOfLatestToast());
    }

    /** Types the phone, goes on with the SMS code sent to it, then gives the new password twice. */
    private static void newPassword(UserResetPasswordActivity first, String password) {
        text(first, R.id.phone, PHONE);
        sendCode(first, null);
        UserResetPasswordSeActivity second = Screens.await(UserResetPasswordSeActivity.class);
        text(second, R.id.password1, password);
        text(second, R.id.password2, password);
        second.findViewById(R.id.reset_password).performClick();
        // Both screens must close after saving before the login screen is checked.
        TestSupport.waitUntil(() -> second.isFinishing() && first.isFinishing());
    }

    /** Asks for an SMS code and goes on with it (or with wrongCode). */
    private static void sendCode(UserResetPasswordActivity first, String wrongCode) {
        // The phone is read back from the field so the code is looked up under the same number the
        // screen sent it to.
        String phone = ((EditText) first.findViewById(R.id.phone)).getText().toString();
        first.findViewById(R.id.register_send_activation).performClick();
        // The code arrives asynchronously; waiting until one is recorded keeps the lookup below
        // from returning null.
        TestSupport.waitUntil(() -> StandInServer.lastSmsCode(phone) != null);
        text(first, R.id.activate, wrongCode != null ? wrongCode : StandInServer.lastSmsCode(phone));
        first.findViewById(R.id.next_step_button).performClick();
    }

    /** On the login screen the reset opens, the old password is refused and the new one logs in. */
    private static void checkOnlyNewPasswordLogsIn(Activity from) {
        // A one-slot array lets the lambda keep the intent it polled. Each call to
        // getNextStartedActivity takes one started intent, so the loop skips any intent that is
        // not for UserLoginActivity.
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(UserLoginActivity.class.getName()));
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next[0]).setup().get();
        TestSupport.submitLogIn(login, PHONE, "oldpass1");
        TestSupport.waitUntil(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.submitLogIn(login, PHONE, "newpass1");
        TestSupport.waitUntil(() -> MiaomutongApp.isLogin && login.isFinishing());
        assertTrue(MiaomutongApp.isLogin);
        assertFalse(MiaomutongApp.userInfo.getSid().isEmpty());
    }
}
