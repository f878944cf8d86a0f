/*
 * Checks the browsing-history screen opened from the user centre: it must list the products and
 * purchase requests a signed-in user has opened, on two tabs, and a tapped row must open the
 * matching detail screen. Each test starts from an empty Store and seeds its data with the Browse
 * helpers. The helpers below open the screen and poll whichever fragment is visible until its list
 * holds the expected number of rows, because the rows arrive after the screen is shown.
 */
package com.welveto.module.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Store;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.bean.NeedMessage;
import com.welveto.bean.Product;
import com.welveto.module.product.view.Browse;
import com.welveto.module.product.view.NeedMessageDetaiActivity;
import com.welveto.module.product.view.NeedProductDetaiActivity;
import com.welveto.module.product.view.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BrowseMarkActivityTest {

    /**
     * Three products are listed but only two are opened, plus one request, so the product tab must
     * show two rows and the request tab one.
     */
    @Test
    public void viewedProductsAndRequestsAreListed() {
        Store.reset();
        JsonObject seller = Browse.seller("13800000001", "绿源苗圃", 3);
        JsonObject p1 = Browse.product(seller, "红叶石楠", 3, 1);
        JsonObject p2 = Browse.product(seller, "银杏大树", 3, 2);
        Browse.product(seller, "紫薇", 3, 2); // not viewed
        JsonObject need = Browse.need(seller, "求购紫薇", 3, 2);
        Browse.signedIn("13900000009", "看苗人");
        for (JsonObject p : new JsonObject[] {p1, p2}) { // viewed as the lists open them
            // Each product goes into the detail activity's extra after Gson converts it to a
            // Product; the test relies on setting up this screen to record the view.
            Robolectric.buildActivity(ProductDetailActivity.class,
                    new Intent().putExtra("productInfo", new Gson().fromJson(p, Product.class))).setup();
        }
        Robolectric.buildActivity(NeedMessageDetaiActivity.class,
                new Intent().putExtra("messageInfo", new Gson().fromJson(need, NeedMessage.class))).setup();

        BrowseMarkActivity marks = open();
        ListView sold = list(marks, 2);
        // The test does not fix the row order, so each name may be at position 0 or 1.
        assertTrue(Screens.row(sold, 0).contains("红叶石楠") || Screens.row(sold, 1).contains("红叶石楠"));
        assertTrue(Screens.row(sold, 0).contains("银杏大树") || Screens.row(sold, 1).contains("银杏大树"));
        sold.performItemClick(null, 0, 0);
        Screens.next(marks, ProductDetailActivity.class);

        ((RadioButton) marks.findViewById(R.id.need_message)).setChecked(true);
        // Checking need_message switches the visible fragment, so list now polls the request tab
        // for its single row.
        ListView needs = list(marks, 1);
        assertTrue(Screens.row(needs, 0).contains("求购紫薇"));
        needs.performItemClick(null, 0, 0);
        // A request row opens NeedProductDetaiActivity, not the NeedMessageDetaiActivity used
        // above to record the view.
        Screens.next(marks, NeedProductDetaiActivity.class);
    }

    @Test
    public void nothingViewedAndRefusedReply() {
        Store.reset();
        JsonObject me = Browse.signedIn("13900000008", "新用户");
        BrowseMarkActivity marks = open();
        // settle is used instead of list() because zero rows is also the count before anything has
        // loaded.
        TestSupport.settle();
        assertEquals(0, Screens.rows(Screens.list(marks.findViewById(R.id.realtabcontent))));

        Store.closeSession(me.get("sid").getAsString()); // signed in elsewhere: the server refuses
        // Clearing old toasts makes sure the wait below matches a toast from this second open and
        // not one left over from the first.
        ShadowToast.reset();
        open();
        TestSupport.waitUntil(() -> "没有浏览记录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Browsing history, opened from the user centre. */
    private static BrowseMarkActivity open() {
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_center_user_browsing_history_layout).performClick();
        return Screens.open(centre, BrowseMarkActivity.class);
    }

    /** The shown tab's list, once it holds n rows. */
    private static ListView list(BrowseMarkActivity marks, int n) {
        TestSupport.waitUntil(() -> shown(marks) != null && Screens.rows(Screens.list(shown(marks).getView())) == n);
        return Screens.list(shown(marks).getView());
    }

    /**
     * Returns the first visible fragment that is not null, or null while none is shown yet; list()
     * keeps polling until one appears.
     */
    private static Fragment shown(BrowseMarkActivity marks) {
        for (Fragment f : marks.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
