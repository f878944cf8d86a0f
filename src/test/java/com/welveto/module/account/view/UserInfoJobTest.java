/*
 * Edits the logged-in user's details from the user centre: name, business, contact number,
 * address, province and city, map point and avatar. It reuses the map and photo helpers of
 * RegisterJobTest. Once the screen finishes with result code 102, the result is delivered to the
 * centre's parent, and the centre is expected to load the user again and show the new values. A
 * second test checks the order of the screen's own refusals, and registeredShop seeds a user whose
 * area is already set.
 */
package com.welveto.module.account.view;

import static com.welveto.module.account.view.RegisterJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** my details with a new avatar, from the user centre, then read back into it. */
@RunWith(AppTestRunner.class)
public class UserInfoJobTest {
    private static final String PHONE = "13912340030";

    @Test
    public void editsDetailsWithAvatarAndReadsThemBack() {
        registeredShop(PHONE);
        TestSupport.logIn(PHONE, "secret1");
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_center_personal_info).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        // The screen is built from the intent the centre started, so that receiveResult below can
        // be matched to that same intent.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        text(info, R.id.user_info_name, "南山花木");
        text(info, R.id.user_info_business, "红叶石楠");
        text(info, R.id.user_info_contacts, "13912340031");
        text(info, R.id.user_info_address, "深圳南山区");
        ((Spinner) info.findViewById(R.id.spinner1)).setSelection(18); // 广东
        ShadowLooper.idleMainLooper(); // the new province's cities are shown
        ((Spinner) info.findViewById(R.id.spinner2)).setSelection(1); // 深圳
        RegisterJobTest.pickMapPoint(info, 22.53, 113.93);
        RegisterJobTest.pickPhoto(info);
        info.findViewById(R.id.button_commit).performClick();
        TestSupport.waitUntil(info::isFinishing);
        // The test expects result code 102 and passes the same code on below.
        assertEquals(102, shadowOf(info).getResultCode());

        // the result goes back through the tab host; the user centre reads the user again (findUserInfoBySid)
        shadowOf(centre.getParent()).receiveResult(intent, 102, null);
        TextView name = (TextView) centre.findViewById(R.id.user_name);
        // The name view is polled because the reloaded user reaches the centre asynchronously.
        TestSupport.waitUntil(() -> "南山花木".equals(name.getText().toString()));
        assertEquals("广东", MiaomutongApp.userInfo.getProAreaName());
        assertEquals("深圳", MiaomutongApp.userInfo.getCityAreaName());
        assertEquals("13912340031", MiaomutongApp.userInfo.getTel());
        // mapLat is kept as a string, so the tapped 22.53 comes back as "22.53".
        assertEquals("22.53", MiaomutongApp.userInfo.getMapLat());
        String avatar = MiaomutongApp.userInfo.getImageUrl();
        assertNotNull(Store.file(avatar.substring(avatar.indexOf("/upload/"))));
    }

    @Test
    public void refusesMissingAvatarAndEmptyName() {
        registeredShop(PHONE);
        TestSupport.logIn(PHONE, "secret1");
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_center_personal_info).performClick();
        UserInfoActivity info = Screens.open(centre, UserInfoActivity.class);
        info.findViewById(R.id.button_commit).performClick();
        // The avatar is checked before the name: with both missing, only the avatar toast appears.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        RegisterJobTest.pickPhoto(info);
        info.findViewById(R.id.button_commit).performClick();
        assertEquals("请填写商家名称", ShadowToast.getTextOfLatestToast());
        // Nothing was saved, so the stored name is still empty.
        assertEquals("", Store.userByAccount(PHONE).get("name").getAsString());
    }

    /**
     * A user registered with password "secret1" whose registration set the area 浙江/杭州 (the screens preselect the
     * area by the user's proAreaId; Robolectric's spinner would hand position -1 of an unset one to the listener).
     */
    public static void registeredShop(String phone) {
        // The area fields are set on the returned user object before any screen reads it.
        JsonObject u = TestSupport.registeredUser(phone, "secret1");
        u.addProperty("proAreaId", 11);
        u.addProperty("proAreaName", "浙江");
        u.addProperty("cityAreaId", 1101);
        u.addProperty("cityAreaName", "杭州");
    }
}
