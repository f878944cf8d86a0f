/*
 * Checks the version check behind the user centre's check_version_layout against rows published
 * into the backend's version table. A row with versionNumber 1 yields only the up-to-date toast. A
 * row with versionNumber 2 yields an AlertDialog whose message is the download address, and its
 * positive button starts an ACTION_VIEW intent for that address. Rows accumulate, so the second
 * check sees both versions.
 */
package com.welveto.module.appupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** the user centre's update check offers a newer version than the app's (versionCode 1) only. */
@RunWith(AppTestRunner.class)
public class UpdateManagerTest {
    private static final String APK = "http://www.vendor.example/download/miaomutong-2.apk";

    @Test
    public void offersOnlyANewerVersion() {
        Store.reset();
        // isLogin is static, so it is forced false to fix the state the centre starts from.
        MiaomutongApp.isLogin = false;
        View check = TestSupport.centre().findViewById(R.id.check_version_layout);

        publish(1, "http://www.vendor.example/download/miaomutong-1.apk");
        check.performClick();
        // The wait matches the toast text rather than any toast, so an unrelated earlier toast
        // cannot end it.
        TestSupport.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        publish(2, APK);
        check.performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(APK, shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's work is posted to the main looper, and idling runs it before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(APK, download.getDataString());
    }

    /**
     * Adds one version row with the table's next id and stores the version number as a string.
     */
    private static void publish(int version, String address) {
        JsonObject v = new JsonObject();
        v.addProperty("id", Store.nextId("version"));
        v.addProperty("versionNumber", String.valueOf(version));
        // The key is spelled adderss, and the dialog message is asserted to equal this value, so
        // the key must match what the app reads.
        v.addProperty("adderss", address);
        Store.table("version").add(v);
    }
}
