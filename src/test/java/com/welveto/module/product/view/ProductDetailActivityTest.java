/*
 * Tests product browsing under Robolectric. The newest-products list pages 20 rows at a time and
 * then loads more through its footer. The product detail shows price, seller and count, and leads
 * to a gallery with big images, an intro, a popup menu and the seller's other products. A second
 * test covers a signed-out home and a product removed after it was listed. Both tests reset the
 * `Store` first, so seeded ids start fresh.
 */
package com.welveto.module.product.view;

import static com.welveto.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.bean.Product;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.main.view.HomeFragment;
import com.welveto.module.search.SearchImdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ProductDetailActivityTest {

    @Test
    public void newestProductsPageThenDetailGalleryIntroSellerProductsAndMenu() {
        // Resetting first gives the 21 products ids that match their numbers, which the
        // `byId("product", 21)` check below relies on.
        Store.reset();
        JsonObject seller = Browse.seller("13800000001", "绿源苗圃", 3);
        for (int i = 1; i <= 21; i++) {
            Browse.product(seller, "苗木" + i, 3, 1);
        }
        Browse.signedIn("13900000009", "看苗人");
        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();
        home.findViewById(R.id.button_news).performClick();
        NewProductsActivity news = Screens.open(home, NewProductsActivity.class);
        ListView list = Screens.list(news.findViewById(R.id.realtabcontent));
        // The first page holds 20 rows, newest first, so row 0 is 苗木21.
        TestSupport.waitUntil(() -> Screens.rows(list) == 20);
        assertTrue(Screens.row(list, 0).contains("苗木21"));
        Screens.footer(list).performClick(); // the next page
        TestSupport.waitUntil(() -> Screens.rows(list) == 21);
        // The trailing "|" keeps 苗木1 from matching 苗木10 to 苗木19, because the row text separates
        // fields with it.
        assertTrue(Screens.row(list, 20).contains("苗木1|"));

        list.performItemClick(null, 0, 0);
        ProductDetailActivity detail = Screens.open(news, ProductDetailActivity.class);
        TextView name = detail.findViewById(R.id.product_detail_name);
        // Opening the detail raises the product's `browseNum` on the server to 1. Waiting on both
        // the name and the count ensures the visit was recorded.
        TestSupport.waitUntil(() -> "苗木21".equals(name.getText().toString()) && Store.byId("product", 21).get("browseNum").getAsInt() == 1);
        assertEquals("120元", text(detail, R.id.product_detail_price));
        assertEquals("绿源苗圃", text(detail, R.id.product_userinfo_name));
        // The product count shown is the seller's 21 products.
        assertEquals("21", text(detail, R.id.product_nb));

        ((AdapterView<?>) detail.findViewById(R.id.gallery)).performItemClick(null, 1, 1);
        // Tapping gallery position 1 starts `BigImageActivity` with both image URLs of the
        // product, and its flags equal exactly 1.
        Intent big = Screens.next(detail, BigImageActivity.class);
        assertEquals(2, big.getStringArrayListExtra("imageURL").size());
        assertEquals(1, big.getFlags());
        // Building the big-image screen from that intent checks that it sets up without error.
        Robolectric.buildActivity(BigImageActivity.class, big).setup();

        detail.findViewById(R.id.product_introduce_layout).performClick();
        Activity intro = Screens.open(detail, ProductDetailIntroActivity.class);
        assertEquals("苗木21，长势好", text(intro, R.id.product_remark));
        assertEquals(1, ((LinearLayout) intro.findViewById(R.id.product_intro_layout)).getChildCount()); // the detail picture

        detail.findViewById(R.id.product_setting).performClick();
        Activity menu = Screens.open(detail, ProductDetailPopupWindows.class);
        // The popup's third button leads on to the search screen.
        menu.findViewById(R.id.button3).performClick();
        Screens.next(menu, SearchImdActivity.class);

        detail.findViewById(R.id.product_user_other_product_layout).performClick();
        Activity others = Screens.open(detail, ProductListActivity.class);
        ListView theirs = others.findViewById(R.id.user_product_list_view);
        // The seller's list shows all 21 products in one load.
        TestSupport.waitUntil(() -> Screens.rows(theirs) == 21);
        assertEquals("绿源苗圃", text(others, R.id.user_name));
    }

    @Test
    public void goneProductAndSignedOutHome() {
        Store.reset();
        JsonObject p = Browse.product(Browse.seller("13800000001", "绿源苗圃", 3), "紫薇", 3, 1);
        // Cleared before the app starts, so the home screen acts signed out and the news button
        // toasts and opens the login screen.
        MiaomutongApp.isLogin = false;
        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();
        home.findViewById(R.id.button_news).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Screens.next(home, UserLoginActivity.class);

        Intent intent = new Intent().putExtra("productInfo", new Gson().fromJson(p, Product.class));
        Store.table("product").remove(p); // taken off since the list was shown
        // The detail is built from the stale product, so its fetch fails and shows the failure
        // toast.
        Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        TestSupport.waitUntil(() -> "获取产品信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
