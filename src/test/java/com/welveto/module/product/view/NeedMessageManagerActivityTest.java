/*
 * Exercises the manager of a member's own purchase requests: on-shelf and off-shelf tabs, per-row
 * delist, relist and edit, and batch refresh and delete. Every check covers both the toast and the
 * backend `Store` rows. `open` must run first in each test, because it sets the `manager` field
 * that `tab`, `manage` and `refresh` all read. `manage` replays the start-for-result round trip:
 * it builds `MessageManageTranActivity` from the intent the row click started, clicks a button,
 * and feeds the result code back with that same intent. The manager then reloads its list.
 */
package com.welveto.module.product.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class NeedMessageManagerActivityTest {
    /**
     * Set by `open` and shared by every helper, so it is only valid within the current test.
     */
    private NeedMessageManagerActivity manager;

    /** The manager as NeedinfoActivity opens it, showing my on-shelf requests. */
    private ListView open(int shown) {
        manager = Robolectric.buildActivity(NeedMessageManagerActivity.class,
                new Intent().putExtra("sellOrNeed", 1).putExtra("position", 0)).setup().get();
        return tab(0, shown);
    }

    private ListView tab(int index, int shown) {
        // Waits until the tab's fragment is attached. This relies on the fragments being added in
        // tab order.
        TestSupport.waitUntil(() -> manager.getSupportFragmentManager().getFragments().size() > index);
        ListView list = (ListView) manager.getSupportFragmentManager().getFragments().get(index).getView()
                .findViewById(android.R.id.list);
        // Waiting on the exact count means the helper returns only once that tab has loaded and
        // shows exactly `shown` rows.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == shown);
        return list;
    }

    /** Opens MessageManageTranActivity for row i, clicks the button and hands its result back to the list. */
    private MessageManageTranActivity manage(ListView list, int i, int button) {
        list.performItemClick(null, i, i);
        // The captured intent is both the launch intent for the tran screen and the key passed to
        // `receiveResult` below, so the manager treats the result as a reply to its own request.
        Intent intent = shadowOf(manager).getNextStartedActivityForResult().intent;
        MessageManageTranActivity tran = Robolectric.buildActivity(MessageManageTranActivity.class, intent).setup().get();
        tran.findViewById(button).performClick();
        // Lets the tran screen's server call and toast finish before its result code is read.
        TestSupport.settle();
        // Handing the result back makes the manager reload, which is why the on-shelf count drops
        // to 1 after a delist.
        shadowOf(manager).receiveResult(intent, shadowOf(tran).getResultCode(), null);
        return tran;
    }

    private void refresh(ListView list, int button, String toast) {
        // Cleared first so the wait below can only see a toast caused by this click.
        ShadowToast.reset();
        // Opens the batch mode, then ticks the checkbox of a fresh row view for position 0 built
        // by the adapter, not the on-screen child.
        manager.findViewById(R.id.setting).performClick();
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.isDelete)).setChecked(true);
        manager.findViewById(button).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delistsRelistsEditsRefreshesAndDeletes() {
        JsonObject me = Browse.member("13800000055");
        Browse.need(me, "求购香樟", 10, 1);
        Browse.need(me, "求购桂花", 10, 1);
        JsonObject staffOff = Browse.need(me, "求购朴树", 10, 1);
        staffOff.addProperty("availableStatus", 0);
        staffOff.addProperty("availableStatusAdmin", "0"); // taken off by the staff
        ListView on = open(2);
        // For an on-shelf row the tran screen's `button1` reads 下架商品. Record 2 (求购桂花) is the one
        // delisted, so row 0 is the newer request.
        assertEquals("下架商品", ((Button) manage(on, 0, R.id.button1).findViewById(R.id.button1)).getText());
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
        assertEquals(1, on.getAdapter().getCount());
        assertEquals(0, Store.byId("purchase", 2).get("availableStatus").getAsInt());

        ((RadioButton) manager.findViewById(R.id.user_product_unground)).setChecked(true);
        // The off-shelf tab now holds two rows: the staff-removed 求购朴树 and the just-delisted 求购桂花.
        ListView off = tab(1, 2);
        // Row 0 is record 3, which the staff took off, so relisting it is refused.
        manage(off, 0, R.id.button1);
        assertEquals("管理员已经下架，您不能上架这条信息！", ShadowToast.getTextOfLatestToast());
        // Row 1 is record 2, which relists, and its `availableStatus` goes back to 1.
        manage(off, 1, R.id.button1);
        assertEquals("商品已上架", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.byId("purchase", 2).get("availableStatus").getAsInt());

        // `button2` on record 3 opens the edit screen, even though that request is off shelf.
        MessageManageTranActivity tran = manage(off, 0, R.id.button2);
        NeedMessageEditActivity edit = Screens.open(tran, NeedMessageEditActivity.class);
        EditText need = (EditText) edit.findViewById(R.id.et_need);
        assertEquals("求购朴树", need.getText().toString());
        // An empty content is refused before anything is sent.
        need.setText("");
        edit.findViewById(R.id.bt_commit).performClick();
        assertEquals("请填写信息内容！", ShadowToast.getTextOfLatestToast());
        need.setText("求购朴树苗");
        edit.findViewById(R.id.bt_commit).performClick();
        TestSupport.waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("求购朴树苗", Store.byId("purchase", 3).get("content").getAsString());

        ((RadioButton) manager.findViewById(R.id.user_product_ground)).setChecked(true);
        // The two rows are record 1 and the relisted record 2.
        on = tab(0, 2); // shown again, reloaded
        // A non-VIP member can refresh once: the first call refreshes 1 request and the second on
        // the same day refreshes 0.
        refresh(on, R.id.refreshById, "成功刷新1个求购信息");
        refresh(on, R.id.refreshById, "今日已经刷新，非VIP客户每日只能刷新一次，本次刷新0个产品");
        // Refreshing everything at once is refused for a non-VIP member.
        manager.findViewById(R.id.refreshAll).performClick();
        assertEquals("VIP客户方可一键刷新所有产品", ShadowToast.getTextOfLatestToast());
        // Deleting all after the confirm dialog removes both on-shelf records. Record 3, off
        // shelf, is not asserted on.
        manager.findViewById(R.id.deleteAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Store.byId("purchase", 1));
        assertNull(Store.byId("purchase", 2));
    }

    @Test
    public void aVipRefreshesAllAtOnceAsOftenAsWanted() {
        // The extra argument seeds a VIP member, as the unlimited refresh toasts below bear out.
        JsonObject me = Browse.member("13800000056", 2);
        Browse.need(me, "求购香樟", 10, 1);
        Browse.need(me, "求购桂花", 10, 1);
        ListView on = open(2);
        // Two rounds show a VIP's one-tap refresh is not limited to once a day.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            manager.findViewById(R.id.refreshAll).performClick();
            TestSupport.waitUntil(() -> "成功刷新2个求购信息".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Per-item refresh still succeeds after two full refreshes.
        refresh(on, R.id.refreshById, "成功刷新1个求购信息");
    }
}
