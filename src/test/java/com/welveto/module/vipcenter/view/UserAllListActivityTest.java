/*
 * Seeds merchants as backend user records: the seller helper adds the fields the lists show, and
 * the contact helper binds a default contact through Browse.contact. The first test creates 22
 * merchants, pages them from the home tab, then opens the last one. Its detail is checked for
 * contact fields and for the intents behind call, chat, product list and site, as well as the
 * clipboard copy, picture screen and popup. The second test starts from an empty Store while
 * logged out. A merchant without contacts or a site must show toasts and send chat to the login
 * screen, and an unknown id must show the load-failure toast.
 */
package com.welveto.module.vipcenter.view;

import static com.welveto.Screens.footer;
import static com.welveto.Screens.next;
import static com.welveto.Screens.open;
import static com.welveto.Screens.rows;
import static com.welveto.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Store;
import backend.UserInfoServlet;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.chat.ChatActivity;
import com.welveto.module.main.view.HomeFragment;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.product.view.Browse;
import com.welveto.module.product.view.ProductListActivity;
import com.welveto.module.search.SearchImdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** all merchants from home, paged; a merchant's detail with its contacts, call, chat, products, site, popup, picture. */
@RunWith(AppTestRunner.class)
public class UserAllListActivityTest {

    @Test
    public void pagesTheMerchantsAndOpensOne() {
        JsonObject me = seller(TestSupport.registeredUser("13000000000", "123456"), "我的苗圃");
        contact(me, "小王", "13000000009", "");
        JsonObject shop = null;
        // With the logged-in seller these give 22 merchants: a first page of 20 rows and two more
        // after the footer is clicked.
        for (int i = 1; i <= 21; i++) {
            // The phone is the prefix plus 10 + i, so i from 1 to 21 gives numbers ending 11 to
            // 31; the last shop gets 13100000031, which the chat intent must carry.
            shop = seller(UserInfoServlet.newUser("131000000" + (10 + i), "x"), "苗圃" + i);
        }
        shop.addProperty("url", "http://www.app.example/site/21");
        contact(shop, "老李", "13811112222", "13811113333");
        TestSupport.logIn("13000000000", "123456");

        StartActivity start = TestSupport.start();
        HomeFragment home = (HomeFragment) start.getCurrentActivity();
        home.findViewById(R.id.button_user_list).performClick();
        UserAllListActivity all = open(home, UserAllListActivity.class);
        ListView list = all.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(list) == 20);
        footer(list).performClick();
        TestSupport.waitUntil(() -> rows(list) == 22);
        all.findViewById(R.id.editText1).performClick();
        next(all, SearchImdActivity.class);
        // Position 21 is the 22nd row, the last shop created, which alone has a site URL and a
        // second mobile.
        list.performItemClick(null, 21, 0);

        UserListDetailActivity detail = open(all, UserListDetailActivity.class);
        // The call button only becomes enabled once the merchant's details have loaded.
        TestSupport.waitUntil(() -> detail.findViewById(R.id.button_call).isEnabled());
        assertEquals("联系人：老李", text(detail, R.id.default_contact));
        assertEquals("QQ号码：12345", text(detail, R.id.qq));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.inject)).getChildCount());
        detail.findViewById(R.id.button_call).performClick();
        // The call intent dials the contact's first mobile.
        assertEquals("tel:13811112222", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.button_contact).performClick();
        assertEquals("13100000031", next(detail, ChatActivity.class).getStringExtra("toChatUserNumber"));
        detail.findViewById(R.id.button_product).performClick();
        assertEquals(shop.get("id").getAsInt(), next(detail, ProductListActivity.class).getIntExtra("userId", 0));
        detail.findViewById(R.id.visi).performClick();
        assertEquals("http://www.app.example/site/21", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.app.example/site/21", clip.getText().toString());
        detail.findViewById(R.id.user_icon).performClick();
        PictureActivity picture = open(detail, PictureActivity.class);
        // close takes a View it does not need here, so null is passed.
        picture.close(null);
        assertTrue(picture.isFinishing());

        detail.findViewById(R.id.user_setting).performClick();
        UserInfoDetailPopupWindows popup = open(detail, UserInfoDetailPopupWindows.class);
        popup.findViewById(R.id.button1).performClick();
        next(popup, SearchImdActivity.class);
        popup.findViewById(R.id.button2).performClick();
        // The popup's second button finishes both the list and the detail and switches
        // StartActivity to its home tab.
        assertTrue(all.isFinishing() && detail.isFinishing());
        assertEquals("home", start.getTabHost().getCurrentTabTag());
    }

    @Test
    public void merchantWithoutContactsOrGone() {
        // The Store is cleared so this merchant is the only user, and login is switched off so
        // chat must ask for it.
        Store.reset();
        MiaomutongApp.isLogin = false;
        JsonObject u = seller(UserInfoServlet.newUser("13200000001", "x"), "无联系人苗圃");
        UserListDetailActivity detail = Robolectric.buildActivity(UserListDetailActivity.class,
                new Intent().putExtra("id", u.get("id").getAsInt()).putExtra("name", "无联系人苗圃")).setup().get();
        TestSupport.waitUntil(() -> "商家没有绑定联系人！".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.visi).performClick();
        assertEquals("该商家暂未开通微官网", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.button_contact).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        next(detail, UserLoginActivity.class);

        // No user has id 999, so loading the detail fails and shows the network-failure toast.
        Robolectric.buildActivity(UserListDetailActivity.class, new Intent().putExtra("id", 999)).setup();
        TestSupport.waitUntil(() -> "获取数据失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A merchant as the lists show it: name, address, business, phone and a .jpg picture. */
    static JsonObject seller(JsonObject u, String name) {
        u.addProperty("name", name);
        u.addProperty("mainBusiness", "红枫");
        u.addProperty("tel", "0571-88880000");
        u.addProperty("address", name + "路1号");
        // The picture URL is built from the user's id, so every seller gets its own .jpg address.
        u.addProperty("imageUrl", "http://www.app.example/upload/" + u.get("id") + ".jpg");
        return u;
    }

    /** A default contact bound to the user. */
    private static void contact(JsonObject u, String name, String mobile1, String mobile2) {
        // The contact record comes from Browse.contact with the first mobile; name, the other
        // mobiles and QQ 12345 are set on it here, and the detail screen shows that QQ.
        JsonObject c = Browse.contact(u, mobile1);
        c.addProperty("name", name);
        c.addProperty("bindMobile2", mobile2);
        c.addProperty("bindMobile3", "");
        c.addProperty("qq", "12345");
    }
}
