/*
 * Drives ActivityManager's coupon check twice, on either side of a real recharge: first for a
 * freshly logged-in user who holds no coupon, then after that user redeems one through
 * TelphoneRechargeActivity. A main-looper Handler collects the codes the manager posts into a
 * list, and each check is waited out until code 2 appears. MiaomutongApp.isShared is reset
 * beforehand, so its final true value can only come from the second check.
 */
package com.welveto.module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import backend.CouponServlet;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.vipcenter.view.TelphoneRechargeActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** whether the user has got a coupon yet (ActivityManager): tips before, marked after redeeming one. */
@RunWith(AppTestRunner.class)
public class ActivityManagerTest {

    @Test
    public void tellsWhetherUserGotACoupon() {
        JsonObject me = TestSupport.registeredUser("13800000061", "123456");
        TestSupport.start();
        TestSupport.logIn("13800000061", "123456");
        // The flag is static and keeps its value across tests, so it is cleared here to make the
        // final assertion depend on this run.
        MiaomutongApp.isShared = false;
        List<Integer> got = new ArrayList<Integer>();
        // Only msg.what is kept, so the assertions check which codes were posted, not their
        // payloads or their order.
        Handler screen = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        ActivityManager.getInstance().checkUserWhetherOrNotGetACouponDetail(screen);
        TestSupport.waitUntil(() -> got.contains(2));
        assertTrue(got.contains(ActivityManager.MSG_USER_HUAFEI_TIPS)); // none yet: the tips are shown
        assertFalse(MiaomutongApp.isShared);

        // Registers the code with a value of 20 in CouponServlet before the recharge screen
        // submits it.
        CouponServlet.hold("HF20160001", BigDecimal.valueOf(20));
        TelphoneRechargeActivity recharge = Robolectric.buildActivity(TelphoneRechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.recharge_passwrod)).setText("HF20160001");
        recharge.findViewById(R.id.bt_commit).performClick();
        // The recharge screen finishing is the signal that the redemption went through, and
        // waiting for it keeps the second check from racing the recharge.
        TestSupport.waitUntil(recharge::isFinishing);
        // Clears the codes from the first check so they cannot satisfy the wait or the assertions
        // below.
        got.clear();
        ActivityManager.getInstance().checkUserWhetherOrNotGetACouponDetail(screen);
        TestSupport.waitUntil(() -> got.contains(2));
        assertFalse(got.contains(ActivityManager.MSG_USER_HUAFEI_TIPS));
        assertTrue(MiaomutongApp.isShared);
        // me is read after the redemption, so it must be the same record the backend updates, and
        // 20 is the value passed to hold above.
        assertEquals(20, me.get("amount").getAsInt());
    }
}
