/*
 * Exercises collecting a product: the detail screen's checkbox, the user centre's collection list,
 * and the detail menu's collect button. The Store's "collect" table is the ground truth, polled
 * because each change goes through an asynchronous request. The second test shows that a
 * signed-out user is refused at both entry points and the checkbox is turned back off.
 */
package com.welveto.module.product.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UserCollectActivityTest {

    @Test
    public void collectFromDetailListInUserCentreThenUncollect() {
        Store.reset();
        // Store.reset runs first, so the collect table starts empty and the product is the only
        // one.
        JsonObject p = Browse.product(Browse.seller("13800000001", "绿源苗圃", 3), "红叶石楠", 3, 1);
        // A second user signs in, so collecting is done by someone other than the seller.
        Browse.signedIn("13900000009", "看苗人");
        ProductDetailActivity detail = Browse.detail(p);
        CheckBox collect = detail.findViewById(R.id.product_detail_col);
        // The toast appears at once, but the row is written later, so the table size is polled.
        collect.setChecked(true);
        assertEquals("加入收藏", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> Store.table("collect").size() == 1);

        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_center_user_collect_layout).performClick();
        // The collection list is loaded from the server, so its single row is awaited before its
        // text is checked.
        Activity mine = Screens.open(centre, UserCollectActivity.class);
        ListView list = mine.findViewById(android.R.id.list);
        TestSupport.waitUntil(() -> Screens.rows(list) == 1);
        assertTrue(Screens.row(list, 0).contains("红叶石楠"));

        list.performItemClick(null, 0, 0);
        ProductDetailActivity again = Screens.open(mine, ProductDetailActivity.class);
        CheckBox collected = again.findViewById(R.id.product_detail_col);
        // The checkbox starts unchecked and turns on only once the server's collected state
        // arrives; unchecking before then would test nothing.
        TestSupport.waitUntil(collected::isChecked); // the server says it is collected
        collected.setChecked(false);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        // Unchecking removes the collect row.
        TestSupport.waitUntil(() -> Store.table("collect").isEmpty());

        again.findViewById(R.id.product_setting).performClick(); // the menu collects too
        // The menu's second button collects again, bringing the table back to one row.
        Screens.open(again, ProductDetailPopupWindows.class).findViewById(R.id.button2).performClick();
        TestSupport.waitUntil(() -> Store.table("collect").size() == 1);
    }

    @Test
    public void signedOutCannotCollect() {
        Store.reset();
        JsonObject p = Browse.product(Browse.seller("13800000001", "绿源苗圃", 3), "红叶石楠", 3, 1);
        // Setting the static login flag off is enough for the screen to treat the user as signed
        // out.
        MiaomutongApp.isLogin = false;
        ProductDetailActivity detail = Browse.detail(p);
        CheckBox collect = detail.findViewById(R.id.product_detail_col);
        collect.setChecked(true);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The screen turns the checkbox back off when it refuses.
        assertFalse(collect.isChecked());

        detail.findViewById(R.id.product_setting).performClick();
        Screens.open(detail, ProductDetailPopupWindows.class).findViewById(R.id.button2).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // settle lets any pending request finish, so the empty table really shows nothing was
        // sent.
        TestSupport.settle();
        assertTrue(Store.table("collect").isEmpty());
    }
}
