/*
 * A manual run rather than a check. It builds StartActivity, gives background work about two
 * seconds while draining the main looper, then prints the shown activity's class and every visible
 * non-empty text. It asserts nothing, so it fails only if the app throws or the runner sees a
 * crash.
 */
package com.welveto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveto.module.main.view.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app from its launcher, StartActivity, under Robolectric against the stand-in server, and prints the
 * visible texts of the screen it shows. Run: mvn -q test -Dtest=StartApp (see README).
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    @Test
    public void run() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Twenty rounds of a 100 ms sleep, each followed by running the work posted to the main
        // thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Activity shown = start.getCurrentActivity();
        System.out.println("== " + (shown == null ? start : shown).getClass().getSimpleName());
        print(start.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped with all its children; isShown is also false when an ancestor
        // is hidden.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
