/*
 * Manages a user's products through ProductManageActivity, whose tabs view1 and view2 list
 * products on and off shelf, backed by rows that given() puts in the server's product table before
 * logging in. Single products go through ProductManageTranActivity, where button1 toggles the
 * shelf, button2 edits and button3 deletes; batches go through the buttons 管理 reveals. Replies
 * come from worker threads, so the tests poll with waitUntil. The tests take the first given
 * product as id 1 and the second as id 2.
 */
package com.welveto.module.product.view;

import static com.welveto.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.ProductServlet;
import backend.Store;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.bean.Product;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** my products on and off shelf, one at a time from the manage popup, edited, or in batches. */
@RunWith(AppTestRunner.class)
public class ProductManageActivityTest {
    /** A fresh server with this user (VIP or not) and its products (name, availableStatus), then logged in. */
    private static void given(boolean vip, Object... products) {
        // roleId 2 marks the VIP that refreshesAllForAVip needs; 1 marks a plain member.
        JsonObject user = TestSupport.registeredUser("13800000014", "abc123");
        user.addProperty("roleId", vip ? 2 : 1);
        // The file behind every product's productTop URL, so the top image can be loaded and is
        // kept through an edit.
        Store.putFile("/upload/1_top.jpg", new byte[] { 1 });
        // products alternates a name and an Integer status, so an odd count or a non-Integer
        // status fails with an exception.
        for (int i = 0; i < products.length; i += 2) {
            JsonObject p = JsonParser.parseString("{newPrice:'12', number:100, standard:'高1m', branchClassId:1,"
                    + " branchClassName:'乔灌木', productTop:'http://www.app-server.example/upload/1_top.jpg'}").getAsJsonObject();
            p.addProperty("name", (String) products[i]);
            p.addProperty("availableStatus", (Integer) products[i + 1]);
            ProductServlet.newProduct(user, p);
        }
        TestSupport.logIn("13800000014", "abc123");
    }

