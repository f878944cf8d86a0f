/*
 * Drives registration from a logged-out user centre. An SMS code is sent to the phone and the
 * account is created. The shop screen then collects name, business, address, province, a map point
 * and a photo, and a contact screen saves the first contact. Results are checked in the Store's
 * user and contact tables and in MiaomutongApp. The helpers pickMapPoint and pickPhoto answer the
 * for-result activities a screen starts, and text fills an EditText; other tests reuse all three.
 */
package com.welveto.module.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import backend.StandInServer;
import backend.Store;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.account.view.contact.BindContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** registration from the user centre — SMS code, account, shop data (area, map point, photo), first contact. */
@RunWith(AppTestRunner.class)
public class RegisterJobTest {
    private static final String PHONE = "13912340002";

    @Test
    public void registersShopAndFirstContact() {
        Store.reset();
        // Both static flags are cleared so the chat login at the end can be seen turning isChat
        // on.
        MiaomutongApp.isLogin = false;
        MiaomutongApp.isChat = false;
        UserRegisterActivity reg = openRegister();
        register(reg, PHONE, "secret1", null);
        TestSupport.waitUntil(reg::isFinishing);
        UserRegistSecondActivity shop = Screens.open(reg, UserRegistSecondActivity.class);
        text(shop, R.id.user_info_name, "绿园苗圃");
        text(shop, R.id.user_info_business, "香樟");
        text(shop, R.id.user_info_address, "杭州西湖区");
        ((Spinner) shop.findViewById(R.id.spinner1)).setSelection(10); // 浙江
        pickMapPoint(shop, 30.25, 120.15);
        pickPhoto(shop);
        shop.findViewById(R.id.button_commit).performClick();
        TestSupport.waitUntil(shop::isFinishing);

        JsonObject u = Store.userByAccount(PHONE);
        assertEquals("绿园苗圃", u.get("name").getAsString());
        assertEquals("浙江", u.get("proAreaName").getAsString());
        // Spinner position 10, 浙江, is stored with proAreaId 11.
        assertEquals(11, u.get("proAreaId").getAsInt());
        assertEquals("杭州", u.get("cityAreaName").getAsString());
        assertEquals(30.25, u.get("mapLat").getAsDouble(), 1e-9);
        // Only the path from /upload/ onward is used to find the photo in the Store, so the host
        // part of imageUrl plays no part.
        String photo = u.get("imageUrl").getAsString();
        assertNotNull(Store.file(photo.substring(photo.indexOf("/upload/"))));
        assertTrue(MiaomutongApp.isLogin);
        assertEquals("绿园苗圃", MiaomutongApp.userInfo.getName());

        // the first contact, made the default one
        Intent bindIntent = shadowOf(shop).getNextStartedActivity();
        // The shop screen starts the contact screen with flags 1000; the test builds it from that
        // intent so the flags reach it.
        assertEquals(1000, bindIntent.getFlags());
        BindContactsActivity bind = Robolectric.buildActivity(BindContactsActivity.class, bindIntent).setup().get();
        text(bind, R.id.contacts_name, "王经理");
        text(bind, R.id.contacts_bind_mobile, "13912340003");
        bind.findViewById(R.id.button_commit).performClick();
        TestSupport.waitUntil(bind::isFinishing);
        JsonObject c = Store.table("contact").get(0);
        assertEquals("王经理", c.get("name").getAsString());
        // As the only contact it is saved as the default, and it carries the shop's province.
        assertEquals("1", c.get("defaultStatus").getAsString());
        assertEquals("浙江", c.get("proAreaName").getAsString());

        // the chat account made at registration takes the password that login gives it
        TestSupport.logIn(PHONE, "secret1");
        TestSupport.waitUntil(() -> MiaomutongApp.isChat);
    }

    @Test
    public void refusesEmptyPhoneWrongCodeAndRegisteredPhone() {
        TestSupport.registeredUser("13912340004", "oldpass");
        UserRegisterActivity reg = openRegister();
        // An empty phone is refused before any request is made, so the toast is asserted at once.
        reg.findViewById(R.id.register_regist).performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());

        register(reg, "13912340005", "secret1", "1234567"); // a wrong SMS code
        // A wrong code is expected to give this same toast text and to create no user row.
        TestSupport.waitUntil(() -> "此号码已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Store.userByAccount("13912340005"));

        // The next case expects the same text, so toasts are cleared to keep the wait from passing
        // on the old one.
        ShadowToast.reset();
        register(reg, "13912340004", "secret1", null); // already registered
        TestSupport.waitUntil(() -> "此号码已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        // There is still only one user row, so registering an existing phone added no duplicate.
        assertEquals(1, Store.table("user").size());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    /** Opens registration from the user centre. */
    private static UserRegisterActivity openRegister() {
        MiaomutongApp.isLogin = false;
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.go_register).performClick();
        return Screens.open(centre, UserRegisterActivity.class);
    }

    /** Asks for the SMS code, then registers with it (or with wrongCode). */
    private static void register(UserRegisterActivity reg, String phone, String password, String wrongCode) {
        text(reg, R.id.register_phone, phone);
        reg.findViewById(R.id.register_send_activation).performClick();
        // Waits for the server to record a code for this phone before it is read or replaced by
        // wrongCode.
        TestSupport.waitUntil(() -> StandInServer.lastSmsCode(phone) != null);
        text(reg, R.id.activate, wrongCode != null ? wrongCode : StandInServer.lastSmsCode(phone));
        text(reg, R.id.register_password, password);
        ((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
        reg.findViewById(R.id.register_regist).performClick();
    }

    /** Picks the map point in LocChooseActivity, opened by the screen's map button. */
    static void pickMapPoint(Activity screen, double lat, double lon) {
        screen.findViewById(R.id.user_info_map).performClick();
        // The map button starts LocChooseActivity for a result; its intent is taken from the
        // shadow and the picker is built from it.
        Intent locIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        LocChooseActivity loc = Robolectric.buildActivity(LocChooseActivity.class, locIntent).setup().get();
        ((MapView) loc.findViewById(R.id.bmapView)).getMap().performMapClick(new LatLng(lat, lon));
        loc.findViewById(R.id.button_commit).performClick();
        // The picker's result code and intent are handed back to the screen as if the platform had
        // returned them.
        shadowOf(screen).receiveResult(locIntent, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
    }

    /** Sets the screen's photo: picked from the gallery, then cropped. */
    static void pickPhoto(Activity screen) {
        screen.findViewById(R.id.switch_face_rl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 of the dialog starts a pick for a result, and the crop request only exists once
        // the pick has been answered, so these steps must run in this order.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop answer carries an 8 by 8 bitmap in the data extra, which the screen uses as the
        // photo.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    public static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }
}
