/*
 * Starts the app on HomeFragment with a backend holding two sellers and one banner. It checks the
 * banner carousel, the user total, the unread badge driven through StartActivity.mHandler, and the
 * hotline dialog's call intent. A second test starts with no banner rows. MiaomutongApp.imageList
 * is cleared before each start, and the second test waits for it to become non-null before
 * checking that the carousel is empty.
 */
package com.welveto.module.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Store;

import com.brilevan.common.widget.ViewFlow;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.product.view.Browse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void showsBannersUserTotalUnreadBadgeAndHotline() {
        Store.reset();
        Browse.seller("13800000001", "绿源苗圃", 1);
        Browse.seller("13800000002", "青山花木", 3);
        JsonObject banner = new JsonObject();
        banner.addProperty("pathUrl", "http://www.seedling-app.example/adv/1.png");
        banner.addProperty("type", "1");
        banner.addProperty("content", "http://www.seedling-app.example/adv/spring.html");
        Store.table("advertising").add(banner);
        // Cleared so that the banners shown come from this test's table.
        MiaomutongApp.imageList = null;

        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();
        ViewFlow banners = home.findViewById(R.id.widget_viewFlow);
        TextView total = home.findViewById(R.id.home_user_sum);
        // The test needs both conditions before asserting, since either may be filled first.
        TestSupport.waitUntil(() -> banners.getChildCount() == 1 && total.getText().length() > 0);
        assertEquals("1002", total.getText().toString()); // shown as 1000 + the users the server counts

        // The banner's content value is the page that AdvActivity is expected to load.
        banners.getChildAt(0).performClick();
        Intent adv = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());
        // The shadow only records started intents, so the recorded intent is replayed into a built
        // AdvActivity to check what it loads.
        AdvActivity page = Robolectric.buildActivity(AdvActivity.class, adv).setup().get();
        assertEquals("http://www.seedling-app.example/adv/spring.html",
                shadowOf((WebView) page.findViewById(R.id.advWeb)).getLastLoadedUrl());

        // Set before the message, because the badge must show this static count when code 300 is
        // handled.
        MiaomutongApp.unReadAppMessageNum = 3;
        StartActivity.mHandler.sendEmptyMessage(300); // the unread count came in
        TestSupport.settle();
        TextView badge = home.findViewById(R.id.msg_notice_pop);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Reset so that the static count does not carry over into other tests.
        MiaomutongApp.unReadAppMessageNum = 0;

        home.findViewById(R.id.service).performClick();
        TextView hotline = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertTrue(hotline.getText().toString().startsWith("客服热线"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick(); // 立即咨询
        // The dialog's button fires ACTION_CALL with a tel: URI directly, with no dialler step in
        // between.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-00000000", call.getDataString());
    }

    @Test
    public void startsWithoutBanners() {
        Store.reset();
        MiaomutongApp.imageList = null;
        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();
        // imageList becoming non-null marks the banner load as done even when nothing came back,
        // and settle then lets the carousel update.
        TestSupport.waitUntil(() -> MiaomutongApp.imageList != null);
        TestSupport.settle();
        assertEquals(0, ((ViewFlow) home.findViewById(R.id.widget_viewFlow)).getChildCount());
    }
}