    @Test
    public void listsAndDelistsEditsAndDeletesOneProduct() {
        given(false, "红叶石楠", 1, "桂花", 0);
        Activity menu = open(ProductManagePopupWindows.class, null);
        menu.findViewById(R.id.button2).performClick();
        // The popup's second button starts the manager, and its intent is replayed into a built
        // activity.
        ProductManageActivity manage = open(ProductManageActivity.class, shadowOf(menu).getNextStartedActivity());
        ListView onShelf = list(manage, "view1", 1);
        Intent delist = item(manage, onShelf, "红叶石楠");
        ProductManageTranActivity tran = open(ProductManageTranActivity.class, delist);
        tran.findViewById(R.id.button1).performClick();
        TestSupport.waitUntil(() -> tran.isFinishing());
        assertEquals("商品已下架", ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver the result itself; handing it back makes the manager
        // reload, which empties the on-shelf tab.
        shadowOf(manage).receiveResult(delist, shadowOf(tran).getResultCode(), null);
        assertEquals(0, onShelf.getAdapter().getCount());
        Store.byId("product", 1).addProperty("availableStatusAdmin", "0"); // an administrator takes it off too

        ((RadioButton) manage.findViewById(R.id.user_product_unground)).setChecked(true);
        // The off-shelf tab now holds both products: the one just delisted and the one given with
        // status 0.
        ListView offShelf = list(manage, "view2", 2);
        ProductManageTranActivity locked = open(ProductManageTranActivity.class, item(manage, offShelf, "红叶石楠"));
        locked.findViewById(R.id.button1).performClick();
        // This refusal comes at once, with no wait, so the app decides it before any request.
        assertEquals("管理员已经下架，您不能上架这款产品！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Store.byId("product", 1).get("availableStatus").getAsInt());

        // edit 桂花: step one refuses a blank field, step two saves
        ProductManageTranActivity edit = open(ProductManageTranActivity.class, item(manage, offShelf, "桂花"));
        edit.findViewById(R.id.button2).performClick();
        ProductEditActivity first = open(ProductEditActivity.class, shadowOf(edit).getNextStartedActivity());
        EditText name = (EditText) first.findViewById(R.id.product_info_name);
        // A blank name keeps step one from starting step two.
        name.setText("");
        first.findViewById(R.id.bt_next).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        name.setText("金桂");
        ((EditText) first.findViewById(R.id.product_info_price)).setText("30");
        first.findViewById(R.id.bt_next).performClick();
        // step2 is kept so that a save can later be tried from a stale screen, after the product
        // is deleted.
        Intent step2 = shadowOf(first).getNextStartedActivityForResult().intent;
        ProductEditSecondActivity second = open(ProductEditSecondActivity.class, step2);
        ((EditText) second.findViewById(R.id.editText_product_summary)).setText("树形饱满");
        second.findViewById(R.id.button_product_save).performClick();
        TestSupport.waitUntil(() -> second.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject row = Store.byId("product", 2);
        // The edit keeps the given top image as the only entry of imageUrls.
        assertEquals("金桂 30 树形饱满 [\"http://www.app-server.example/upload/1_top.jpg\"]", row.get("name").getAsString() + " "
                + row.get("newPrice").getAsString() + " " + row.get("description").getAsString() + " " + row.get("imageUrls"));

        // delete it; deleting it once more (a stale screen) is refused, as is saving an edit of it
        Intent delete = item(manage, offShelf, "桂花");
        ProductManageTranActivity gone = open(ProductManageTranActivity.class, delete);
        gone.findViewById(R.id.button3).performClick();
        TestSupport.waitUntil(() -> gone.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(Store.byId("product", 2));
        // The same intent opens a screen for the deleted product; the refusal comes from the
        // server, so it is polled.
        ProductManageTranActivity again = open(ProductManageTranActivity.class, delete);
        again.findViewById(R.id.button3).performClick();
        TestSupport.waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        ProductEditSecondActivity stale = open(ProductEditSecondActivity.class, step2);
        stale.findViewById(R.id.button_product_save).performClick();
        TestSupport.waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refreshesAndDeletesInBatches() {
        given(false, "红叶石楠", 1, "香樟", 1, "桂花", 1);
        ProductManageActivity manage = open(ProductManageActivity.class, null);
        ListView onShelf = list(manage, "view1", 3);
        // A non-VIP is refused at once, so the toast is read without waiting.
        manage.findViewById(R.id.refreshAll).performClick();
        assertEquals("VIP客户方可一键刷新所有产品", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.setting).performClick();
        manage.findViewById(R.id.refreshById).performClick();
        assertEquals("您没有选中任何商品", ShadowToast.getTextOfLatestToast());
        // The first refresh of row 1 counts one product; a second on the same day is refused for a
        // non-VIP with a count of 0.
        String[] expected = { "本次刷新1个商品信息", "今日已经刷新，非VIP客户每日只能刷新一次，本次刷新0个产品" };
        for (String toast : expected) {
            check(manage, onShelf, 1);
            manage.findViewById(R.id.refreshById).performClick();
            TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }

        // Rows 0 and 1 are deleted after the confirm dialog, leaving one of three products in both
        // the table and the list.
        check(manage, onShelf, 0, 1);
        manage.findViewById(R.id.deleteById).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> Store.table("product").size() == 1 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, onShelf.getAdapter().getCount());
        manage.findViewById(R.id.setting).performClick();
        manage.findViewById(R.id.deleteAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting all is confirmed the same way; the wait also needs the latest dialog closed, so
        // the test ends with the reply handled.
        TestSupport.waitUntil(() -> Store.table("product").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDeleteTheServerRefusesIsReportedAndTheListReloaded() {
        given(false, "红叶石楠", 1, "香樟", 1);
        ProductManageActivity manage = open(ProductManageActivity.class, null);
        ListView onShelf = list(manage, "view1", 2);
        // The listed product's row is removed behind the app's back, so the list still shows two
        // when the delete is sent.
        Store.table("product").remove(Store.byId("product", ((Product) onShelf.getAdapter().getItem(0)).getId())); // deleted elsewhere
        check(manage, onShelf, 0);
        manage.findViewById(R.id.deleteById).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the refusal the list is reloaded from the server, which now has one product.
        TestSupport.waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()) && onShelf.getAdapter().getCount() == 1);
    }

    @Test
    public void refreshesAllForAVip() {
        given(true, "红叶石楠", 1, "香樟", 1);
        ProductManageActivity manage = open(ProductManageActivity.class, null);
        list(manage, "view1", 2);
        manage.findViewById(R.id.setting).performClick();
        manage.findViewById(R.id.refreshAll).performClick();
        // A VIP's refresh of all products counts both.
        TestSupport.waitUntil(() -> "本次刷新2个商品信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The list of the manager's tab once it shows count products. */
    static ListView list(ProductManageActivity manage, String tab, int count) {
        // Waits for the tab's fragment and its adapter; the count is then asserted once, so it
        // must already be right when the adapter is set.
        TestSupport.waitUntil(() -> {
            ListFragment f = (ListFragment) manage.getSupportFragmentManager().findFragmentByTag(tab);
            return f != null && f.getListView().getAdapter() != null;
        });
        ListView list = ((ListFragment) manage.getSupportFragmentManager().findFragmentByTag(tab)).getListView();
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    /** Taps the product of this name: the intent of the ProductManageTranActivity it opens. */
    private static Intent item(ProductManageActivity manage, ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Product) list.getAdapter().getItem(i)).getName().equals(name)) {
                // A click on position i opens ProductManageTranActivity for a result, and its
                // intent is returned for the caller to build.
                list.performItemClick(null, i, i);
                return shadowOf(manage).getNextStartedActivityForResult().intent;
            }
        }
        // A name missing from the adapter fails the test instead of returning null.
        throw new AssertionError("not listed: " + name);
    }

    /** Ticks these rows (after 管理 opened the batch buttons, opening them first if closed). */
    private static void check(ProductManageActivity manage, ListView list, int... rows) {
        if (manage.findViewById(R.id.settingBtns).getVisibility() != View.VISIBLE) {
            manage.findViewById(R.id.setting).performClick();
        }
        // Without a frame the rows are not laid out and getChildAt would return null; row indexes
        // are visible child positions, which match adapter positions only while the list is not
        // scrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame: the rows are laid out
        for (int row : rows) {
            list.getChildAt(row).findViewById(R.id.isDelete).performClick();
        }
    }
}
