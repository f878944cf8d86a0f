package com.welveto;

import static org.junit.Assert.fail;

import android.widget.Button;
import android.widget.EditText;

import backend.Store;
import backend.UserInfoServlet;

import com.brilevan.common.CyptoUtils;
import com.google.gson.JsonObject;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.main.view.StartActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What the job tests share: starting the app, waiting for its background work, a registered user, logging in. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the app's background threads have made the condition true (10 s at most). */
    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** Lets the app's background threads and the main looper run for a while, for a result that is expected not to come. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app from its launcher. */
    public static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** A user the stand-in server holds, as if registered with this password (a fresh server state first). */
    public static JsonObject registeredUser(String phone, String password) {
        Store.reset();
        return UserInfoServlet.newUser(phone, CyptoUtils.Md5(password));
    }

    /** Logs in through UserLoginActivity, as a person does, and waits until the app is logged in. */
    public static void logIn(String phone, String password) {
        MiaomutongApp.isLogin = false;
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((Button) login.findViewById(R.id.button_login)).performClick();
        waitUntil(() -> MiaomutongApp.isLogin && login.isFinishing());
    }
}
