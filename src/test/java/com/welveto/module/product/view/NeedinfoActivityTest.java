/*
 * Publishes a purchase request through NeedinfoActivity, reached from the home screen's release
 * button, and checks the row the server stores. Each test calls Browse.member before open().
 */
package com.welveto.module.product.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.main.view.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class NeedinfoActivityTest {
    private static NeedinfoActivity open() {
        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();
        home.findViewById(R.id.release).performClick();
        return Screens.open(home, NeedinfoActivity.class);
    }

    private static void fill(NeedinfoActivity a, String need, String price, String number) {
        ((EditText) a.findViewById(R.id.et_need)).setText(need);
        ((EditText) a.findViewById(R.id.et_price)).setText(price);
        ((EditText) a.findViewById(R.id.et_number)).setText(number);
        ((EditText) a.findViewById(R.id.et_other)).setText("带土球");
        // Every fill submits at once, so one activity can be reused for each case.
        a.findViewById(R.id.bt_commit).performClick();
    }

    @Test
    public void publishesFromHomeAndOpensTheManager() {
        Browse.member("13800000051");
        NeedinfoActivity publish = open();
        ((Spinner) publish.findViewById(R.id.spinner)).setSelection(2);
        fill(publish, "求购香樟", "35", "200");
        // The activity finishes only after the server accepts, so finishing signals that the reply
        // has been handled.
        TestSupport.waitUntil(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(publish).getNextStartedActivity();
        assertEquals(NeedMessageManagerActivity.class.getName(), next.getComponent().getClassName());
        JsonObject row = Store.table("purchase").get(0);
        assertEquals("求购香樟", row.get("content").getAsString());
        assertEquals("35", row.get("priceAsk").getAsString());
        assertEquals("200", row.get("number").getAsString());
        assertEquals("带土球", row.get("otherAsk").getAsString());
        assertEquals(3, row.get("branchClassId").getAsInt());
        assertEquals("扦插小苗", row.get("branchClassName").getAsString());
        assertEquals("江苏", row.get("areaName").getAsString());
        // availableStatus 1 means the request is stored as listed.
        assertEquals(1, row.get("availableStatus").getAsInt());
    }

    @Test
    public void refusesEmptyFieldsAndAClosedSession() {
        Browse.member("13800000052");
        NeedinfoActivity publish = open();
        // Each case blanks one required field; its prompt is asserted without waiting, because the
        // check runs before any request.
        String[][] cases = { { "", "35", "200", "请填写求购信息！" }, { "求购香樟", "", "200", "请填写价格，可写价格范围，0则表示面议！" },
                { "求购香樟", "35", "", "请填写求购数量,0表示不限！" } };
        for (String[] c : cases) {
            fill(publish, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        TestSupport.settle(); // the login's own follow-up requests end before the session closes
        Store.closeSession(MiaomutongApp.userInfo.getSid());
        fill(publish, "求购香樟", "35", "200");
        // The closed session makes the server refuse; the failure toast arrives from a worker,
        // hence the poll.
        TestSupport.waitUntil(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the manager does not open and no row is stored.
        assertNull(shadowOf(publish).getNextStartedActivity());
        assertEquals(0, Store.table("purchase").size());
    }
}
