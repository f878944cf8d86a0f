package com.welveto;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import backend.Store;
import backend.UserInfoServlet;

import com.brilevan.common.CyptoUtils;
import com.google.gson.JsonObject;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.main.view.StartActivity;

import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What the job tests share: starting the app, its user centre, waiting for its background work, a registered user, logging in. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the app's background threads have made the condition true (10 s at most). */
    public static void waitUntil(BooleanSupplier done) {
        // Two hundred rounds of 50 ms make the 10 s limit; the check comes right after each idle,
        // so a result already posted is seen without sleeping.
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
        // A fixed twenty rounds of 50 ms, about one second, with no condition to end early.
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

    /** Starts the app and waits until it has put the server's provinces in its city table (the area spinners read it). */
    public static StartActivity startWithCities() {
        StartActivity start = start();
        waitUntil(() -> {
            try {
                return MiaomutongApp.helper.getCityDao().countOf() > 0;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
        return start;
    }

    /** Starts the app, waits for its city table and shows its user centre tab. */
    public static Activity centre() {
        StartActivity start = startWithCities();
        ((RadioButton) start.findViewById(R.id.main_tab_user)).setChecked(true);
        return start.getCurrentActivity();
    }

    /** A user the stand-in server holds, as if registered with this password (a fresh server state first). */
    public static JsonObject registeredUser(String phone, String password) {
        Store.reset();
        // Store.reset removes users left by earlier tests; the password is kept in its Md5 form.
        return UserInfoServlet.newUser(phone, CyptoUtils.Md5(password));
    }

    /** Logs in through UserLoginActivity, as a person does, and waits until the app is logged in. */
    public static void logIn(String phone, String password) {
        // Clearing the flag first stops a login left from an earlier test from ending the wait at
        // once.
        MiaomutongApp.isLogin = false;
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        submitLogIn(login, phone, password);
        // Waits for both the flag and the screen finishing, so the login screen's own follow-up
        // has also run.
        waitUntil(() -> MiaomutongApp.isLogin && login.isFinishing());
    }

    /** Types phone and password into the screen's login form (UserLoginActivity's or the user centre's) and sends it. */
    public static void submitLogIn(Activity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.login_username)).setText(phone);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
    }
}
